/*
 * Lets the user set up the large current-weather home-screen widget and shows a live preview of
 * the choices. loadSettings reads the settings from the app's secure preferences into fields.
 * Every dialog, spinner, seek bar and menu action then edits those fields and redraws the preview
 * through refreshPreview. Apart from the background image type, nothing is written back until the
 * accept action runs saveSettings, which commits the fields and has WidgetUpdater refresh the
 * widgets before the screen closes. loadSettings must run before the theme and layout are set, and
 * bindViews must run before any listener or preview code, because they all use the bound views.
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

import java.util.Arrays;

/**
 * Works on the preferences and editor fields it inherits from BaseActivity and keeps all unsaved
 * choices in its own fields.
 */
public class Widget_Prefs_Current_Large_Sett extends BaseActivity {

    //view
    private ImageView weatherImage;
    /**
     * Preview text views; refreshPreview paints all eight with textColor, and value1Text to
     * value3Text also show a sample reading for each slot.
     */
    private TextView cityText, tempText, updateText, value1Text, value2Text, value3Text, clockText, tempDescText;
    /**
     * Tappable option rows; all five share optionClickListener, which tells them apart by which
     * view was clicked.
     */
    private LinearLayout packLayout, cityLayout, textColorLayout, bgColorLayout, imageTypeLayout;
    /**
     * Color swatches. hexPreviewView is reassigned each time a hex dialog opens, and the shared
     * hexTextWatcher paints whichever view was assigned last.
     */
    private View textColorView, bgColorView, hexPreviewView;
    /**
     * Choose which value each of the three preview slots shows; setupSpinners gives all three the
     * same adapter.
     */
    private Spinner slot1Spinner, slot2Spinner, slot3Spinner;
    /**
     * Size bars in percent; each listener copies its progress into the matching size field and
     * relabels it, but does not redraw the rest of the preview.
     */
    private SeekBar cityBar, clockBar, dateBar, tempBar, descBar, rightBar;
    /**
     * Size labels read "<name> <n>%"; both the bar listeners and refreshPreview write them in that
     * form.
     */
    private TextView citySizeLabel, clockSizeLabel, dateSizeLabel, tempSizeLabel, descSizeLabel, rightSizeLabel, iconPackText;

    //themes
    private boolean lightTheme;

    //settings
    private String[] bgColorValues, textColorValues, iconPackIds, iconPackNames;
    /**
     * Colors are ARGB ints; the default textColor of -1 is 0xFFFFFFFF, which is opaque white.
     * Sizes are percentages and default to 100.
     */
    private int bgColor, textColor, citySize, clockSize, dateSize, tempSize, descSize, rightSize;
    /**
     * Slot positions are spinner entry positions. iconPackIndex must stay in step with iconPackId,
     * because refreshPreview shows iconPackNames[iconPackIndex] but loads the icon from
     * iconPackId.
     */
    private int slot1Pos, slot2Pos, slot3Pos, iconPackIndex;
    /**
     * Id of the chosen icon pack; refreshPreview builds resource names from it.
     */
    private String iconPackId;

    /**
     * Parses the text after each edit and repaints hexPreviewView only when ColorParser reports a
     * valid color, so partial or invalid text leaves the last valid color showing. It changes no
     * setting; applyHexInput does that when OK is pressed.
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ColorParser colorParser = new ColorParser();
                colorParser.parseColor(sequence.toString());
                if (colorParser.isValid()) {
                    hexPreviewView.setBackgroundColor(colorParser.getColor());
                }
                }
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
                public void afterTextChanged(Editable editable) {
                }
            };


    //dialog button
    private final View.OnClickListener optionClickListener = new View.OnClickListener() { //add new button to this var

        // position indexes iconPackIds because the adapter lists names and ids in the same order.
        // The choice stays in memory until accept.
        private void onIconPackSelected(AlertDialog dialog, AdapterView parent, View clickedView, final int position, long id) {
            iconPackId = iconPackIds[position];
            iconPackIndex = position;
            // Redraws so the pack name and sample icon change before the list closes.
            refreshPreview();
            dialog.cancel();
        }

        // Unlike the other options, the background type is committed at once. It therefore
        // persists even if the screen is left without accepting, and the default and random
        // actions leave it alone. position is the index into R.array.widget_bg_type.
        private void onBgTypeSelected(AlertDialog dialog, AdapterView parent, View clickedView, final int position, long id) {
            //if is clicked radiobutton this is function will save value
            editor = preferences.edit();
            editor.putInt("widgetCurrentLargeBgType", position);
            editor.commit();
            dialog.cancel();
        }

        // Closes the picker and opens the hex dialog seeded with the stored textColor, so a color
        // dragged in the picker but not confirmed is dropped. Target 0 makes applyHexInput write
        // textColor.
        private void openTextHexInput(AlertDialog dialog, View clicked) {
            showHexInputDialog(textColor, 0);
            dialog.cancel();
        }

        // Keeps the picker's color in memory only; saveSettings writes it when the user accepts.
        private void onTextColorConfirmed(ColorPickerView colorPicker, AlertDialog dialog, View clicked) {
            textColor = colorPicker.getColor();
            refreshPreview();
            dialog.cancel();
        }

        // Closing without OK leaves the color field as it was.
        private static void cancelDialog(AlertDialog dialog, View clicked) {
            dialog.cancel();
        }

        // Same as openTextHexInput, but target 1 sends the result to bgColor.
        private void openBgHexInput(AlertDialog dialog, View clicked) {
            showHexInputDialog(bgColor, 1);
            dialog.cancel();
        }

        private void onBgColorConfirmed(ColorPickerView colorPicker, AlertDialog dialog, View clicked) {
            bgColor = colorPicker.getColor();
            refreshPreview();
            dialog.cancel();
        }

        private static void cancelColorDialog(AlertDialog dialog, View clicked) {
            dialog.cancel();
        }

        // Dispatches on which row was tapped; each branch compares against the field bound in
        // bindViews. Each dialog is shown first and its title and list are filled afterwards,
        // which works because those views belong to the inflated layout the dialog already holds.
        @Override
        public void onClick(View view) {
            // White variants, used when lightTheme is set.
            int i = R.layout.white_dialog_list_custom;
            int i2 = R.layout.white_dialog_color_picker;

            if (view.equals(packLayout)) {
                //open dialog with all icons
                final View dialogView = LayoutInflater.from(Widget_Prefs_Current_Large_Sett.this).inflate((!lightTheme) ? R.layout.dialog_list_custom : i, null);
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Prefs_Current_Large_Sett.this);
                dialogBuilder.setView(dialogView);

                 TextView title = (TextView) dialogView.findViewById(R.id.txtTitle);
                 ListView list = (ListView) dialogView.findViewById(R.id.list);

                dialogBuilder.setCancelable(true);
                final AlertDialog iconPackDialog = dialogBuilder.create();
                iconPackDialog.show();

                //title change
                title.setText(getString(R.string.notif_pack_desc));

                IconDialogAdapter adapter5 = new IconDialogAdapter(Widget_Prefs_Current_Large_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIds, iconPackId, lightTheme);
                list.setAdapter(adapter5);

                list.setOnItemClickListener((parent9, clickedView, position, id) -> onIconPackSelected(iconPackDialog, parent9, clickedView, position, id));

            } else if (view.equals(cityLayout)) {
                // Only opens the city list. Nothing is read back when it returns, and this screen
                // does not change the preview's city text.
                Intent intent = new Intent(Widget_Prefs_Current_Large_Sett.this, Activity_Cities.class);
                startActivity(intent);

            } else if (view.equals(textColorLayout)) {
                //open color dialog
                View dialogView = LayoutInflater.from(Widget_Prefs_Current_Large_Sett.this).inflate((!lightTheme) ? R.layout.dialog_color_picker : i2, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Prefs_Current_Large_Sett.this);
                dialogBuilder.setView(dialogView);

                TextView title = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogView.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                dialogBuilder.setCancelable(true);
                final AlertDialog colorDialog = dialogBuilder.create();
                colorDialog.show();

                title.setText(getString(R.string.widget_text_color));

                // The old panel keeps the starting color while the new panel follows the picker
                // through the listener, so the user can compare the two.
                oldColorPanel.setColor(textColor);
                colorPicker.setColor(textColor, true);
                // Alpha can be edited here, so textColor may be partly transparent. The hex dialog
                // shows only the RGB part.
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(newColorPanel::setColor);

                okButton.setOnClickListener(clicked -> {
                        onTextColorConfirmed(colorPicker, colorDialog, clicked);
                        });
                hexButton.setOnClickListener(clicked -> {
                        openTextHexInput(colorDialog, clicked);
                        });
                cancelButton.setOnClickListener(clicked -> {
                        cancelDialog(colorDialog, clicked);
                        });
            } else if (view.equals(bgColorLayout)) {
                //open color dialog
                View dialogView = LayoutInflater.from(Widget_Prefs_Current_Large_Sett.this).inflate((!lightTheme) ? R.layout.dialog_color_picker : i2, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Widget_Prefs_Current_Large_Sett.this);
                dialogBuilder.setView(dialogView);

                TextView title = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogView.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                dialogBuilder.setCancelable(true);
                final AlertDialog colorDialog = dialogBuilder.create();
                colorDialog.show();

                // Same picker flow as the text color branch, but it starts from and writes back to
                // bgColor.
                title.setText(getString(R.string.widget_bg_color));

                oldColorPanel.setColor(bgColor);
                colorPicker.setColor(bgColor, true);
                // Alpha can be edited here too, so a translucent background is possible.
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(newColorPanel::setColor);

                okButton.setOnClickListener(clicked -> {
                        onBgColorConfirmed(colorPicker, colorDialog, clicked);
                        });
                hexButton.setOnClickListener(clicked -> {
                        openBgHexInput(colorDialog, clicked);
                        });
                cancelButton.setOnClickListener(clicked -> {
                        cancelColorDialog(colorDialog, clicked);
                        });

            } else if (view.equals(imageTypeLayout)) {

                //radio button
                final View dialogView5 = LayoutInflater.from(Widget_Prefs_Current_Large_Sett.this).inflate((!lightTheme) ? R.layout.dialog_list_custom : i, null);
                AlertDialog.Builder dialogBuilder5 = new AlertDialog.Builder(Widget_Prefs_Current_Large_Sett.this);
                dialogBuilder5.setView(dialogView5);

                 TextView title5 = (TextView) dialogView5.findViewById(R.id.txtTitle);
                 ListView list5 = (ListView) dialogView5.findViewById(R.id.list);

                dialogBuilder5.setCancelable(true);
                final AlertDialog dialog5 = dialogBuilder5.create();
                dialog5.show();

                title5.setText(getString(R.string.widget_image_header));

                final String[] array5 = getApplicationContext().getResources().getStringArray(R.array.widget_bg_type);
                // The selected row comes straight from preferences, not from a field, because
                // onBgTypeSelected commits the type at once.
                RadioListAdapter adapter10 = new RadioListAdapter(Widget_Prefs_Current_Large_Sett.this, R.layout.item_dialog_list, array5, preferences.getInt("widgetCurrentLargeBgType", 0), lightTheme);
                list5.setAdapter(adapter10);

                list5.setOnItemClickListener((parent5, clickedView, position, id) -> {
                        onBgTypeSelected(dialog5, parent5, clickedView, position, id);
                        });

            }
        }
    };

            /**
             * Opens a hex color dialog seeded with currentColor. target is passed through to
             * applyHexInput: 0 for the text color, 1 for the background.
             */
            private void showHexInputDialog(final int currentColor, final int target) {
                final View dialogView = LayoutInflater.from(this).inflate(lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setView(dialogView);

                final EditText editText = (EditText) dialogView.findViewById(R.id.edittxtInput);
                final Button applyButton = (Button) dialogView.findViewById(R.id.btnOk);
                hexPreviewView = (View) dialogView.findViewById(R.id.viewColor);

                // Masks off the alpha byte with 0xFFFFFF and prints six upper-case hex digits; for
                // example, 0x80FF8800 becomes "FF8800". The swatch below still gets the full
                // color, alpha included.
                editText.setText(String.format("%06X", (currentColor & 16777215)));
                hexPreviewView.setBackgroundColor(currentColor);

                dialogBuilder.setCancelable(true);
                final AlertDialog hexDialog = dialogBuilder.create();
                hexDialog.show();

                // The watcher is attached after setText, so the seeded text does not trigger it;
                // the swatch is painted directly above instead.
                editText.addTextChangedListener(hexTextWatcher);

                applyButton.setOnClickListener(clicked -> {
                        applyHexInput(editText, target, hexDialog, clicked);
                        });
            }

    /**
     * Wires the six size bars, the three slot spinners and the five option rows. It must run after
     * bindViews and setupSpinners, because it uses their views.
     */
    private void setupSeekBarListeners() {
        cityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads getProgress() instead of trusting a stored value, so a size outside the
                // bar's range is replaced by the clamped one. For example, a stored 250 on a bar
                // whose max is 200 leaves citySize at 200.
                citySize = seekBar.getProgress();
                citySizeLabel.setText(getString(R.string.widget_size_city) + " " + citySize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        clockBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                clockSize = seekBar.getProgress();
                clockSizeLabel.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dateSize = seekBar.getProgress();
                dateSizeLabel.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tempBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempSize = seekBar.getProgress();
                tempSizeLabel.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        descBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                descSize = seekBar.getProgress();
                descSizeLabel.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rightSize = seekBar.getProgress();
                rightSizeLabel.setText(getString(R.string.widget_size_right) + " " + rightSize + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                }

            public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        slot1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only the position is kept; saveSettings stores it as an int and describeValue
                // turns it into a sample reading.
                slot1Pos = pos;
                refreshPreview();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        slot2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                slot2Pos = pos;
                refreshPreview();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        slot3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                slot3Pos = pos;
                refreshPreview();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        packLayout.setOnClickListener(optionClickListener);
        cityLayout.setOnClickListener(optionClickListener);
        textColorLayout.setOnClickListener(optionClickListener);
        bgColorLayout.setOnClickListener(optionClickListener);
        imageTypeLayout.setOnClickListener(optionClickListener);
    }

    /**
     * Must run after setContentView. Both the dark and the white layout need all these ids, or the
     * later calls on these fields fail.
     */
    private void bindViews() {
        weatherImage = (ImageView) findViewById(R.id.imgWeather);
        cityText = (TextView) findViewById(R.id.txtCity);
        tempText = (TextView) findViewById(R.id.txtTemp);
        updateText = (TextView) findViewById(R.id.txtUpdate);
        value1Text = (TextView) findViewById(R.id.txtValue1);
        value2Text = (TextView) findViewById(R.id.txtValue2);
        value3Text = (TextView) findViewById(R.id.txtValue3);
        clockText = (TextView) findViewById(R.id.txtClock);
        tempDescText = (TextView) findViewById(R.id.txtTempDesc);
        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        cityLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);
        slot1Spinner = (Spinner) findViewById(R.id.spinnerItem1);
        slot2Spinner = (Spinner) findViewById(R.id.spinnerItem2);
        slot3Spinner = (Spinner) findViewById(R.id.spinnerItem3);
        textColorLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        textColorView = (View) findViewById(R.id.viewColorText);
        bgColorLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        bgColorView = (View) findViewById(R.id.viewColorBg);
        imageTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);
        cityBar = (SeekBar) findViewById(R.id.seekbarItem1);
        clockBar = (SeekBar) findViewById(R.id.seekbarItem2);
        dateBar = (SeekBar) findViewById(R.id.seekbarItem3);
        tempBar = (SeekBar) findViewById(R.id.seekbarItem4);
        descBar = (SeekBar) findViewById(R.id.seekbarItem5);
        rightBar = (SeekBar) findViewById(R.id.seekbarItem6);
        citySizeLabel = (TextView) findViewById(R.id.txtSeekbar1);
        clockSizeLabel = (TextView) findViewById(R.id.txtSeekbar2);
        dateSizeLabel = (TextView) findViewById(R.id.txtSeekbar3);
        tempSizeLabel = (TextView) findViewById(R.id.txtSeekbar4);
        descSizeLabel = (TextView) findViewById(R.id.txtSeekbar5);
        rightSizeLabel = (TextView) findViewById(R.id.txtSeekbar6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setTheme and setContentView, because it decides lightTheme, which
        // picks both the theme and the layout.
        loadSettings();

        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_current_large_sett);
        }else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_current_large_sett);
        }

        // Order matters. The toolbar and views need the content view. The spinners need their
        // adapter before refreshPreview selects positions in them. Listeners are attached before
        // the bars are moved.
        setupToolbar();
        bindViews();
        setupSpinners();
        setupSeekBarListeners();


        //start refresh values
        refreshPreview();
        //refresh background
        loadWallpaperPreview();

        // Moving the bars fires their listeners, which copy each bar's progress back into its size
        // field and label.
        cityBar.setProgress(citySize);
        clockBar.setProgress(clockSize);
        dateBar.setProgress(dateSize);
        tempBar.setProgress(tempSize);
        descBar.setProgress(descSize);
        rightBar.setProgress(rightSize);

    }

    /**
     * Returns a fixed sample reading for a slot position, used only in the preview. Positions 0 to
     * 8 each have their own sample, and any other position gets the last one.
     */
    private String describeValue(int position) {
        switch (position) {
            case 0:
                return "26°C";
            case 1:
                return "34%";
            case 2:
                return "15°C";
            case 3:
                return "1018hPa";
            case 4:
                return "50hPa";
            case 5:
                return "1235km/h";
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
     * Reads every stored setting into fields, using the same defaults the default menu action
     * sets, so a first run and a reset look the same.
     */
    private void loadSettings() {
        preferences = BaseApplication.getSecurePreferences();
        boolean fullScreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);

        iconPackId = preferences.getString("widgetCurrentLargeIconString", "smil");
        slot1Pos = preferences.getInt("widgetCurrentLargePos1Int", 2);
        slot2Pos = preferences.getInt("widgetCurrentLargePos2Int", 1);
        slot3Pos = preferences.getInt("widgetCurrentLargePos3Int", 3);
        citySize = preferences.getInt("widgetCurrentLargeSize1Int", 100);
        clockSize = preferences.getInt("widgetCurrentLargeSize2Int", 100);
        dateSize = preferences.getInt("widgetCurrentLargeSize3Int", 100);
        tempSize = preferences.getInt("widgetCurrentLargeSize4Int", 100);
        descSize = preferences.getInt("widgetCurrentLargeSize5Int", 100);
        rightSize = preferences.getInt("widgetCurrentLargeSize6Int", 100);
        textColor = preferences.getInt("widgetCurrentLargeColorTxtString", -1);
        bgColor = preferences.getInt("widgetCurrentLargeColorBgString", Color.BLACK);

        bgColorValues = getResources().getStringArray(R.array.widget_back_1_array);
        textColorValues = getResources().getStringArray(R.array.widget_text_1_array);

        // Finds the saved pack's position. The loop is bounded by iconPackNames.length but indexes
        // iconPackIds, so both arrays must be the same length. If no id matches, iconPackIndex
        // keeps its field default of 0.
        for (int i = 0; i < iconPackNames.length; i++) {
            if (iconPackIds[i].equals(iconPackId)) {
                iconPackIndex = i;
                break;
            }
        }

        // The window flag is set here, before onCreate calls setContentView.
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Night mode may override the stored theme choice. This happens before onCreate reads
        // lightTheme.
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);
    }

    /**
     * Parses the typed text again when OK is pressed. If it is valid, target 0 sets textColor,
     * target 1 sets bgColor, and the preview redraws. Invalid text or any other target just closes
     * the dialog with nothing changed.
     */
    private void applyHexInput(EditText editText, int target, AlertDialog dialog, View view) {
        ColorParser colorParser = new ColorParser();
        colorParser.parseColor(editText.getText().toString());
        if (colorParser.isValid()) {
            if (target == 0) {
                textColor = colorParser.getColor();
            }else if (target == 1) {
                    bgColor = colorParser.getColor();
            }

            refreshPreview();
        }

        dialog.cancel();
    }

    /**
     * Always returns true, so the toolbar treats every item as handled.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            //save settings to app
            saveSettings();
            finishWithWidgetUpdate();
        }else if (item.getItemId() == R.id.action_generate) {
            //setup random settings
            int randomNumber = (int) (Math.random() * (double) bgColorValues.length);
            iconPackIndex = (int) (Math.random() * (double) iconPackIds.length);
            iconPackId = iconPackIds[iconPackIndex];
            // Each array entry must be a string Color.parseColor accepts, such as "#RRGGBB";
            // otherwise it throws.
            textColor = Color.parseColor(textColorValues[randomNumber]);
            bgColor = Color.parseColor(bgColorValues[randomNumber]);

            refreshPreview();
        }else if (item.getItemId() == R.id.action_default) {

            //setup default settings
            iconPackId = "smil";
            // indexOf returns -1 if the list lacks "smil"; Math.max turns that into 0, so the
            // first pack's name is shown.
            iconPackIndex = Math.max(0, Arrays.asList(iconPackIds).indexOf(iconPackId));
            slot1Pos = 2;
            slot2Pos = 1;
            slot3Pos = 3;
            citySize = 100;
            clockSize = 100;
            dateSize = 100;
            tempSize = 100;
            descSize = 100;
            rightSize = 100;
            textColor = -1;
            bgColor = Color.BLACK;

            // Moving the bars also fires their listeners, which rewrite the size labels before
            // refreshPreview writes them again.
            cityBar.setProgress(citySize);
            clockBar.setProgress(clockSize);
            dateBar.setProgress(dateSize);
            tempBar.setProgress(tempSize);
            descBar.setProgress(descSize);
            rightBar.setProgress(rightSize);

            refreshPreview();
        }else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Refreshes the widgets before finishing so they pick up the values saveSettings has just
     * committed.
     */
    private void finishWithWidgetUpdate() {
        new WidgetUpdater(getApplicationContext()).update();
        finish();
    }

    /**
     * Builds one adapter for all three spinners from the same value array, using the white item
     * layouts under the light theme.
     */
    private void setupSpinners() {
        ArrayAdapter<CharSequence> arrayAdapter;
        if (lightTheme) {
            ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(Widget_Prefs_Current_Large_Sett.this, R.array.widget_current_large_values, R.layout.white_simple_spinner_item);
            adapter5.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
            arrayAdapter = adapter5;
        }else {
            ArrayAdapter<CharSequence> adapter52 = ArrayAdapter.createFromResource(this, R.array.widget_current_large_values, R.layout.simple_spinner_item);
            adapter52.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            arrayAdapter = adapter52;
        }

        slot1Spinner.setAdapter(arrayAdapter);
        slot2Spinner.setAdapter(arrayAdapter);
        slot3Spinner.setAdapter(arrayAdapter);

    }

    /**
     * The toolbar inflates its own menu and then becomes the action bar; handleMenuItem handles
     * clicks on its menu items.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getString(R.string.widget_settings));
        toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener((item -> {
                    return handleMenuItem(item);
                }));
    }

    /**
     * Redraws every preview element from the fields. It reads no preferences, so it shows unsaved
     * edits.
     */
    private void refreshPreview() {
        cityText.setTextColor(textColor);
        tempText.setTextColor(textColor);
        updateText.setTextColor(textColor);
        value1Text.setTextColor(textColor);
        value2Text.setTextColor(textColor);
        value3Text.setTextColor(textColor);
        clockText.setTextColor(textColor);
        tempDescText.setTextColor(textColor);

        // Builds the sample icon in two lookups. The string "<pack>_1" holds a suffix, and the
        // drawable "<pack>_<suffix>" is the image; for pack "smil" whose string smil_1 holds "v",
        // the drawable is smil_v. Every pack id needs such a string, since getString throws when
        // getIdentifier returns 0.
        int id = getResources().getIdentifier(iconPackId + "_1", "string", getPackageName());
        String drawableString = getResources().getString(id);
        int resId = getResources().getIdentifier(iconPackId + "_" + drawableString, "drawable", getPackageName());
        weatherImage.setImageResource(resId);

        citySizeLabel.setText(getString(R.string.widget_size_city) + " " + citySize + "%");
        clockSizeLabel.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
        dateSizeLabel.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
        tempSizeLabel.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
        descSizeLabel.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
        rightSizeLabel.setText(getString(R.string.widget_size_right) + " " + rightSize + "%");

        // Uses iconPackIndex rather than searching by id, which is why every change of iconPackId
        // also sets the index.
        iconPackText.setText(iconPackNames[iconPackIndex]);
        // Keeps the spinners in step when load, random or default changes the slot fields.
        slot1Spinner.setSelection(slot1Pos);
        slot2Spinner.setSelection(slot2Pos);
        slot3Spinner.setSelection(slot3Pos);
        value1Text.setText(describeValue(slot1Pos));
        value2Text.setText(describeValue(slot2Pos));
        value3Text.setText(describeValue(slot3Pos));
        textColorView.setBackgroundColor(textColor);
        bgColorView.setBackgroundColor(bgColor);
    }

    /**
     * Shows the device wallpaper behind the preview so the colors can be judged against it. The
     * view is hidden when read permission is missing or when setting the drawable throws.
     */
    private void loadWallpaperPreview() {
        ImageView wallpaperPreview = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        // Without storage read access the preview is hidden instead of showing the wallpaper.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            try {
                wallpaperPreview.setImageDrawable(wallpaperDrawable);
            }catch (Exception e) {
                wallpaperPreview.setVisibility(View.GONE);
            }
        }else {
            wallpaperPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Writes every in-memory setting except the background type, which is already committed.
     * commit writes synchronously, so WidgetUpdater reads the new values right after.
     */
    private void saveSettings() {
        editor = preferences.edit();
        editor.putString("widgetCurrentLargeIconString", iconPackId);
        editor.putInt("widgetCurrentLargePos1Int", slot1Pos);
        editor.putInt("widgetCurrentLargePos2Int", slot2Pos);
        editor.putInt("widgetCurrentLargePos3Int", slot3Pos);
        editor.putInt("widgetCurrentLargeSize1Int", citySize);
        editor.putInt("widgetCurrentLargeSize2Int", clockSize);
        editor.putInt("widgetCurrentLargeSize3Int", dateSize);
        editor.putInt("widgetCurrentLargeSize4Int", tempSize);
        editor.putInt("widgetCurrentLargeSize5Int", descSize);
        editor.putInt("widgetCurrentLargeSize6Int", rightSize);
        editor.putInt("widgetCurrentLargeColorTxtString", textColor);
        editor.putInt("widgetCurrentLargeColorBgString", bgColor);
        editor.commit();
    }

    /**
     * Picks the white menu under the light theme, matching the menu the toolbar inflates.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate((lightTheme) ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    /**
     * Home closes the screen; the item is still passed on to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
