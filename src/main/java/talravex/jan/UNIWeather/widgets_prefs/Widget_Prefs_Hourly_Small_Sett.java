/*
 * Lets the user configure the small hourly widget: icon pack, text and background colour, a
 * spinner choice, two size percentages, a background image type and a city. loadSettings reads the
 * stored values into fields before the theme and layout are chosen. The views are then bound and
 * wired, and applyPreview redraws five sample slots, the labels and the colour swatches from those
 * fields whenever they change. Dialogs and menu actions only edit the fields, except the image
 * type choice, which is committed to preferences at once. The accept action writes the fields
 * back, runs a widget update and finishes.
 */
package talravex.jan.UNIWeather.widgets_prefs;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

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

import java.util.Arrays;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.BaseActivity;

import astro.ColorParser;
import astro.NightModeChecker;

import widget.WidgetUpdater;

/**
 * Activity for configuring the small hourly widget.
 */
public class Widget_Prefs_Hourly_Small_Sett extends BaseActivity {

    /**
     * Read from preferences, possibly replaced by the NightModeChecker result, then used to pick
     * every layout, menu, adapter and dialog variant.
     */
    private boolean lightTheme;
    /**
     * Identifier of the selected icon pack; it prefixes the resource names that applyPreview looks
     * up and is saved under widgetHourlySmallIconString.
     */
    private String iconPackId;
    /**
     * Display names and identifiers are used as parallel arrays: the name at index i belongs to
     * the id at index i.
     */
    private String[] iconPackNames;
    private String[] iconPackIds;
    /**
     * Position of iconPackId in iconPackIds, used only to show the pack name; it stays 0 when the
     * stored id matches no entry.
     */
    private int iconPackIndex;
    /**
     * Text and background colours are kept and stored as ARGB ints, even though their preference
     * keys end in String.
     */
    private int textColor;
    private int bgColor;
    /**
     * Percentages driven by the two seek bars; both default to 100 and are saved exactly as the
     * bars report them.
     */
    private int size1;
    private int size2;
    /**
     * Spinner position; applyPreview restores it into the spinner, and saveSettings stores it.
     */
    private int pos1;

    /**
     * Colour strings for the generate action; entry i of the background array and entry i of the
     * text array form one pair.
     */
    private String[] bgColorValues;
    private String[] textColorValues;

    //GUI
    private LinearLayout packLayout;
    private LinearLayout colorTextLayout;
    private LinearLayout colorBgLayout;
    private LinearLayout citySelectLayout;
    private LinearLayout imgTypeLayout;
    private TextView iconPackText;
    private View colorTextView;
    private View colorBgView;
    private TextView seekbarText1, seekbarText2;
    /**
     * Swatch of the hex dialog that is currently open; showHexDialog assigns it and hexTextWatcher
     * repaints it.
     */
    private View viewColor;
    private SeekBar seekbar1, seekbar2;
    private Spinner spinner;

    private ImageView img1, img2, img3, img4, img5;
    private TextView temp1Text, temp2Text, temp3Text, temp4Text, temp5Text;
    private TextView date1Text, date2Text, date3Text, date4Text, date5Text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadSettings must run first because it decides lightTheme, which selects the theme and
        // layout; bindViews must run before any listener or preview code touches the views.
        loadSettings();
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_hourly_small_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_hourly_small_sett);
        }
        setupToolbar();
        bindViews();
        setupSpinner();
        setupListeners();
        applyPreview();
        loadWallpaper();
        // Setting the progress after the listeners are attached lets them copy the value into
        // size1/size2 and relabel; applyPreview has already written the labels in case the
        // progress does not change.
        seekbar1.setProgress(size1);
        seekbar2.setProgress(size2);
    }

    // ---- Lifecycle ----

    private void loadSettings() {
        preferences = BaseApplication.getSecurePreferences();
        // The fullscreen flag is applied to the window before any content is set.
        if (preferences.getBoolean("fullscreenBool", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);

        // Defaults when nothing is stored: pack "smil", white text, black background, both sizes
        // 100 and spinner position 0.
        iconPackId = preferences.getString("widgetHourlySmallIconString", "smil");
        textColor = preferences.getInt("widgetHourlySmallColorTxtString", Color.WHITE);
        bgColor = preferences.getInt("widgetHourlySmallColorBgString", Color.BLACK);
        size1 = preferences.getInt("widgetHourlySmallSize1Int", 100);
        size2 = preferences.getInt("widgetHourlySmallSize2Int", 100);

        bgColorValues = getResources().getStringArray(R.array.widget_back_1_array);
        textColorValues = getResources().getStringArray(R.array.widget_text_1_array);
        pos1 = preferences.getInt("widgetHourlySmallPos1Int", 0);

        // Linear search for the stored pack id; the loop is bounded by the names array, so both
        // arrays must be equally long.
        for (int i = 0; i < iconPackNames.length; i++) {
            if (iconPackIds[i].equals(iconPackId)) {
                iconPackIndex = i;
                break;
            }
        }
        NightModeChecker nightMode = new NightModeChecker(getApplicationContext());
        // Runs last in loadSettings, so the value returned by the night-mode check is the one
        // onCreate uses for theme and layout.
        lightTheme = nightMode.applyNightMode(lightTheme);
    }

    private void bindViews() {
        date1Text = findViewById(R.id.txtDate1);
        img1 = findViewById(R.id.img1);
        temp1Text = findViewById(R.id.txtTemp1);
        date2Text = findViewById(R.id.txtDate2);
        img2 = findViewById(R.id.img2);
        temp2Text = findViewById(R.id.txtTemp2);
        date3Text = findViewById(R.id.txtDate3);
        img3 = findViewById(R.id.img3);
        temp3Text = findViewById(R.id.txtTemp3);
        date4Text = findViewById(R.id.txtDate4);
        img4 = findViewById(R.id.img4);
        temp4Text = findViewById(R.id.txtTemp4);
        date5Text = findViewById(R.id.txtDate5);
        img5 = findViewById(R.id.img5);
        temp5Text = findViewById(R.id.txtTemp5);
        citySelectLayout = findViewById(R.id.layoutCitySelect);
        packLayout = findViewById(R.id.layoutPack);
        iconPackText = findViewById(R.id.txtIconPack);
        colorTextLayout = findViewById(R.id.layoutColorText);
        colorTextView = findViewById(R.id.viewColorText);
        colorBgLayout = findViewById(R.id.layoutColorBg);
        colorBgView = findViewById(R.id.viewColorBg);
        seekbarText1 = findViewById(R.id.txtSeekbar1);
        seekbarText2 = findViewById(R.id.txtSeekbar2);
        seekbar1 = findViewById(R.id.seekbarItem1);
        seekbar2 = findViewById(R.id.seekbarItem2);
        spinner = findViewById(R.id.spinnerItem1);
        imgTypeLayout = findViewById(R.id.layoutImgType);
    }

    private void setupSpinner() {
        ArrayAdapter<CharSequence> adapter;
        if (lightTheme) {
            // The spinner entries come from the same array in both themes; only the item and
            // drop-down layouts differ.
            adapter = ArrayAdapter.createFromResource(this, R.array.widget_hourly_values, R.layout.white_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.widget_hourly_values, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        spinner.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getString(R.string.widget_settings));
        // The toolbar menu follows the theme; item clicks go to onToolbarItemClick rather than
        // through the options menu callbacks.
        toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setOnMenuItemClickListener(this::onToolbarItemClick);
    }

    private void setupListeners() {
        seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the progress back from the bar; the label becomes the size string, a
                // space, then the value and a percent sign, e.g. 85%.
                size1 = seekBar.getProgress();
                seekbarText1.setText(getString(R.string.widget_size_temps) + " " + size1 + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size2 = seekBar.getProgress();
                seekbarText2.setText(getString(R.string.widget_size_dates) + " " + size2 + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the field changes here; applyPreview then sets the spinner to the same
                // position, so the selection stays where the user put it.
                pos1 = position;
                applyPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One shared listener serves all five rows and tells them apart by comparing the clicked
        // view.
        packLayout.setOnClickListener(clickListener);
        colorTextLayout.setOnClickListener(clickListener);
        colorBgLayout.setOnClickListener(clickListener);
        citySelectLayout.setOnClickListener(clickListener);
        imgTypeLayout.setOnClickListener(clickListener);
    }

    // ---- UI interactions ----

    private void applyPreview() {
        // Apply text color to all preview labels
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
        // Writing the labels here lets them show the loaded sizes right after onCreate, before any
        // seek bar callback fires.
        seekbarText1.setText(getString(R.string.widget_size_temps) + " " + size1 + "%");
        seekbarText2.setText(getString(R.string.widget_size_dates) + " " + size2 + "%");

        // Each preview slot resolves its icon in two steps: a string resource whose name is built
        // from the pack id, then a drawable named from that string's text.
        int[] varId = new int[5];
        String[] iconName = new String[5];
        int[] iconRes = new int[5];
        // One entry per preview slot; each is appended to the pack id to form the string resource
        // name.
        int[] staticVars = {4, 7, 15, 20, 25};
        for (int i = 0; i < 5; i++) {
            // Example: with pack "smil" and entry 4 the string resource is named smil_4; if its
            // text is T, the drawable looked up is smil_T. getIdentifier returns 0 when a name is
            // absent.
            varId[i] = getResources().getIdentifier(iconPackId + "_" + staticVars[i], "string", getPackageName());
            iconName[i] = getResources().getString(varId[i]);
            iconRes[i] = getResources().getIdentifier(iconPackId + "_" + iconName[i], "drawable", getPackageName());
        }

        img1.setImageResource(iconRes[0]);
        img2.setImageResource(iconRes[1]);
        img3.setImageResource(iconRes[2]);
        img4.setImageResource(iconRes[3]);
        img5.setImageResource(iconRes[4]);

        // iconPackIndex must stay aligned with iconPackId, otherwise the label names a different
        // pack than the icons shown.
        iconPackText.setText(iconPackNames[iconPackIndex]);
        spinner.setSelection(pos1);
        // Only the small swatches show the two colours here; the text colour is also applied to
        // the preview labels above.
        colorBgView.setBackgroundColor(bgColor);
        colorTextView.setBackgroundColor(textColor);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Icon pack choice: a list dialog whose adapter receives the current id so it can mark
            // it.
            if (v.equals(packLayout)) {
                int layoutId = lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom;
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Small_Sett.this).inflate(layoutId, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Small_Sett.this);
                builder.setView(dialogView);
                TextView title = dialogView.findViewById(R.id.txtTitle);
                ListView list = dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                title.setText(getString(R.string.notif_pack_desc));
                list.setAdapter(new IconDialogAdapter(Widget_Prefs_Hourly_Small_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIds, iconPackId, lightTheme));
                list.setOnItemClickListener((parent, view, position, id) -> {
                    // Id and index are updated together so the label and icons agree, then the
                    // preview refreshes and the dialog closes.
                    iconPackId = iconPackIds[position];
                    iconPackIndex = position;
                    applyPreview();
                    dialog.cancel();
                });
            } else if (v.equals(colorTextLayout)) {
                // Text colour picker: the old panel keeps the starting colour while the new panel
                // follows the picker through the change listener.
                int layoutId = lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker;
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Small_Sett.this).inflate(layoutId, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Small_Sett.this);
                builder.setView(dialogView);
                TextView title = dialogView.findViewById(R.id.txtTitle);
                Button cancel = dialogView.findViewById(R.id.btnCancel);
                Button hex = dialogView.findViewById(R.id.btnHex);
                Button ok = dialogView.findViewById(R.id.btnOk);
                ColorPickerView selectedColor = dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColor = dialogView.findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                title.setText(getString(R.string.widget_text_color));
                oldColor.setColor(textColor);
                selectedColor.setColor(textColor, true);
                selectedColor.setAlphaSliderVisible(true);
                selectedColor.setOnColorChangedListener(newColor::setColor);
                // OK copies the picked colour into the field and refreshes the preview; cancel
                // leaves the field as it was.
                ok.setOnClickListener(view -> { textColor = selectedColor.getColor(); applyPreview(); dialog.cancel(); });
                // The hex dialog starts from the stored textColor, not from the colour currently
                // in the picker; type 0 marks the text colour.
                hex.setOnClickListener(view -> { showHexDialog(textColor, 0); dialog.cancel(); });
                cancel.setOnClickListener(view -> dialog.cancel());
            } else if (v.equals(citySelectLayout)) {
                // City selection is handed to another activity; nothing is read back here.
                startActivity(new Intent(Widget_Prefs_Hourly_Small_Sett.this, Activity_Cities.class));
            } else if (v.equals(colorBgLayout)) {
                int layoutId = lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker;
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Small_Sett.this).inflate(layoutId, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Small_Sett.this);
                builder.setView(dialogView);
                TextView title = dialogView.findViewById(R.id.txtTitle);
                Button cancel = dialogView.findViewById(R.id.btnCancel);
                Button hex = dialogView.findViewById(R.id.btnHex);
                Button ok = dialogView.findViewById(R.id.btnOk);
                ColorPickerView selectedColor = dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColor = dialogView.findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                title.setText(getString(R.string.widget_bg_color));
                oldColor.setColor(bgColor);
                selectedColor.setColor(bgColor, true);
                selectedColor.setAlphaSliderVisible(true);
                selectedColor.setOnColorChangedListener(newColor::setColor);
                ok.setOnClickListener(view -> { bgColor = selectedColor.getColor(); applyPreview(); dialog.cancel(); });
                // Same flow as the text colour picker, except that the hex dialog gets type 4,
                // which marks the background colour.
                hex.setOnClickListener(view -> { showHexDialog(bgColor, 4); dialog.cancel(); });
                cancel.setOnClickListener(view -> dialog.cancel());
            } else if (v.equals(imgTypeLayout)) {
                int layoutId = lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom;
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Small_Sett.this).inflate(layoutId, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Hourly_Small_Sett.this);
                builder.setView(dialogView);
                TextView title = dialogView.findViewById(R.id.txtTitle);
                ListView list = dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                title.setText(getString(R.string.widget_image_header));
                // The radio list preselects the stored background type, defaulting to 0.
                list.setAdapter(new RadioListAdapter(Widget_Prefs_Hourly_Small_Sett.this, R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetHourlySmallBgType", 0), lightTheme));
                list.setOnItemClickListener((parent, view, position, id) -> {
                    // Unlike the other settings, this choice is committed immediately, so it
                    // persists without accept, and the default action does not reset it.
                    editor = preferences.edit();
                    editor.putInt("widgetHourlySmallBgType", position);
                    editor.commit();
                    dialog.cancel();
                });
            }
        }
    };

    private boolean onToolbarItemClick(MenuItem menuItem) {
        // Every branch returns true, including ids not handled here.
        if (menuItem.getItemId() == R.id.action_accept) {
            // saveSettings must run first because saveAndFinish only updates the widget and closes
            // the activity.
            saveSettings();
            saveAndFinish();
        } else if (menuItem.getItemId() == R.id.action_generate) {
            // One random index picks a matching text/background pair, so the text array must be at
            // least as long as the background array; a second picks the pack. Example: length 6
            // and random 0.5 give index 3.
            int ids = (int) (Math.random() * bgColorValues.length);
            int idt = (int) (Math.random() * iconPackIds.length);
            iconPackId = iconPackIds[idt];
            iconPackIndex = idt;
            textColor = Color.parseColor(textColorValues[ids]);
            bgColor = Color.parseColor(bgColorValues[ids]);
            applyPreview();
        } else if (menuItem.getItemId() == R.id.action_default) {
            iconPackId = "smil";
            // indexOf returns -1 if "smil" is not listed; Math.max turns that into 0.
            iconPackIndex = Math.max(0, Arrays.asList(iconPackIds).indexOf(iconPackId));
            textColor = Color.WHITE;
            bgColor = Color.BLACK;
            pos1 = 0;
            size1 = 100;
            size2 = 100;
            // setProgress fires the seek bar listeners, which keep size1, size2 and their labels
            // in step with the bars.
            seekbar1.setProgress(100);
            seekbar2.setProgress(size2);
            // The refresh also moves the spinner back to position 0, because pos1 was reset above.
            applyPreview();
        } else if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    // ---- Save / Load ----

    private void saveAndFinish() {
        // No values are written here; the caller is expected to have called saveSettings before.
        WidgetUpdater updater = new WidgetUpdater(getApplicationContext());
        updater.update();
        finish();
    }

    private void saveSettings() {
        // commit writes synchronously, so the values are stored before the widget update runs; the
        // keys match those read in loadSettings.
        editor = preferences.edit();
        editor.putString("widgetHourlySmallIconString", iconPackId);
        editor.putInt("widgetHourlySmallColorTxtString", textColor);
        editor.putInt("widgetHourlySmallColorBgString", bgColor);
        editor.putInt("widgetHourlySmallPos1Int", pos1);
        editor.putInt("widgetHourlySmallSize1Int", size1);
        editor.putInt("widgetHourlySmallSize2Int", size2);
        editor.commit();
    }

    private void loadWallpaper() {
        ImageView img = findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // The wallpaper backdrop is shown only when storage read permission is granted; otherwise
        // the image view is hidden.
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            try {
                // If setting the drawable throws, the image is hidden instead.
                img.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                img.setVisibility(View.GONE);
            }
        } else {
            img.setVisibility(View.GONE);
        }
    }

    // ---- Dialogs ----

    private final TextWatcher hexTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        // The swatch is repainted on each edit only when the text parses; invalid input leaves the
        // last valid colour showing.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ColorParser parser = new ColorParser();
            parser.parseColor(s.toString());
            if (parser.isValid()) {
                viewColor.setBackgroundColor(parser.getColor());
            }
        }
    };

    /**
     * type selects the field that OK writes: 0 for textColor, 4 for bgColor.
     */
    private void showHexDialog(int initialColor, final int type) {
        int layoutId = lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex;
        View dialogView = LayoutInflater.from(this).inflate(layoutId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        EditText hexEditText = dialogView.findViewById(R.id.edittxtInput);
        viewColor = dialogView.findViewById(R.id.viewColor);
        Button ok = dialogView.findViewById(R.id.btnOk);
        // The alpha byte is cleared before formatting to six hex digits: 0xFF112233 shows as
        // 112233, and Color.BLACK as 000000.
        int colorNoAlpha = initialColor & ~0xff000000;
        hexEditText.setText(String.format("%06X", colorNoAlpha));
        viewColor.setBackgroundColor(initialColor);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The watcher is attached after setText, so the initial text does not trigger it; it
        // paints the viewColor assigned above.
        hexEditText.addTextChangedListener(hexTextWatcher);
        ok.setOnClickListener(view -> applyHexColor(hexEditText, type, dialog, view));
    }

    /**
     * Invalid input closes the dialog with both colours unchanged; a valid colour with a type
     * other than 0 or 4 only refreshes the preview.
     */
    private void applyHexColor(EditText editText, int type, AlertDialog dialog, View view) {
        ColorParser parser = new ColorParser();
        parser.parseColor(editText.getText().toString());
        if (parser.isValid()) {
            if (type == 0) textColor = parser.getColor();
            else if (type == 4) bgColor = parser.getColor();
            applyPreview();
        }
        dialog.cancel();
    }

    // ---- Menu ----

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Same theme-dependent menu as the toolbar inflates in setupToolbar.
        inflater.inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes the activity here as well, and the item is still passed to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
