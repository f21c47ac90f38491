/*
 * An activity for editing how the wallpaper draws its weather text and background. It keeps every
 * option in a field, shows the options in seek bars, check boxes, list dialogs and color dialogs,
 * and writes them to SecurePreferences. onCreate loads the stored values and the theme first, then
 * picks the layout, binds the views, wires the listeners and pushes the values into the controls.
 * Each change lands in a field and then goes through updateColorViews, which repaints the three
 * color swatches and calls saveSettings, so edits are stored as they are made. Colors come either
 * from a picker dialog or from a hex dialog, whose live preview is reached through the previewView
 * field and one shared TextWatcher.
 */
package talravex.jan.UNIWeather.wallpaper;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.RadioListAdapter;

import astro.ColorParser;
import astro.NightModeChecker;

import com.securepreferences.SecurePreferences;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Each option field is paired with a preference key and default in three places: loadSettings,
 * saveSettings and the reset branch of handleMenuItem. Adding or changing an option means touching
 * all three with the same key and default.
 */
public class Wallpaper_Sett extends AppCompatActivity{
    private boolean showData; // check if should show weather data
    private boolean showImage; // check if should show weather image

    /**
     * Text sizes hold the raw seek-bar progress and are read and written with getInt/putInt. The
     * defaults are 25, 35, 20 and 20 for city, temperature, description and date.
     */
    private int citySize; // city text size
    private int dateSize; // date text size
    private int descSize; // weather description size
    private int tempSize; // temperature text size
    /**
     * Raw progress of textSkewXSeekBar, default 0; this class applies no scaling to it.
     */
    private int textSkewX; // text skew on X axis
    /**
     * Index into typefaceNames, default 0. It must lie inside that array, or the name lookups in
     * bindViews and the reset branch throw.
     */
    private int typeface; // typeface
    /**
     * Colors are packed ARGB ints taken from the picker or from ColorParser. Alpha is kept because
     * the picker shows its alpha slider. The defaults are Color.WHITE for text and Color.BLACK for
     * background and shadow.
     */
    private int colorText; // text color
    private int colorShadow; // shadow color
    private int colorBg; // background
    /**
     * The shadow radius and the two offsets hold the raw seek-bar progress, each defaulting to 1.
     */
    private int shadowRadius;
    private int shadowAxisX;
    private int shadowAxisY;
    /**
     * Index into imageScaleNames, default 0. It is also the row marked by RadioListAdapter when
     * the image scale dialog opens.
     */
    private int imageScale; //image type settings

    /**
     * Reassigned from prefs.edit() before every write, so no edit batch carries over between
     * calls.
     */
    SecurePreferences.Editor editor;
    /**
     * Set in loadSettings from BaseApplication, so it is null until onCreate has called
     * loadSettings; every read and write in this class goes through it.
     */
    SecurePreferences prefs;

    /**
     * Read from preferences and then passed through NightModeChecker. It picks the light or dark
     * variant of every layout, dialog and menu, so it must be settled before setContentView.
     */
    private boolean lightTheme; // switch between light and dark theme

    /**
     * Replaced each time showHexDialog runs and read by hexTextWatcher, so the watcher paints the
     * preview of the hex dialog opened most recently.
     */
    private View previewView; // view in hex dialog

    // progressbars
    private SeekBar citySizeSeekBar;
    /**
     * Like citySizeSeekBar, each bar copies its progress to its field only when a touch ends. The
     * bars are filled from the fields at the end of onCreate and on reset.
     */
    private SeekBar tempSizeSeekBar;
    private SeekBar dateSizeSeekBar;
    private SeekBar descSizeSeekBar;
    private SeekBar shadowRadiusSeekBar;
    private SeekBar shadowXSeekBar;
    private SeekBar shadowYSeekBar;
    private SeekBar textSkewXSeekBar;

    // backgrounds
    private LinearLayout colorTextLayout;
    /**
     * Clicks on these rows all go to optionClickListener, which tells them apart by comparing the
     * clicked view with equals.
     */
    private LinearLayout typefaceLayout;
    private LinearLayout colorShadowLayout;
    private LinearLayout colorBgLayout;
    private LinearLayout imageTypeLayout;

    // views
    private View colorTextView;
    /**
     * Color swatches that updateColorViews repaints from colorText, colorShadow and colorBg.
     */
    private View colorShadowView;
    private View colorBgView;

    // checkboxes
    private CheckBox showDataCheckBox;
    /**
     * Their checked state is set from showData and showImage. The click listener sits on the
     * surrounding rows, not on the boxes.
     */
    private CheckBox showImageCheckBox;

    // check box backgrounds on click
    private RelativeLayout showDataLayout;
    private RelativeLayout showImageLayout;

    // arrays
    private String[] typefaceNames;
    /**
     * Display names loaded from resources in loadSettings; the stored typeface and imageScale
     * indices point into these arrays.
     */
    private String[] imageScaleNames;

    // textviews
    private TextView typefaceText;
    /**
     * Show the names of the current typeface and image scale. The list dialogs and the reset
     * branch keep them in step.
     */
    private TextView imageTypeText;

    // listener for clicks of views
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {

        // Dispatches on the clicked row. The typeface and image scale rows open a themed
        // single-choice list, and the three color rows open a picker dialog seeded with the stored
        // color. The two check rows flip their flag and save it. Each dialog's views are found in
        // the view passed to setView and are filled in after show().
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View v) {

            if (v.equals(typefaceLayout)) { // if changing typeface

                // Picks the light or dark list layout; both must contain the txtTitle and list
                // ids, or the calls below hit null.
                View view = LayoutInflater.from(Wallpaper_Sett.this).inflate(lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Wallpaper_Sett.this);
                builder.setView(view);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                ListView listView = (ListView) view.findViewById(R.id.list);

                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.typeface_title));

                // The adapter gets the current typeface index so that row starts marked. A tap
                // goes to onTypefaceSelected, which stores the position and closes this dialog.
                RadioListAdapter radioListAdapter = new RadioListAdapter(Wallpaper_Sett.this, R.layout.item_dialog_list, typefaceNames, typeface, lightTheme);
                listView.setAdapter(radioListAdapter);

                listView.setOnItemClickListener((parent, view1, position, id) -> onTypefaceSelected(dialog, parent, view1, position, id));

            } else if (v.equals(imageTypeLayout)) { // if changing image scaling

                View view = LayoutInflater.from(Wallpaper_Sett.this).inflate(lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Wallpaper_Sett.this);
                builder.setView(view);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                ListView listView = (ListView) view.findViewById(R.id.list);

                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.image_type_title));

                // Same pattern over imageScaleNames; the position of the tapped row becomes the
                // new imageScale.
                RadioListAdapter radioListAdapter = new RadioListAdapter(Wallpaper_Sett.this, R.layout.item_dialog_list, imageScaleNames, imageScale, lightTheme);
                listView.setAdapter(radioListAdapter);

                listView.setOnItemClickListener((parent, view1, position, id) -> onImageScaleSelected(dialog, parent, view1, position, id));

            } else if (v.equals(colorTextLayout)) { //if changing text color

                // Color dialog: oldColor keeps the color at opening, newColor follows the picker
                // live, and nothing is stored until OK is pressed.
                View view = LayoutInflater.from(Wallpaper_Sett.this).inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Wallpaper_Sett.this);

                builder.setView(view);

                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                Button btnHex = (Button) view.findViewById(R.id.btnHex);
                Button btnOk = (Button) view.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) view.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = (ColorPanelView) view.findViewById(R.id.color_panel_old);
                ColorPanelView newColor = (ColorPanelView) view.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.widget_text_color));

                oldColor.setColor(colorText);
                // Seeds the picker with the stored text color; the alpha slider is shown so the
                // chosen color may be translucent.
                colorPickerView.setColor(colorText, true);
                colorPickerView.setAlphaSliderVisible(true);

                // Mirrors each picker change into the new-color panel only; colorText stays
                // untouched until OK.
                colorPickerView.setOnColorChangedListener(newColor::setColor);

                btnOk.setOnClickListener(v1 -> applyTextColor(colorPickerView, dialog, v1));

                // The hex dialog starts from the stored colorText, not from an unapplied color
                // chosen in the picker, and the picker then closes.
                btnHex.setOnClickListener(v1 -> onTextHexClicked(dialog, v1));

                btnCancel.setOnClickListener(v1 -> dismissColorDialog(dialog, v1));

            } else if (v.equals(colorBgLayout)) { // if changing background color

                // Same dialog as the text color branch, bound to colorBg and to its own apply, hex
                // and cancel handlers.
                View view = LayoutInflater.from(Wallpaper_Sett.this).inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Wallpaper_Sett.this);

                builder.setView(view);

                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                Button btnHex = (Button) view.findViewById(R.id.btnHex);
                Button btnOk = (Button) view.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) view.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = (ColorPanelView) view.findViewById(R.id.color_panel_old);
                ColorPanelView newColor = (ColorPanelView) view.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.widget_bg_color));

                oldColor.setColor(colorBg);
                colorPickerView.setColor(colorBg, true);
                colorPickerView.setAlphaSliderVisible(true);

                colorPickerView.setOnColorChangedListener(newColor::setColor);

                btnOk.setOnClickListener(v1 -> applyBgColor(colorPickerView, dialog, v1));

                btnHex.setOnClickListener(v1 -> onBgHexClicked(dialog, v1));

                btnCancel.setOnClickListener(v1 -> dismissBgDialog(dialog, v1));

            } else if (v.equals(colorShadowLayout)) { // if changing shadow color

                // Same dialog again, bound to colorShadow.
                View view = LayoutInflater.from(Wallpaper_Sett.this).inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Wallpaper_Sett.this);

                builder.setView(view);

                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                Button btnHex = (Button) view.findViewById(R.id.btnHex);
                Button btnOk = (Button) view.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) view.findViewById(R.id.color_picker_view);
                ColorPanelView oldColor = (ColorPanelView) view.findViewById(R.id.color_panel_old);
                ColorPanelView newColor = (ColorPanelView) view.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.shadow_color));

                oldColor.setColor(colorShadow);
                colorPickerView.setColor(colorShadow, true);
                colorPickerView.setAlphaSliderVisible(true);

                colorPickerView.setOnColorChangedListener(newColor::setColor);

                btnOk.setOnClickListener(v1 -> applyShadowColor(colorPickerView, dialog, v1));

                btnHex.setOnClickListener(v1 -> onShadowHexClicked(dialog, v1));

                btnCancel.setOnClickListener(v1 -> dismissDialog(dialog, v1));

            } else if (v.equals(showDataLayout)) {

                // show background data

                showData = !showData;

                // Keeps the box in step with the flipped flag; the box only displays the state.
                showDataCheckBox.setChecked(showData);

                editor = prefs.edit();
                // The toggle is written at once under its own key. updateColorViews then writes it
                // again together with every other option through saveSettings.
                editor.putBoolean("wallpaperDhowDataBool", showData);
                editor.commit();

                updateColorViews();

            } else if (v.equals(showImageLayout)) {

                // show background image

                showImage = !showImage;

                showImageCheckBox.setChecked(showImage);

                editor = prefs.edit();
                // Same immediate write as for showData, under the wallpaperImageBool key.
                editor.putBoolean("wallpaperImageBool", showImage);
                editor.commit();

                updateColorViews();

            }
        }
    };

    /**
     * invokes on image scale selected
     */
    @SuppressWarnings("UnusedParameters")
    private void onImageScaleSelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        editor = prefs.edit();
        // imageScale is persisted here and on reset to defaults, because saveSettings does not write this key.
        editor.putInt("wallpaperImageScaleInt", position);
        editor.commit();

        // position is the row index in imageScaleNames, so it serves directly as the array index
        // below.
        imageScale = position;

        imageTypeText.setText(imageScaleNames[imageScale]);

        // Closes the list; the next click builds a new adapter, which marks the new index.
        dialog.cancel();
    }

    /**
     * invokes on typeface selected
     */
    @SuppressWarnings("UnusedParameters")
    private void onTypefaceSelected(AlertDialog alertDialog, AdapterView<?> parent, View view, int position, long id) {
        editor = prefs.edit();
        // The typeface is written here and again by saveSettings on the next updateColorViews.
        editor.putInt("wallpaperTypeface", position);
        editor.commit();

        typeface = position;

        // Example: tapping the third row gives position 2, which is stored as wallpaperTypeface 2
        // and shown as typefaceNames[2].
        typefaceText.setText(typefaceNames[typeface]);

        alertDialog.cancel();
    }

    /**
     * apply background color
     */
    private void applyBgColor(ColorPickerView view, AlertDialog alertDialog, View v) {
        // apply background color picked
        colorBg = view.getColor();

        // Repaints the background swatch and saves all options, including the new colorBg.
        updateColorViews();
        alertDialog.cancel();
    }

    /**
     * dismiss alert dialog
     */
    private static void dismissBgDialog(AlertDialog alertDialog, View v) {
        // Closes without touching colorBg, so the stored background stays as it was.
        alertDialog.cancel();
    }

    /**
     * show hex dialog with certain color
     */
    private void showHexDialog(int startColor, int actionType) {
        // 0 - text color
        // 1 - bg color
        // 2 - shadow color

        View view = LayoutInflater.from(Wallpaper_Sett.this).inflate(lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);
        // The light or dark hex layout chosen above must contain the edittxtInput, viewColor and
        // btnOk ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(Wallpaper_Sett.this);

        builder.setView(view);

        final EditText edittxtInput = (EditText) view.findViewById(R.id.edittxtInput);
        // Kept in the shared field so that hexTextWatcher can repaint this dialog's preview.
        previewView = view.findViewById(R.id.viewColor);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        // Masks off the alpha byte and prints six upper-case hex digits. For example, Color.WHITE
        // (0xFFFFFFFF) gives FFFFFF and Color.BLACK (0xFF000000) gives 000000. The preview below
        // still uses the full color with alpha.
        String hex = String.format("%06X", 0xFFFFFF & startColor);
        edittxtInput.setText("" + hex);
        previewView.setBackgroundColor(startColor);

        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The watcher is added after setText, so the seeded text does not trigger it; the preview
        // was already painted with startColor.
        edittxtInput.addTextChangedListener(hexTextWatcher);

        // actionType travels through the lambda to onHexConfirmed, which picks the color field to
        // write from it.
        btnOk.setOnClickListener(v -> onHexConfirmed(edittxtInput, actionType, alertDialog, v));
    }

    /**
     * apply hex color implementation
     */
    private void onHexConfirmed(EditText edittxtInput, int actionType, AlertDialog alertDialog, View v) {
        // Parses the typed text with ColorParser. Only a valid result replaces a color, and an
        // actionType other than the three handled codes changes nothing.
        ColorParser colorParser = new ColorParser();
        colorParser.parseColor(edittxtInput.getText().toString());
        if(colorParser.isValid()){
            if(actionType == 0){
                colorText = colorParser.getColor();
            } else if(actionType == 1) {
                colorBg = colorParser.getColor();
            } else if(actionType == 2) {
                colorShadow = colorParser.getColor();
            }
            // Only a valid parse repaints and saves. Invalid input falls through to cancel and
            // leaves every color as it was.
            updateColorViews();
        }
        alertDialog.cancel();
    }

    /**
     * apply text color
     */
    private void applyTextColor(ColorPickerView colorPickerView, AlertDialog alertDialog, View v) {
        // Takes the picker's current color, including any alpha set on the slider.
        colorText = colorPickerView.getColor();

        updateColorViews();
        alertDialog.cancel();
    }

    /**
     * text watcher for color hex change
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on each edit. Partial or malformed input leaves the preview at its last valid
            // color.
            ColorParser colorParser = new ColorParser();
            colorParser.parseColor(s.toString());
            if(colorParser.isValid()){
                previewView.setBackgroundColor(colorParser.getColor());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * onClick for shadow hex dialog
     */
    @SuppressWarnings("UnusedParameters")
    private void onShadowHexClicked(AlertDialog alertDialog, View v) {
        // Opens the hex dialog seeded with the stored shadow color and then closes the picker, so
        // the picker does not stay behind the hex dialog.
        showHexDialog(colorShadow, 2);

        alertDialog.cancel();
    }

    /**
     * onClick for shadow button implementation
     */
    private void applyShadowColor(ColorPickerView colorPickerView, AlertDialog alertDialog, View v) {
        // Shadow counterpart of applyTextColor: stores the picker's color, then repaints and
        // saves.
        colorShadow = colorPickerView.getColor();

        updateColorViews();
        alertDialog.cancel();
    }

    /**
     * onClick for background hex dialog
     */
    @SuppressWarnings("UnusedParameters")
    private void onBgHexClicked(AlertDialog alertDialog, View v) {
        // Background counterpart of onShadowHexClicked, using actionType 1.
        showHexDialog(colorBg, 1);

        alertDialog.cancel();
    }

    /**
     * dismiss dialog
     */
    private static void dismissDialog(AlertDialog dialog, View view){
        // Used by the shadow picker's cancel button; like the other dismiss helpers, it only
        // cancels and stores nothing.
        dialog.cancel();
    }

    /**
     * onClick for text color hex dialog
     */
    @SuppressWarnings("UnusedParameters")
    private void onTextHexClicked(AlertDialog alertDialog, View v) {
        // Text color counterpart, using actionType 0.
        showHexDialog(colorText, 0);

        alertDialog.cancel();
    }

    /**
     * invokes on click to dismiss alert dialog without applying any changes
     */
    private static void dismissColorDialog(AlertDialog alertDialog, View v) {
        alertDialog.cancel();
    }

    /**
     * seekbar change listeners settings
     */
    private void setSeekBarListeners() {
        // set seekbar change listeners

        // city title text size
        citySizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Left empty so that values passed through during a drag are not stored.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // not using
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // not using
            }

            // Only the value where the touch ends is stored, so one gesture leads to one
            // updateColorViews and one save. Calls to setProgress from code do not reach this
            // method.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // update text size for city title

                citySize = seekBar.getProgress();

                updateColorViews();
            }
        });

        // temperature text size
        tempSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // not using
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // not using
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // update text size for temperature

                tempSize = seekBar.getProgress();

                updateColorViews();
            }
        });

        // datetime text size
        dateSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // not using
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // not using
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // update text size for date

                dateSize = seekBar.getProgress();

                updateColorViews();
            }
        });

        // weather description text size
        descSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // not using
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // not using
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // update text size for weather description

                descSize = seekBar.getProgress();

                updateColorViews();
            }
        });

        // text skew x
        textSkewXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Skew is stored as the raw progress; reset puts it back to 0.
                textSkewX = seekBar.getProgress();

                updateColorViews();
            }
        });

        // shadow axis x
        shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The offset is stored as the raw progress; its range comes from the bar's max in
                // the layout.
                shadowAxisX = seekBar.getProgress();

                updateColorViews();
            }
        });

        // shadow axis y
        shadowYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                shadowAxisY = seekBar.getProgress();

                updateColorViews();
            }
        });

        // shadow radius
        shadowRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                shadowRadius = seekBar.getProgress();

                updateColorViews();
            }
        });

        // The option rows share one click listener, so a new row also needs a branch in
        // optionClickListener's onClick, or clicks on it do nothing.
        colorTextLayout.setOnClickListener(optionClickListener);

        showDataLayout.setOnClickListener(optionClickListener);
        showImageLayout.setOnClickListener(optionClickListener);

        typefaceLayout.setOnClickListener(optionClickListener);

        colorShadowLayout.setOnClickListener(optionClickListener);

        colorBgLayout.setOnClickListener(optionClickListener);

        imageTypeLayout.setOnClickListener(optionClickListener);
    }

    /**
     * Must run after setContentView and loadSettings, because it finds views in the chosen layout
     * and reads typefaceNames, imageScaleNames and the stored indices.
     */
    private void bindViews() {
        typefaceText = (TextView) findViewById(R.id.txtTypeface);
        imageTypeText = (TextView) findViewById(R.id.txtImageType);

        // layouts

        colorTextLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        colorTextLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        typefaceLayout = (LinearLayout) findViewById(R.id.layoutTypeface);
        colorShadowLayout = (LinearLayout) findViewById(R.id.layoutColorShadow);
        colorBgLayout = (LinearLayout) findViewById(R.id.layoutColorBg);

        imageTypeLayout = (LinearLayout) findViewById(R.id.layoutImageType);

        // and views

        colorTextView = findViewById(R.id.viewColorText);
        colorShadowView = findViewById(R.id.viewColorShadow);
        colorBgView = findViewById(R.id.viewColorBg);

        // check box backgrounds
        showDataLayout = (RelativeLayout) findViewById(R.id.layoutShowData);
        showImageLayout = (RelativeLayout) findViewById(R.id.layoutShowImage);

        // checkboxes
        showDataCheckBox = (CheckBox) findViewById(R.id.checkBoxShowData);
        showImageCheckBox = (CheckBox) findViewById(R.id.checkBoxShowImage);

        // seekbars

        citySizeSeekBar = (SeekBar) findViewById(R.id.seekbarSizeCity);
        tempSizeSeekBar = (SeekBar) findViewById(R.id.seekbarSizeTemp);
        dateSizeSeekBar = (SeekBar) findViewById(R.id.seekbarSizeDate);
        descSizeSeekBar = (SeekBar) findViewById(R.id.seekbarSizeDesc);
        shadowRadiusSeekBar = (SeekBar) findViewById(R.id.seekbarShadowRadius);
        shadowXSeekBar = (SeekBar) findViewById(R.id.seekbarShadowX);
        shadowYSeekBar = (SeekBar) findViewById(R.id.seekbarShadowY);
        textSkewXSeekBar = (SeekBar) findViewById(R.id.seekbarTextskewX);

        // A stored index outside the array throws here; for example, a saved typeface of 5 with a
        // four-entry array.
        typefaceText.setText(typefaceNames[typeface]);
        imageTypeText.setText(imageScaleNames[imageScale]);
    }

    /**
     * update colors of text, background, shadow
     */
    private void updateColorViews() {
        // update color of text color
        colorTextView.setBackgroundColor(colorText);

        // update color of back color preview
        colorBgView.setBackgroundColor(colorBg);

        // update color of shadow color
        colorShadowView.setBackgroundColor(colorShadow);

        // Every change path ends here, so saving is tied to the swatch refresh. The swatches are
        // repainted even when only a size or a flag changed.
        saveSettings();
    }

    /**
     * load settings and view settings
     */
    private void loadSettings() {
        // Must come before any other use of prefs in this class.
        prefs = BaseApplication.getSecurePreferences();
        // fullScreen is used only for the window flags below and is not kept in a field.
        boolean fullScreen = prefs.getBoolean("fullscreenBool", false);
        lightTheme = prefs.getBoolean("lightThemeBool", false);

        // Loaded here so that bindViews can read them by index.
        typefaceNames = getResources().getStringArray(R.array.typeface_array);
        imageScaleNames = getResources().getStringArray(R.array.image_scale_array);

        // load value of settings for wallpaper background
        showData = prefs.getBoolean("wallpaperDhowDataBool", true);
        showImage = prefs.getBoolean("wallpaperImageBool", true);
        // These fallbacks match the reset values in handleMenuItem: sizes 25, 35, 20 and 20,
        // shadow radius and offsets 1, skew 0.
        citySize = prefs.getInt("wallpaperSizeCityFloat", 25);
        tempSize = prefs.getInt("wallpaperSizeTempFloat", 35);
        descSize = prefs.getInt("wallpaperSizeDescFloat", 20);
        dateSize = prefs.getInt("wallpaperSizeDateFloat", 20);
        colorText = prefs.getInt("wallpaperColorTxtString", Color.WHITE);
        colorBg = prefs.getInt("wallpaperColorBgString", Color.BLACK);
        colorShadow = prefs.getInt("wallpaperColorShadowString", Color.BLACK);
        typeface = prefs.getInt("wallpaperTypeface", 0);
        imageScale = prefs.getInt("wallpaperImageScaleInt", 0);
        shadowRadius = prefs.getInt("wallpaperShadowRadius", 1);
        shadowAxisX = prefs.getInt("wallpaperShadowAxisX", 1);
        shadowAxisY = prefs.getInt("wallpaperShadowAxisY", 1);
        textSkewX = prefs.getInt("wallpaperTextskewX", 0);

        //if selected in settings fullscreen mode
        if (fullScreen)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // if selected night mode
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);
    }

    /**
     * handle menu item action
     */
    private boolean handleMenuItem(MenuItem item) {
        //save setting and close activity
        if (item.getItemId() == R.id.action_accept) {
            // Writes the current fields again before finishing; imageScale is not among them and
            // was stored when it was chosen.
            saveSettings();

            finish();
        }

        // put default values and update widget
        else if (item.getItemId() == R.id.action_default) {
            //set default values and update view
            citySize = 25;
            // The fields are set directly, because the setProgress calls below do not run
            // onStopTrackingTouch and so would not update them.
            tempSize = 35;
            descSize = 20;
            dateSize = 20;
            colorText = Color.WHITE;
            colorBg = Color.BLACK;
            colorShadow = Color.BLACK;
            showData = true;
            showImage = true;
            typeface = 0;
            imageScale = 0;
            shadowRadius = 1;
            shadowAxisX = 1;
            shadowAxisY = 1;
            textSkewX = 0;

            // Pushes the defaults into the controls; the city bar gets the literal 25, which
            // equals citySize here.
            citySizeSeekBar.setProgress(25);
            tempSizeSeekBar.setProgress(tempSize);
            dateSizeSeekBar.setProgress(dateSize);
            descSizeSeekBar.setProgress(descSize);
            shadowRadiusSeekBar.setProgress(shadowRadius);
            shadowXSeekBar.setProgress(shadowAxisX);
            shadowYSeekBar.setProgress(shadowAxisY);
            textSkewXSeekBar.setProgress(textSkewX);
            showDataCheckBox.setChecked(showData);
            showImageCheckBox.setChecked(showImage);
            typefaceText.setText(typefaceNames[typeface]);
            imageTypeText.setText(imageScaleNames[imageScale]);

            // imageScale needs its own write here because saveSettings, called through
            // updateColorViews, leaves that key out.
            editor = prefs.edit();
            editor.putInt("wallpaperImageScaleInt", imageScale);
            editor.commit();

            // Repaints the swatches with the default colors and saves every other default.
            updateColorViews();
        }

        // go back
        else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so the toolbar treats any tap as handled.
        return true;
    }

    /**
     * setup toolbar
     */
    private void setupToolbar() {
        // set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.wallpaper_app_title));
        // The menu variant follows lightTheme like the layouts; its action_accept and
        // action_default items drive handleMenuItem.
        toolbar.inflateMenu(lightTheme ? R.menu.menu_wallpaper_white : R.menu.menu_wallpaper);
        toolbar.setOnMenuItemClickListener(this::handleMenuItem);
    }

    /**
     * save current settings to shared preferences
     */
    private void saveSettings() {
        // save value to settings for wallpaper background
        editor = prefs.edit();
        // Writes every option except imageScale in one commit, storing the values as they stand
        // with no range check.
        editor.putBoolean("wallpaperDhowDataBool", showData);
        editor.putBoolean("wallpaperImageBool", showImage);
        editor.putInt("wallpaperSizeCityFloat", citySize);
        editor.putInt("wallpaperSizeTempFloat", tempSize);
        editor.putInt("wallpaperSizeDescFloat", descSize);
        editor.putInt("wallpaperSizeDateFloat", dateSize);
        editor.putInt("wallpaperColorTxtString", colorText);
        editor.putInt("wallpaperColorBgString", colorBg);
        editor.putInt("wallpaperColorShadowString", colorShadow);
        editor.putInt("wallpaperTypeface", typeface);
        editor.putInt("wallpaperShadowRadius", shadowRadius);
        editor.putInt("wallpaperShadowAxisX", shadowAxisX);
        editor.putInt("wallpaperShadowAxisY", shadowAxisY);
        editor.putInt("wallpaperTextskewX", textSkewX);
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first because lightTheme decides the theme and layout below, and bindViews needs
        // the loaded values and name arrays.
        loadSettings();

        // visual part
        setResult(RESULT_CANCELED);
        // setTheme comes before setContentView so the chosen layout is inflated with that theme.
        // The RESULT_CANCELED set just above is not changed anywhere in this class.
        if (lightTheme) { // light theme
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_wallpaper_settings);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_wallpaper_settings);
        }
        // Views are bound before listeners are attached, and updateColorViews needs the bound
        // swatches.
        bindViews();
        setSeekBarListeners();
        // This also saves the loaded values straight back, so any missing key is written with its
        // default.
        updateColorViews();
        setupToolbar();

        // The listeners are already attached, but setProgress only reaches the empty
        // onProgressChanged, so filling the bars saves nothing.
        citySizeSeekBar.setProgress(citySize);
        tempSizeSeekBar.setProgress(tempSize);
        dateSizeSeekBar.setProgress(dateSize);
        descSizeSeekBar.setProgress(descSize);
        shadowRadiusSeekBar.setProgress(shadowRadius);
        shadowXSeekBar.setProgress(shadowAxisX);
        shadowYSeekBar.setProgress(shadowAxisY);
        textSkewXSeekBar.setProgress(textSkewX);

        showDataCheckBox.setChecked(showData);

        showImageCheckBox.setChecked(showImage);
    }

    /**
     * Inflates the same menu into the activity's options menu. Its clicks arrive at
     * onOptionsItemSelected, which handles only home, while accept and default are handled through
     * the toolbar listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(lightTheme ? R.menu.menu_wallpaper_white : R.menu.menu_wallpaper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // back to previous activity
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Items other than home go to the default handling after the home check.
        return super.onOptionsItemSelected(item);
    }
}
