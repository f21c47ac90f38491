/*
 * Runs the settings screen for the large hourly widget. loadPreferences reads the stored settings
 * from the secure preferences into fields. The user then edits those fields through seek bars, a
 * position spinner and several dialogs. After each change, updatePreview repaints the sample
 * widget and the controls from the fields. On accept, savePreferences writes the fields back under
 * the same keys and WidgetUpdater refreshes the widgets. The fields are the single working copy
 * shared by all handlers, and onCreate has to run loadPreferences, setContentView, findViews and
 * the listener setup in that order, because each step needs the state the step before it creates.
 */
package talravex.jan.UNIWeather.widgets_prefs;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import astro.ColorParser;
import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.BaseActivity;

import widget.WidgetUpdater;

/**
 * Extends BaseActivity, which supplies the preferences and editor fields used below, since neither
 * is declared in this class.
 */
public class Widget_Prefs_Hourly_Large_Sett extends BaseActivity {
    /**
     * Position in iconPackNames of the current pack's display name. It changes wherever iconPack
     * changes. Only iconPack is saved, so this index is rebuilt from it when settings load.
     */
    private int iconPackIndex;
    /**
     * Selects the white theme, layouts, menus and dialogs when true. After loadPreferences it
     * holds the night-mode-adjusted value, not the raw stored preference.
     */
    private boolean lightTheme;
    private TextView dateText;
    private TextView tempText;
    private ImageView weatherIcon;
    private TextView cityText;
    private TextView descText;
    private TextView date1Text;
    private ImageView forecastIcon1;
    private TextView clockText;
    private TextView temp1Text;
    private TextView date2Text;
    private ImageView forecastIcon2;
    private TextView temp2Text;
    private TextView date3Text;
    private ImageView forecastIcon3;
    private TextView temp3Text;
    private TextView date4Text;
    private ImageView forecastIcon4;
    private TextView temp4Text;
    private TextView date5Text;
    private ImageView forecastIcon5;
    private TextView temp5Text;
    private LinearLayout packLayout;
    private TextView iconPackText;
    private LinearLayout textColorLayout;
    private LinearLayout bgColorLayout;
    private View textColorView;
    private View bgColorView;
    /**
     * Index selected in positionSpinner, saved as widgetHourlyLargePos1Int. 0 is both the default
     * when that key is absent and the value the reset menu action sets.
     */
    private int position;
    private TextView clockSizeLabel;
    private TextView citySizeLabel;
    private TextView tempSizeLabel;
    private TextView dateSizeLabel;
    private TextView descSizeLabel;
    private TextView tempsSizeLabel;
    private TextView datesSizeLabel;
    private TextView updateSizeLabel;
    private SeekBar clockSizeBar;
    private SeekBar citySizeBar;
    private SeekBar tempSizeBar;
    private SeekBar dateSizeBar;
    private SeekBar descSizeBar;
    private SeekBar tempsSizeBar;
    private SeekBar datesSizeBar;
    private SeekBar updateSizeBar;
    private Spinner positionSpinner;
    /**
     * ARGB color int set by the color picker, the hex dialog, the random generate action or the
     * reset action. updatePreview applies it to every preview text view and the text swatch.
     */
    private int textColor;
    /**
     * Pack id from iconPackIds. updatePreview uses it as the prefix of the string and drawable
     * resource names it looks up, so every id must have matching resources.
     */
    private String iconPack;
    /**
     * ARGB background color int. In this class it only reaches the background swatch and the saved
     * preference.
     */
    private int bgColor;
    /**
     * The eight size fields hold seek bar progress values, which the labels show with a percent
     * sign. 100 is each one's default, the listeners in bindSeekBars write them, and
     * savePreferences stores them under keys Size1 through Size8.
     */
    private int clockSize;
    private int citySize;
    private int tempSize;
    private int dateSize;
    private int descSize;
    private int tempsSize;
    private int datesSize;
    private int updateSize;
    /**
     * Parallel arrays: iconPackIds[i] is the stored id for the display name iconPackNames[i], so
     * both must have the same length and order.
     */
    private String[] iconPackNames;
    private String[] iconPackIds;
    /**
     * Paired palettes. The generate action uses one random index for both, so each text color is
     * matched with the background at the same index, and textColors must be at least as long as
     * backColors.
     */
    private String[] backColors;
    private String[] textColors;
    /**
     * Swatch of the hex dialog that is currently open. It lives in a field because the shared
     * hexTextWatcher has no other way to reach it, and each showHexDialog call replaces it.
     */
    private View colorPreviewView;
    private LinearLayout citySelectLayout;
    private TextView updateText;
    private LinearLayout imageTypeLayout;

    /**
     * Connects each size seek bar to its field and label, the spinner to position, and the five
     * option rows to optionClickListener. findViews must run first, or every setter here is called
     * on a null view.
     */
    private void bindSeekBars() {
        clockSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The field is read from getProgress, which inside this callback equals the
                // progress argument. Size listeners only refresh their own label and skip
                // updatePreview, because updatePreview applies no size to the preview views.
                clockSize = seekBar.getProgress();
                clockSizeLabel.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        citySizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                citySize = seekBar.getProgress();
                citySizeLabel.setText(getString(R.string.widget_size_city) + " " + citySize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tempSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tempSize = seekBar.getProgress();
                tempSizeLabel.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dateSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                dateSize = seekBar.getProgress();
                dateSizeLabel.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        descSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                descSize = seekBar.getProgress();
                descSizeLabel.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        datesSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This bar and label belong to datesSize, the sixth pair, while tempsSize below is
                // the seventh. The order of the listeners here differs from the order of the
                // fields.
                datesSize = seekBar.getProgress();
                datesSizeLabel.setText(getString(R.string.widget_size_dates) + " " + datesSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tempsSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tempsSize = seekBar.getProgress();
                tempsSizeLabel.setText(getString(R.string.widget_size_temps) + " " + tempsSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateSize = seekBar.getProgress();
                updateSizeLabel.setText(getString(R.string.widget_size_update) + " " + updateSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Stores the chosen row and repaints. updatePreview then calls setSelection with the same
        // index the spinner already shows.
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                position = i;
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
         /* Set click listener for each widget setting row*/
        packLayout.setOnClickListener(optionClickListener);
        textColorLayout.setOnClickListener(optionClickListener);
        bgColorLayout.setOnClickListener(optionClickListener);
        citySelectLayout.setOnClickListener(optionClickListener);
        imageTypeLayout.setOnClickListener(optionClickListener);
    }


    /**
     * Caches every view the screen uses. It must run after setContentView, and every id must exist
     * in both the white and the default layout, because either one may be inflated.
     */
    private void findViews() {
        dateText = (TextView) findViewById(R.id.txtDate);
        tempText = (TextView) findViewById(R.id.txtTemp);
        weatherIcon = (ImageView) findViewById(R.id.imgWeather);
        cityText = (TextView) findViewById(R.id.txtCity);
        descText = (TextView) findViewById(R.id.txtDesc);
        date1Text = (TextView) findViewById(R.id.txtDate1);
        forecastIcon1 = (ImageView) findViewById(R.id.img1);
        clockText = (TextView) findViewById(R.id.txtClock);
        temp1Text = (TextView) findViewById(R.id.txtTemp1);
        date2Text = (TextView) findViewById(R.id.txtDate2);
        forecastIcon2 = (ImageView) findViewById(R.id.img2);
        temp2Text = (TextView) findViewById(R.id.txtTemp2);
        date3Text = (TextView) findViewById(R.id.txtDate3);
        forecastIcon3 = (ImageView) findViewById(R.id.img3);
        temp3Text = (TextView) findViewById(R.id.txtTemp3);
        date4Text = (TextView) findViewById(R.id.txtDate4);
        forecastIcon4 = (ImageView) findViewById(R.id.img4);
        temp4Text = (TextView) findViewById(R.id.txtTemp4);
        date5Text = (TextView) findViewById(R.id.txtDate5);
        forecastIcon5 = (ImageView) findViewById(R.id.img5);
        temp5Text = (TextView) findViewById(R.id.txtTemp5);
        citySelectLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        updateText = (TextView) findViewById(R.id.txtUpdate);
        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);
        textColorLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        textColorView = findViewById(R.id.viewColorText);
        bgColorLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        bgColorView = findViewById(R.id.viewColorBg);
        // The numbering does not follow the field order at 6 and 7: txtSeekbar6 and seekbarItem6
        // belong to datesSize, and 7 belongs to tempsSize, which matches the Size6 and Size7
        // preference keys.
        clockSizeLabel = (TextView) findViewById(R.id.txtSeekbar1);
        citySizeLabel = (TextView) findViewById(R.id.txtSeekbar2);
        tempSizeLabel = (TextView) findViewById(R.id.txtSeekbar3);
        dateSizeLabel = (TextView) findViewById(R.id.txtSeekbar4);
        descSizeLabel = (TextView) findViewById(R.id.txtSeekbar5);
        datesSizeLabel = (TextView) findViewById(R.id.txtSeekbar6);
        tempsSizeLabel = (TextView) findViewById(R.id.txtSeekbar7);
        updateSizeLabel = (TextView) findViewById(R.id.txtSeekbar8);
        clockSizeBar = (SeekBar) findViewById(R.id.seekbarItem1);
        citySizeBar = (SeekBar) findViewById(R.id.seekbarItem2);
        tempSizeBar = (SeekBar) findViewById(R.id.seekbarItem3);
        dateSizeBar = (SeekBar) findViewById(R.id.seekbarItem4);
        descSizeBar = (SeekBar) findViewById(R.id.seekbarItem5);
        datesSizeBar = (SeekBar) findViewById(R.id.seekbarItem6);
        tempsSizeBar = (SeekBar) findViewById(R.id.seekbarItem7);
        updateSizeBar = (SeekBar) findViewById(R.id.seekbarItem8);
        positionSpinner = (Spinner) findViewById(R.id.spinnerItem1);
        imageTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);
    }

    /**
     * Must run before setContentView in onCreate, because lightTheme picks both the theme and
     * the layout, and the fullscreen flag is set here.
     */
    private void loadPreferences() {
        // Assigns the inherited preferences field that savePreferences and the background type
        // dialog later read, so this method must run before either of them.
        preferences = BaseApplication.getSecurePreferences();
        boolean isFullscreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        // Defaults apply only when a key is absent: pack id smil, the literals -1 and -16777216
        // for the text and background colors, and 100 for each size. handleMenuItem's reset branch
        // repeats the same literals, so the two places must change together.
        iconPack = preferences.getString("widgetHourlyLargeIconString", "smil");
        textColor = preferences.getInt("widgetHourlyLargeColorTxtString", -1);
        bgColor = preferences.getInt("widgetHourlyLargeColorBgString", -16777216);
        clockSize = preferences.getInt("widgetHourlyLargeSize1Int", 100);
        citySize = preferences.getInt("widgetHourlyLargeSize2Int", 100);
        tempSize = preferences.getInt("widgetHourlyLargeSize3Int", 100);
        dateSize = preferences.getInt("widgetHourlyLargeSize4Int", 100);
        descSize = preferences.getInt("widgetHourlyLargeSize5Int", 100);
        datesSize = preferences.getInt("widgetHourlyLargeSize6Int", 100);
        tempsSize = preferences.getInt("widgetHourlyLargeSize7Int", 100);
        updateSize = preferences.getInt("widgetHourlyLargeSize8Int", 100);
        backColors = getResources().getStringArray(R.array.widget_back_1_array);
        textColors = getResources().getStringArray(R.array.widget_text_1_array);
        position = preferences.getInt("widgetHourlyLargePos1Int", 0);
        // Turns the stored pack id back into a display index. The loop bound comes from
        // iconPackNames while it reads iconPackIds, so the arrays must match in length. If no id
        // matches, iconPackIndex keeps its current value, which is 0 on a fresh activity.
        for (int i = 0; i < iconPackNames.length; i++) {
            if (iconPackIds[i].equals(iconPack)) {
                iconPackIndex = i;
                break;
            }
        }
        // The fullscreen flag goes on the window here, before onCreate inflates any layout.
        if (isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Night mode checking
        final NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // The value returned here replaces the stored theme preference. Everything after this
        // point reads the adjusted lightTheme.
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Handles toolbar menu items according to their IDs
     *
     * @param item single menu item
     */
    private boolean handleMenuItem(MenuItem item) {
        // Accept saves first and then refreshes the widgets. commit writes synchronously, so the
        // new values are already stored when WidgetUpdater runs. The method returns true for every
        // item, unknown ids included.
        if (item.getItemId() == R.id.action_accept) {
            savePreferences();
            finishWithUpdate();
        } else if (item.getItemId() == R.id.action_generate) {
            // One random index picks a matching text and background pair. For example,
            // Math.random() of 0.5 with 8 palette entries gives (int) 4.0, which is index 4. A
            // second random index picks the pack. Color.parseColor throws on text it cannot parse,
            // so every palette entry must be a valid color string. Sizes and position are not
            // changed.
            int rand = (int) (Math.random() * backColors.length);
            int packIndex = (int) (Math.random() * iconPackIds.length);
            iconPack = iconPackIds[packIndex];
            iconPackIndex = packIndex;
            textColor = Color.parseColor(textColors[rand]);
            bgColor = Color.parseColor(backColors[rand]);
            updatePreview();
        } else if (item.getItemId() == R.id.action_default) {
            // Reset mirrors the defaults in loadPreferences but saves nothing until accept. The
            // background type is not touched, since it lives only in preferences.
            textColor = -1;
            bgColor = -16777216;
            clockSize = 100;
            citySize = 100;
            tempSize = 100;
            dateSize = 100;
            descSize = 100;
            tempsSize = 100;
            datesSize = 100;
            updateSize = 100;
            iconPack = "smil";
            // Same id-to-index lookup as in loadPreferences. If smil is missing from the ids,
            // iconPackIndex keeps its previous value.
            for (int i = 0; i < iconPackIds.length; i++) {
                if (iconPackIds[i].equals(iconPack)) {
                    iconPackIndex = i;
                    break;
                }
            }
            position = 0;
            // Each setProgress call that changes a bar fires that bar's listener, which writes the
            // same value back into its field and relabels it. updatePreview below relabels all of
            // them anyway.
            clockSizeBar.setProgress(clockSize);
            citySizeBar.setProgress(citySize);
            tempSizeBar.setProgress(tempSize);
            dateSizeBar.setProgress(dateSize);
            descSizeBar.setProgress(descSize);
            tempsSizeBar.setProgress(tempsSize);
            datesSizeBar.setProgress(datesSize);
            updateSizeBar.setProgress(updateSize);
            updatePreview();
        } else if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    /**
     * Called only from the accept branch, after savePreferences. finish comes after the update
     * request, so the activity closes only once the refresh has been asked for.
     */
    private void finishWithUpdate() {
        WidgetUpdater widgetUpdater = new WidgetUpdater(getApplicationContext());
        widgetUpdater.update();
        finish();
    }

    /**
     * Fills the position spinner from R.array.widget_hourly_values, using item and dropdown
     * layouts that match the theme. It must run before updatePreview, whose setSelection needs
     * this adapter in place.
     */
    private void setupSpinner() {
        final ArrayAdapter<CharSequence> spinnerAdapter;
        if (lightTheme) {
            spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.widget_hourly_values,
                    R.layout.white_simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.widget_hourly_values,
                    R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        positionSpinner.setAdapter(spinnerAdapter);
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.myToolbar);
        myToolbar.setTitle(getString(R.string.widget_settings));
        // The theme's widget menu is inflated directly into the toolbar, and its clicks go to
        // handleMenuItem through the listener set at the end of this method.
        myToolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        myToolbar.setOnMenuItemClickListener(this::handleMenuItem);
    }

    /**
     * Repaints from the fields alone, so any handler can call it after changing state. It applies
     * textColor to every preview text, rewrites all eight size labels, resolves six icons, and
     * sets the pack name, both swatches and the spinner selection.
     */
    private void updatePreview() {
        cityText.setTextColor(textColor);
        descText.setTextColor(textColor);
        tempText.setTextColor(textColor);
        temp1Text.setTextColor(textColor);
        temp2Text.setTextColor(textColor);
        temp3Text.setTextColor(textColor);
        temp4Text.setTextColor(textColor);
        temp5Text.setTextColor(textColor);
        dateText.setTextColor(textColor);
        date1Text.setTextColor(textColor);
        date2Text.setTextColor(textColor);
        date3Text.setTextColor(textColor);
        date4Text.setTextColor(textColor);
        date5Text.setTextColor(textColor);
        updateText.setTextColor(textColor);
        clockText.setTextColor(textColor);
        clockSizeLabel.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
        citySizeLabel.setText(getString(R.string.widget_size_city) + " " + citySize + "%");
        tempSizeLabel.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
        dateSizeLabel.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
        descSizeLabel.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
        tempsSizeLabel.setText(getString(R.string.widget_size_temps) + " " + tempsSize + "%");
        datesSizeLabel.setText(getString(R.string.widget_size_dates) + " " + datesSize + "%");
        updateSizeLabel.setText(getString(R.string.widget_size_update) + " " + updateSize + "%");
        // Each icon is resolved in two steps. The string resource named after the pack plus a
        // fixed suffix, such as smil_1 for the smil pack, holds a name part. The icon is then the
        // drawable named pack, underscore, that name part.
        int now = getResources().getIdentifier(iconPack + "_1",
                "string", getPackageName());
        int next = getResources().getIdentifier(iconPack + "_4",
                "string", getPackageName());
        int next2 = getResources().getIdentifier(iconPack + "_7",
                "string", getPackageName());
        int next3 = getResources().getIdentifier(iconPack + "_15",
                "string", getPackageName());
        int next4 = getResources().getIdentifier(iconPack + "_20",
                "string", getPackageName());
        int next5 = getResources().getIdentifier(iconPack + "_25",
                "string", getPackageName());
        // getIdentifier returns 0 for a name that does not exist, and getString(0) throws
        // Resources.NotFoundException. So every pack id must define all six of these strings, or
        // opening or changing the preview crashes.
        final String forecastNow = getResources().getString(now);
        final String forecastNext = getResources().getString(next);
        final String forecastNext2 = getResources().getString(next2);
        final String forecastNext3 = getResources().getString(next3);
        final String forecastNext4 = getResources().getString(next4);
        final String forecastNext5 = getResources().getString(next5);
        // Worked case: if the string smil_1 held the value x, resNow would be the id of the
        // drawable smil_x. The forecast slots follow the same pattern with the other five
        // suffixes.
        int resNow = getResources().getIdentifier(iconPack + "_" + forecastNow,
                "drawable", getPackageName());
        final int resNext = getResources().getIdentifier(iconPack + "_" + forecastNext,
                "drawable", getPackageName());
        int resNext2 = getResources().getIdentifier(iconPack + "_" + forecastNext2,
                "drawable", getPackageName());
        int resNext3 = getResources().getIdentifier(iconPack + "_" + forecastNext3,
                "drawable", getPackageName());
        int resNext4 = getResources().getIdentifier(iconPack + "_" + forecastNext4,
                "drawable", getPackageName());
        int resNext5 = getResources().getIdentifier(iconPack + "_" + forecastNext5,
                "drawable", getPackageName());
        weatherIcon.setImageResource(resNow);
        forecastIcon1.setImageResource(resNext);
        forecastIcon2.setImageResource(resNext2);
        forecastIcon3.setImageResource(resNext3);
        forecastIcon4.setImageResource(resNext4);
        forecastIcon5.setImageResource(resNext5);
        // iconPackIndex must already be in step with iconPack, because it indexes the names array
        // directly.
        iconPackText.setText(iconPackNames[iconPackIndex]);
        bgColorView.setBackgroundColor(bgColor);
        textColorView.setBackgroundColor(textColor);
        // Shows the stored or reset position on the spinner. This depends on setupSpinner having
        // set the adapter earlier in onCreate.
        positionSpinner.setSelection(position);
    }

    /**
     * Shows the device wallpaper behind the preview only when read-storage permission is granted.
     * If permission is missing, or setting the drawable throws, the image view is hidden instead.
     */
    private void loadWallpaper() {
        final ImageView wallpaperImageView = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wpm = WallpaperManager.getInstance(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaper = wpm.getDrawable();
            try {
                wallpaperImageView.setImageDrawable(wallpaper);
            } catch (Exception e) {
                wallpaperImageView.setVisibility(View.GONE);
            }
        } else wallpaperImageView.setVisibility(View.GONE);
    }

    /**
     * Writes every edited field through the inherited editor, under the same keys loadPreferences
     * reads. commit is synchronous. The background type is not written here, because its dialog
     * commits it as soon as a row is picked.
     */
    private void savePreferences() {
        editor = preferences.edit();
        editor.putString("widgetHourlyLargeIconString", iconPack);
        editor.putInt("widgetHourlyLargeColorTxtString", textColor);
        editor.putInt("widgetHourlyLargeColorBgString", bgColor);
        editor.putInt("widgetHourlyLargePos1Int", position);
        editor.putInt("widgetHourlyLargeSize1Int", clockSize);
        editor.putInt("widgetHourlyLargeSize2Int", citySize);
        editor.putInt("widgetHourlyLargeSize3Int", tempSize);
        editor.putInt("widgetHourlyLargeSize4Int", dateSize);
        editor.putInt("widgetHourlyLargeSize5Int", descSize);
        editor.putInt("widgetHourlyLargeSize6Int", datesSize);
        editor.putInt("widgetHourlyLargeSize7Int", tempsSize);
        editor.putInt("widgetHourlyLargeSize8Int", updateSize);
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Load app preferences*/
        loadPreferences();
        // The theme is set before setContentView so the inflated views take its attributes. The
        // layout choice depends on lightTheme, which is why loadPreferences runs first.
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_hourly_large_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_hourly_large_sett);
        }
        /* Setup basic app views*/
        setupToolbar();
        // findViews follows setContentView because the views exist only after it. bindSeekBars
        // needs those views, and setupSpinner runs before updatePreview so setSelection has an
        // adapter.
        findViews();
        bindSeekBars();
        setupSpinner();
        updatePreview();
        // Loading the wallpaper comes after setContentView, because it looks up the wallpaper
        // image view in the inflated layout.
        loadWallpaper();
        /* Set saved widget settings*/
        clockSizeBar.setProgress(clockSize);
        // As with the clock bar, each bar is set after bindSeekBars, so any listener that fires
        // keeps its field and label in step. SeekBar clamps progress to its range, and the
        // listener then stores the clamped value in the field.
        citySizeBar.setProgress(citySize);
        tempSizeBar.setProgress(tempSize);
        dateSizeBar.setProgress(dateSize);
        descSizeBar.setProgress(descSize);
        datesSizeBar.setProgress(datesSize);
        tempsSizeBar.setProgress(tempsSize);
        updateSizeBar.setProgress(updateSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the same theme-dependent menu resource into the options menu that setupToolbar
        // already put on the toolbar.
        inflater.inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without saving, just like the home branch in handleMenuItem.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is custom click listener for widget settings*/
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        // Picks the branch by comparing the clicked view with each cached row. Each dialog is
        // shown before its title and contents are filled, which works because those views belong
        // to the dialogLayout that is already inflated.
        @Override
        public void onClick(View view) {
            /*
             * This is click listener for ICON PACK*/
            if (view.equals(packLayout)) {
                View dialogLayout = LayoutInflater.from(Widget_Prefs_Hourly_Large_Sett.this)
                        .inflate(!lightTheme ? R.layout.dialog_list_custom
                                : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                /* Find dialog layout views*/
                final TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                final ListView dialogList = (ListView) dialogLayout.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                /* Set title of dialog*/
                dialogTitle.setText(getString(R.string.notif_pack_desc));
                // The adapter receives both pack arrays, the current iconPack and the theme flag.
                // Picking a row sets iconPack and iconPackIndex from the same position, so the two
                // stay aligned, and nothing is saved until accept.
                dialogList.setAdapter(new IconDialogAdapter(Widget_Prefs_Hourly_Large_Sett.this,
                        R.layout.item_dialog_list,
                        iconPackNames,
                        iconPackIds,
                        iconPack,
                        lightTheme));
                dialogList.setOnItemClickListener((parent, view1, position1, id) -> {
                    iconPack = iconPackIds[position1];
                    iconPackIndex = position1;
                    updatePreview();
                    dialog.cancel();
                });
            }
            /*
             * This is click listener for TEXT COLOR
             */
            else if (view.equals(textColorLayout)) {
                View dialogLayout = LayoutInflater.from(Widget_Prefs_Hourly_Large_Sett.this)
                        .inflate(!lightTheme ? R.layout.dialog_color_picker
                                : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                /* Find dialog layout views*/
                final TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                final Button dialogButtonCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                final Button dialogButtonHex = (Button) dialogLayout.findViewById(R.id.btnHex);
                final Button dialogButtonOk = (Button) dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView colorPickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView colorPanelViewOld = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView colorPanelViewNew = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                /* Set title of dialog*/
                dialogTitle.setText(getString(R.string.widget_text_color));
                /* Init colorPickerView*/
                colorPanelViewOld.setColor(textColor);
                // The old panel keeps the color from when the dialog opened, while the new panel
                // follows the picker. The alpha slider allows a translucent text color.
                colorPickerView.setColor(textColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColor -> colorPanelViewNew.setColor(newColor));
                /* Set listener for dialog button OK*/
                dialogButtonOk.setOnClickListener(position -> {
                    // Only OK copies the picker's color into textColor. Cancel, or dismissing the
                    // dialog, keeps the previous value. The lambda's View argument is named
                    // position and is not used.
                    textColor = colorPickerView.getColor();
                    updatePreview();
                    dialog.cancel();
                });
                /* Set listener for dialog button HEX*/
                dialogButtonHex.setOnClickListener(position -> {
                    // HEX starts from the confirmed textColor, not from the picker's unconfirmed
                    // color. Mode 0 tells applyHexInput to write textColor, and this picker closes
                    // as the hex dialog opens.
                    showHexDialog(textColor, 0);
                    dialog.cancel();
                });
                /* Set listener for dialog button CANCEL*/
                dialogButtonCancel.setOnClickListener(position -> dialog.cancel());
            }
            /*
             * This is click listener for CITY SELECT*/
            else if (view.equals(citySelectLayout)) {
                // Opens the city list with startActivity, so no result comes back to this screen.
                Intent cities = new Intent(Widget_Prefs_Hourly_Large_Sett.this, Activity_Cities.class);
                startActivity(cities);
            }
            /*
             * This is click listener for BACKGROUND COLOR*/
            else if (view.equals(bgColorLayout)) {
                View dialogLayout = LayoutInflater.from(Widget_Prefs_Hourly_Large_Sett.this)
                        .inflate(!lightTheme ? R.layout.dialog_color_picker
                                : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                /* Find dialog layout views*/
                final TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                final Button dialogButtonCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                final Button dialogButtonHex = (Button) dialogLayout.findViewById(R.id.btnHex);
                final Button dialogButtonOk = (Button) dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView colorPickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView colorPanelViewOld = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView colorPanelViewNew = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                /* Set title of dialog*/
                dialogTitle.setText(getString(R.string.widget_bg_color));
                /* Init colorPickerView*/
                colorPanelViewOld.setColor(bgColor);
                // Same picker flow as for the text color, but seeded from and written back to
                // bgColor.
                colorPickerView.setColor(bgColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColor -> colorPanelViewNew.setColor(newColor));
                /* Set listener for dialog button OK*/
                dialogButtonOk.setOnClickListener(position -> {
                    bgColor = colorPickerView.getColor();
                    updatePreview();
                    dialog.cancel();
                });
                /* Set listener for dialog button HEX*/
                dialogButtonHex.setOnClickListener(position -> {
                    // Mode 4 makes applyHexInput write bgColor. Any mode other than 0 or 4 would
                    // change neither color.
                    showHexDialog(bgColor, 4);
                    dialog.cancel();
                });
                dialogButtonCancel.setOnClickListener(position -> dialog.cancel());
            } else if (view.equals(imageTypeLayout)) {
                // The options come from R.array.widget_bg_type. The checked row is read from the
                // stored widgetHourlyLargeBgType rather than from a field.
                View dialogLayout = LayoutInflater.from(Widget_Prefs_Hourly_Large_Sett.this)
                        .inflate(!lightTheme ? R.layout.dialog_list_custom
                                : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                /* Find dialog layout views*/
                final TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                final ListView dialogList = (ListView) dialogLayout.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                /* Set title of dialog*/
                dialogTitle.setText(getString(R.string.widget_image_header));
                /* Fill dialog ListView with entries from resource*/
                dialogList.setAdapter(new RadioListAdapter(Widget_Prefs_Hourly_Large_Sett.this, R.layout.item_dialog_list,
                        getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt(
                        "widgetHourlyLargeBgType", 0), lightTheme));
                // The pick is committed at once through the inherited editor. It therefore
                // survives leaving by the up arrow, and the reset action does not undo it.
                dialogList.setOnItemClickListener((parent, view1, position, id) -> {
                    editor = preferences.edit();
                    editor.putInt("widgetHourlyLargeBgType", position);
                    editor.commit();
                    dialog.cancel();
                });
            }
        }
    };

    /**
     * This dialog is shown after clicking dialogButtonHex
     *
     * @param oldColor current selected color
     * @param mode     which color is changing
     */
    private void showHexDialog(int oldColor, int mode) {
        // Builds the hex entry dialog. mode is only passed through to applyHexInput when OK is
        // pressed.
        View dialogLayout = LayoutInflater.from(Widget_Prefs_Hourly_Large_Sett.this)
                .inflate(lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Large_Sett.this);
        builder.setView(dialogLayout);
        final EditText hexColorEditText = (EditText) dialogLayout.findViewById(R.id.edittxtInput);
        // Stored in the field before the watcher is attached, because hexTextWatcher paints into
        // whatever view this field holds.
        colorPreviewView = dialogLayout.findViewById(R.id.viewColor);
        final Button buttonOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        // Shows the six hex digits of oldColor's RGB part. The mask drops alpha, so 0x80FF0000
        // becomes FF0000, while the swatch below still shows oldColor with its alpha.
        hexColorEditText.setText("" + String.format("%06X", (0xFFFFFF & oldColor)));
        colorPreviewView.setBackgroundColor(oldColor);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The watcher is added after setText, so the prefilled digits do not trigger it. The
        // single shared watcher is attached to each new hex field.
        hexColorEditText.addTextChangedListener(hexTextWatcher);
        /* Set listener for dialog button OK*/
        buttonOk.setOnClickListener(position -> applyHexInput(hexColorEditText, mode, dialog, position));
    }

    /**
     * Parses the typed text and, when it is valid, writes the result to textColor for mode 0 or
     * bgColor for mode 4, then repaints. Invalid text changes nothing. The View parameter is not
     * used.
     */
    private void applyHexInput(final EditText hexColorEditText, final int mode, AlertDialog dialog, View position1) {
        // A new parser is created on every call, so no parse state carries over between attempts.
        final ColorParser colorParser = new ColorParser();
        colorParser.parseColor(hexColorEditText.getText().toString());
        if (colorParser.isValid()) {
            if (mode == 0) textColor = colorParser.getColor();
            else if (mode == 4) bgColor = colorParser.getColor();
            updatePreview();
        }
        // The dialog closes whether or not the input was valid, so rejected text is dropped
        // without any message.
        dialog.cancel();
    }

    /**
     * This TextWatcher listens to typed changes in the hex color dialog
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Parses on every edit and recolors the swatch only when the input is valid. A partial
            // entry such as FF0 therefore leaves the last valid color showing until the text
            // parses again.
            final ColorParser colorParser = new ColorParser();
            colorParser.parseColor(s.toString());
            if (colorParser.isValid())
                colorPreviewView.setBackgroundColor(colorParser.getColor());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
