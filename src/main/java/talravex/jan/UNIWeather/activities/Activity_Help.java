/*
 * Shows a list of help entries whose values, descriptions and optional images come from resource
 * arrays chosen by a numeric id in the launching intent, with the toolbar titled from a second
 * extra. onCreate reads preferences first, so the theme, fullscreen flag and temperature unit are
 * set before the layout. It then loads the arrays for that id and hands them to a light or dark
 * list adapter. Tapping a row opens a dialog with that row's value and description.
 */
package talravex.jan.UNIWeather.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.HelpListAdapter;
import app.ui.adapters.WhiteHelpListAdapter;

import forecast.WeatherFormatter;

import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

public class Activity_Help extends BaseActivity {

    //variables
    private ListView listView;

    private String[] values;
    private String[] descriptions;
    private String[] images;

    private String title;

    private boolean hasImages;
    private int temperatureUnit;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPreferences();

        //kontrola ci sa ma pouzit biela tema
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_help);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_help);
        }

        setupListView();

        Intent intent = getIntent();

        // The id arrives as a string extra and is parsed, so a missing extra gives null and
        // parseInt throws; the extra is therefore required.
        int helpId = Integer.parseInt(intent.getStringExtra("helpIdentificatorInt"));

        title = intent.getStringExtra("helpNameString");

        setupToolbar();

        // Arrays must be loaded before setAdapter, which passes them to the adapter.
        loadHelpData(helpId);
        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListView() {
        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Images are read only when hasImages is true; otherwise the field keeps its previous value,
     * which is null on a fresh screen.
     */
    private void loadArrays(boolean hasImages, int valuesRes, int descriptionsRes, int imagesRes) {
        this.hasImages = hasImages;
        values = getResources().getStringArray(valuesRes);
        descriptions = getResources().getStringArray(descriptionsRes);
        if (hasImages) {
            images = getResources().getStringArray(imagesRes);
        }
    }

    /**
     * Ids 1 to 8 each select one set of arrays, and any other id falls back to the zodiac set;
     * only id 2 loads no images.
     */
    private void loadHelpData(int helpId) {
        WeatherFormatter formatter = new WeatherFormatter(getApplicationContext());

        if (helpId == 1) {
            loadArrays(true, R.array.about_bft_value, R.array.about_bft_desc, R.array.about_bft_image);
        } else if (helpId == 2) {
            loadArrays(false, R.array.about_dew_value, R.array.about_dew_desc, R.array.about_temp_image);
        } else if (helpId == 3) {
            loadArrays(true, R.array.about_element_value, R.array.about_element_desc, R.array.about_element_image);
        } else if (helpId == 4) {
            loadArrays(true, R.array.about_hurricane_value, R.array.about_hurricane_desc, R.array.about_hurricane_image);
        } else if (helpId == 5) {
            loadArrays(true, R.array.about_chinese_sign_value, R.array.about_chinese_sign_desc, R.array.about_chinese_sign_image);
        } else if (helpId == 6) {
            loadArrays(true, R.array.about_temp_value, R.array.about_temp_desc, R.array.about_temp_image);
            // Temperature entries are parsed as numbers and replaced in place with text in the
            // user's unit, which loadPreferences must have read first.
            for (int i = 0; i < values.length; i++) {
                float temp = formatter.parseRoundedFloat(values[i], false);
                values[i] = formatter.formatTemperature(temp, temperatureUnit);
            }
        } else if (helpId == 7) {
            loadArrays(true, R.array.about_tornado_value, R.array.about_tornado_desc, R.array.about_tornado_image);
        } else if (helpId == 8) {
            loadArrays(true, R.array.about_wind_warnings_value, R.array.about_wind_warnings_desc, R.array.about_wind_warnings_image);
        } else {
            loadArrays(true, R.array.about_zodiac_value, R.array.about_zodiac_desc, R.array.about_zodiac_image);
        }
    }
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        boolean fullScreen = preferences.getBoolean("fullscreenBool", false);
        temperatureUnit = preferences.getInt("selectedTempInt", -1);

        // Fullscreen flags are set on the window before any content view is attached.
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The night-mode check may replace the stored theme choice; setAdapter and the layout
        // choice follow its result.
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * position indexes the same arrays the adapter shows, so the dialog matches the tapped row.
     */
    private void onItemClick(AdapterView adapter, View view, int position, long id) {
        showDialog(values[position], descriptions[position]);
    }


    /**
     * Returns true for every item, so the toolbar treats each click as handled.
     */
    private boolean onHomeSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Both adapters get the same data and item layout; only the theme decides which one is used.
     */
    private void setAdapter() {
        if (lightTheme) {
            WhiteHelpListAdapter whiteListAdapter = new WhiteHelpListAdapter(getApplicationContext(), R.layout.help_list_item, hasImages, values, descriptions, images);
            listView.setAdapter(whiteListAdapter);
        } else {
            HelpListAdapter listAdapter = new HelpListAdapter(getApplicationContext(), R.layout.help_list_item, hasImages, values, descriptions, images);
            listView.setAdapter(listAdapter);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(title);
        toolbar.inflateMenu(R.menu.menu_empty);
        // Installing the toolbar as the action bar shows the up arrow, whose clicks reach
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setOnMenuItemClickListener(this::onHomeSelected);
    }
}
