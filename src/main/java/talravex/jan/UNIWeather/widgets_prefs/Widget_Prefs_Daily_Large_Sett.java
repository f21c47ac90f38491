/*
 * Runs a settings screen for a large daily-forecast widget. It keeps an editable copy of the
 * widget's stored settings in fields: icon pack, text and background colours, eight size
 * percentages, a position choice and a background image type. loadPreferences fills these fields
 * before the theme and layout are chosen, and findViews binds the views. The listeners then change
 * the fields and call refreshPreview, which redraws a sample of the widget. The accept action
 * writes the fields back and starts a widget update, but the background image type is stored as
 * soon as it is picked.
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
 * The fields below are the working copy that the dialogs, seek bars and menu actions change;
 * leaving through the home button discards it, because only the accept action calls
 * savePreferences.
 */
public class Widget_Prefs_Daily_Large_Sett extends BaseActivity {

    private TextView clockText,
            cityText, descText, citySizeText, descSizeText,
            dateText, dateText1, dateText2, dateText3, dateText4, dateText5,
            tempText, tempText1, tempText2, tempText3, tempText4, tempText5,
            datesSizeText, tempsSizeText, updateText, updateSizeText;
    private TextView tempSizeText, dateSizeText, iconPackText, clockSizeText;
    private ImageView weatherImage, forecastImage1, forecastImage2, forecastImage3, forecastImage4, forecastImage5;
    private LinearLayout bgColorLayout, packLayout, citySelectLayout, textColorLayout, imgTypeLayout;
    private SeekBar tempSizeBar, dateSizeBar, citySizeBar, clockSizeBar, descSizeBar, datesSizeBar, tempsSizeBar, updateSizeBar;
    private View bgColorView, textColorView, hexColorView;
    /**
     * Size values are percentages that mirror the eight seek bars; stored and reset values default
     * to 100.
     */
    private int clockSize, citySize, tempSize, dateSize, descSize, datesSize, tempsSize, updateSize;
    private Spinner positionSpinner;

    /**
     * iconPackIndex must point at iconPack's position in iconPackIds, because refreshPreview shows
     * iconPackNames[iconPackIndex] as the pack label; textColor and bgColor are ARGB ints.
     */
    private int iconPackIndex, textColor, bgColor;
    private boolean lightTheme;
    /**
     * iconPackNames and iconPackIds are read as parallel arrays, and so are backColors and
     * textColors, which the generate action indexes with one shared random index.
     */
    private String[] iconPackIds, iconPackNames, backColors, textColors;
    private String iconPack;
    /**
     * Index into the widget_daily_values spinner entries, saved under widgetDailyLargePos1Int.
     */
    private int position;

    /**
     * One listener serves five option rows, telling them apart by comparing the clicked view with
     * each layout field; setupSeekBarListeners registers it on each row.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.equals(packLayout)) {
                // Each dialog is inflated in the light or dark variant, created and shown, and
                // only then has its title, adapter and listeners filled in from the dialog's own
                // view.
                View customView = LayoutInflater.from(Widget_Prefs_Daily_Large_Sett.this).inflate(lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Prefs_Daily_Large_Sett.this);
                alertDialogBuilder.setView(customView);
                TextView title = (TextView) customView.findViewById(R.id.txtTitle);
                ListView list = (ListView) customView.findViewById(R.id.list);
                alertDialogBuilder.setCancelable(true);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                title.setText(getString(R.string.notif_pack_desc));
                list.setAdapter(new IconDialogAdapter(Widget_Prefs_Daily_Large_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIds, iconPack, lightTheme));
                // Id and index are set together so that the pack label and the preview icons in
                // refreshPreview agree.
                list.setOnItemClickListener((parent, view1, position, id) -> {
                    iconPack = iconPackIds[position];
                    iconPackIndex = position;
                    refreshPreview();
                    dialog.cancel();
                });
            } else if (view.equals(citySelectLayout)) {
                Intent intent = new Intent(Widget_Prefs_Daily_Large_Sett.this, Activity_Cities.class);
                // This only opens the city list; nothing in this class reads a result from it.
                startActivity(intent);
            } else if (view.equals(textColorLayout)) {
                View customView = LayoutInflater.from(Widget_Prefs_Daily_Large_Sett.this).inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Prefs_Daily_Large_Sett.this);
                alertDialogBuilder.setView(customView);
                TextView title = (TextView) customView.findViewById(R.id.txtTitle);
                Button btnNegative = (Button) customView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) customView.findViewById(R.id.btnHex);
                Button btnPositive = (Button) customView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) customView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) customView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) customView.findViewById(R.id.color_panel_new);
                alertDialogBuilder.setCancelable(true);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                title.setText(getString(R.string.widget_text_color));
                // The old panel keeps the colour as it was when the dialog opened, while the new
                // panel follows the picker on each change, for a side-by-side comparison.
                oldColorPanel.setColor(textColor);
                colorPickerView.setColor(textColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));
                btnPositive.setOnClickListener(view12 -> {
                    // The picked colour reaches textColor only on OK; cancelling or dismissing the
                    // dialog keeps the previous value.
                    textColor = colorPickerView.getColor();
                    refreshPreview();
                    dialog.cancel();
                });
                btnHex.setOnClickListener(view13 -> {
                    // Flag 0 makes showHexDialog write its result to textColor; the picker dialog
                    // is closed while the hex dialog stays open.
                    showHexDialog(textColor, 0);
                    dialog.cancel();
                });
                btnNegative.setOnClickListener(view1 -> dialog.cancel());
            } else if (view.equals(bgColorLayout)) {
                View customView = LayoutInflater.from(Widget_Prefs_Daily_Large_Sett.this).inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Prefs_Daily_Large_Sett.this);
                alertDialogBuilder.setView(customView);
                TextView title = (TextView) customView.findViewById(R.id.txtTitle);
                Button btnNegative = (Button) customView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) customView.findViewById(R.id.btnHex);
                Button btnPositive = (Button) customView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) customView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) customView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) customView.findViewById(R.id.color_panel_new);
                alertDialogBuilder.setCancelable(true);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                title.setText(getString(R.string.widget_bg_color));
                oldColorPanel.setColor(bgColor);
                colorPickerView.setColor(bgColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColor -> {
                    newColorPanel.setColor(newColor);
                });
                btnPositive.setOnClickListener(view12 -> {
                    // Same flow as the text colour branch, but the result goes to bgColor, which
                    // refreshPreview shows only on the swatch bgColorView.
                    bgColor = colorPickerView.getColor();
                    refreshPreview();
                    dialog.cancel();
                });
                btnHex.setOnClickListener(view13 -> {
                    // Flag 4 routes the hex result to bgColor.
                    showHexDialog(bgColor, 4);
                    dialog.cancel();
                });
                btnNegative.setOnClickListener(view1 -> dialog.cancel());
            } else if (view.equals(imgTypeLayout)) {
                View customView = LayoutInflater.from(Widget_Prefs_Daily_Large_Sett.this).inflate(lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Prefs_Daily_Large_Sett.this);
                alertDialogBuilder.setView(customView);
                TextView title = (TextView) customView.findViewById(R.id.txtTitle);
                ListView list = (ListView) customView.findViewById(R.id.list);
                alertDialogBuilder.setCancelable(true);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                title.setText(getString(R.string.widget_image_header));
                // The stored background type, default 0, tells the adapter which radio row to
                // mark.
                list.setAdapter(new RadioListAdapter(Widget_Prefs_Daily_Large_Sett.this, R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetDailyLargeBgType", 0), lightTheme));
                list.setOnItemClickListener((parent, view1, position, id) -> {
                    // The choice is committed here at once rather than on accept, and
                    // refreshPreview is not called, so the preview does not change.
                    editor = preferences.edit();
                    editor.putInt("widgetDailyLargeBgType", position);
                    editor.commit();
                    dialog.cancel();
                });
            }
        }
    };

    /**
     * Must run after setContentView, since findViewById searches the inflated layout;
     * refreshPreview, the listener setup and the menu actions all use these fields.
     */
    private void findViews() {
        dateText = (TextView) findViewById(R.id.txtDate);
        tempText = (TextView) findViewById(R.id.txtTemp);
        weatherImage = (ImageView) findViewById(R.id.imgWeather);
        cityText = (TextView) findViewById(R.id.txtCity);
        descText = (TextView) findViewById(R.id.txtDesc);

        dateText1 = (TextView) findViewById(R.id.txtDate1);
        forecastImage1 = (ImageView) findViewById(R.id.img1);
        tempText1 = (TextView) findViewById(R.id.txtTemp1);

        clockText = (TextView) findViewById(R.id.txtClock);

        dateText2 = (TextView) findViewById(R.id.txtDate2);
        forecastImage2 = (ImageView) findViewById(R.id.img2);
        tempText2 = (TextView) findViewById(R.id.txtTemp2);

        dateText3 = (TextView) findViewById(R.id.txtDate3);
        forecastImage3 = (ImageView) findViewById(R.id.img3);
        tempText3 = (TextView) findViewById(R.id.txtTemp3);

        dateText4 = (TextView) findViewById(R.id.txtDate4);
        forecastImage4 = (ImageView) findViewById(R.id.img4);
        tempText4 = (TextView) findViewById(R.id.txtTemp4);

        dateText5 = (TextView) findViewById(R.id.txtDate5);
        forecastImage5 = (ImageView) findViewById(R.id.img5);
        tempText5 = (TextView) findViewById(R.id.txtTemp5);

        citySelectLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        updateText = (TextView) findViewById(R.id.txtUpdate);
        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);
        textColorLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        textColorView = (View) findViewById(R.id.viewColorText);
        bgColorLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        bgColorView = (View) findViewById(R.id.viewColorBg);
        positionSpinner = (Spinner) findViewById(R.id.spinnerItem1);
        imgTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);

        clockSizeText = (TextView) findViewById(R.id.txtSeekbar1);
        citySizeText = (TextView) findViewById(R.id.txtSeekbar2);
        tempSizeText = (TextView) findViewById(R.id.txtSeekbar3);
        dateSizeText = (TextView) findViewById(R.id.txtSeekbar4);
        descSizeText = (TextView) findViewById(R.id.txtSeekbar5);
        datesSizeText = (TextView) findViewById(R.id.txtSeekbar6);
        tempsSizeText = (TextView) findViewById(R.id.txtSeekbar7);
        updateSizeText = (TextView) findViewById(R.id.txtSeekbar8);
        clockSizeBar = (SeekBar) findViewById(R.id.seekbarItem1);
        citySizeBar = (SeekBar) findViewById(R.id.seekbarItem2);
        tempSizeBar = (SeekBar) findViewById(R.id.seekbarItem3);
        dateSizeBar = (SeekBar) findViewById(R.id.seekbarItem4);
        descSizeBar = (SeekBar) findViewById(R.id.seekbarItem5);
        datesSizeBar = (SeekBar) findViewById(R.id.seekbarItem6);
        tempsSizeBar = (SeekBar) findViewById(R.id.seekbarItem7);
        updateSizeBar = (SeekBar) findViewById(R.id.seekbarItem8);
    }

    /**
     * Must run before setTheme and setContentView in onCreate, because lightTheme selects the
     * style and the layout.
     */
    private void loadPreferences() {
        // The preferences field set here is the store that savePreferences and the background type
        // dialog later write to through editor.
        preferences = BaseApplication.getSecurePreferences();
        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        // These defaults ("smil" pack, white text on black, position 0, every size 100) are the
        // same values the action_default menu item restores.
        iconPack = preferences.getString("widgetDailyLargeIconString", "smil");
        textColor = preferences.getInt("widgetDailyLargeColorTxtString", Color.WHITE);
        bgColor = preferences.getInt("widgetDailyLargeColorBgString", Color.BLACK);
        backColors = getResources().getStringArray(R.array.widget_back_1_array);
        textColors = getResources().getStringArray(R.array.widget_text_1_array);
        position = preferences.getInt("widgetDailyLargePos1Int", 0);
        clockSize = preferences.getInt("widgetDailyLargeSize1Int", 100);
        citySize = preferences.getInt("widgetDailyLargeSize2Int", 100);
        tempSize = preferences.getInt("widgetDailyLargeSize3Int", 100);
        dateSize = preferences.getInt("widgetDailyLargeSize4Int", 100);
        descSize = preferences.getInt("widgetDailyLargeSize5Int", 100);
        datesSize = preferences.getInt("widgetDailyLargeSize6Int", 100);
        tempsSize = preferences.getInt("widgetDailyLargeSize7Int", 100);
        updateSize = preferences.getInt("widgetDailyLargeSize8Int", 100);

        // Maps the stored pack id to its index. If no id matches, iconPackIndex keeps its prior
        // value, 0 on a fresh activity, so the first pack name is shown. The loop bound comes from
        // iconPackNames, so both arrays must be the same length.
        for (int z = 0; z < iconPackNames.length; z++) {
            if (iconPackIds[z].equals(iconPack)) {
                iconPackIndex = z;
                break;
            }
        }
        // Check if fullscreen is enabled
        if (fullscreen) {
            // Window flags are set here, before setContentView runs in onCreate.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // The returned value replaces the stored light-theme flag, so the preference is only an
        // input to NightModeChecker, and the result picks the style, the layouts and the menus.
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Opens a hex entry dialog that starts at startColor. flag 0 writes the result to textColor,
     * flag 4 to bgColor, and any other value changes neither colour but still refreshes the
     * preview.
     */
    private void showHexDialog(int startColor, int flag) {
        View customView = LayoutInflater.from(this).inflate(lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(customView);
        EditText editText = (EditText) customView.findViewById(R.id.edittxtInput);
        // Kept in a field because the single shared hexTextWatcher draws into it; each new hex
        // dialog reassigns it to its own swatch.
        hexColorView = (View) customView.findViewById(R.id.viewColor);
        Button btnPositive = (Button) customView.findViewById(R.id.btnOk);
        // Masking keeps only the RGB bits, and %06X pads to six hex digits. For example,
        // 0x80FF8800 gives "FF8800" and 0x000000FF gives "0000FF", so the alpha part is not shown
        // in the text.
        String hexStart = String.format("%06X", (0xFFFFFF & startColor));
        editText.setText("" + hexStart);
        hexColorView.setBackgroundColor(startColor);
        alertDialogBuilder.setCancelable(true);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // The watcher is attached after setText, so the initial text does not fire it; later edits
        // recolour the swatch live.
        editText.addTextChangedListener(hexTextWatcher);
        btnPositive.setOnClickListener(v -> {
            ColorParser colorParser = new ColorParser();
            colorParser.parseColor(editText.getText().toString());
            // An entry that ColorParser rejects closes the dialog and leaves both colours and the
            // preview unchanged.
            if (colorParser.isValid()) {
                if (flag == 0) {
                    textColor = colorParser.getColor();
                } else if (flag == 4) {
                    bgColor = colorParser.getColor();
                }
                refreshPreview();
            }
            dialog.cancel();
        });
    }

    /**
     * Only onTextChanged acts: each edit is parsed, and an invalid or partial entry leaves the
     * swatch at the last valid colour.
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ColorParser colorParser = new ColorParser();
            colorParser.parseColor(s.toString());
            if (colorParser.isValid()) {
                hexColorView.setBackgroundColor(colorParser.getColor());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns true for every item, so the toolbar treats each click as handled even when no branch
     * matches.
     */
    private boolean handleToolbarItem(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            // The values are committed synchronously before WidgetUpdater runs and the activity
            // finishes.
            savePreferences();
            updateWidgetAndFinish();
        } else if (item.getItemId() == R.id.action_generate) {
            // Math.random() is in [0,1), and the int cast drops the fraction, so the index runs
            // from 0 to length-1; with 8 entries, 0.99 gives 7. The same index picks from
            // textColors, so that array must be at least as long as backColors.
            int rnd = (int) (Math.random() * (backColors.length));
            // The icon pack is drawn on its own, not tied to the colour pair.
            int packIndex = (int) (Math.random() * iconPackIds.length);
            iconPack = iconPackIds[packIndex];
            iconPackIndex = packIndex;
            textColor = Color.parseColor(textColors[rnd]);
            bgColor = Color.parseColor(backColors[rnd]);
            refreshPreview();
        } else if (item.getItemId() == R.id.action_default) {
            iconPack = "smil";
            // Same id-to-index search as in loadPreferences; if "smil" is missing, iconPackIndex
            // keeps its current value.
            for (int i = 0; i < iconPackIds.length; i++) {
                if (iconPackIds[i].equals(iconPack)) {
                    iconPackIndex = i;
                    break;
                }
            }
            position = 0;
            textColor = Color.WHITE;
            bgColor = Color.BLACK;
            clockSize = 100;
            citySize = 100;
            tempSize = 100;
            dateSize = 100;
            descSize = 100;
            datesSize = 100;
            tempsSize = 100;
            updateSize = 100;
            // setProgress fires the seek bar listeners whenever the progress changes; they copy
            // the value back into the same fields and labels.
            clockSizeBar.setProgress(clockSize);
            citySizeBar.setProgress(citySize);
            tempSizeBar.setProgress(tempSize);
            dateSizeBar.setProgress(dateSize);
            descSizeBar.setProgress(descSize);
            datesSizeBar.setProgress(datesSize);
            tempsSizeBar.setProgress(tempsSize);
            updateSizeBar.setProgress(updateSize);
            // The preview also sets the spinner back to position 0.
            refreshPreview();
        } else if (item.getItemId() == android.R.id.home) {
            // Finishing here skips savePreferences, so all unsaved changes except an already
            // committed background type are lost.
            finish();
        }
        return true;
    }

    /**
     * Called only after savePreferences, so the update runs after the new values are committed.
     */
    private void updateWidgetAndFinish() {
        WidgetUpdater widgetUpdater = new WidgetUpdater(getApplicationContext());
        widgetUpdater.update();
        finish();
    }

    private void setupSeekBarListeners() {
        // Each seek bar listener copies the progress into its size field and rewrites its label;
        // for example, a progress of 85 shows the label text followed by " 85%". The preview
        // images are not redrawn, because sizes are not applied to the preview.
        clockSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                clockSize = seekBar.getProgress();
                clockSizeText.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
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
                citySizeText.setText(getString(R.string.widget_size_city) + " " + citySize + "%");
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
                tempSizeText.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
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
                dateSizeText.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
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
                descSizeText.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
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
                datesSize = seekBar.getProgress();
                datesSizeText.setText(getString(R.string.widget_size_dates) + " " + datesSize + "%");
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
                tempsSizeText.setText(getString(R.string.widget_size_temps) + " " + tempsSize + "%");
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
                updateSizeText.setText(getString(R.string.widget_size_update) + " " + updateSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A spinner selection updates position and redraws the preview, which then calls
        // setSelection with the same index.
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                position = pos;
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Every option row shares clickListener, which branches on the clicked view.
        packLayout.setOnClickListener(clickListener);
        textColorLayout.setOnClickListener(clickListener);
        citySelectLayout.setOnClickListener(clickListener);
        bgColorLayout.setOnClickListener(clickListener);
        imgTypeLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: loadPreferences sets lightTheme before the style and layout are chosen,
        // and the fullscreen flag before the content view exists.
        super.onCreate(savedInstanceState);
        loadPreferences();

        if (lightTheme) {
            // setTheme comes before setContentView, so the layout inflates with the chosen style.
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_daily_large_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_daily_large_sett);
        }

        setupToolbar();
        // Views must be bound before listeners are attached and before refreshPreview, which also
        // needs the spinner adapter from setupSpinner for its setSelection call.
        findViews();
        setupSeekBarListeners();
        setupSpinner();
        refreshPreview();
        loadWallpaper();
        // Listeners are already attached, so restoring the stored progress also rewrites each size
        // field and label with the same value.
        clockSizeBar.setProgress(clockSize);
        citySizeBar.setProgress(citySize);
        tempSizeBar.setProgress(tempSize);
        dateSizeBar.setProgress(dateSize);
        descSizeBar.setProgress(descSize);
        datesSizeBar.setProgress(datesSize);
        tempsSizeBar.setProgress(tempsSize);
        updateSizeBar.setProgress(updateSize);
    }

    private void setupSpinner() {
        // Both themes use the same widget_daily_values entries; only the item and dropdown layouts
        // differ.
        ArrayAdapter<CharSequence> adapter;
        if (lightTheme) {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_daily_values, R.layout.white_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_daily_values, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        positionSpinner.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getString(R.string.widget_settings));
        toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        // The toolbar becomes the action bar so the up arrow can show; menu clicks are routed to
        // handleToolbarItem by the listener below.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setOnMenuItemClickListener(item -> handleToolbarItem(item));
    }

    /**
     * Copies every field onto the preview and the option rows; it needs findViews and setupSpinner
     * to have run first. Sizes only update their labels and are not applied to the preview text.
     */
    private void refreshPreview() {
        cityText.setTextColor(textColor);
        descText.setTextColor(textColor);
        tempText.setTextColor(textColor);
        tempText1.setTextColor(textColor);
        tempText2.setTextColor(textColor);
        tempText3.setTextColor(textColor);
        tempText4.setTextColor(textColor);
        tempText5.setTextColor(textColor);
        clockText.setTextColor(textColor);
        dateText.setTextColor(textColor);
        dateText1.setTextColor(textColor);
        dateText2.setTextColor(textColor);
        dateText3.setTextColor(textColor);
        dateText4.setTextColor(textColor);
        dateText5.setTextColor(textColor);
        updateText.setTextColor(textColor);

        clockSizeText.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
        citySizeText.setText(getString(R.string.widget_size_city) + " " + citySize + "%");
        tempSizeText.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
        dateSizeText.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
        descSizeText.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
        datesSizeText.setText(getString(R.string.widget_size_dates) + " " + datesSize + "%");
        tempsSizeText.setText(getString(R.string.widget_size_temps) + " " + tempsSize + "%");
        updateSizeText.setText(getString(R.string.widget_size_update) + " " + updateSize + "%");

        // Icons are found in two steps. A string resource named pack_N holds a code, and the
        // drawable is then named pack_code. For "smil" and N=4, the value of string "smil_4" is
        // read, and then drawable "smil_" plus that value is used. The numbers 1, 4, 7, 15, 20 and
        // 25 pick six fixed sample entries.
        int weatherResID = getResources().getIdentifier(iconPack + "_" + 1, "string", getPackageName());
        int forecastDay1ResID = getResources().getIdentifier(iconPack + "_" + 4, "string", getPackageName());
        int forecastDay2ResID = getResources().getIdentifier(iconPack + "_" + 7, "string", getPackageName());
        int forecastDay3ResID = getResources().getIdentifier(iconPack + "_" + 15, "string", getPackageName());
        int forecastDay4ResID = getResources().getIdentifier(iconPack + "_" + 20, "string", getPackageName());
        int forecastDay5ResID = getResources().getIdentifier(iconPack + "_" + 25, "string", getPackageName());

        // getIdentifier returns 0 for a name that does not exist, and getString then throws, so
        // every pack in iconPackIds must define these six strings and the drawables they name.
        String weatherCode = getResources().getString(weatherResID);
        String forecastDay1Code = getResources().getString(forecastDay1ResID);
        String forecastDay2Code = getResources().getString(forecastDay2ResID);
        String forecastDay3Code = getResources().getString(forecastDay3ResID);
        String forecastDay4Code = getResources().getString(forecastDay4ResID);
        String forecastDay5Code = getResources().getString(forecastDay5ResID);

        int weatherImageResID = getResources().getIdentifier(iconPack + "_" + weatherCode, "drawable", getPackageName());
        int forecastDay1ImageResID = getResources().getIdentifier(iconPack + "_" + forecastDay1Code, "drawable", getPackageName());
        int forecastDay2ImageResID = getResources().getIdentifier(iconPack + "_" + forecastDay2Code, "drawable", getPackageName());
        int forecastDay3ImageResID = getResources().getIdentifier(iconPack + "_" + forecastDay3Code, "drawable", getPackageName());
        int forecastDay4ImageResID = getResources().getIdentifier(iconPack + "_" + forecastDay4Code, "drawable", getPackageName());
        int forecastDay5ImageResID = getResources().getIdentifier(iconPack + "_" + forecastDay5Code, "drawable", getPackageName());


        weatherImage.setImageResource(weatherImageResID);
        forecastImage1.setImageResource(forecastDay1ImageResID);
        forecastImage2.setImageResource(forecastDay2ImageResID);
        forecastImage3.setImageResource(forecastDay3ImageResID);
        forecastImage4.setImageResource(forecastDay4ImageResID);
        forecastImage5.setImageResource(forecastDay5ImageResID);

        // Depends on iconPackIndex matching iconPack, which every code path that changes the pack
        // keeps.
        iconPackText.setText(iconPackNames[iconPackIndex]);
        bgColorView.setBackgroundColor(bgColor);

        textColorView.setBackgroundColor(textColor);
        // Keeps the spinner in step with position, which the default action resets without
        // touching the spinner directly.
        positionSpinner.setSelection(position);
    }

    private void loadWallpaper() {
        // The wallpaper is drawn behind the preview only when READ_EXTERNAL_STORAGE is granted;
        // otherwise, or if setting the drawable throws, the image view is hidden instead.
        ImageView image = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager myWall2 = WallpaperManager.getInstance(this);
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaperDrawable = myWall2.getDrawable();
            try {
                image.setImageDrawable(wallpaperDrawable);
            } catch (Exception exc) {
                image.setVisibility(View.GONE);
            }
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Writes every working field with a synchronous commit. The background type is not included,
     * because its dialog commits it on selection.
     */
    private void savePreferences() {
        editor = preferences.edit();
        editor.putString("widgetDailyLargeIconString", iconPack);
        editor.putInt("widgetDailyLargeColorTxtString", textColor);
        editor.putInt("widgetDailyLargeColorBgString", bgColor);
        editor.putInt("widgetDailyLargePos1Int", position);
        editor.putInt("widgetDailyLargeSize1Int", clockSize);
        editor.putInt("widgetDailyLargeSize2Int", citySize);
        editor.putInt("widgetDailyLargeSize3Int", tempSize);
        editor.putInt("widgetDailyLargeSize4Int", dateSize);
        editor.putInt("widgetDailyLargeSize5Int", descSize);
        editor.putInt("widgetDailyLargeSize6Int", datesSize);
        editor.putInt("widgetDailyLargeSize7Int", tempsSize);
        editor.putInt("widgetDailyLargeSize8Int", updateSize);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks the menu resource that matches the resolved theme, as setupToolbar does.
        getMenuInflater().inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without saving, the same as the home branch in handleToolbarItem.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
