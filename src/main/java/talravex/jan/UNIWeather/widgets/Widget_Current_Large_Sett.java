/*
 * Runs the settings screen for the large current-weather home-screen widget. It reads the stored
 * widget options into fields, inflates a light or dark layout, and keeps those fields as a working
 * copy that refreshPreview draws onto a sample widget. Seekbars, spinners, colour pickers, a hex
 * entry dialog and the toolbar actions change only that working copy. The one exception is the
 * background image type, which is written at once. Accept writes the copy back, updates the
 * widget, schedules repeating update broadcasts and returns RESULT_OK with the widget id. Leaving
 * through back or home deletes the widget id instead.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import astro.ColorParser;
import astro.IntentFlags;
import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.BaseActivity;

/**
 * Configuration activity started with the widget id in its intent extras; all state lives in the
 * fields below and is written to preferences only by savePreferences or by the image-type dialog.
 */
public class Widget_Current_Large_Sett extends BaseActivity {

    /**
     * Variables
     */
    private int appWidgetId, updateInterval, pos1, pos2, pos3;
    /**
     * Sizes are percentages, defaulting to 100, shown in the seekbar labels and saved under the
     * Size1 to Size6 keys in the order city, clock, date, temperature, description, right values.
     */
    private int tempSize, descSize, rightSize, clockSize,dateSize, citySize;
    /**
     * Icon pack id; refreshPreview uses it as the prefix of resource names for both the string and
     * the drawable lookup.
     */
    private String iconName;
    /**
     * iconPackNames and iconPackIds are parallel by index, and so are bgColorNames and
     * textColorNames, which the random action pairs by one shared index.
     */
    private String[] iconPackNames, iconPackIds, bgColorNames, textColorNames;
    /**
     * lightTheme already has the night-mode override applied; discardOnExit set to true makes
     * onDestroy delete the widget id, and it starts false.
     */
    private boolean lightTheme, discardOnExit;
    /**
     * colorPreview is reassigned every time a hex dialog opens, so the shared hexWatcher always
     * paints the swatch of the most recent dialog.
     */
    private View colorPreview, viewColorText, viewColorBg;
    /**
     * ARGB colour ints being edited; they reach preferences only when the user accepts.
     */
    private int bgColor, textColor;

    /**
     * Views
     */
    private ImageView imgWeather;
    /**
     * Preview text views of the sample widget plus the seekbar labels and the icon pack name
     * label.
     */
    private TextView txtCity, txtTemp, txtClock, txtTempDesc, txtUpdate,
            txtValue1, txtValue2, txtValue3,
            cityLabel, clockLabel, dateLabel, tempLabel, descLabel, rightLabel,
            txtIconPack;
    /**
     * One seekbar per size field, wired in setupSeekBars so that any progress change writes the
     * matching field.
     */
    private SeekBar citySeekBar, clockSeekBar, dateSeekBar, tempSeekBar, descSeekBar, rightSeekBar;
    /**
     * Clickable rows that all share rowClickListener, which tells them apart by view identity.
     */
    private LinearLayout layoutPack, layoutCitySelect, layoutColorText, layoutColorBg, layoutImgType;
    /**
     * The three spinners select which value kind is shown in the three value slots (pos1, pos2,
     * pos3).
     */
    private Spinner citySpinner, clockSpinner, dateSpinner;

    // <editor-fold defaultstate="collapsed" desc="onCreate">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stored theme and fullscreen choice are read in loadSettings on the next step, before
        // any layout is set.
        super.onCreate(savedInstanceState);

        // Must run before setContentView. It decides lightTheme, including the night-mode
        // override, and sets the fullscreen flag, and setTheme only affects views inflated after
        // it.
        loadSettings();

        // Set before anything else so that any exit other than saveAndFinish reports cancellation
        // to the widget host.
        setResult(RESULT_CANCELED);

        // Style and layout are chosen together so the light layout is always inflated under the
        // light theme, and the dark layout under the dark theme.
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_current_large_sett);
        }
        else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_current_large_sett);
        }

        // Order matters: findViews fills the view fields that setupSpinners, setupSeekBars and
        // refreshPreview dereference, and adapters must be set before refreshPreview calls
        // setSelection on the spinners.
        setupToolbar();
        findViews();
        setupSpinners();
        setupSeekBars();
        refreshPreview();
        loadWallpaperPreview();

        // set values from preferences
        citySeekBar.setProgress(citySize);
        // The listeners are already attached, so any progress change here also runs
        // onProgressChanged, which rewrites the size field with the same value and updates its
        // label.
        clockSeekBar.setProgress(clockSize);
        dateSeekBar.setProgress(dateSize);
        tempSeekBar.setProgress(tempSize);
        descSeekBar.setProgress(descSize);
        rightSeekBar.setProgress(rightSize);
    }
    // </editor-fold>

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu variant follows lightTheme, matching the one inflated into the toolbar in
        // setupToolbar.
        getMenuInflater().inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    /**
     * Frees the widget id this screen was opened for; it is called only from onDestroy when
     * discardOnExit is set.
     */
    public void removeWidget() {
        AppWidgetHost host = new AppWidgetHost(this, appWidgetId);
        host.deleteAppWidgetId(appWidgetId);
    }

    @Override
    public void onBackPressed() {
        // Back counts as abandoning the setup, so the widget id is released when the activity is
        // destroyed.
        discardOnExit = true;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        //if user pressed back or home, delete widget from homescreen
        if (discardOnExit) {
            // Destruction without back or home, for example after accept, leaves discardOnExit
            // false and keeps the id.
            removeWidget();
        }
        super.onDestroy();
    }

    /**
     * Load required settings from the shared preferences
     */
    private void loadSettings() {
        // preferences and editor are fields inherited from BaseActivity; every read below uses a
        // default, so a first run gets the values the default action also restores.
        preferences = BaseApplication.getSecurePreferences();
        boolean fs = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        // Default interval is 10800000 ms, which is 3 hours; saveAndFinish reads it again rather
        // than using this copy.
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

        // Get icon pack
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        // The names and ids arrays are read as a pair; the lookup below indexes ids by the length
        // of names, so ids must be at least as long.
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        iconName = preferences.getString("widgetCurrentLargeIconString", "smil");

        // Get widget behavior
        pos1 = preferences.getInt("widgetCurrentLargePos1Int", 2);
        // Positions are indices into widget_current_large_values; with the defaults 2, 1 and 3,
        // getSampleValue shows 15°C, 34% and 1018hPa.
        pos2 = preferences.getInt("widgetCurrentLargePos2Int", 1);
        pos3 = preferences.getInt("widgetCurrentLargePos3Int", 3);

        // Size keys are numbered 1 to 6 in the same order savePreferences writes them.
        citySize = preferences.getInt("widgetCurrentLargeSize1Int", 100);
        clockSize = preferences.getInt("widgetCurrentLargeSize2Int", 100);
        dateSize = preferences.getInt("widgetCurrentLargeSize3Int", 100);
        tempSize = preferences.getInt("widgetCurrentLargeSize4Int", 100);
        descSize = preferences.getInt("widgetCurrentLargeSize5Int", 100);
        rightSize = preferences.getInt("widgetCurrentLargeSize6Int", 100);

        // Get widget style
        textColor = preferences.getInt("widgetCurrentLargeColorTxtString", Color.WHITE);
        // Although these key names end in String, the values are ints, read with getInt here and
        // written with putInt in savePreferences.
        bgColor = preferences.getInt("widgetCurrentLargeColorBgString", Color.BLACK);
        bgColorNames = getResources().getStringArray(R.array.widget_back_1_array);
        textColorNames = getResources().getStringArray(R.array.widget_text_1_array);

        // Finds the position of the stored pack id; if no id matches, iconPackIndex stays 0 and
        // the label shows the first pack name, while iconName keeps the stored id.
        for (int i = 0; i < iconPackNames.length; i++) {
            if (iconPackIds[i].equals(iconName)) {
                iconPackIndex = i;
                break;
            }
        }

        // Sets the window flag here because loadSettings runs before setContentView in onCreate.
        if (fs) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // check for night mode
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // Runs last so night mode can override the stored theme choice. onCreate reads lightTheme
        // only after this.
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Load wallpaper if permission is granted
     */
    private void loadWallpaperPreview() {
        // Shows the current wallpaper behind the preview when it can be read; in every other case
        // the image view is hidden.
        ImageView iv = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wm = WallpaperManager.getInstance(this);

        // Reading the wallpaper drawable is gated on READ_EXTERNAL_STORAGE; without that
        // permission the image is simply hidden.
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // We can read the external storage...
            Drawable drawable = wm.getDrawable();
            // Any exception while setting the drawable hides the view instead of letting the
            // screen fail.
            try {
                iv.setImageDrawable(drawable);
            } catch (Exception e) {
                iv.setVisibility(View.GONE);
            }

        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Find views and initialize
     */
    private void findViews() {
        // Preview view
        imgWeather = (ImageView) findViewById(R.id.imgWeather);
        // Views of the sample widget that refreshPreview colours and fills.
        txtCity = (TextView) findViewById(R.id.txtCity);
        txtTemp = (TextView) findViewById(R.id.txtTemp);
        txtClock = (TextView) findViewById(R.id.txtClock);
        txtTempDesc = (TextView) findViewById(R.id.txtTempDesc);
        txtUpdate = (TextView) findViewById(R.id.txtUpdate);
        txtValue1 = (TextView) findViewById(R.id.txtValue1);
        txtValue2 = (TextView) findViewById(R.id.txtValue2);
        txtValue3 = (TextView) findViewById(R.id.txtValue3);

        // Seekbar labels
        cityLabel = (TextView) findViewById(R.id.txtSeekbar1);
        clockLabel = (TextView) findViewById(R.id.txtSeekbar2);
        dateLabel = (TextView) findViewById(R.id.txtSeekbar3);
        tempLabel = (TextView) findViewById(R.id.txtSeekbar4);
        descLabel = (TextView) findViewById(R.id.txtSeekbar5);
        rightLabel = (TextView) findViewById(R.id.txtSeekbar6);

        // Seekbars
        citySeekBar = (SeekBar) findViewById(R.id.seekbarItem1);
        clockSeekBar = (SeekBar) findViewById(R.id.seekbarItem2);
        dateSeekBar = (SeekBar) findViewById(R.id.seekbarItem3);
        tempSeekBar = (SeekBar) findViewById(R.id.seekbarItem4);
        descSeekBar = (SeekBar) findViewById(R.id.seekbarItem5);
        rightSeekBar = (SeekBar) findViewById(R.id.seekbarItem6);

        // Icon pack selector
        layoutPack = (LinearLayout) findViewById(R.id.layoutPack);
        layoutCitySelect = (LinearLayout) findViewById(R.id.layoutCitySelect);
        txtIconPack = (TextView) findViewById(R.id.txtIconPack);

        // Spinners
        citySpinner = (Spinner) findViewById(R.id.spinnerItem1);
        clockSpinner = (Spinner) findViewById(R.id.spinnerItem2);
        dateSpinner = (Spinner) findViewById(R.id.spinnerItem3);

        // Text color
        layoutColorText = (LinearLayout) findViewById(R.id.layoutColorText);
        viewColorText = findViewById(R.id.viewColorText);

        // Background color
        layoutColorBg = (LinearLayout) findViewById(R.id.layoutColorBg);
        viewColorBg = findViewById(R.id.viewColorBg);

        // Image Type
        layoutImgType = (LinearLayout) findViewById(R.id.layoutImgType);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // If the intent has no extras, appWidgetId keeps its int default 0, which equals
            // AppWidgetManager.INVALID_APPWIDGET_ID, so the check below catches both cases.
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Without a valid id there is no widget to configure, so the activity is asked to
            // finish.
            finish();
        }

    }

    /**
     * Setup toolbar UI
     */
    private void setupToolbar() {
        // The toolbar title comes from resources, and its menu variant follows the theme.
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));
        toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // This single listener handles accept, random style, restore defaults and home.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Preferences are written first, then saveAndFinish updates the widget, schedules
                // updates and returns the result.
                if (item.getItemId() == R.id.action_accept) {
                    savePreferences();
                    saveAndFinish();

                } else if (item.getItemId() == R.id.action_generate) {
                    // Math.random() is in [0, 1), so the cast gives 0 to length minus 1; for
                    // example, with 5 entries, 0.93 times 5 is 4.65, which becomes index 4.
                    int bgPos = (int) (Math.random() * bgColorNames.length);

                    int packPos = (int) (Math.random() * iconPackIds.length);
                    iconName = iconPackIds[packPos];
                    iconPackIndex = packPos;
                    // The text colour is taken from the same index as the background so the pair
                    // stays matched; textColorNames must therefore be at least as long as
                    // bgColorNames.
                    textColor = Color.parseColor(textColorNames[bgPos]);
                    bgColor = Color.parseColor(bgColorNames[bgPos]);
                    refreshPreview();

                } else if (item.getItemId() == R.id.action_default) {
                    // These values match the defaults in loadSettings, so restoring defaults gives
                    // the same state as a fresh install.
                    iconName = "smil";
                    for (int i = 0; i < iconPackIds.length; i++) {
                        if (iconPackIds[i].equals(iconName)) {
                            iconPackIndex = i;
                            break;
                        }
                    }
                    pos1 = 2;
                    pos2 = 1;
                    pos3 = 3;
                    citySize = 100;
                    clockSize = 100;
                    dateSize = 100;
                    tempSize = 100;
                    descSize = 100;
                    rightSize = 100;
                    textColor = Color.WHITE;
                    bgColor = Color.BLACK;

                    // Moving the seekbars runs their listeners, which write the size fields and
                    // labels again.
                    citySeekBar.setProgress(100);
                    clockSeekBar.setProgress(clockSize);
                    dateSeekBar.setProgress(dateSize);
                    tempSeekBar.setProgress(tempSize);
                    descSeekBar.setProgress(descSize);
                    rightSeekBar.setProgress(rightSize);

                    // refreshPreview also pushes pos1 to pos3 into the spinners, so they show the
                    // default positions.
                    refreshPreview();

                } else if (item.getItemId() == android.R.id.home) {
                    // The toolbar home button abandons the setup, as back does.
                    discardOnExit = true;
                    finish();
                }

                return true;
            }
        });
    }

    /**
     * On toolbar menu items selected
     * @param item selected
     * @return if action was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home item also marks the setup as abandoned before finishing.
        if (item.getItemId() == android.R.id.home) {
            discardOnExit = true;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up UI elements
     */
    private void setupSpinners() {
        // One adapter serves all three spinners, so a spinner position is an index into
        // widget_current_large_values and the same key getSampleValue uses.
        ArrayAdapter<CharSequence> adapter;
        if (lightTheme) {
            adapter = ArrayAdapter.createFromResource(this, R.array.widget_current_large_values, R.layout.white_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);

        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.widget_current_large_values, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }

        citySpinner.setAdapter(adapter);
        clockSpinner.setAdapter(adapter);
        dateSpinner.setAdapter(adapter);
    }

    /**
     * Setup UI update listeners
     */
    private void setupSeekBars() {

        // City name size
        citySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the progress from the seekbar and mirrors it into the field and the label;
                // the other five listeners follow the same pattern.
                citySize = seekBar.getProgress();
                cityLabel.setText(getResources().getString(R.string.widget_size_city) + " " + citySize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Clock size
        clockSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                clockSize = seekBar.getProgress();
                clockLabel.setText(getResources().getString(R.string.widget_size_clock) + " " + clockSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Date size
        dateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dateSize = seekBar.getProgress();
                dateLabel.setText(getResources().getString(R.string.widget_size_date) + " " + dateSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Temperature size
        tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempSize = seekBar.getProgress();
                tempLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + tempSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Description size
        descSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                descSize = seekBar.getProgress();
                descLabel.setText(getResources().getString(R.string.widget_size_desc) + " " + descSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Right values size
        rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rightSize = seekBar.getProgress();
                rightLabel.setText(getResources().getString(R.string.widget_size_right) + " " + rightSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // City spinner UI
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected index becomes pos1, and refreshPreview redraws the sample value for
                // that slot; the clock and date spinners do the same for pos2 and pos3.
                pos1 = i;
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Clock spinner UI
        clockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pos2 = i;
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Date spinner UI
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pos3 = i;
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Row click listeners
        layoutPack.setOnClickListener(rowClickListener);
        // All five rows share one listener, which branches on which row was clicked.
        layoutCitySelect.setOnClickListener(rowClickListener);
        layoutColorText.setOnClickListener(rowClickListener);
        layoutColorBg.setOnClickListener(rowClickListener);
        layoutImgType.setOnClickListener(rowClickListener);
    }

    /**
     * Each branch opens its own dialog or activity; only the image-type branch writes to
     * preferences directly.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.equals(layoutPack)) {
                // Opens the icon pack list in the layout variant that matches the theme.
                final View vDialog = LayoutInflater.from(Widget_Current_Large_Sett.this).inflate((!lightTheme) ?
                        R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Large_Sett.this);
                builder.setView(vDialog);

                TextView tvName = (TextView) vDialog.findViewById(R.id.txtTitle);
                ListView listView = (ListView) vDialog.findViewById(R.id.list);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                tvName.setText(getResources().getString(R.string.notif_pack_desc));
                // The current iconName is passed in so the adapter can mark the pack that is now
                // chosen.
                listView.setAdapter(new IconDialogAdapter(Widget_Current_Large_Sett.this, R.layout.item_dialog_list,
                        iconPackNames, iconPackIds, iconName, lightTheme));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position indexes iconPackIds directly because the list is built from the
                        // same parallel arrays.
                        iconName = iconPackIds[position];
                        iconPackIndex = position;

                        refreshPreview();
                        dialog.cancel();
                    }
                });

            } else if (view.equals(layoutCitySelect)) {

                // Opens the city list without waiting for a result; nothing in this screen reads
                // back from it.
                Intent intent = new Intent(Widget_Current_Large_Sett.this, Activity_Cities.class);
                startActivity(intent);

            } else if (view.equals(layoutColorText)) {

                // Text colour picker: the old panel keeps the starting colour, and the new panel
                // follows the picker as it moves.
                final View vColorPicker = LayoutInflater.from(Widget_Current_Large_Sett.this).inflate((!lightTheme) ? R.layout
                        .dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Large_Sett.this);
                builder.setView(vColorPicker);

                TextView name = (TextView) vColorPicker.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) vColorPicker.findViewById(R.id.btnCancel);
                Button btnHex = (Button) vColorPicker.findViewById(R.id.btnHex);
                Button btnOk = (Button) vColorPicker.findViewById(R.id.btnOk);
                final ColorPickerView colorPicker = (ColorPickerView) vColorPicker.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = (ColorPanelView) vColorPicker.findViewById(R.id.color_panel_old);
                final ColorPanelView newColor = (ColorPanelView) vColorPicker.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog d = builder.create();
                d.show();

                name.setText(getResources().getString(R.string.widget_text_color));

                // The picker starts from the current textColor and has the alpha slider turned on,
                // so transparency can be chosen as well.
                oldColor.setColor(textColor);
                colorPicker.setColor(textColor, true);
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        newColor.setColor(color);
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only OK copies the picked colour into textColor; cancelling or
                        // dismissing leaves it unchanged.
                        textColor = colorPicker.getColor();
                        refreshPreview();
                        d.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // show hex dialog
                        showHexDialog(textColor, 0);
                        // The hex dialog is seeded with the stored textColor, not the picker's
                        // colour, so unsaved picker moves are dropped. Passing 0 routes the result
                        // to textColor.
                        d.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.cancel();
                    }
                });

            } else if (view.equals(layoutColorBg)) {
                // Background picker, the same as the text one except that it reads and writes
                // bgColor and passes 1 to the hex dialog.
                final View vColorPicker = LayoutInflater.from(Widget_Current_Large_Sett.this).inflate((!lightTheme) ? R.layout
                        .dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Large_Sett.this);
                builder.setView(vColorPicker);

                TextView name = (TextView) vColorPicker.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) vColorPicker.findViewById(R.id.btnCancel);
                Button btnHex = (Button) vColorPicker.findViewById(R.id.btnHex);
                Button btnOk = (Button) vColorPicker.findViewById(R.id.btnOk);
                final ColorPickerView colorPicker = (ColorPickerView) vColorPicker.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = (ColorPanelView) vColorPicker.findViewById(R.id.color_panel_old);
                final ColorPanelView newColor = (ColorPanelView) vColorPicker.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog d = builder.create();
                d.show();

                name.setText(getResources().getString(R.string.widget_bg_color));

                oldColor.setColor(bgColor);
                colorPicker.setColor(bgColor, true);
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        newColor.setColor(color);
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bgColor = colorPicker.getColor();
                        refreshPreview();
                        d.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // show hex dialog
                        showHexDialog(bgColor, 1);
                        // Closes the picker once the hex dialog is up, so only one colour dialog
                        // is shown at a time.
                        d.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.cancel();
                    }
                });

            } else if (view.equals(layoutImgType)) {

                // Lists the background image types, with the stored widgetCurrentLargeBgType
                // marked as chosen.
                final View vDialog = LayoutInflater.from(Widget_Current_Large_Sett.this).inflate((!lightTheme) ?
                        R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Large_Sett.this);
                builder.setView(vDialog);

                TextView tvName = (TextView) vDialog.findViewById(R.id.txtTitle);
                ListView listView = (ListView) vDialog.findViewById(R.id.list);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                tvName.setText(getResources().getString(R.string.widget_image_header));
                Resources res = Widget_Current_Large_Sett.this.getApplicationContext().getResources();
                listView.setAdapter(new RadioListAdapter(Widget_Current_Large_Sett.this, R.layout.item_dialog_list,
                        res.getStringArray(R.array.widget_bg_type), preferences.getInt("widgetCurrentLargeBgType", 0), lightTheme));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Unlike the other settings, the choice is committed as soon as it is
                        // tapped, so it stays even if the setup is later abandoned.
                        editor = preferences.edit();
                        editor.putInt("widgetCurrentLargeBgType", position);
                        editor.commit();

                        dialog.cancel();
                    }
                });
            }
        }
    };

    /**
     * Shows dialog with hex input
     */
    private void showHexDialog(int color, final int pos) {
        // Shows the colour as six hex digits, updates the swatch on every edit, and on OK applies
        // a valid colour to the target chosen by pos.
        final View vHexDialog = LayoutInflater.from(Widget_Current_Large_Sett.this).inflate((lightTheme) ? R.layout.dialog_hex_white : R.layout
                .dialog_hex, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Large_Sett.this);
        builder.setView(vHexDialog);

        final EditText edittxtInput = (EditText) vHexDialog.findViewById(R.id.edittxtInput);
        colorPreview = vHexDialog.findViewById(R.id.viewColor);
        Button btnOk = (Button) vHexDialog.findViewById(R.id.btnOk);

        // Masks away the alpha byte before formatting; for example, 0xFF336699 becomes 0x336699
        // and is shown as 336699.
        int hex1 = color & 0x00FFFFFF;

        // Show color as HEX for manual edit
        edittxtInput.setText("" + String.format("%06X", hex1));

        // Show color preview
        colorPreview.setBackgroundColor(color);

        //Show dialog
        builder.setCancelable(true);
        // The dialog is shown before the listeners are added; this works because none of them fire
        // until the user acts.
        final AlertDialog mDialog = builder.create();
        mDialog.show();

        // Add listener to check input format
        edittxtInput.addTextChangedListener(hexWatcher);

        // Parses the text once more on OK; invalid input just closes the dialog and changes
        // nothing.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String s = edittxtInput.getText().toString();
                ColorParser x = new ColorParser();
                x.parseColor(s);

                if (x.isValid()) {
                    // pos 0 writes textColor and pos 1 writes bgColor; any other value only
                    // refreshes the preview.
                    if (pos == 0) {
                        textColor = x.getColor();
                    } else if (pos == 1) {
                        bgColor = x.getColor();
                    }

                    refreshPreview();
                }

                mDialog.cancel();
            }
        });
    }

    // Hex editText listener
    // check every change if string in editText is valid color hex code
    // changes color of colorPreview view
    private TextWatcher hexWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // A new ColorParser is made for each keystroke, and the swatch changes only when the
            // text parses.
            String str = s.toString();
            ColorParser parser = new ColorParser();
            parser.parseColor(str);

            // While the text is invalid, the swatch keeps the last valid colour.
            if (parser.isValid()) {
                colorPreview.setBackgroundColor(parser.getColor());
            }
        }
    };

    /**
     * Refresh preview UI
     */
    private void refreshPreview() {
        // Set widget text color options
        txtCity.setTextColor(textColor);
        // Only the text colour is applied to the preview texts; bgColor reaches just the swatch
        // further down.
        txtTemp.setTextColor(textColor);
        txtUpdate.setTextColor(textColor);
        txtValue1.setTextColor(textColor);
        txtValue2.setTextColor(textColor);
        txtValue3.setTextColor(textColor);
        txtClock.setTextColor(textColor);
        txtTempDesc.setTextColor(textColor);

        // Set controls text
        cityLabel.setText(getResources().getString(R.string.widget_size_city) + " " + citySize + "%");
        // Labels are rebuilt from the fields so they match after the default and random actions.
        clockLabel.setText(getResources().getString(R.string.widget_size_clock) + " " + clockSize + "%");
        dateLabel.setText(getResources().getString(R.string.widget_size_date) + " " + dateSize + "%");
        tempLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + tempSize + "%");
        descLabel.setText(getResources().getString(R.string.widget_size_desc) + " " + descSize + "%");
        rightLabel.setText(getResources().getString(R.string.widget_size_right) + " " + rightSize + "%");

        // Set img in preview image view
        int sth = getResources().getIdentifier(iconName + "_1", "string", getPackageName());
        // Two-step resource lookup: for pack "smil", the string resource smil_1 is read, and its
        // value is added after "smil_" to name the drawable. Every pack id therefore needs a
        // string resource <id>_1.
        String strOutlook = getResources().getString(sth);
        int outlook = getResources().getIdentifier(iconName + "_" + strOutlook, "drawable", getPackageName());
        imgWeather.setImageResource(outlook);

        // Set selected icon pack
        txtIconPack.setText(iconPackNames[iconPackIndex]);

        // Check spinner positions
        citySpinner.setSelection(pos1);
        // Spinner positions are set from pos1 to pos3 so the spinners follow changes made by the
        // default action.
        clockSpinner.setSelection(pos2);
        dateSpinner.setSelection(pos3);

        // Set sample values to TextViews
        txtValue1.setText(getSampleValue(pos1));
        // Each value slot shows a fixed example text for its selected kind.
        txtValue2.setText(getSampleValue(pos2));
        txtValue3.setText(getSampleValue(pos3));

        // Set color preview
        viewColorText.setBackgroundColor(textColor);
        // The swatches in the colour rows show the current text and background colours.
        viewColorBg.setBackgroundColor(bgColor);
    }


    /**
     * Maps a spinner index to fixed example text; indices 0 to 8 have their own strings, and any
     * other value, including a negative one, falls to the default.
     */
    private String getSampleValue(int key) {
        String result = "";

        switch (key) {
            case 0: result = "26°C";
                break;
            case 1: result = "34%";
                break;
            case 2: result = "15°C";
                break;
            case 3: result = "1018hPa";
                break;
            case 4: result = "50hPa";
                break;
            case 5: result = "1235km/h";
                break;
            case 6: result = "7km/h";
                break;
            case 7: result = "S";
                break;
            case 8: result = "7km/h, S";
                break;
            default: result = "681km/h";
        }

        return result;
    }
    /**
     * Save user preferences
     */
    private void savePreferences() {
        // Writes the same keys loadSettings reads, so reopening the screen restores exactly these
        // values.
        editor = preferences.edit();

        // Icon pack
        editor.putString("widgetCurrentLargeIconString", iconName);

        // Widget items positions
        editor.putInt("widgetCurrentLargePos1Int", pos1);
        editor.putInt("widgetCurrentLargePos2Int", pos2);
        editor.putInt("widgetCurrentLargePos3Int", pos3);

        // Widget size
        editor.putInt("widgetCurrentLargeSize1Int", citySize);
        editor.putInt("widgetCurrentLargeSize2Int", clockSize);
        editor.putInt("widgetCurrentLargeSize3Int", dateSize);
        editor.putInt("widgetCurrentLargeSize4Int", tempSize);
        editor.putInt("widgetCurrentLargeSize5Int", descSize);
        editor.putInt("widgetCurrentLargeSize6Int", rightSize);

        // Save colors
        editor.putInt("widgetCurrentLargeColorTxtString", textColor);
        editor.putInt("widgetCurrentLargeColorBgString", bgColor);

        // The commit happens before saveAndFinish is called in the accept handler.
        editor.commit();
    }

    /**
     * Save all changes and close activity
     */
    private void saveAndFinish() {

        // Reads the interval from preferences again, so the alarm uses the stored interval at the
        // time of accept.
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

        ComponentName thisWidget = new ComponentName(getApplicationContext(), Widget_Current_Large_AppWidgetProvider.class.getName());
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_current_large_appwidgetprovider);
        // updateAppWidget with a ComponentName applies these RemoteViews to every instance of the
        // provider, not just appWidgetId.
        AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(thisWidget, views);

        //set alarm for updates in future
        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                new Intent(this, Widget_Current_Large_AppWidgetProvider.class).setAction(Widget_Current_Large_AppWidgetProvider.INTENT_FIRST_START).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), IntentFlags.getFallbackFlags());
        // The broadcast carries INTENT_FIRST_START and the widget id, so the provider can tell
        // this first start apart from other updates.
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 5000 ms after the epoch is already past, so the first broadcast is
        // sent at once and then repeats every updateInterval ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, pi);

        // The same AlarmManager and PendingIntent are also handed to the provider's setAlarm.
        Widget_Current_Large_AppWidgetProvider.setAlarm(am, pi);

        // Cleared before finish so that onDestroy keeps the widget id.
        discardOnExit = false;

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK with the widget id tells the host to keep the widget; without it, the earlier
        // RESULT_CANCELED stands.
        setResult(RESULT_OK, resultValue);

        // finish this activity
        finish();
    }

    /**
     * Index of iconName in iconPackIds, used for the pack label; it starts at 0 and is updated
     * wherever iconName changes.
     */
    private int iconPackIndex;
}
