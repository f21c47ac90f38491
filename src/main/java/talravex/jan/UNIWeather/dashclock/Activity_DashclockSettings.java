/*
 * Settings screen for the DashClock extension: the user picks which weather icon pack it shows and
 * what its first line displays, and both choices go into the shared SecurePreferences under the
 * keys Dashclock_Service reads on every update. onCreate loads preferences first, because the
 * resolved lightTheme selects both the theme and the layout, then binds the views, builds the
 * seven display labels and fills the two summary texts. One click listener dispatches by view:
 * each of the two rows opens a themed list dialog whose item click commits the choice at once and
 * refreshes its summary, and the accept button only closes the screen.
 */
package talravex.jan.UNIWeather.dashclock;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.securepreferences.SecurePreferences;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

public class Activity_DashclockSettings extends AppCompatActivity {

    // Je zaskrtnuty Light Theme
    private boolean lightTheme;

    private SecurePreferences preferences;
    private SecurePreferences.Editor editor;

    // Uzly pre SharedPreferences
    private String imageName;
    /**
     * Index into displayOptions, valid from 0 to 6; the same number is what Dashclock_Service maps
     * to a body format, so the label order must match the service's branches.
     */
    private int firstItemPosition;
    private String imageKey;

    // Pack icons pre ikonu v notifikacnom paneli
    private String[] packNames;
    /**
     * Parallel to packNames: entry i is the key saved for the pack labelled packNames[i], so both
     * resource arrays must stay aligned and equally long.
     */
    private String[] packIdentificators;

    // Otpcie pre prvu polozku dashclock slotu
    private String[] displayOptions;

    // Layouty
    private LinearLayout packLayout;
    private LinearLayout firstLayout;

    // TextViews
    private TextView packText;
    private TextView firstText;

    private ImageButton acceptButton;

    private void inicializePrefferences() {
        preferences = BaseApplication.getSecurePreferences();

        // Informacia o tom, ci je zaskrtnuta funckia Light Theme
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        boolean fullscreenBool = preferences.getBoolean("fullscreenBool", false);

        // These defaults (the pack Dashclock_Service uses) only show until the user picks a pack.
        // The name is only displayed, while the key is what gets passed on.
        imageName = preferences.getString("dashclockImageNameString", "Smiling Weather");
        imageKey = preferences.getString("dashclockImageString", "smil");

        firstItemPosition = preferences.getInt("dashclockFirstItemPositionInt", 0);

        packNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        packIdentificators = getResources().getStringArray(R.array.weather_icons_pack_identificator);

        // The window flag is set here, before onCreate inflates any layout.
        if (fullscreenBool) {getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);}

        NightModeChecker helper = new NightModeChecker(getApplicationContext());
        // The stored Light Theme flag is only the input; the helper's result replaces it, and that
        // final value picks the theme, the activity layout and both dialog layouts.
        lightTheme = helper.applyNightMode(lightTheme);
    }

    private void inicializeDisplayOptions() {
        // A label's index is the value saved as dashclockFirstItemPositionInt; the service handles
        // 0 to 5 one by one and treats any other value, such as 6, as wind speed, so reordering
        // these entries changes what the extension shows.
        displayOptions = new String[7];
        displayOptions[0] = getResources().getString(R.string.temp) + " + " + getResources().getString(R.string.intro_desc);
        displayOptions[1] = getResources().getString(R.string.feels) + " + " + getResources().getString(R.string.intro_desc);
        displayOptions[2] = getResources().getString(R.string.temp) + " + " + getResources().getString(R.string.current_windchill) + " + " + getResources().getString(R.string.intro_desc);
        displayOptions[3] = getResources().getString(R.string.current_humidity);
        displayOptions[4] = getResources().getString(R.string.current_dew);
        displayOptions[5] = getResources().getString(R.string.current_pressure);
        displayOptions[6] = getResources().getString(R.string.current_wind);
    }

    private void inicializeViews() {
        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        firstLayout = (LinearLayout) findViewById(R.id.layoutSettFirst);
        acceptButton = (ImageButton) findViewById(R.id.bttnAccept);

        packText = (TextView) findViewById(R.id.textPack);
        firstText = (TextView) findViewById(R.id.textFirst);

        // Listener
        packLayout.setOnClickListener(clickListener);
        firstLayout.setOnClickListener(clickListener);
        acceptButton.setOnClickListener(clickListener);
    }

    private void inicializeValues() {
        packText.setText(imageName);
        // Needs displayOptions built first, and the stored position must lie within 0 to 6.
        firstText.setText(getDisplayOption(firstItemPosition));
    }

    /** ONCLICK LISTENER*/
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.equals(packLayout)) {
                // The dialog wraps this inflated view, so its header and list, looked up before
                // create(), can still be filled after show().
                final View view = LayoutInflater.from(Activity_DashclockSettings.this).inflate((!lightTheme) ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DashclockSettings.this);
                builder.setView(view);
                TextView header = (TextView) view.findViewById(R.id.txtTitle);
                ListView list = (ListView) view.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                header.setText(getResources().getString(R.string.notif_pack_desc));
                list.setAdapter(new IconDialogAdapter(Activity_DashclockSettings.this, R.layout.item_dialog_list, packNames, packIdentificators, imageKey, lightTheme));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // One position indexes both arrays, so the saved key and the saved display
                        // name always belong to the same pack, and both are committed before the
                        // dialog closes.
                        imageKey = packIdentificators[position];
                        editor = preferences.edit();
                        editor.putString("dashclockImageString", imageKey);
                        editor.putString("dashclockImageNameString", packNames[position]);
                        editor.commit();

                        packText.setText(packNames[position]);
                        imageName = packNames[position];
                        dialog.cancel();
                    }
                });
            } else if (v.equals(firstLayout)) {
                // Posledna zvolena pozicia
                firstItemPosition = preferences.getInt("dashclockFirstItemPositionInt", 0);

                final View view = LayoutInflater.from(Activity_DashclockSettings.this).inflate((!lightTheme) ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DashclockSettings.this);
                builder.setView(view);
                TextView header = (TextView) view.findViewById(R.id.txtTitle);
                ListView list = (ListView) view.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                header.setText(getResources().getString(R.string.notif_first_header));
                list.setAdapter(new RadioListAdapter(Activity_DashclockSettings.this, R.layout.item_dialog_list, displayOptions, firstItemPosition, lightTheme));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        editor = preferences.edit();
                        editor.putInt("dashclockFirstItemPositionInt", position);
                        editor.commit();

                        // The field is updated before inicializeValues so the summary shows the
                        // new choice; for example, tapping the fifth row saves 4 and shows the dew
                        // point label.
                        firstItemPosition = position;
                        inicializeValues();
                        dialog.cancel();
                    }
                });
            } else if (v.equals(acceptButton)) {
                // Every choice is already saved when it is picked, so accepting only has to close
                // the screen.
                finish();
            }
        }
    };

    /**
     * Requires inicializeDisplayOptions to have run and position to be within 0 to 6.
     */
    private String getDisplayOption(int position) {
        return displayOptions[position];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setTheme and setContentView because it resolves lightTheme; setTheme in
        // turn precedes setContentView so the layout inflates with that theme.
        inicializePrefferences();

        // Vyber layoutu podla city modu
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_dashclock_settings);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_dashclock_settings);
        }

        // Order matters: views must exist and displayOptions must be filled before
        // inicializeValues writes the summary texts.
        inicializeViews();
        inicializeDisplayOptions();
        inicializeValues();

        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle("DashClock");
        toolbar.inflateMenu(R.menu.menu_empty);
        // The home item closes the screen; every menu click is reported as handled.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == android.R.id.home) {
                finish();}
            return true;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home closes the activity, and the call still goes on to the superclass.
        if (id == android.R.id.home) {finish();}

        return super.onOptionsItemSelected(item);
    }
}
