/*
 * Lets the user set up a small daily-forecast home-screen widget: its icon pack, text and
 * background colours, a spinner choice, two text-size percentages and a background image type,
 * shown in a live preview over the device wallpaper. Settings are read from preferences into
 * fields once in onCreate. Dialogs, seek bars and the spinner then change only those fields and
 * call refreshPreview, which repaints every preview view from them. The accept menu item writes
 * the fields back and asks for a widget update. The background-type choice is the one setting
 * written to preferences at the moment it is picked.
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
 * Screen state lives in the fields below, not in the views, so refreshPreview can redraw
 * everything at any time. The preferences and editor fields used here are not declared in this
 * class and come from BaseActivity.
 */
public class Widget_Prefs_Daily_Small_Sett extends BaseActivity{

    /**
     * Preview texts for five forecast slots plus the labels of the icon pack and the two size seek
     * bars; all are found in bindViews and must not be used before it runs.
     */
    private TextView date1Text, temp1Text, date2Text, temp2Text,  date3Text, temp3Text,  date4Text, temp4Text, date5Text, temp5Text, iconPackText, tempSizeLabel, dateSizeLabel;
    private ImageView icon1View, icon2View, icon3View, icon4View, icon5View;
    private LinearLayout iconPackLayout, textColorLayout, bgColorLayout, citySelectLayout, imgTypeLayout;
    private View bgColorView, textColorView,hexPreviewView;
    private SeekBar tempSizeBar, dateSizeBar;
    private Spinner valueSpinner;

    /**
     * iconSet holds a pack id from iconPackIds, and it is also the prefix of the resource names
     * that refreshPreview looks up. The two option arrays are read with one shared random index.
     */
    private String iconSet, bgColorOptions[], textColorOptions[];
    private String[] iconPackNames;
    private String[] iconPackIds;
    /**
     * Index into the parallel arrays iconPackNames and iconPackIds; it must always match iconSet,
     * so every place that changes iconSet also sets this.
     */
    private int iconPackIndex;

    /**
     * Colours are packed ARGB ints. tempSize and dateSize are seek bar percentages, 100 by
     * default. valuePos is the spinner position.
     */
    private int bgColor, textColor, valuePos, tempSize, dateSize;

    /**
     * Chooses the light or dark variant of every theme, layout, menu, spinner item and dialog used
     * on this screen.
     */
    private boolean lightTheme;

    /**
     * Shared by every hex dialog; it draws into hexPreviewView, which openHexDialog points at the
     * preview of the dialog it has just opened.
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Parses on every keystroke, so half-typed text is common; the preview changes only
            // when the text is a valid colour and otherwise keeps the last valid one.
            ColorParser colorParser = new ColorParser();
            colorParser.parseColor(s.toString());
            if(colorParser.isValid())hexPreviewView.setBackgroundColor(colorParser.getColor());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setTheme and setContentView, because lightTheme chooses both the theme
        // and the layout, and also every dialog, spinner and menu layout used later.
        loadPreferences();

        if(lightTheme){
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_daily_small_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_daily_small_sett);
        }
        // bindViews must run before setupSpinner, bindListeners and refreshPreview, because all
        // three use the view fields it fills in. setupToolbar finds its own toolbar.
        setupToolbar();
        bindViews();
        setupSpinner();
        bindListeners();

        // Listeners are attached before this point, so later spinner and seek bar changes update
        // the fields at once.
        refreshPreview();
        loadWallpaper();
        // Setting the progress after bindListeners fires onProgressChanged whenever the value
        // differs from the bar's current progress, which writes the same value back and rewrites
        // the label.
        tempSizeBar.setProgress(tempSize);
        dateSizeBar.setProgress(dateSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both the light and the dark menu are inflated here and also into the toolbar in
        // setupToolbar; taps on the toolbar are handled by its own listener there.
        MenuInflater menuInflater = getMenuInflater();
        if(lightTheme)menuInflater.inflate(R.menu.menu_widget_white, menu);
        else menuInflater.inflate(R.menu.menu_widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Leaving through the home button does not save, so any unsaved colour, icon or size
        // changes are dropped. The background type is different because it was already committed
        // when chosen.
        if (menuItem.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Fills every state field from preferences, using defaults when a key is missing: icon pack
     * "smil", white text, black background, spinner position 0 and both sizes 100.
     */
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();

        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        // Only pack ids are stored; the display name is found again through iconPackIndex.
        iconSet = preferences.getString("widgetDailySmallIconString", "smil");

        textColor = preferences.getInt("widgetDailySmallColorTxtString", Color.WHITE);
        bgColor = preferences.getInt("widgetDailySmallColorBgString", Color.BLACK);
        bgColorOptions = getResources().getStringArray(R.array.widget_back_1_array);
        textColorOptions = getResources().getStringArray(R.array.widget_text_1_array);

        valuePos = preferences.getInt("widgetDailySmallPos1Int", 0);
        tempSize = preferences.getInt("widgetDailySmallSize1Int", 100);
        dateSize = preferences.getInt("widgetDailySmallSize2Int", 100);

        // Linear search for the index of the saved pack id. It loops over the names array but
        // indexes the ids array, so both resource arrays must have the same length. If no id
        // matches, iconPackIndex keeps its default of 0.
        for (int i = 0; i < iconPackNames.length; i++){
            if(iconPackIds[i].equals(iconSet)){
                iconPackIndex = i;
                break;
            }
        }

        // The fullscreen flag is set on the window here, before setContentView runs in onCreate.
        if(fullscreen)getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The night-mode check can override the stored theme choice, and its result is what
        // onCreate and every later theme branch use.
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);
    }

    /**
     * Writes the six fields to the keys loadPreferences reads. commit stores them synchronously,
     * so they are written before saveAndFinish asks for the widget update.
     */
    private void savePreferences(){
        editor = preferences.edit();
        editor.putString("widgetDailySmallIconString", iconSet);
        editor.putInt("widgetDailySmallColorTxtString", textColor);
        editor.putInt("widgetDailySmallColorBgString", bgColor);
        editor.putInt("widgetDailySmallPos1Int", valuePos);
        editor.putInt("widgetDailySmallSize1Int", tempSize);
        editor.putInt("widgetDailySmallSize2Int", dateSize);
        editor.commit();
    }

    // state 0 edits the text colour, state 4 the background colour
    private void openHexDialog(int color, final int state){
        // Builds a dialog for typing a colour as hex. OK applies the colour only if it parses,
        // then closes the dialog in either case; an invalid entry leaves the colour unchanged.
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        int resId = lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex;
        View v = layoutInflater.inflate(resId, null);
        AlertDialog.Builder builderHex = new AlertDialog.Builder(this);
        builderHex.setView(v);

        final EditText editTxtHex = (EditText) v.findViewById(R.id.edittxtInput);
        // Repointing the shared field lets hexTextWatcher draw into this dialog's preview rather
        // than an older one.
        hexPreviewView = v.findViewById(R.id.viewColor);
        Button okHexBtn = (Button) v.findViewById(R.id.btnOk);

        // Masking with 0xFFFFFF drops the alpha byte, so only six hex digits are shown:
        // Color.WHITE (0xFFFFFFFF) becomes "FFFFFF", and 0x80336699 becomes "336699".
        editTxtHex.setText(String.valueOf(String.format("%06X", (0xFFFFFF & color))));
        hexPreviewView.setBackgroundColor(color);

        builderHex.setCancelable(true);
        final AlertDialog dialog = builderHex.create();
        dialog.show();

        // The watcher is added after the initial setText, so filling in the start value does not
        // trigger a parse.
        editTxtHex.addTextChangedListener(hexTextWatcher);

        okHexBtn.setOnClickListener(v1 -> {
            ColorParser colorParser = new ColorParser();
            colorParser.parseColor(editTxtHex.getText().toString());
            if (colorParser.isValid()) {
                // Only states 0 and 4 are handled; any other state value parses the colour but
                // changes nothing.
                if (state == 0) textColor = colorParser.getColor();
                else if (state == 4) bgColor = colorParser.getColor();
                refreshPreview();
            }
            dialog.cancel();
        });
    }

    /**
     * Seek bar listeners update both the size field and its label as the bar moves. The spinner
     * listener stores the position and redraws. The five option rows share optionsClickListener,
     * which tells them apart by which view was clicked.
     */
    private void bindListeners(){
        tempSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tempSize = seekBar.getProgress();
                // Label format is the string resource, a space, the percentage and a percent sign,
                // for example "<label> 100%".
                tempSizeLabel.setText(getString(R.string.widget_size_temps) + " " + tempSize + "%");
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
                dateSizeLabel.setText(getString(R.string.widget_size_dates) + " " + dateSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                valuePos = i;
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        iconPackLayout.setOnClickListener(optionsClickListener);
        textColorLayout.setOnClickListener(optionsClickListener);
        citySelectLayout.setOnClickListener(optionsClickListener);
        bgColorLayout.setOnClickListener(optionsClickListener);
        imgTypeLayout.setOnClickListener(optionsClickListener);
    }

    /**
     * Plain lookups by id; the light and dark layouts must both define every id here, or the casts
     * and later calls fail.
     */
    private void bindViews(){
        date1Text = (TextView)findViewById(R.id.txtDate1);
        icon1View = (ImageView)findViewById(R.id.img1);
        temp1Text = (TextView)findViewById(R.id.txtTemp1);

        date2Text = (TextView)findViewById(R.id.txtDate2);
        icon2View = (ImageView)findViewById(R.id.img2);
        temp2Text = (TextView)findViewById(R.id.txtTemp2);

        date3Text = (TextView)findViewById(R.id.txtDate3);
        icon3View = (ImageView)findViewById(R.id.img3);
        temp3Text = (TextView)findViewById(R.id.txtTemp3);

        date4Text = (TextView)findViewById(R.id.txtDate4);
        icon4View = (ImageView)findViewById(R.id.img4);
        temp4Text = (TextView)findViewById(R.id.txtTemp4);

        date5Text = (TextView)findViewById(R.id.txtDate5);
        icon5View = (ImageView)findViewById(R.id.img5);
        temp5Text = (TextView)findViewById(R.id.txtTemp5);

        iconPackLayout = (LinearLayout)findViewById(R.id.layoutPack);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);

        textColorLayout = (LinearLayout)findViewById(R.id.layoutColorText);
        textColorView = findViewById(R.id.viewColorText);

        citySelectLayout = (LinearLayout)findViewById(R.id.layoutCitySelect);

        bgColorLayout = (LinearLayout)findViewById(R.id.layoutColorBg);
        bgColorView = findViewById(R.id.viewColorBg);

        valueSpinner = (Spinner)findViewById(R.id.spinnerItem1);

        tempSizeLabel = (TextView)findViewById(R.id.txtSeekbar1);
        dateSizeLabel = (TextView)findViewById(R.id.txtSeekbar2);

        tempSizeBar = (SeekBar)findViewById(R.id.seekbarItem1);
        dateSizeBar = (SeekBar)findViewById(R.id.seekbarItem2);

        imgTypeLayout = (LinearLayout)findViewById(R.id.layoutImgType);
    }

    /**
     * Items come from the same array resource in both themes; only the item and dropdown layouts
     * differ.
     */
    private void setupSpinner(){
        ArrayAdapter<CharSequence> widgetDailyAdapter;
        if(lightTheme){
            widgetDailyAdapter = ArrayAdapter.createFromResource(
                    this, R.array.widget_daily_values, R.layout.white_simple_spinner_item);
            widgetDailyAdapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            widgetDailyAdapter = ArrayAdapter.createFromResource(
                    this, R.array.widget_daily_values, R.layout.simple_spinner_item);
            widgetDailyAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        valueSpinner.setAdapter(widgetDailyAdapter);
    }

    /**
     * The toolbar's listener handles all menu actions. Accept saves and closes. Generate and
     * default change only the in-memory fields and the preview, so they are kept only if accept is
     * tapped afterwards.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getString(R.string.widget_settings));
        if(lightTheme)toolbar.inflateMenu(R.menu.menu_widget_white);
        else toolbar.inflateMenu(R.menu.menu_widget);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.action_accept) {
                savePreferences();
                saveAndFinish();
            } else if(item.getItemId() == R.id.action_generate) {
                // Math.random() is in [0, 1), so the index is between 0 and length minus 1. With 5
                // background options and a draw of 0.73, the result is 3. The same index picks the
                // text colour, so textColorOptions must be at least as long as bgColorOptions.
                int randomPos = (int) (Math.random() * bgColorOptions.length);
                int randomIcon = (int) (Math.random() * iconPackIds.length);
                iconSet = iconPackIds[randomIcon];
                iconPackIndex = randomIcon;
                // The option strings must be in a format Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                textColor = Color.parseColor(textColorOptions[randomPos]);
                bgColor = Color.parseColor(bgColorOptions[randomPos]);
                refreshPreview();
            } else if(item.getItemId() == R.id.action_default) {
                // Restores the same defaults loadPreferences uses, and searches for the index of
                // "smil" again instead of assuming its position.
                iconSet = "smil";
                for (int i = 0; i < iconPackIds.length; i++){
                    if(iconPackIds[i].equals(iconSet)){
                        iconPackIndex = i;
                        break;
                    }
                }
                bgColor = Color.BLACK;
                textColor = Color.WHITE;
                valuePos = 0;
                tempSize = 100;
                dateSize = 100;
                // The bars are moved as well as the fields, so the sliders match the reset values;
                // onProgressChanged then stores 100 again.
                tempSizeBar.setProgress(100);
                dateSizeBar.setProgress(dateSize);
                refreshPreview();
            } else if(item.getItemId() == android.R.id.home) finish();
            return true;
        });
    }

    /**
     * Repaints the preview from the fields alone, so it is safe to call after any field change. It
     * does not change the size of the preview texts; it only rewrites the two labels.
     */
    private void refreshPreview(){
        temp1Text.setTextColor(textColor);
        temp2Text.setTextColor(textColor);
        temp3Text.setTextColor(textColor);
        temp4Text.setTextColor(textColor);
        temp5Text.setTextColor(textColor);

        date1Text.setTextColor(textColor);
        date2Text.setTextColor(textColor);
        date3Text.setTextColor(textColor);
        date4Text.setTextColor(textColor);
        date5Text.setTextColor(textColor);

        tempSizeLabel.setText(getString(R.string.widget_size_temps) + " " + tempSize + "%");
        dateSizeLabel.setText(getString(R.string.widget_size_dates) + " " + dateSize + "%");

        // Each slot's icon takes two lookups. First a string resource named after the pack and a
        // fixed number is found, such as "smil_4" for pack "smil". Its value then completes the
        // drawable name as "smil_" followed by that value.
        int resIdIcon1 = getResources().getIdentifier(iconSet + "_4", "string", this.getPackageName());
        int resIdIcon2 = getResources().getIdentifier(iconSet + "_7", "string", this.getPackageName());
        int resIdIcon3 = getResources().getIdentifier(iconSet + "_15", "string", this.getPackageName());
        int resIdIcon4 = getResources().getIdentifier(iconSet + "_20", "string", this.getPackageName());
        int resIdIcon5 = getResources().getIdentifier(iconSet + "_25", "string", this.getPackageName());

        // getIdentifier returns 0 when no resource has the name, and getString(0) throws
        // Resources.NotFoundException. So every pack id must provide all five of these string
        // resources.
        String resIdWeather1 = getResources().getString(resIdIcon1);
        String resIdWeather2 = getResources().getString(resIdIcon2);
        String resIdWeather3 = getResources().getString(resIdIcon3);
        String resIdWeather4 = getResources().getString(resIdIcon4);
        String resIdWeather5 = getResources().getString(resIdIcon5);

        // A drawable missing from a pack gives id 0 here, and setImageResource(0) leaves that
        // preview slot without an image.
        int resId1 = getResources().getIdentifier(iconSet + "_" + resIdWeather1, "drawable", this.getPackageName());
        int resId2 = getResources().getIdentifier(iconSet + "_" + resIdWeather2, "drawable", this.getPackageName());
        int resId3 = getResources().getIdentifier(iconSet + "_" + resIdWeather3, "drawable", this.getPackageName());
        int resId4 = getResources().getIdentifier(iconSet + "_" + resIdWeather4, "drawable", this.getPackageName());
        int resId5 = getResources().getIdentifier(iconSet + "_" + resIdWeather5, "drawable", this.getPackageName());

        icon1View.setImageResource(resId1);
        icon2View.setImageResource(resId2);
        icon3View.setImageResource(resId3);
        icon4View.setImageResource(resId4);
        icon5View.setImageResource(resId5);
        // Relies on iconPackIndex being in sync with iconSet; each change of iconSet in this class
        // also sets the index.
        iconPackText.setText(iconPackNames[iconPackIndex]);

        bgColorView.setBackgroundColor(bgColor);
        textColorView.setBackgroundColor(textColor);

        // Keeps the spinner in step with valuePos after a reset. When the position is unchanged,
        // the selection listener does not fire again.
        valueSpinner.setSelection(valuePos);
    }

    /**
     * Called only after savePreferences, so the update is requested once the new values are
     * stored.
     */
    private void saveAndFinish(){
        WidgetUpdater widgetUpdater = new WidgetUpdater(getApplicationContext());
        widgetUpdater.update();
        finish();
    }

    private void loadWallpaper(){
        ImageView imgWallpaper = (ImageView)findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager;
        wallpaperManager = WallpaperManager.getInstance(this);

        // The wallpaper is read only when READ_EXTERNAL_STORAGE is granted; otherwise the image
        // view is hidden and the preview shows on the screen background.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            // Any exception while setting the drawable hides the view instead of ending the
            // activity.
            try {
                imgWallpaper.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                imgWallpaper.setVisibility(View.GONE);
            }
        } else {
            imgWallpaper.setVisibility(View.GONE);
        }
    }

    /**
     * One listener for all five option rows. Each branch builds its own dialog, and a choice made
     * in a dialog updates the fields and redraws before the dialog closes.
     */
    private final View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.equals(iconPackLayout)){
                LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Daily_Small_Sett.this);
                View dialogLayout = dialogInflater.inflate(lightTheme ?
                        R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Daily_Small_Sett.this);
                builder.setView(dialogLayout);

                final TextView title = (TextView)dialogLayout.findViewById(R.id.txtTitle);
                final ListView list = (ListView)dialogLayout.findViewById(R.id.list);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                title.setText(getString(R.string.notif_pack_desc));
                // The adapter receives the current iconSet so it can mark the active pack in the
                // list.
                list.setAdapter(new IconDialogAdapter(Widget_Prefs_Daily_Small_Sett.this,
                        R.layout.item_dialog_list, iconPackNames, iconPackIds, iconSet, lightTheme));

                // The list position indexes iconPackIds directly, so the adapter must show the
                // packs in array order.
                list.setOnItemClickListener((parent, view1, position, id) -> {
                    iconSet = iconPackIds[position];
                    iconPackIndex = position;
                    refreshPreview();
                    dialog.cancel();
                });

            } else if(view.equals(citySelectLayout)){
                // Opens the city list as a separate screen; nothing is read back from it here.
                Intent cityScreenIntent = new Intent(Widget_Prefs_Daily_Small_Sett.this, Activity_Cities.class);
                startActivity(cityScreenIntent);
            } else if(view.equals(textColorLayout)){
                LayoutInflater colorInflater = LayoutInflater.from(Widget_Prefs_Daily_Small_Sett.this);
                View dialogLayout = colorInflater.inflate(lightTheme ?
                        R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder colorBuilder = new AlertDialog.Builder(Widget_Prefs_Daily_Small_Sett.this);
                colorBuilder.setView(dialogLayout);

                final TextView title = (TextView)dialogLayout.findViewById(R.id.txtTitle);
                final Button txtBtnCancel = (Button)dialogLayout.findViewById(R.id.btnCancel);
                final Button txtBtnHex = (Button)dialogLayout.findViewById(R.id.btnHex);
                final Button txtBtnOk = (Button)dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView colorPickerView = (ColorPickerView)dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView)dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView)dialogLayout.findViewById(R.id.color_panel_new);

                colorBuilder.setCancelable(true);
                final AlertDialog dialog = colorBuilder.create();
                dialog.show();

                title.setText(getString(R.string.widget_text_color));
                // The old panel keeps the starting colour for comparison, while the new panel
                // follows the picker through the listener below.
                oldColorPanel.setColor(textColor);

                // The alpha slider is shown, so colours picked here can be partly transparent.
                // Going through the hex dialog instead starts from a six-digit value with no
                // alpha.
                colorPickerView.setColor(textColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));

                // The picker's colour is read only when OK is tapped; cancel or back leaves
                // textColor unchanged.
                txtBtnOk.setOnClickListener(v -> {
                    textColor = colorPickerView.getColor();
                    refreshPreview();
                    dialog.cancel();
                });
                // The hex dialog starts from the stored colour, not the one being dragged in the
                // picker, and the picker closes without applying its change.
                txtBtnHex.setOnClickListener(v -> {
                    openHexDialog(textColor, 0);
                    dialog.cancel();
                });
                txtBtnCancel.setOnClickListener(v -> dialog.cancel());
            } else if(view.equals(bgColorLayout)){
                LayoutInflater colorInflater = LayoutInflater.from(Widget_Prefs_Daily_Small_Sett.this);
                View dialogLayout = colorInflater.inflate(lightTheme ?
                        R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder colorBuilder = new AlertDialog.Builder(Widget_Prefs_Daily_Small_Sett.this);
                colorBuilder.setView(dialogLayout);

                final TextView title = (TextView)dialogLayout.findViewById(R.id.txtTitle);
                final Button txtBtnCancel = (Button)dialogLayout.findViewById(R.id.btnCancel);
                final Button txtBtnHex = (Button)dialogLayout.findViewById(R.id.btnHex);
                final Button txtBtnOk = (Button)dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView colorPickerView = (ColorPickerView)dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView)dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView)dialogLayout.findViewById(R.id.color_panel_new);

                colorBuilder.setCancelable(true);
                final AlertDialog dialog = colorBuilder.create();
                dialog.show();

                title.setText(getString(R.string.widget_bg_color));
                // Same flow as the text colour branch, but it reads and writes bgColor and passes
                // state 4 to the hex dialog.
                oldColorPanel.setColor(bgColor);

                colorPickerView.setColor(bgColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));

                txtBtnOk.setOnClickListener(v -> {
                    bgColor = colorPickerView.getColor();
                    refreshPreview();
                    dialog.cancel();
                });
                txtBtnHex.setOnClickListener(v -> {
                    openHexDialog(bgColor, 4);
                    dialog.cancel();
                });
                txtBtnCancel.setOnClickListener(v -> dialog.cancel());
            } else if(view.equals(imgTypeLayout)){
                LayoutInflater dialogInflater = LayoutInflater.from(Widget_Prefs_Daily_Small_Sett.this);
                View dialogLayout = dialogInflater.inflate(lightTheme ?
                        R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Daily_Small_Sett.this);
                builder.setView(dialogLayout);

                final TextView title = (TextView)dialogLayout.findViewById(R.id.txtTitle);
                final ListView list = (ListView)dialogLayout.findViewById(R.id.list);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                title.setText(getString(R.string.widget_image_header));
                String[] imageTypeNames = getApplicationContext().getResources().getStringArray(R.array.widget_bg_type);
                // The background type is never held in a field; the current value is read from
                // preferences each time the dialog opens, defaulting to 0.
                int selected = preferences.getInt("widgetDailySmallBgType", 0);

                list.setAdapter(new RadioListAdapter(Widget_Prefs_Daily_Small_Sett.this, R.layout.item_dialog_list,
                        imageTypeNames, selected, lightTheme));

                // Committed at once, outside savePreferences, so this choice stays saved even if
                // the screen is left without accepting. It does not change the preview.
                list.setOnItemClickListener((parent, view1, position, id) -> {
                    editor = preferences.edit();
                    editor.putInt("widgetDailySmallBgType", position);
                    editor.commit();
                    dialog.cancel();
                });
            }
        }
    };
}
