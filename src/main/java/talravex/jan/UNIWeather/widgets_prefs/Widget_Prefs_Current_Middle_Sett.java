/*
 * Lets the user edit how a weather widget looks: it loads stored settings into fields, shows them
 * on a live preview and writes them back only when the accept action is chosen. onCreate must call
 * loadPrefs before setContentView, because the theme and every layout choice depend on the final
 * lightTheme value. Seek bars, the spinner, list dialogs and color dialogs all change the same
 * fields and then call updatePreview, which redraws the preview from those fields alone. Accept
 * commits the fields through savePrefs and then runs WidgetUpdater before closing. The background
 * type is the one setting stored the moment it is picked, not on accept.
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
 * Widget settings activity for the middle current weather widget
 *
 */
public class Widget_Prefs_Current_Middle_Sett extends BaseActivity {

    private ImageView weatherImage;
    private TextView cityText, tempText, updateText;
    /**
     * colorPreview is replaced each time a hex dialog opens and is read by textWatcher, so it
     * always points at the preview square of the most recently opened hex dialog.
     */
    private View textColorView, bgColorView, colorPreview;
    private TextView iconPackText, tempSizeText, citySizeText, updateSizeText;
    private SeekBar tempSeekBar, citySeekBar, updateSeekBar;
    private Spinner positionSpinner;
    private LinearLayout packLayout, cityLayout, textColorLayout, colorBgLayout, imgTypeLayout;

    /**
     * position is the spinner index used for the temperature sample; iconIndex indexes packNames
     * and iconPackIds together; textColor and bgColor are ARGB color ints.
     */
    private int position, textColor, bgColor, iconIndex;
    /**
     * Size values are the seek bar progress, shown as percentages; 100 is both the stored default
     * and the reset value.
     */
    private int tempSize,citySize,updateSize;
    private String[] bgColors, textColors, packNames, iconPackIds;
    /**
     * iconName holds one entry of iconPackIds and is the prefix used to look up the preview
     * resources in updatePreview.
     */
    private String iconName;
    /**
     * lightTheme chooses between the white and the normal variant of every layout, menu and
     * dialog; it only gets its final value after NightModeChecker adjusts it in loadPrefs.
     */
    private boolean lightTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Load preferences
        loadPrefs();

        // loadPrefs has to run before this point: setTheme needs the final lightTheme value and
        // must be applied before setContentView inflates the layout.
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_current_middle_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_current_middle_sett);
        }

        //Binding layout - toolbar
        setupToolbar();

        //Binding layout - view
        bindViews();

        //Prepare spinner
        setupSpinner();

        //Set click listeners
        bindListeners();

        //Update preview
        updatePreview();

        //load wallpaper as background for view
        loadWallpaper();

        // Done last, after the listeners are bound, so each onProgressChanged copies the progress
        // back into its field and rewrites its label; updatePreview above has already written the
        // labels in case the progress does not change and no callback runs.
        tempSeekBar.setProgress(tempSize);
        citySeekBar.setProgress(citySize);
        updateSeekBar.setProgress(updateSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    /**
     * Up/Home closes the screen without calling savePrefs, so edited fields are dropped; only a
     * background type picked in its dialog has already been stored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Binding layout - view*/
    private void bindViews(){
        //Binding layout - view
        weatherImage =  findViewById(R.id.imgWeather);
        cityText    =  findViewById(R.id.txtCity);
        tempText    =  findViewById(R.id.txtTemp);
        updateText  =  findViewById(R.id.txtUpdate);

        // The three labels pair with seekbarItem1 to seekbarItem3 in order: temperature size, city
        // size and update-time size.
        tempSizeText   = findViewById(R.id.txtSeekbar1);
        citySizeText   = findViewById(R.id.txtSeekbar2);
        updateSizeText = findViewById(R.id.txtSeekbar3);

        tempSeekBar    = findViewById(R.id.seekbarItem1);
        citySeekBar    = findViewById(R.id.seekbarItem2);
        updateSeekBar  = findViewById(R.id.seekbarItem3);

        packLayout      = findViewById(R.id.layoutPack);
        cityLayout      = findViewById(R.id.layoutCitySelect);
        iconPackText    = findViewById(R.id.txtIconPack);
        positionSpinner = findViewById(R.id.spinnerItem1);

        textColorLayout  = findViewById(R.id.layoutColorText);
        textColorView    = findViewById(R.id.viewColorText);

        colorBgLayout    = findViewById(R.id.layoutColorBg);
        bgColorView      = findViewById(R.id.viewColorBg);

        imgTypeLayout = findViewById(R.id.layoutImgType);
    }

    /**
     * It returns weather sample in string from spinner data
     * */
    private String weatherSample(int position){
        // Maps the spinner index to a fixed sample string for the preview; indexes 0 and 1 share
        // one sample, and any index above 8 falls through to the default.
        switch (position) {
            case 0:
            case 1:
                return "26\u00b0C";

            case 2:
                return "34%";

            case 3:
                return "15\u00b0C";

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
     *  Preparing preferences
     * */
    private void loadPrefs(){
        // preferences and editor are used across the activity: savePrefs and the background-type
        // dialog write through the same pair.
        preferences         = BaseApplication.getSecurePreferences();
        lightTheme          = preferences.getBoolean("lightThemeBool", false);
        // packNames and iconPackIds are parallel arrays: one index gives a pack's display name and
        // its identifier.
        packNames 	        = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds        = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        iconName            = preferences.getString("widgetCurrentMiddleIconString", "smil");
        position            = preferences.getInt("widgetCurrentMiddlePos1Int", 0);
        // Colors are stored as ints even though the keys end in String; white text on black is the
        // default.
        textColor           = preferences.getInt("widgetCurrentMiddleColorTxtString", Color.WHITE);
        bgColor             = preferences.getInt("widgetCurrentMiddleColorBgString",Color.BLACK);
        tempSize            = preferences.getInt("widgetCurrentMiddleSize1Int", 100);
        citySize            = preferences.getInt("widgetCurrentMiddleSize2Int", 100);
        updateSize          = preferences.getInt("widgetCurrentMiddleSize3Int", 100);

        //Preparing arrays
        bgColors   = getResources().getStringArray(R.array.widget_back_1_array);
        textColors = getResources().getStringArray(R.array.widget_text_1_array);

        // Indexes packNames and iconPackIds with the same i, so the two arrays must be the same
        // length. If iconName is not found, iconIndex keeps its previous value (0 on first load).
        for (int i = 0; i < packNames.length; i++) {
            if(iconPackIds[i].equals(iconName)) {
                iconIndex = i;
                break;
            }
        }

        //Fullscreen mode
        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        // Called from onCreate before setContentView, so the fullscreen flag is on the window
        // before any content is set.
        if (fullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The stored theme choice can be overridden here; whatever applyNightMode returns is the
        // value onCreate uses to pick the theme and layouts.
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Set up toolbar :)
     * */
    private void setupToolbar(){
        //Binding layout - toolbar
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getString(R.string.widget_settings));
        toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(toolbar);

        //Enable home button in action bar
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Set onclick listener on menuitems
        toolbar.setOnMenuItemClickListener(item -> {
            // Accept stores the fields, then updates widgets and closes; commit in savePrefs
            // finishes writing before the widget update starts.
            if (item.getItemId() == R.id.action_accept) {
                savePrefs();
                saveAndFinish();
            } else if (item.getItemId() == R.id.action_generate) {
                // Generate draws one random index and uses it in both color arrays, so text and
                // background colors are taken from the same row; the icon pack gets its own draw.
                // Math.random() is below 1, so with 10 entries the index runs from 0 to 9.
                int rand = (int) (Math.random() * bgColors.length);
                iconIndex = (int) (Math.random() * iconPackIds.length);
                iconName = iconPackIds[iconIndex];
                textColor = Color.parseColor(textColors[rand]);
                bgColor = Color.parseColor(bgColors[rand]);
                updatePreview();
            } else if (item.getItemId() == R.id.action_default) {
                // Default restores the values loadPrefs falls back to when nothing is stored,
                // searching iconPackIds for the index of the default pack so the pack label
                // matches.
                iconName = "smil";
                for (int i = 0; i < iconPackIds.length; i++) {
                    if (iconPackIds[i].equals(iconName)) {
                        iconIndex = i;
                        break;
                    }
                }
                position = 0;
                textColor = Color.WHITE;
                bgColor = Color.BLACK;
                tempSize = 100;
                citySize = 100;
                updateSize = 100;
                // Setting the bars fires their listeners, which rewrite the labels; the fields are
                // also set directly because no callback runs when a bar is already at 100.
                tempSeekBar.setProgress(100);
                citySeekBar.setProgress(citySize);
                updateSeekBar.setProgress(updateSize);
                updatePreview();
            } else if (item.getItemId() == android.R.id.home) {
                // Respond to the action bar's Up/Home button
                finish();
            }
            // Returning true marks every item as handled, including ids not matched above.
            return true;
        });
    }

    /**
     * Prepare spinner
     * */
    private void setupSpinner() {
        // Create an ArrayAdapter using the string array and a default spinner layout.
        ArrayAdapter<CharSequence> spinnerAdapter;
        // Both branches load the same entries; only the item and drop-down layouts follow the
        // theme.
        if(lightTheme) {
            spinnerAdapter = ArrayAdapter.createFromResource(
                    this,
                    R.array.widget_current_middle_values,
                    R.layout.white_simple_spinner_item);

            // Specify the layout to use when the list of choices appears
            spinnerAdapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            spinnerAdapter = ArrayAdapter.createFromResource(
                    this,
                    R.array.widget_current_middle_values,
                    R.layout.simple_spinner_item);

            // Specify the layout to use when the list of choices appears
            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        positionSpinner.setAdapter(spinnerAdapter);
    }

    /**
     *  Listen user's actions :)
     * */
    private void bindListeners(){
        // Each bar's listener reads the progress back into its size field and rewrites its label;
        // fromUser is not checked, so changes made from code are handled the same way as user
        // drags.
        tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempSize = seekBar.getProgress();
                tempSizeText.setText(getString(R.string.widget_size_temp)
                        + " " + tempSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        citySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                citySize = seekBar.getProgress();
                citySizeText.setText(getString(R.string.widget_size_city)
                        + " " + citySize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        updateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSize = seekBar.getProgress();
                updateSizeText.setText(getString(R.string.widget_size_update)
                        + " " + updateSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });


        // Picking an entry stores its index as position and redraws, which puts the matching
        // sample into the temperature text.
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                position = pos;
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

        });

        //Add click listener
        packLayout.setOnClickListener(clickListener);
        // All five rows share one listener, which tells them apart by comparing the clicked view.
        cityLayout.setOnClickListener(clickListener);
        textColorLayout.setOnClickListener(clickListener);
        colorBgLayout.setOnClickListener(clickListener);
        imgTypeLayout.setOnClickListener(clickListener);
    }

    /**
     * Change actual preferences
     * */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //Icon pack select dialog
            //Show alert dialog with all available icon packs
            if(v.equals(packLayout)){
                //Dialog
                LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Current_Middle_Sett.this);
                // The dialog is shown before its title and list are filled; these views belong to
                // the inflated layout, so they can still be set after show.
                View view = dialogInflater.inflate(
                        lightTheme
                                ? R.layout.white_dialog_list_custom
                                : R.layout.dialog_list_custom, null);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(Widget_Prefs_Current_Middle_Sett.this);
                inputDialog.setView(view);

                //Dialog components
                TextView dialogTitle = view.findViewById(R.id.txtTitle);
                ListView listView = view.findViewById(R.id.list);

                //Dialog setup
                inputDialog.setCancelable(true);
                AlertDialog aDialog = inputDialog.create();
                aDialog.show();

                dialogTitle.setText(getString(R.string.notif_pack_desc));

                // The adapter gets both parallel arrays and the current iconName.
                IconDialogAdapter adapter = new IconDialogAdapter(Widget_Prefs_Current_Middle_Sett.this,
                        R.layout.item_dialog_list,
                        packNames, iconPackIds, iconName,
                        lightTheme);

                listView.setAdapter(adapter);
                // A pick updates iconName and iconIndex together, so the preview image and the
                // pack label name the same pack, then closes the dialog without saving anything.
                listView.setOnItemClickListener((parent, view1, position1, id) -> {
                    //Get name and package active package from array
                    iconName = iconPackIds[position1];
                    iconIndex = position1;
                    updatePreview();
                    aDialog.cancel();
                });
            }

            //Select city
            //Run intent to call activity for selecting of own cities
            else if(v.equals(cityLayout)){
                // Started without asking for a result, so nothing in this activity changes when
                // the city screen returns.
                Intent cityIntent = new Intent(Widget_Prefs_Current_Middle_Sett.this, Activity_Cities.class);
                startActivity(cityIntent);
            }

            //Text color info
            //Dialog color picker
            else if(v.equals(textColorLayout)){

                //Dialog
                LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Current_Middle_Sett.this);
                View view = dialogInflater.inflate(
                        lightTheme
                            ? R.layout.white_dialog_color_picker
                            : R.layout.dialog_color_picker, null);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(Widget_Prefs_Current_Middle_Sett.this);
                inputDialog.setView(view);

                //Dialog components
                TextView dialogTitle = view.findViewById(R.id.txtTitle);
                Button cancel = view.findViewById(R.id.btnCancel);
                Button hex = view.findViewById(R.id.btnHex);
                Button ok = view.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = view.findViewById(R.id.color_picker_view);
                ColorPanelView colorPanelView = view.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanelView = view.findViewById(R.id.color_panel_new);

                //Dialog setup
                inputDialog.setCancelable(true);
                AlertDialog aDialog = inputDialog.create();
                aDialog.show();

                dialogTitle.setText(getString(R.string.widget_text_color));

                // The old panel keeps the starting color while the picker's change listener
                // repaints the new panel, so both stay visible for comparison; the alpha slider
                // lets the result carry transparency.
                colorPanelView.setColor(textColor);
                colorPickerView.setColor(textColor,true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanelView::setColor);

                // Only OK copies the picker color into textColor; Cancel or dismissing the dialog
                // leaves it unchanged.
                ok.setOnClickListener((View view12) -> {
                    textColor = colorPickerView.getColor();
                    updatePreview();
                    aDialog.cancel();
                });

                // The hex dialog starts from the stored textColor, not from the picker's current
                // color, and type 0 sends its result to textColor.
                hex.setOnClickListener(v1 -> {
                    openHexDialog(textColor, 0);
                    aDialog.cancel();
                });

                cancel.setOnClickListener((View view1) -> aDialog.cancel());

            }

            //Background color
            //Dialog color picker
            else if(v.equals(colorBgLayout)){
                //Dialog
                LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Current_Middle_Sett.this);
                View view = dialogInflater.inflate(
                        lightTheme
                                ? R.layout.white_dialog_color_picker
                                : R.layout.dialog_color_picker, null);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(Widget_Prefs_Current_Middle_Sett.this);
                inputDialog.setView(view);

                //Dialog components
                TextView dialogTitle = view.findViewById(R.id.txtTitle);
                Button cancel = view.findViewById(R.id.btnCancel);
                Button hex = view.findViewById(R.id.btnHex);
                Button ok = view.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = view.findViewById(R.id.color_picker_view);
                ColorPanelView colorPanelView = view.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanelView = view.findViewById(R.id.color_panel_new);

                //Dialog setup
                inputDialog.setCancelable(true);
                AlertDialog aDialog = inputDialog.create();
                aDialog.show();

                dialogTitle.setText(getString(R.string.widget_bg_color));

                // Same flow as the text color picker, but reading and writing bgColor.
                colorPanelView.setColor(bgColor);
                colorPickerView.setColor(bgColor,true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanelView::setColor);

                ok.setOnClickListener((View view12) -> {
                    bgColor = colorPickerView.getColor();
                    updatePreview();
                    aDialog.cancel();
                });

                hex.setOnClickListener(v1 -> {
                    // type 1 sends the hex dialog's result to bgColor.
                    openHexDialog(bgColor, 1);
                    aDialog.cancel();
                });

                cancel.setOnClickListener(v12 -> aDialog.cancel());

            }

            //Image type
            //Dialog with background types - selection is saved right away
            else if(v.equals(imgTypeLayout)){
                //Dialog
                LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Current_Middle_Sett.this);
                View view = dialogInflater.inflate(
                        lightTheme
                                ? R.layout.white_dialog_list_custom
                                : R.layout.dialog_list_custom, null);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(Widget_Prefs_Current_Middle_Sett.this);
                inputDialog.setView(view);

                //Dialog components
                TextView dialogTitle = view.findViewById(R.id.txtTitle);
                ListView listView = view.findViewById(R.id.list);

                //Dialog setup
                inputDialog.setCancelable(true);
                AlertDialog aDialog = inputDialog.create();
                aDialog.show();

                dialogTitle.setText(getString(R.string.widget_image_header));

                //Load types
                RadioListAdapter adapter = new RadioListAdapter(
                        Widget_Prefs_Current_Middle_Sett.this,
                        R.layout.item_dialog_list,
                        getApplicationContext().getResources().getStringArray(R.array.widget_bg_type),
                        preferences.getInt("widgetCurrentMiddleBgType", 0),
                        lightTheme);

                listView.setAdapter(adapter);
                // Unlike the other settings, the chosen index is committed at once, so it persists
                // even if the screen is left with Up/Home; savePrefs never writes this key.
                listView.setOnItemClickListener((parent, view12, position, id) -> {
                    editor = preferences.edit();
                    editor.putInt("widgetCurrentMiddleBgType", position);
                    editor.commit();
                    aDialog.cancel();
                });
            }
        }
    };

    /**
     * Open hex dialog
     * */
    private void openHexDialog(int color, int type){
        //Dialog
        LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Current_Middle_Sett.this);
        View view = dialogInflater.inflate(
                lightTheme
                        ? R.layout.dialog_hex_white
                        : R.layout.dialog_hex, null);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(Widget_Prefs_Current_Middle_Sett.this);
        inputDialog.setView(view);

        //Dialog components
        EditText editText = view.findViewById(R.id.edittxtInput);
        // Stored in a field so textWatcher can repaint this preview as the text changes.
        colorPreview = view.findViewById(R.id.viewColor);
        Button ok = view.findViewById(R.id.btnOk);

        //Dialog setup
        editText.setText(""+String.format("%06X", (0xFFFFFF & color)));
        colorPreview.setBackgroundColor(color);
        inputDialog.setCancelable(true);
        AlertDialog aDialog = inputDialog.create();
        aDialog.show();

        // The single textWatcher instance is added to each new edit field; it paints whatever
        // colorPreview holds at that moment.
        editText.addTextChangedListener(textWatcher);

        // The text is parsed again on OK; invalid input closes the dialog with no color changed.
        // type 0 writes textColor, type 1 writes bgColor, and any other value writes neither.
        ok.setOnClickListener((View view12) -> {
            ColorParser parser = new ColorParser();
            parser.parseColor(editText.getText().toString());
            if (parser.isValid()){
                if (type == 0) textColor = parser.getColor();
                else if (type == 1) bgColor = parser.getColor();
                updatePreview();
            }
            aDialog.cancel();
        });
    }

    /**
     *  Class for listening hex text field
     * */
    private final TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Repaints only for text that ColorParser accepts, so a half-typed value leaves the
            // last valid color on screen.
            ColorParser parser = new ColorParser();
            parser.parseColor(s.toString());
            if (parser.isValid())
                colorPreview.setBackgroundColor(parser.getColor());
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Update preview
     * */
    private void updatePreview() {
        // Redraws everything from the fields, so any change only needs to set a field and call
        // this.
        cityText.setTextColor(textColor);
        tempText.setTextColor(textColor);
        updateText.setTextColor(textColor);
        tempText.setText(weatherSample(position));

        //Show actual preview :)
        int resIdString = getResources().getIdentifier(iconName + "_1", "string", getPackageName());
        String value = getResources().getString(resIdString);
        int resId = getResources().getIdentifier(iconName + "_" + value, "drawable", getPackageName());
        weatherImage.setImageResource(resId);

        tempSizeText.setText(getString(R.string.widget_size_temp)
                + " " + tempSize + "%");
        citySizeText.setText(getString(R.string.widget_size_city)
                + " " + citySize + "%");
        updateSizeText.setText(getString(R.string.widget_size_update)
                + " " + updateSize + "%");
        // The label comes from iconIndex while the image comes from iconName, so the two have to
        // be changed together.
        iconPackText.setText(packNames[iconIndex]);
        // Keeps the spinner in step with position, for example after Default resets it to 0.
        positionSpinner.setSelection(position);
        textColorView.setBackgroundColor(textColor);
        bgColorView.setBackgroundColor(bgColor);
    }

    /**
     *  Set wallpaper on background
     * */
    private void loadWallpaper(){
        // Shows the device wallpaper behind the preview. Reading it depends on storage permission,
        // and the view is removed from the layout when permission is missing or setting the
        // drawable throws.
        ImageView wallpaperView = findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        //Check for storage permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //Permission granted -> load wallpaper
            final Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            try{
                wallpaperView.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                wallpaperView.setVisibility(View.GONE);
            }
        } else {
            //Hide if there is no permission
            wallpaperView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates widgets to apply the changes and closes the activity
     * */
    private void saveAndFinish(){
        new WidgetUpdater(getApplicationContext()).update();
        finish();
    }

    /**
     * Saves settings from this class
     * */
    private void savePrefs(){
        // Writes each field that loadPrefs reads from these keys; iconIndex is not stored because
        // loadPrefs derives it from iconName. commit writes synchronously, so the values are
        // stored before saveAndFinish runs.
        editor = preferences.edit();
        editor.putString("widgetCurrentMiddleIconString", iconName);
        editor.putInt("widgetCurrentMiddlePos1Int", position);
        editor.putInt("widgetCurrentMiddleColorTxtString", textColor);
        editor.putInt("widgetCurrentMiddleColorBgString", bgColor);
        editor.putInt("widgetCurrentMiddleSize1Int", tempSize);
        editor.putInt("widgetCurrentMiddleSize2Int", citySize);
        editor.putInt("widgetCurrentMiddleSize3Int", updateSize);
        editor.commit();
    }

}
