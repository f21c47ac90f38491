/*
 * Configuration screen for the small hourly weather widget. It loads saved options into fields,
 * draws them on a five-slot mockup, and lets the user change the icon pack, text and background
 * colours, a spinner choice and two size percentages. On accept it writes the options to
 * preferences, refreshes the widget, schedules a repeating update alarm and returns RESULT_OK with
 * the widget id. Every dialog and toolbar action only changes fields and then calls updatePreview,
 * the one place that redraws the mockup from them. The cancelled flag ties the back and home
 * actions to onDestroy, which releases the widget id when the user leaves without accepting.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.core.content.ContextCompat;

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
 * Launched with the widget id in its intent extras; the result it sets decides whether the host
 * keeps the new widget.
 */
public class Widget_Hourly_Small_Sett extends BaseActivity
{
    /**
     * Read in bindViews. Without extras it keeps the int default 0, which equals
     * INVALID_APPWIDGET_ID, so the screen closes.
     */
    private int appWidgetId;

    /**
     * Final value comes from NightModeChecker in loadSettings, not straight from the preference.
     * It selects the white or dark variant of every layout, menu and dialog used here.
     */
    private boolean lightTheme;
    /**
     * Set true by back or home and false by acceptSettings; onDestroy reads it to decide whether
     * to delete the widget id.
     */
    private boolean cancelled;
    /**
     * ARGB colour as stored in preferences; the same int is shown in the mockup and in the swatch
     * view.
     */
    private int textColor;
    private int bgColor;
    private String iconPackId;
    /**
     * Position in iconPackNames of the entry whose id equals iconPackId; every place that changes
     * one also changes the other, so the pack label matches the icons.
     */
    private int iconPackIndex;
    /**
     * Selected index in the spinner, re-applied by updatePreview on each redraw.
     */
    private int spinnerPosition;
    /**
     * Repeat interval in milliseconds for the update alarm, re-read from preferences in
     * acceptSettings.
     */
    private int updateInterval;
    /**
     * Percentage shown next to the seek bar and saved on accept; it does not change the mockup
     * text size.
     */
    private int tempSize;
    private int dateSize;
    /**
     * Parallel arrays: the name at index i describes the pack id at index i.
     */
    private String[] iconPackNames;
    private String[] iconPackIds;

    /**
     * Parallel colour-string arrays used by the generate action; one random index picks a
     * background and its matching text colour.
     */
    private String[] bgColorValues ;
    private String[] textColorValues;

    /** Settings options view objects */
    private LinearLayout citySelectLayout;
    private LinearLayout iconPackLayout;
    private LinearLayout textColorLayout;
    private LinearLayout bgColorLayout;
    private LinearLayout imgTypeLayout;

    private View textColorView;
    private View bgColorView;

    /**
     * Swatch inside the current hex dialog, kept as a field so hexTextWatcher can reach it; each
     * showHexEditor call replaces it.
     */
    private View colorPreview;

    private Spinner spinner;
    private TextView iconPackText;
    private SeekBar tempSizeBar;
    private SeekBar dateSizeBar;
    private TextView tempSizeLabel;
    private TextView dateSizeLabel;


    private ImageView iconView1, iconView2, iconView3, iconView4, iconView5;
    private TextView dateText1, dateText2,dateText3,dateText4,dateText5;
    private TextView tempText1,tempText2,tempText3,tempText4,tempText5;

    /** Click listener for option views */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.equals(iconPackLayout)) {

                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Small_Sett.this);
                // Inflated with a null parent because the dialog, not the activity, owns this
                // view.
                @SuppressLint("InflateParams") View layout = inflater.inflate(
                        lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Hourly_Small_Sett.this);
                dialogBuilder.setView(layout);

                // Initialize views
                TextView title = (TextView) layout.findViewById(R.id.txtTitle);
                ListView list = (ListView) layout.findViewById(R.id.list);

                dialogBuilder.setCancelable(true);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                // Set title
                title.setText(getResources().getString(R.string.notif_pack_desc));

                // Initialize adapter and listener for dialog list view
                list.setAdapter(new IconDialogAdapter(Widget_Hourly_Small_Sett.this,
                        R.layout.item_dialog_list, iconPackNames, iconPackIds, iconPackId, lightTheme));
                // The selected id and its index are stored together, then the preview is redrawn
                // and the dialog closed; nothing is saved until accept.
                list.setOnItemClickListener((parent, view, position, id) -> {
                    iconPackId = iconPackIds[position];
                    iconPackIndex = position;
                    
                    updatePreview();
                    dialog.cancel();
                });

            }
            else if (v.equals(textColorLayout)) {

                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Small_Sett.this);
                @SuppressLint("InflateParams") View layout = inflater.inflate(
                        lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Hourly_Small_Sett.this);
                dialogBuilder.setView(layout);

                // Initialize views
                TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
                Button btnHex = (Button) layout.findViewById(R.id.btnHex);
                Button btnOk = (Button) layout.findViewById(R.id.btnOk);
                ColorPickerView picker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
                ColorPanelView cpvOld = (ColorPanelView) layout.findViewById(R.id.color_panel_old);
                ColorPanelView cpvNew = (ColorPanelView) layout.findViewById(R.id.color_panel_new);

                dialogBuilder.setCancelable(true);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                // Set title
                txtTitle.setText(getResources().getString(R.string.widget_text_color));

                // The old panel keeps the current colour for comparison, while the new panel
                // follows the picker through the listener below.
                cpvOld.setColor(textColor);

                // Initialize components
                picker.setColor(textColor, true);
                picker.setAlphaSliderVisible(true);

                // The new panel only mirrors the picker; textColor is untouched until OK.
                picker.setOnColorChangedListener(color -> cpvNew.setColor(color));

                // Ok button clicked
                btnOk.setOnClickListener(v1 -> {

                    // Commits the picked colour, alpha included since the alpha slider is shown,
                    // to the field only; preferences are written on accept.
                    textColor = picker.getColor();
                    updatePreview();

                    dialog.cancel();
                });

                // Opens the hex editor seeded with the current textColor, not the colour still
                // pending in the picker; type 0 makes the editor write to textColor.
                btnHex.setOnClickListener(v12 -> {
                    showHexEditor(textColor, 0);
                    dialog.cancel();
                });
                // Closing without OK leaves textColor unchanged.
                btnCancel.setOnClickListener(v13 -> dialog.cancel());

            }
            else if (v.equals(citySelectLayout)){
                // Opens the city list as a separate screen; this screen stays underneath and keeps
                // its unsaved fields.
                Intent intent = new Intent(Widget_Hourly_Small_Sett.this, Activity_Cities.class);
                startActivity(intent);
            }
            else if (v.equals(bgColorLayout)) {

                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Small_Sett.this);
                @SuppressLint("InflateParams")  View layout = inflater.inflate(
                        lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Hourly_Small_Sett.this);
                dialogBuilder.setView(layout);

                // Initialize views
                TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
                Button btnHex = (Button) layout.findViewById(R.id.btnHex);
                Button btnOk = (Button) layout.findViewById(R.id.btnOk);
                ColorPickerView picker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
                ColorPanelView cpvOld = (ColorPanelView) layout.findViewById(R.id.color_panel_old);
                ColorPanelView cpvNew = (ColorPanelView) layout.findViewById(R.id.color_panel_new);

                dialogBuilder.setCancelable(true);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                // Set title
                txtTitle.setText(getResources().getString(R.string.widget_bg_color));

                cpvOld.setColor(bgColor);

                // Initialize components
                picker.setColor(bgColor, true);
                picker.setAlphaSliderVisible(true);

                picker.setOnColorChangedListener(color -> cpvNew.setColor(color));

                // Ok button clicked
                btnOk.setOnClickListener(v1 -> {

                    // Same flow as the text colour dialog, but the result goes to bgColor.
                    bgColor = picker.getColor();
                    updatePreview();

                    dialog.cancel();
                });

                btnHex.setOnClickListener(v12 -> {
                    // Type 4 makes the hex editor write its result to bgColor.
                    showHexEditor(bgColor, 4);
                    dialog.cancel();
                });
                btnCancel.setOnClickListener(v13 -> dialog.cancel());

            }
            else if (v.equals(imgTypeLayout)) {

                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Small_Sett.this);
                @SuppressLint("InflateParams")  View layout = inflater.inflate(
                        lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Hourly_Small_Sett.this);
                dialogBuilder.setView(layout);

                // Initialize views
                TextView title = (TextView) layout.findViewById(R.id.txtTitle);
                ListView list = (ListView) layout.findViewById(R.id.list);

                dialogBuilder.setCancelable(true);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                // Set title
                title.setText(getResources().getString(R.string.widget_image_header));

                // Initialize adapter and listener for dialog list view
                list.setAdapter(new RadioListAdapter(Widget_Hourly_Small_Sett.this,
                        R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetHourlySmallBgType", 0), lightTheme));
                // The radio list is pre-checked from the stored background type, defaulting to
                // index 0.
                list.setOnItemClickListener((parent, view, position, id) -> {

                    editor = preferences.edit();
                    // Unlike the other options, this choice is written to preferences at once, so
                    // it stays even if the user backs out without accepting.
                    editor.putInt("widgetHourlySmallBgType", position);
                    editor.commit();

                    dialog.cancel();
                });
            }
        }
    };

    /**
     * Gives the allocated widget id back to the system so an unconfigured widget is not left
     * behind; called from onDestroy only when cancelled is true.
     */
    public void removeAppWidget() {

        AppWidgetHost mAppWidgetHost = new AppWidgetHost(this, appWidgetId);
        mAppWidgetHost.deleteAppWidgetId(appWidgetId);
    }

    @Override
    public void onBackPressed() {
        // Marks the exit as a cancel so onDestroy deletes the widget id.
        cancelled = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings load first because they decide the theme and layout below. The cancelled result
        // set right after means any exit before acceptSettings tells the host not to add the
        // widget.
        loadSettings();

        // Set flags
        setResult(RESULT_CANCELED);

        // Check day / night mode
        // --------------------------------------------------
        if (lightTheme) {
            // The theme is set before setContentView so the inflated layout uses it.
            this.setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_hourly_small_sett);
        }
        else {
            this.setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_hourly_small_sett);
        }

        // Views must be bound before the spinner, listeners and preview use them; bindViews also
        // reads the widget id.
        bindViews();

        setupSpinner();
        setupListeners();

        // Update view visuals
        updatePreview();

        // Shows the wallpaper behind the mockup so colours can be judged against it.
        loadWallpaperPreview();

        // Runs after setupListeners, so a change from the bars' initial progress goes through
        // onProgressChanged and refreshes the labels.
        tempSizeBar.setProgress(tempSize);
        dateSizeBar.setProgress(dateSize);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up button counts as a cancel, like back.
        if (id == android.R.id.home) {
            cancelled = true;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Check day / night mode
        // --------------------------------------------------
        if (lightTheme) {
            // Menu resource chosen to match the theme.
            getMenuInflater().inflate(R.menu.menu_widget_white, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.menu_widget, menu);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Only a user cancel deletes the widget id; after acceptSettings, or when bindViews closed
        // the screen for an invalid id, cancelled is false and nothing is deleted.
        if (cancelled) {
            removeAppWidget();
        }
        super.onDestroy();
    }

    /**
     * Method for binding components from interface
     */
    private void bindViews() {

        // Widget mockup
        dateText1 = findViewById(R.id.txtDate1);
        // Mockup slots 1 to 5, each a date text, an icon and a temperature text, recoloured by
        // updatePreview.
        iconView1 = findViewById(R.id.img1);
        tempText1 = findViewById(R.id.txtTemp1);

        dateText2 = findViewById(R.id.txtDate2);
        iconView2 = findViewById(R.id.img2);
        tempText2 = findViewById(R.id.txtTemp2);

        dateText3 = findViewById(R.id.txtDate3);
        iconView3 = findViewById(R.id.img3);
        tempText3 = findViewById(R.id.txtTemp3);

        dateText4 = findViewById(R.id.txtDate4);
        iconView4 = findViewById(R.id.img4);
        tempText4 = findViewById(R.id.txtTemp4);

        dateText5 = findViewById(R.id.txtDate5);
        iconView5 = findViewById(R.id.img5);
        tempText5 = findViewById(R.id.txtTemp5);


        citySelectLayout          = findViewById(R.id.layoutCitySelect);
        iconPackLayout            = findViewById(R.id.layoutPack);
        iconPackText              = findViewById(R.id.txtIconPack);

        textColorLayout           = findViewById(R.id.layoutColorText);
        textColorView             = findViewById(R.id.viewColorText);

        bgColorLayout             = findViewById(R.id.layoutColorBg);
        bgColorView               = findViewById(R.id.viewColorBg);

        imgTypeLayout             = findViewById(R.id.layoutImgType);
        spinner                   = findViewById(R.id.spinnerItem1);

        tempSizeLabel              = findViewById(R.id.txtSeekbar1);
        dateSizeLabel              = findViewById(R.id.txtSeekbar2);
        tempSizeBar              = findViewById(R.id.seekbarItem1);
        dateSizeBar              = findViewById(R.id.seekbarItem2);


        // The widget id comes from the launching intent's extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }


        // finish only schedules closing, so the rest of onCreate still runs after this.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Loads user preferences and applies visual settings
     */
    private void loadSettings() {

        // Initialize preferences
        preferences =  BaseApplication.getSecurePreferences();
        // Read here because the fullscreen flag is applied to the window below, before any content
        // is set.
        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        // This stored value is then overridden by NightModeChecker at the end of this method.
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        
        // Default 180*60*1000 = 10,800,000 ms, or three hours.
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 180*60*1000);
        
        // Initialize icon pack name array
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        
        // Retrieve current settings
        iconPackId = preferences.getString("widgetHourlySmallIconString", "smil");
        // Defaults are opaque white text (0xFFFFFFFF) on an opaque black background (0xFF000000);
        // the default action restores the same values.
        textColor = preferences.getInt("widgetHourlySmallColorTxtString", 0xFFFFFFFF);
        bgColor = preferences.getInt("widgetHourlySmallColorBgString", 0xFF000000);
        tempSize = preferences.getInt("widgetHourlySmallSize1Int", 100);
        dateSize = preferences.getInt("widgetHourlySmallSize2Int", 100);

        bgColorValues = getResources().getStringArray(R.array.widget_back_1_array);
        textColorValues = getResources().getStringArray(R.array.widget_text_1_array);

        spinnerPosition = preferences.getInt("widgetHourlySmallPos1Int", 0);

        // Set icon pack position
        // --------------------------------------------------
        for (int i = 0; i < iconPackNames.length; i++) {
            // The loop is bounded by the names array but indexes the ids array, so the two must
            // have the same length. If no id matches, iconPackIndex keeps 0 and the first name is
            // shown.
            if (iconPackIds[i].equals(iconPackId)) {
                iconPackIndex = i;
                break;
            }
        }

        // Check if screen is fullscreen
        // --------------------------------------------------


        if (fullscreen) {
            // Window flags are set before setContentView runs in onCreate.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Check day / night mode
        // --------------------------------------------------
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);

    }

    /**
     * Loads the current wallpaper into ImageView as background
     */
    private void loadWallpaperPreview() {

        // Get layout objects
        // --------------------------------------------------
        ImageView imgWallpaper = (ImageView) findViewById(R.id.imgWallpaper);

        // Initialize wallpaper manager
        // --------------------------------------------------
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Widget_Hourly_Small_Sett.this);

        // Check for permission to access external file system
        // --------------------------------------------------
        int permissionCheck = ContextCompat.checkSelfPermission(Widget_Hourly_Small_Sett.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If permission is granted
        // --------------------------------------------------
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            // Only reached when READ_EXTERNAL_STORAGE is granted.
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();

            try {
                imgWallpaper.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                // Any failure while setting the drawable hides the image, so the mockup shows on
                // the plain layout background.
                imgWallpaper.setVisibility(View.GONE);
            }

        }
        // If not, remove the ImageView
        //----------------------------------------------------
        else {
            // Without the permission, the wallpaper view is removed instead.
            imgWallpaper.setVisibility(View.GONE);
        }
    }

    /**
     * Method for implementing onClickListeners to objects
     */
    private void setupListeners() {

        // Each bar keeps its percentage field and label in step. The size is read back from the
        // bar, which equals the progress argument.
        tempSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Example: progress 80 gives the label text followed by " 80%".
                tempSize = tempSizeBar.getProgress();
                tempSizeLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + tempSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        dateSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                dateSize = dateSizeBar.getProgress();
                dateSizeLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + dateSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Listener used for getting item clicks from Spinner list
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {

                // Stores the index before redrawing, so the setSelection call inside updatePreview
                // reapplies the same position.
                spinnerPosition = i;
                updatePreview();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Every option row goes through the shared optionClickListener.
        iconPackLayout.setOnClickListener(optionClickListener);
        textColorLayout.setOnClickListener(optionClickListener);
        bgColorLayout.setOnClickListener(optionClickListener);
        imgTypeLayout.setOnClickListener(optionClickListener);
        citySelectLayout.setOnClickListener(optionClickListener);
    }

    /**
     * Method for initializing spinner with items in Spinner list
     */
    private void setupSpinner() {

        // Specify item selections layout and add it to the view
        // --------------------------------------------------
        ArrayAdapter<CharSequence> adapter;

        // Both branches load the same item array and differ only in the row layouts used for the
        // theme.
        if(lightTheme){
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_hourly_values, R.layout.white_simple_spinner_item);

            // Specify dropdown layout
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        }
        else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_hourly_values, R.layout.simple_spinner_item);

            // Specify dropdown layout
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        }

        // Assign adapter to Spinner element in the layout
        spinner.setAdapter(adapter);
    }

    /**
     * Method for saving all settings into memory
     */
    private void saveSettings() {
        // Writes every field-held option in one commit. The background image type is absent
        // because its dialog writes it directly, and updateInterval is only read, never written.
        editor = preferences.edit();

        editor.putString("widgetHourlySmallIconString", iconPackId);
        editor.putInt("widgetHourlySmallColorTxtString", textColor);
        editor.putInt("widgetHourlySmallColorBgString", bgColor);
        editor.putInt("widgetHourlySmallPos1Int", spinnerPosition);
        editor.putInt("widgetHourlySmallSize1Int", tempSize);
        editor.putInt("widgetHourlySmallSize2Int", dateSize);

        editor.commit();
    }

    /**
     * Method to setup Toolbar for current Activity and initialize its listener
     */
    private void setupToolbar() {

        // Initialize Toolbar
        // --------------------------------------------------
        Toolbar myToolbar = (Toolbar) findViewById(R.id.myToolbar);
        // The title is set before setSupportActionBar, which hands this toolbar to the action bar.
        myToolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));

        // Inflate Toolbar menu from resource file
        if (lightTheme) {
            myToolbar.inflateMenu(R.menu.menu_widget_white);
        }
        else {
            myToolbar.inflateMenu(R.menu.menu_widget);
        }

        // Set Toolbar as support Toolbar to show navigation icon
        // and set it as ActionBar
        // --------------------------------------------------
        setSupportActionBar(myToolbar);

        // The up button appears only if the action bar was set up.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Toolbar onItemClick listener
        // --------------------------------------------------
        myToolbar.setOnMenuItemClickListener(item -> {

            // Save runs before acceptSettings, so preferences are committed before the widget
            // update is triggered.
            if (item.getItemId() == R.id.action_accept) {

                // Save settings
                saveSettings();
                acceptSettings();

            }
            else if (item.getItemId() == R.id.action_generate) {

                // Example: with 10 background values and Math.random() returning 0.37, the index
                // is (int) 3.7 = 3. The same index is used for the text array, so textColorValues
                // needs at least as many entries.
                int id = (int) (Math.random() * bgColorValues.length );

                // The icon pack is drawn independently, and its id and index are set together.
                int packIndex = (int) (Math.random() * iconPackIds.length);
                iconPackId = iconPackIds[packIndex];
                iconPackIndex = packIndex;
                // Color.parseColor turns the array strings into ARGB ints, so these entries must
                // be in a format it accepts.
                textColor = Color.parseColor(textColorValues[id]);
                bgColor =  Color.parseColor(bgColorValues[id]);

                updatePreview();
            }
            else if (item.getItemId() == R.id.action_default) {

                // Restores the same fallbacks loadSettings uses, looking up the index for the
                // default pack. If the default is not found, the previous index is kept.
                iconPackId = "smil";
                for (int i = 0; i < iconPackIds.length; i++) {
                    if (iconPackIds[i].equals(iconPackId)) {
                        iconPackIndex = i;
                        break;
                    }
                }
                textColor = 0xFFFFFFFF;
                bgColor = 0xFF000000;
                spinnerPosition = 0;
                tempSize = 100;
                dateSize = 100;

                // The bars are moved explicitly because updatePreview only redraws the labels, not
                // the seek bars.
                tempSizeBar.setProgress(tempSize);
                dateSizeBar.setProgress(dateSize);
                updatePreview();
            }
            // Back button
            // --------------------------------------------------
            else if (item.getItemId() == android.R.id.home) {
                // The toolbar's up item is handled here too, marking the exit as a cancel.
                cancelled = true;
                finish();
            }

            return true;
        });
    }

    /**
     * Updates widget mockup layout
     */
    private void updatePreview() {

        // All five date and temperature texts take textColor; background colour only affects the
        // swatch below.
        tempText1.setTextColor(textColor);
        tempText2.setTextColor(textColor);
        tempText3.setTextColor(textColor);
        tempText4.setTextColor(textColor);
        tempText5.setTextColor(textColor);

        dateText1.setTextColor(textColor);
        dateText2.setTextColor(textColor);
        dateText3.setTextColor(textColor);
        dateText4.setTextColor(textColor);
        dateText5.setTextColor(textColor);

        // The labels are rebuilt here as well, so reset and initial load show the current
        // percentages even when the bars do not move.
        tempSizeLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + tempSize + "%");
        dateSizeLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + dateSize + "%");
        int imageResource1;
        int imageResource2;
        int imageResource3;
        int imageResource4;
        int imageResource5;
        // Each slot uses a fixed key: the string resource named "<pack>_<key>" holds an icon name
        // for that pack.
        int resId2 = getResources().getIdentifier(iconPackId + "_" + 4, "string", getPackageName());
        int resId7 = getResources().getIdentifier(iconPackId + "_" + 7, "string", getPackageName());
        int resId15 = getResources().getIdentifier(iconPackId + "_" + 15, "string", getPackageName());
        int resId20 = getResources().getIdentifier(iconPackId + "_" + 20, "string", getPackageName());
        int resId25 = getResources().getIdentifier(iconPackId + "_" + 25, "string", getPackageName());

        String idecka2 = getResources().getString(resId2);
        String idecka7 = getResources().getString(resId7);
        String idecka15 = getResources().getString(resId15);
        String idecka20 = getResources().getString(resId20);
        String idecka25 = getResources().getString(resId25);

        // The icon name from the string then selects drawable "<pack>_<name>". For pack "smil" and
        // a key-7 string holding n, slot 2 shows drawable "smil_n".
        resId2 = getResources().getIdentifier(iconPackId + "_" + idecka2, "drawable", getPackageName());
        resId7 = getResources().getIdentifier(iconPackId + "_" + idecka7, "drawable", getPackageName());
        resId15 = getResources().getIdentifier(iconPackId + "_" + idecka15, "drawable", getPackageName());
        resId20 = getResources().getIdentifier(iconPackId + "_" + idecka20, "drawable", getPackageName());
        resId25 = getResources().getIdentifier(iconPackId + "_" + idecka25, "drawable", getPackageName());

        imageResource1 = resId2;
        imageResource2 = resId7;
        imageResource3 = resId15;
        imageResource4 = resId20;
        imageResource5 = resId25;

        iconView1.setImageResource(imageResource1);
        iconView2.setImageResource(imageResource2);
        iconView3.setImageResource(imageResource3);
        iconView4.setImageResource(imageResource4);
        iconView5.setImageResource(imageResource5);

        // Update pack text view
        iconPackText.setText(iconPackNames[iconPackIndex]);

        // Keeps the spinner in step with spinnerPosition after a reset or on first load.
        spinner.setSelection(spinnerPosition);

        // Update color preview
        bgColorView.setBackgroundColor(bgColor);
        // The swatches beside the colour rows show the committed colours, not the ones pending in
        // a dialog.
        textColorView.setBackgroundColor(textColor);

    }

    /**
     * Method for accepting widget settings
     */
    private void acceptSettings() {

        // Get update interval
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 180*60*1000);

        // Update widget
        // --------------------------------------------------
        ComponentName widgetComponent = new ComponentName(getApplicationContext(), Widget_Hourly_Small_AppWidgetProvider.class.getName());
        // An update with this bare layout is pushed to every widget of this provider, since
        // updateAppWidget is called with the ComponentName.
        RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.widget_hourly_small_appwidgetprovider);
        // Next the provider's first-start action is broadcast for this widget id through the
        // repeating alarm built below.
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // Update widgets
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);

        // Update broadcast intent
        final Intent updateIntent = new Intent(this, Widget_Hourly_Small_AppWidgetProvider.class).setAction(Widget_Hourly_Small_AppWidgetProvider.actionFirstStart).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Initialize update intent
        final PendingIntent widgetUpdate = PendingIntent.getBroadcast(Widget_Hourly_Small_Sett.this, 0, updateIntent, IntentFlags.getFallbackFlags());

        // Set widget update alarm manager
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Start alarm manager with update interval
        mgr.setRepeating(AlarmManager.RTC, 5000, updateInterval, widgetUpdate);
        // After the repeating alarm on AlarmManager.RTC with updateInterval as its period, the
        // same manager and PendingIntent are also handed to the provider.
        Widget_Hourly_Small_AppWidgetProvider.setAlarm(mgr, widgetUpdate);


        // Clearing the flag keeps onDestroy from deleting the widget just configured.
        cancelled = false;

        // The result intent must carry the widget id so the host adds this widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // RESULT_OK replaces the cancelled result set in onCreate.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /** TextWatcher listener used for HEX color EditTextView */
    private TextWatcher hexTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Re-parses the full text on each edit and recolours the swatch only when the parse is
            // valid, so partial input leaves the last valid colour shown.
            ColorParser parser = new ColorParser();
            parser.parseColor(s.toString());

            // Specify parser color view
            if (parser.isValid()) {
                colorPreview.setBackgroundColor(parser.getColor());

            }

        }
    };

    /**
     * Method to open Dialog for HEX editor view
     * @param color color feed to HEX editor
     * @param type type of color (0 text, 4 background)
     */
    private void showHexEditor(int color, final int type) {

        // Load layout for HEX editor dialog from res/layout folder
        LayoutInflater inflater = LayoutInflater.from(this);
        // Dialog layout chosen for the theme, with a null parent as in the other dialogs.
        @SuppressLint("InflateParams") View layout = inflater.inflate(
                lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);

        // Create alert dialog for the selection
        // --------------------------------------------------
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Hourly_Small_Sett.this);
        dialogBuilder.setView(layout);

        // Initialize views
        final EditText hexText = (EditText) layout.findViewById(R.id.edittxtInput);
        // Stored in the field so the shared text watcher can recolour this dialog's swatch.
        colorPreview = layout.findViewById(R.id.viewColor);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);

        // Only the RGB part is shown: 0x80FF0000 masked with 0xFFFFFF formats as "FF0000", so
        // alpha is not editable here.
        hexText.setText(""+ String.format("%06X", (0xFFFFFF & color)));
        colorPreview.setBackgroundColor(color);

        dialogBuilder.setCancelable(true);

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();

        // The watcher is added after setText, so the initial text does not trigger it.
        hexText.addTextChangedListener(hexTextWatcher);

        // Ok button clicked
        // --------------------------------------------------
        btnOk.setOnClickListener(v -> {

            // Invalid input changes nothing; the dialog still closes. A valid colour goes to
            // textColor for type 0 or bgColor for type 4, and any other type only redraws.
            ColorParser parser = new ColorParser();
            parser.parseColor(hexText.getText().toString());

            if (parser.isValid()) {
                if(type == 0){
                    textColor = parser.getColor();
                }
                else if (type == 4) {
                    bgColor = parser.getColor();
                }
                updatePreview();
            }

            // Closes the dialog in both the valid and invalid case.
            dialog.cancel();

        });
    }
}
