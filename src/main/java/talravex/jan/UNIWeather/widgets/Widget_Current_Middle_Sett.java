/*
 * Runs the settings screen for a home-screen weather widget that shows the current conditions. It
 * reads the stored look of the widget into fields, draws a live preview from those fields, and
 * lets the user change the icon pack, text and background colors, three text sizes and the value
 * shown. Each edit writes a field and then calls refreshPreview. Accepting saves the fields,
 * schedules a repeating broadcast to the widget provider and returns the widget id. Leaving by
 * back or home sets widgetDiscarded, and onDestroy then deletes the widget id.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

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
 * The Activity is launched with a widget id in its extras and answers the launcher with a result.
 */
public class Widget_Current_Middle_Sett extends BaseActivity {
    
    /**
     * Identifier of the chosen icon pack, used as the prefix for resource lookups in
     * refreshPreview; iconPackIndex must point at the same entry in the parallel iconPackIds and
     * iconPackNames arrays.
     */
    private String iconPackId;
    private int weatherPosition;
    private int bgColor, textColor, tempSize, citySize, updateSize, iconPackIndex;
    private View textColorView, bgColorView, previewView;
    private boolean lightTheme;
    private String[] iconPackNames, iconPackIds;
    private String[] bgColorPresets, textColorPresets;
    /**
     * True when the user leaves without accepting; commitWidget clears it and onDestroy reads it
     * to decide whether to delete the widget id.
     */
    private boolean widgetDiscarded;
    
    // Widget
    private int appWidgetId;
    /**
     * Milliseconds between widget refreshes; commitWidget reads it again from preferences just
     * before scheduling.
     */
    private int updateInterval;
    
    // Views
    private ImageView weatherImage;
    private TextView cityText, tempText, updateText, iconPackText, tempSizeLabel, citySizeLabel, updateSizeLabel;
    private LinearLayout packLayout, citySelectLayout, textColorLayout, bgColorLayout, bgTypeLayout;
    private SeekBar tempSizeBar, citySizeBar, updateSizeBar;
    private Spinner positionSpinner;
    
    /**
     * One listener shared by the five option rows; it picks its action by comparing the clicked
     * view with each row field, so every row must be bound in bindViews before setupListeners
     * attaches it.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Icon pack selector
            if (v.equals(packLayout))
            {
                // The dialog is shown before its title and adapter are filled in; the views come
                // from the inflated layout, so they can still be changed after show().
                View layout = LayoutInflater.from(Widget_Current_Middle_Sett.this)
                    .inflate(lightTheme? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Middle_Sett.this);
                builder.setView(layout);
                TextView title = (TextView) layout.findViewById(R.id.txtTitle);
                ListView list = (ListView) layout.findViewById(R.id.list);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();

                title.setText(getResources().getString(R.string.notif_pack_desc));
                list.setAdapter(new IconDialogAdapter(Widget_Current_Middle_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIds, iconPackId, lightTheme));
                // Picking a pack stores both the id and its position, keeping iconPackIndex in
                // step with iconPackId for the label in refreshPreview.
                list.setOnItemClickListener((parent, view, which, id) -> {
                    iconPackId = iconPackIds[which];
                    iconPackIndex = which;
                    refreshPreview();
                    dialog.cancel();
                });
            }
            // City Select
            else if (v.equals(citySelectLayout)) {
                // Opens the city list screen; nothing is read back here, so the chosen city is not
                // part of this screen's fields.
                Intent intent = new Intent(Widget_Current_Middle_Sett.this, Activity_Cities.class);
                Widget_Current_Middle_Sett.this.startActivity(intent);
            }
            // Text color picker
            else if (v.equals(textColorLayout))
            {
                View layout = LayoutInflater.from(Widget_Current_Middle_Sett.this)
                    .inflate(lightTheme? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Middle_Sett.this);
                builder.setView(layout);
                TextView title = (TextView) layout.findViewById(R.id.txtTitle);
                Button cancel = (Button) layout.findViewById(R.id.btnCancel);
                Button hex = (Button) layout.findViewById(R.id.btnHex);
                Button ok = (Button) layout.findViewById(R.id.btnOk);
                ColorPickerView colorPicker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPicker = (ColorPanelView) layout.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPicker = (ColorPanelView) layout.findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();

                // Setup the layout
                title.setText(Widget_Current_Middle_Sett.this.getResources().getString(R.string.widget_text_color));
                // The old panel keeps the starting color for comparison, while the listener below
                // mirrors each picker change into the new panel.
                oldColorPicker.setColor(textColor);
                colorPicker.setColor(textColor, true);
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(color -> newColorPicker.setColor(color));
                // Only OK writes textColor; cancelling or closing the dialog leaves the field
                // unchanged.
                ok.setOnClickListener(v1 -> {
                    textColor = colorPicker.getColor();
                    refreshPreview();
                    dialog.cancel();
                });
                // Passes the stored textColor rather than the picker's current color, with type 0
                // so that onHexConfirmed writes the result back to textColor.
                hex.setOnClickListener(button -> {
                    showHexDialog(textColor, 0);
                    dialog.cancel();
                });
                cancel.setOnClickListener(button -> dialog.cancel());
            }
            // Background color picker
            else if (v.equals(bgColorLayout))
            {
                View layout = LayoutInflater.from(Widget_Current_Middle_Sett.this)
                    .inflate(lightTheme? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Middle_Sett.this);
                builder.setView(layout);
                TextView title = (TextView)layout.findViewById(R.id.txtTitle);
                Button cancel = (Button)layout.findViewById(R.id.btnCancel);
                Button hex = (Button)layout.findViewById(R.id.btnHex);
                Button ok = (Button)layout.findViewById(R.id.btnOk);
                ColorPickerView colorPicker = (ColorPickerView)layout.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPicker = (ColorPanelView)layout.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPicker = (ColorPanelView)layout.findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
        
                // Setup the layout
                title.setText(Widget_Current_Middle_Sett.this.getResources().getString(R.string.widget_bg_color));
                oldColorPicker.setColor(bgColor);
                colorPicker.setColor(bgColor, true);
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(color -> newColorPicker.setColor(color));
                ok.setOnClickListener(button -> {
                    bgColor = colorPicker.getColor();
                    refreshPreview();
                    dialog.cancel();
                });
                // Type 1 makes onHexConfirmed write the parsed color to bgColor.
                hex.setOnClickListener(button -> {
                    showHexDialog(bgColor, 1);
                    dialog.cancel();
                });
                cancel.setOnClickListener(button -> dialog.cancel());
            }
            // Background image type
            else if (v.equals(bgTypeLayout))
            {
                View layout = LayoutInflater.from(Widget_Current_Middle_Sett.this)
                    .inflate(lightTheme? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Middle_Sett.this);
                
                builder.setView(layout);
                TextView title = (TextView) layout.findViewById(R.id.txtTitle);
                ListView list = (ListView) layout.findViewById(R.id.list);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();

                title.setText(getResources().getString(R.string.widget_image_header));
                // The radio list marks the stored background type, which defaults to 0 when none
                // has been saved.
                list.setAdapter(new RadioListAdapter(Widget_Current_Middle_Sett.this, R.layout.item_dialog_list, Widget_Current_Middle_Sett.this.getApplicationContext().getResources()
                    .getStringArray(R.array.widget_bg_type), preferences.getInt("widgetCurrentMiddleBgType", 0), lightTheme));
                // Unlike the other options, the chosen background type is committed to preferences
                // at once instead of into a field, so it is kept even if the user later discards
                // the screen.
                list.setOnItemClickListener((p, v1, position, id) -> {
                    editor = preferences.edit();
                    editor.putInt("widgetCurrentMiddleBgType", position);
                    editor.commit();
                    dialog.cancel();
                });
            }
        }
    };

    /**
     * Live preview for the hex dialog: it paints previewView, which showHexDialog reassigns for
     * each new dialog.
     */
    private TextWatcher hexTextWatcher = new TextWatcher(){
        public void afterTextChanged (Editable s){}

        public void beforeTextChanged (CharSequence s,int start, int count, int after){ }

        // Input that does not parse leaves the swatch at its last valid color instead of clearing
        // it.
        public void onTextChanged (CharSequence s,int start, int before, int count) {
            ColorParser cp = new ColorParser();
            cp.parseColor(s.toString());

            if(cp.isValid())
                previewView.setBackgroundColor(cp.getColor());
        }
    };

    /**
     * Type 0 targets the text color and type 1 the background color; any other type, or text that
     * does not parse, closes the dialog without a change.
     */
    private void onHexConfirmed(EditText input, int type, AlertDialog dialog, View v) {
        ColorParser cp = new ColorParser();
        cp.parseColor(input.getText().toString());
        if (cp.isValid()) {
            if (type == 0)
                textColor = cp.getColor();
            else if (type == 1)
                bgColor = cp.getColor();
            refreshPreview();
        }
        dialog.cancel();
    }

    /**
     * Fills every field from stored preferences, using the values below when a key is missing; the
     * same values are used by the reset menu action.
     */
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        boolean hiddenBar = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        // 10,800,000 ms is 3 hours.
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10_800_000);
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        iconPackId = preferences.getString("widgetCurrentMiddleIconString", "smil");
        weatherPosition = preferences.getInt("widgetCurrentMiddlePos1Int", 0);
        // Colors are stored as ARGB ints: the text default is opaque white and the background
        // default is opaque black.
        textColor = preferences.getInt("widgetCurrentMiddleColorTxtString", 0xffffffff);
        bgColor = preferences.getInt("widgetCurrentMiddleColorBgString", 0xff000000);
        // Sizes are percentages of the normal size, so 100 means unscaled; they map directly to
        // the seekbar progress.
        tempSize = preferences.getInt("widgetCurrentMiddleSize1Int", 100);
        citySize = preferences.getInt("widgetCurrentMiddleSize2Int", 100);
        updateSize = preferences.getInt("widgetCurrentMiddleSize3Int", 100);
    
        // The two preset arrays are indexed together by the randomize action, so entry i of one
        // pairs with entry i of the other.
        bgColorPresets = getResources().getStringArray(R.array.widget_back_1_array);
        textColorPresets  = getResources().getStringArray(R.array.widget_text_1_array);
    
        // Find the index of the selected icon pack
        for (int i = 0; i < iconPackNames.length; i++) {
            // The loop runs over iconPackNames but indexes iconPackIds, so both arrays must have
            // the same length. If no id matches, iconPackIndex keeps its previous value, which is
            // 0 on first load.
            if (iconPackIds[i].equals(iconPackId)) {
                iconPackIndex = i;
                break;
            }
        }

        // Fullscreen mode
        if (hiddenBar)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fullscreen is set here, before any content view, because the window flag belongs to this
        // Activity's window.
        NightModeChecker nmc = new NightModeChecker(getApplicationContext());
        // The night-mode check may override the stored theme choice, so lightTheme is final only
        // after this line.
        lightTheme = nmc.applyNightMode(lightTheme);
    }
    
    /**
     * Writes every field that loadPreferences reads back, except the background type, which the
     * option dialog saves on its own. commit() writes synchronously, so commitWidget and the
     * provider read the new values.
     */
    private void savePreferences() {
        editor = preferences.edit();
        editor.putString("widgetCurrentMiddleIconString", iconPackId);
        editor.putInt("widgetCurrentMiddlePos1Int", weatherPosition);
        editor.putInt("widgetCurrentMiddleColorTxtString", textColor);
        editor.putInt("widgetCurrentMiddleColorBgString", bgColor);
        editor.putInt("widgetCurrentMiddleSize1Int", tempSize);
        editor.putInt("widgetCurrentMiddleSize2Int", citySize);
        editor.putInt("widgetCurrentMiddleSize3Int", updateSize);
        editor.commit();
    }
    
    /**
     * Frees the widget id through AppWidgetHost so that a widget the user abandoned does not keep
     * a reserved slot.
     */
    public void deleteWidgetId() {
        AppWidgetHost host = new AppWidgetHost(this, appWidgetId);
        host.deleteAppWidgetId(appWidgetId);
    }
    
    @Override
    public void onBackPressed() {
        // Marks the widget for deletion before the Activity finishes; onDestroy acts on the flag.
        widgetDiscarded = true;
        super.onBackPressed();
    }
    
    /**
     * loadPreferences runs first because it decides lightTheme, which picks the theme and layout.
     * RESULT_CANCELED is set before anything else, so a launcher that gets no other result drops
     * the new widget. refreshPreview needs the views from bindViews and the adapter from
     * setupSpinnerAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load preferences
        super.onCreate(savedInstanceState);
        // Must run before setTheme and setContentView, because it decides lightTheme and sets the
        // fullscreen window flag.
        loadPreferences();
        
        // Set default return value
        setResult(RESULT_CANCELED);
        
        // Inflate the layout
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_current_middle_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_current_middle_sett);
        }
        setupToolbar();
        bindViews();
        setupSpinnerAdapter();
        setupListeners();
        
        // Finalize preferences / layout
        refreshPreview();
        loadWallpaper();
        // setProgress fires each seekbar's onProgressChanged, which copies the value back into the
        // size field and refreshes its label.
        tempSizeBar.setProgress(tempSize);
        citySizeBar.setProgress(citySize);
        updateSizeBar.setProgress(updateSize);
    }

    /**
     * The toolbar's menu listener is the path for accept, randomize, reset and discard;
     * onOptionsItemSelected also handles home for the action bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));
        toolbar.inflateMenu(lightTheme? R.menu.menu_widget_white : R.menu.menu_widget);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_accept) { // Apply defined changes
                // Preferences are saved before commitWidget because the provider's first-start
                // broadcast reads the stored settings.
                savePreferences();
                commitWidget();
            } else if (item.getItemId() == R.id.action_generate) { // Randomize design
                // One random index is used for both color preset arrays, so text and background
                // stay a matching pair; textColorPresets must therefore hold at least as many
                // entries as bgColorPresets. Math.random() is below 1, so with 5 presets the index
                // runs from 0 to 4.
                int index = (int) (Math.random() * bgColorPresets.length);
                iconPackIndex = (int) (Math.random() * iconPackIds.length);
                iconPackId = iconPackIds[iconPackIndex];
                // Color.parseColor throws IllegalArgumentException on a preset that is not a valid
                // color string.
                textColor = Color.parseColor(textColorPresets[index]);
                bgColor = Color.parseColor(bgColorPresets[index]);

                refreshPreview();
            } else if (item.getItemId() == R.id.action_default) { // Reset to app defaults
                iconPackId = "smil";
                iconPackIndex = 0;
                // The pack's position is looked up instead of assumed, so a reordered pack array
                // still shows the right name; if "smil" is missing, the index stays 0.
                for (int i = 0; i < iconPackIds.length; i++) {
                    if (iconPackIds[i].equals(iconPackId)) {
                        iconPackIndex = i;
                        break;
                    }
                }
                weatherPosition = 0;
                textColor = 0xffffffff;
                bgColor = 0xff000000;
                tempSize = 100;
                citySize = 100;
                updateSize = 100;

                // Resetting the bars also rewrites the size fields through their listeners, which
                // gives the same 100 values.
                tempSizeBar.setProgress(tempSize);
                citySizeBar.setProgress(citySize);
                updateSizeBar.setProgress(updateSize);
                refreshPreview();
            } else if (item.getItemId() == android.R.id.home) { // Discard changes
                widgetDiscarded = true;
                finish();
            }

            return true;
        });
    }

    /**
     * Opens a text dialog for entering a color as hex, showing a swatch that updates while the
     * user types.
     */
    private void showHexDialog(int color, int type) {
        View layout = LayoutInflater.from(Widget_Current_Middle_Sett.this)
            .inflate(lightTheme? R.layout.dialog_hex_white : R.layout.dialog_hex, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Current_Middle_Sett.this);
        builder.setView(layout);
        EditText input = (EditText) layout.findViewById(R.id.edittxtInput);
        previewView = layout.findViewById(R.id.viewColor);
        Button ok = (Button) layout.findViewById(R.id.btnOk);

        // Only the RGB part is shown: masking with 0xFFFFFF drops alpha, so 0x80336699 appears as
        // "336699", and the parser decides what alpha a confirmed entry gets.
        input.setText("" + String.format("%06X", 0xFFFFFF & color));
        previewView.setBackgroundColor(color);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The watcher is added after setText so the prefilled value does not trigger it; the
        // swatch was already painted on the line above.
        input.addTextChangedListener(hexTextWatcher);
        ok.setOnClickListener(v -> onHexConfirmed(input, type, dialog, v));
    }

    /**
     * Pushes an empty widget layout to every instance of the provider, schedules its repeating
     * first-start broadcast, then returns the widget id and closes.
     */
    private void commitWidget() {
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10_800_000);
        // The update targets the provider's component, so it reaches every instance of this widget
        // type and not only appWidgetId.
        ComponentName name = new ComponentName(getApplicationContext(), Widget_Current_Middle_AppWidgetProvider.class.getName());
        RemoteViews update = new RemoteViews(getPackageName(), R.layout.widget_current_middle_appwidgetprovider);
        AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(name, update);

        // Create and set the update Intent
        final Intent intent = new Intent(this, Widget_Current_Middle_AppWidgetProvider.class).setAction(Widget_Current_Middle_AppWidgetProvider.actionFirstStart).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 with the same action and component gives the same PendingIntent on every
        // commit, subject to the flags from IntentFlags.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, IntentFlags.getFallbackFlags());
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock epoch milliseconds, so a trigger time of 5000 has already
        // passed and the first broadcast is sent right away; after that it repeats every
        // updateInterval, for example every 3 hours with the default.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, pi);
        // The alarm and PendingIntent are handed to the provider through its static setAlarm.
        Widget_Current_Middle_AppWidgetProvider.setAlarm(alarm, pi);
        
        // Cleared so that onDestroy, which runs after finish(), keeps the widget that was just
        // configured.
        widgetDiscarded = false;

        // Terminate the activity, send back id and updated widget
        Intent re = new Intent();
        re.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result carries the same widget id the launcher passed in, which the host needs to
        // accept the configuration.
        setResult(RESULT_OK, re);
        finish();
    }
    
    /**
     * Sample text for the value chosen in the position spinner; positions 0 and 1 show the same
     * temperature, and every index above 8 falls to the default.
     */
    private String formatSampleValue(int index) {
        switch (index) {
            case 0:
            case 1:
                return "26°C";
            case 2:
                return "34%";
            case 3:
                return "15°C";
            case 4:
                return "1018hPa"; 
            case 5:
                return "50hPa";
            case 6:
                return "7km/h";
            case 7:
                return "S";
            case 8:
                return "7km/h, S";
            default:
                return "681km/h"; 
        }
    }

    /**
     * Also reads the widget id, so it must run before commitWidget or deleteWidgetId can use
     * appWidgetId.
     */
    private void bindViews() {
        // Setup weather and city views
        weatherImage = (ImageView) findViewById(R.id.imgWeather);
        cityText = (TextView) findViewById(R.id.txtCity);
        tempText = (TextView) findViewById(R.id.txtTemp);
        updateText = (TextView) findViewById(R.id.txtUpdate);
    
        // Setup label texts
        tempSizeLabel = (TextView) findViewById(R.id.txtSeekbar1);
        citySizeLabel = (TextView) findViewById(R.id.txtSeekbar2);
        updateSizeLabel = (TextView) findViewById(R.id.txtSeekbar3);
    
        // Setup SeekBars
        tempSizeBar = (SeekBar) findViewById(R.id.seekbarItem1);
        citySizeBar = (SeekBar) findViewById(R.id.seekbarItem2);
        updateSizeBar = (SeekBar) findViewById(R.id.seekbarItem3);
    
        // Setup UI buttons
        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        citySelectLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);
        positionSpinner = (Spinner) findViewById(R.id.spinnerItem1);
        textColorLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        textColorView = (View) findViewById(R.id.viewColorText);
        bgColorLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        bgColorView = (View) findViewById(R.id.viewColorBg);
        bgTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);
    
        // Extract appWidgetId
        Bundle extras = getIntent().getExtras();
        // Without extras the field keeps its int default of 0, which equals INVALID_APPWIDGET_ID,
        // so the check below still catches it.
        if (extras != null)
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // finish() only schedules the close; the rest of onCreate still runs, so the later setup
        // must cope with this early exit.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();
    }
    
    /**
     * The spinner's entries come from widget_current_middle_values, and their positions are the
     * weatherPosition values used by formatSampleValue.
     */
    private void setupSpinnerAdapter() {
        // Setup the position spinner
        ArrayAdapter<CharSequence> spinnerAdapter;
        if (lightTheme) {
            spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.widget_current_middle_values, R.layout.white_simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.widget_current_middle_values, R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        positionSpinner.setAdapter(spinnerAdapter);
    }
    
    /**
     * Seekbar listeners ignore fromUser, so programmatic setProgress calls also update the fields
     * and labels.
     */
    private void setupListeners() {
        // Setup the seekbar change listeners
        tempSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The change is kept only in the field and label; it becomes persistent only
                // through savePreferences on accept.
                tempSize = seekBar.getProgress();
                tempSizeLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + tempSize + "%");
            }
        });
        
        citySizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                citySize = seekBar.getProgress();
                citySizeLabel.setText(getResources().getString(R.string.widget_size_city) + " " + citySize + "%");
            }
        });
        
        updateSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSize = seekBar.getProgress();
                updateSizeLabel.setText(getResources().getString(R.string.widget_size_update) + " " + updateSize + "%");
            }
        });
        
        // Setup the spinner listener
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // refreshPreview sets the same position back on the spinner, so the selection
                // itself is unchanged.
                weatherPosition = position;
                refreshPreview();
            }
        });
        
        // Setup the buttons onClickListeners
        packLayout.setOnClickListener(optionClickListener);
        // Each row shares optionClickListener, which tells them apart by view identity.
        citySelectLayout.setOnClickListener(optionClickListener);
        textColorLayout.setOnClickListener(optionClickListener);
        bgColorLayout.setOnClickListener(optionClickListener);
        bgTypeLayout.setOnClickListener(optionClickListener);
    }
    
    /**
     * Redraws the whole preview from the fields; every edit path calls it after changing a field,
     * so the fields are the single source of what is shown.
     */
    private void refreshPreview() {
        cityText.setTextColor(textColor);
        tempText.setTextColor(textColor);
        updateText.setTextColor(textColor);

        tempText.setText(formatSampleValue(weatherPosition));

        // The icon is found in two steps. A string resource named after the pack plus "_1" holds a
        // name part, and the drawable is the pack id, an underscore and that value. For pack
        // "smil", the string "smil_1" gives the drawable "smil_" plus its value. If either
        // resource is missing, getIdentifier returns 0 and getString throws.
        int rid1 = getResources().getIdentifier(iconPackId + "_1", "string", getPackageName());
        String value = getResources().getString(rid1);
        int rid2 = getResources().getIdentifier(iconPackId + "_" + value, "drawable", getPackageName());
        weatherImage.setImageResource(rid2);
        
        tempSizeLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + tempSize + "%");
        citySizeLabel.setText(getResources().getString(R.string.widget_size_city) + " " + citySize + "%");
        updateSizeLabel.setText(getResources().getString(R.string.widget_size_update) + " " + updateSize + "%");

        // Relies on iconPackIndex matching iconPackId; every path that changes one also sets the
        // other.
        iconPackText.setText(iconPackNames[iconPackIndex]);

        // Keeps the spinner in step when weatherPosition is changed by reset rather than by the
        // spinner itself.
        positionSpinner.setSelection(weatherPosition);

        textColorView.setBackgroundColor(textColor);
        bgColorView.setBackgroundColor(bgColor);
    }

    /**
     * Puts the device wallpaper behind the preview when storage read permission is granted, and
     * otherwise hides the image view.
     */
    private void loadWallpaper() {
        ImageView background = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            try {
                background.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                background.setVisibility(View.GONE);
            }
        } else
            background.setVisibility(View.GONE);
    }
    
    /**
     * Inflates the same themed menu the toolbar already carries, so its items match the light or
     * dark theme.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(lightTheme? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }
    
    /**
     * Deletes the widget id only when the user discarded the setup; an accepted widget reaches
     * this point with the flag cleared by commitWidget.
     */
    @Override
    public void onDestroy() {
        if (widgetDiscarded)
            deleteWidgetId();
        super.onDestroy();
    }
    
    /**
     * Handles the action bar's home button in the same way as the toolbar listener: it flags the
     * widget as discarded before closing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            widgetDiscarded = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
