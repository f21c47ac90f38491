/*
 * Lets the user edit the settings of a small current-weather widget and see a preview of it before
 * saving. loadSettings copies the stored values into the activity's fields, and the seekbar,
 * spinner, colour dialogs, pack list and toolbar actions change only those fields, each change
 * ending in updatePreview so the preview matches them. The accept action writes the fields back
 * with saveSettings and then refreshes the widgets through WidgetUpdater. The background type
 * choice is the exception: its dialog writes straight to the preferences as soon as an item is
 * picked. The device wallpaper is drawn behind the preview when storage permission is granted.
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

public class Widget_Prefs_Current_Small_Sett extends BaseActivity {

    private LinearLayout textColorLayout, bgColorLayout, packLayout, citySelectLayout, imgTypeLayout;
    private ImageView weatherImage;
    private SeekBar sizeSeekBar;
    private TextView tempText, sizeText, iconPackText;
    private View textColorView, bgColorView, colorPreview;
    private Spinner positionSpinner;
    /**
     * iconName holds an entry of iconPackIds, not a display name; iconPackNames and iconPackIds
     * are parallel arrays, so one index picks both the label and the id of a pack.
     */
    private String iconName, bgTypeNames[], textNames[], iconPackNames[], iconPackIds[];
    /**
     * iconIndex must stay the index of iconName in iconPackIds, because updatePreview shows
     * iconPackNames[iconIndex] as the pack label; size is the seekbar progress in percent, and
     * position indexes both the spinner entries and getPreviewValue.
     */
    private int size, position, bgColor, textColor, iconIndex;
    private boolean lightTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before setTheme and setContentView, since it sets lightTheme, which picks both
        // the theme and the layout.
        loadSettings();

        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_current_small_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_current_small_sett);
        }

        // The view setup order matters: the setup methods and updatePreview use the fields that
        // bindViews fills, so none of them can run before it.
        setupToolbar();
        bindViews();
        setupPositionSpinner();
        setupListeners();

        updatePreview();

        loadWallpaper();

        // Runs after setupListeners, so a change of progress goes through the seekbar listener and
        // updates both size and the size label.
        sizeSeekBar.setProgress(size);
    }

    /**
     * Opens a dialog for typing a colour as hex; id 0 targets textColor and id 1 targets bgColor,
     * and any other id only closes the dialog when OK is pressed.
     */
    private void showHexDialog(final int oldColor, final int id) {
        android.view.LayoutInflater layoutInflater = android.view.LayoutInflater.from(this);
        View promptView = layoutInflater.inflate((lightTheme) ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText editText = (EditText) promptView.findViewById(R.id.edittxtInput);
        // Stored in a field rather than a local because hexTextWatcher repaints this view on every
        // edit, so it must be assigned before the watcher is attached.
        colorPreview = (View) promptView.findViewById(R.id.viewColor);
        Button okBtn = (Button) promptView.findViewById(R.id.btnOk);

        // Masking with 0xFFFFFF drops the alpha byte, so Color.WHITE (0xFFFFFFFF) becomes the
        // six-digit text "FFFFFF".
        editText.setText("" + String.format("%06X", (0xFFFFFF & oldColor)));
        colorPreview.setBackgroundColor(oldColor);

        alertDialogBuilder.setCancelable(true);
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Attached after setText, so the initial text does not call the watcher; the preview was
        // already painted from oldColor directly.
        editText.addTextChangedListener(hexTextWatcher);

        okBtn.setOnClickListener(v -> {
            ColorParser parser = new ColorParser();
            parser.parseColor(editText.getText().toString());
            // Text that does not parse leaves both colours untouched, but the dialog still closes
            // below.
            if (parser.isValid()) {
                if (id == 0) {
                    textColor = parser.getColor();
                } else if (id == 1) {
                    bgColor = parser.getColor();
                }
                updatePreview();
            }
            alertDialog.cancel();
        });
    }

    /**
     * Live preview for the hex dialog: each edit is parsed and, when valid, painted on
     * colorPreview; partial or invalid text keeps the last valid colour on screen.
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            ColorParser parser = new ColorParser();
            parser.parseColor(charSequence.toString());
            if (parser.isValid()) {
                colorPreview.setBackgroundColor(parser.getColor());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void setupListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Updates only the field and its label; the new size reaches the preferences only
                // when the accept action runs saveSettings.
                size = seekBar.getProgress();
                sizeText.setText(getString(R.string.widget_size_temp) + " " + size + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner index is kept as is and later saved as the widget position.
                position = i;
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // All five layouts share one listener, which branches by comparing the clicked view with
        // each field.
        packLayout.setOnClickListener(clickListener);
        textColorLayout.setOnClickListener(clickListener);
        citySelectLayout.setOnClickListener(clickListener);
        bgColorLayout.setOnClickListener(clickListener);
        imgTypeLayout.setOnClickListener(clickListener);
    }

    /**
     * Must run after setContentView, and before any method that touches these fields, or every
     * lookup returns null.
     */
    private void bindViews() {

        weatherImage = (ImageView) findViewById(R.id.imgWeather);

        tempText = (TextView) findViewById(R.id.txtTemp);
        sizeText = (TextView) findViewById(R.id.txtSeekbar1);

        sizeSeekBar = (SeekBar) findViewById(R.id.seekbarItem1);

        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);

        positionSpinner = (Spinner) findViewById(R.id.spinnerItem1);

        textColorLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        citySelectLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        textColorView = findViewById(R.id.viewColorText);

        bgColorLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        bgColorView = findViewById(R.id.viewColorBg);

        imgTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);

    }

    /**
     * Maps a spinner index to a sample text for the preview; indices 0 and 1 share "26°C", index 8
     * gives "7km/h, S", and any index above 8 falls to the default text.
     */
    private String getPreviewValue(int position) {
        switch (position) {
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

    private void loadSettings() {

        // The preferences object is kept in an inherited field, which saveSettings and the
        // background type dialog reuse later.
        preferences = BaseApplication.getSecurePreferences();

        // Should fullscreen mode be enabled?
        final boolean isFullscreenEnabled = preferences.getBoolean("fullscreenBool", false);

        // Should light theme be used?
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        // Get the data of the icons from arrays.
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        // Must have the same length as iconPackNames, since the loop below and the pack dialog
        // index both arrays with one index.
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);

        // Load the data from the preferences.
        size = preferences.getInt("widgetCurrentSmallSize1Int", 100);
        // Default values here must match those set by the action_default branch, so a reset shows
        // the same widget as a first launch.
        iconName = preferences.getString("widgetCurrentSmallIconString", "smil");
        position = preferences.getInt("widgetCurrentSmallPos1Int", 0);
        textColor = preferences.getInt("widgetCurrentSmallColorTxtString", Color.WHITE);
        bgColor = preferences.getInt("widgetCurrentSmallColorBgString", Color.BLACK);

        // Parallel arrays of colour strings read with Color.parseColor by the generate action,
        // which uses one index for both.
        bgTypeNames = getResources().getStringArray(R.array.widget_back_1_array);
        textNames = getResources().getStringArray(R.array.widget_text_1_array);

        // Match the index to the name.
        for (int i = 0; i < iconPackNames.length; i++) {
            // If no id matches, iconIndex keeps its default of 0, so the first pack's name is
            // shown as the label.
            if (iconPackIds[i].equals(iconName)) {
                iconIndex = i;
                break;
            }
        }

        // If fullscreen mode is enabled, set fullscreen.
        if (isFullscreenEnabled) {
            // Fullscreen is applied here while the preference value is still local to this method.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Night mode may replace the stored theme choice, so from here on lightTheme is the
        // effective theme rather than the raw preference.
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);

    }

    // Settings + listeners
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Handles a click on one of the five settings rows; each dialog branch assigns dialog
        // once, so the lambdas inside can capture it as a final local.
        @Override
        public void onClick(final View v) {
            // Declared in the function scope, so every branch can assign it.
            final AlertDialog dialog;

            // If the clicked layout is the icon pack layout, show the AlertDialog to choose the pack, etc.
            if (v.equals(packLayout)) {

                final View promptView = LayoutInflater.from(Widget_Prefs_Current_Small_Sett.this)
                        .inflate((!lightTheme) ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Current_Small_Sett.this);

                builder.setView(promptView);
                final TextView txtTitle = (TextView) promptView.findViewById(R.id.txtTitle);
                final ListView listView = (ListView) promptView.findViewById(R.id.list);

                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();
                txtTitle.setText(getString(R.string.notif_pack_desc));

                // The current iconName is passed to the adapter along with both parallel arrays.
                listView.setAdapter(new IconDialogAdapter(Widget_Prefs_Current_Small_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIds, iconName, lightTheme));

                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // iconName and iconIndex are set together here to keep the invariant that
                    // iconPackIds[iconIndex] equals iconName.
                    iconName = iconPackIds[position];
                    iconIndex = position;
                    updatePreview();
                    dialog.cancel();
                });


            } else if (v.equals(citySelectLayout)) {
                // Opens the city list as a separate activity; nothing here waits for a result, and
                // the fields on this screen are left as they are.
                Intent intent = new Intent(Widget_Prefs_Current_Small_Sett.this, Activity_Cities.class);
                startActivity(intent);
            } else if (v.equals(textColorLayout)) {

                View promptView = LayoutInflater.from(Widget_Prefs_Current_Small_Sett.this)
                        .inflate((lightTheme) ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Current_Small_Sett.this);

                builder.setView(promptView);
                TextView txtTitle = (TextView) promptView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) promptView.findViewById(R.id.btnHex);
                Button btnOk = (Button) promptView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) promptView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) promptView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) promptView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();

                txtTitle.setText(getString(R.string.widget_text_color));
                // The old panel keeps the colour in use when the dialog opened, while the new
                // panel follows the picker through the listener below.
                oldColorPanel.setColor(textColor);
                colorPickerView.setColor(textColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                // Set the listeners to the buttons, and define what action to perform when clicked.
                btnOk.setOnClickListener(view -> {
                    // Only OK copies the picker colour into the field; cancelling or closing the
                    // dialog drops the choice.
                    textColor = colorPickerView.getColor();
                    updatePreview();
                    dialog.cancel();
                });

                btnHex.setOnClickListener(view -> {
                    // The hex dialog starts from the saved field, not from the picker's unsaved
                    // colour, and this picker is closed before it is used.
                    showHexDialog(textColor, 0);
                    dialog.cancel();
                });

                btnCancel.setOnClickListener(view -> dialog.cancel());

            } else if (v.equals(bgColorLayout)) {

                final View promptView = LayoutInflater.from(Widget_Prefs_Current_Small_Sett.this)
                        .inflate((lightTheme) ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Current_Small_Sett.this);

                builder.setView(promptView);
                final TextView txtTitle = (TextView) promptView.findViewById(R.id.txtTitle);
                final Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
                final Button btnHex = (Button) promptView.findViewById(R.id.btnHex);
                final Button btnOk = (Button) promptView.findViewById(R.id.btnOk);
                final ColorPickerView colorPickerView = (ColorPickerView) promptView.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView) promptView.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView) promptView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();

                txtTitle.setText(getString(R.string.widget_text_color));
                // Same flow as the text colour branch, but reading and writing bgColor and passing
                // id 1 to showHexDialog.
                oldColorPanel.setColor(bgColor);
                colorPickerView.setColor(bgColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);


                btnOk.setOnClickListener(view -> {
                    bgColor = colorPickerView.getColor();
                    updatePreview();
                    dialog.cancel();
                });

                btnHex.setOnClickListener(view -> {
                    showHexDialog(bgColor, 1);
                    dialog.cancel();
                });

                btnCancel.setOnClickListener(view -> dialog.cancel());

            } else if (v.equals(imgTypeLayout)) {

                final View promptView = LayoutInflater.from(Widget_Prefs_Current_Small_Sett.this)
                        .inflate((!lightTheme) ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Prefs_Current_Small_Sett.this);

                builder.setView(promptView);
                final TextView txtTitle = (TextView) promptView.findViewById(R.id.txtTitle);
                final ListView listView = (ListView) promptView.findViewById(R.id.list);

                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();
                txtTitle.setText(getString(R.string.widget_image_header));

                // The checked row comes straight from the stored preference rather than from a
                // field, since this setting has no field on the screen.
                listView.setAdapter(new RadioListAdapter(
                        Widget_Prefs_Current_Small_Sett.this,
                        R.layout.item_dialog_list,
                        getApplicationContext().getResources().getStringArray(R.array.widget_bg_type),
                        preferences.getInt("widgetCurrentSmallBgType", 0),
                        lightTheme));

                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // Written and committed at once, so this choice stays saved even if the screen
                    // is left without the accept action.
                    editor = preferences.edit();
                    editor.putInt("widgetCurrentSmallBgType", position);
                    editor.commit();
                    dialog.cancel();

                });

            }
        }
    };

    // Creates the option menu for the activity.
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Picks the menu resource that matches the effective theme, as setupToolbar does for the
        // toolbar.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate((lightTheme) ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    /**
     * Runs for toolbar menu clicks and always returns true, marking each item as handled.
     */
    private boolean onToolbarItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            // Preferences are committed before saveAndExit calls the widget updater, so the
            // refresh reads the new values.
            saveSettings();
            saveAndExit();
        } else if (item.getItemId() == R.id.action_generate) {

            // Math.random() is in [0, 1), so the index stays in range; with 5 entries, 0.99 * 5 =
            // 4.95 gives 4. textNames must have at least as many entries as bgTypeNames, because
            // the same index is used for both.
            int colorIndex = (int) (Math.random() * bgTypeNames.length);
            int packIndex = (int) (Math.random() * iconPackIds.length);

            iconName = iconPackIds[packIndex];
            iconIndex = packIndex;
            // One shared index pairs each text colour with its background colour; position and
            // size are left as they are.
            textColor = Color.parseColor(textNames[colorIndex]);
            bgColor = Color.parseColor(bgTypeNames[colorIndex]);

            updatePreview();

        } else if (item.getItemId() == R.id.action_default) {
            // Reset uses the same defaults as loadSettings, and looks up the index of the default
            // pack again instead of assuming a fixed slot.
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
            size = 100;

            // Setting the progress also calls the seekbar listener when the value changes, which
            // updates size and its label.
            sizeSeekBar.setProgress(100);

            updatePreview();

        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow of the support action bar by closing without saving, just like the
        // home branch of the toolbar handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    // Refreshes the widget and closes the activity.
    private void saveAndExit() {

        // Refresh the widget.
        new WidgetUpdater(getApplicationContext()).update();

        // Close the activity.
        finish();

    }

    // Saves the settings.
    private void saveSettings() {

        // The fields are copied to the preferences in one commit; the background type is not part
        // of it, as its dialog saves it on selection.
        editor = preferences.edit();

        editor.putString("widgetCurrentSmallIconString", iconName);
        editor.putInt("widgetCurrentSmallPos1Int", position);
        editor.putInt("widgetCurrentSmallColorTxtString", textColor);
        editor.putInt("widgetCurrentSmallColorBgString", bgColor);
        editor.putInt("widgetCurrentSmallSize1Int", size);

        // commit writes synchronously, so the values are already stored when saveAndExit refreshes
        // the widget right after.
        editor.commit();

    }

    private void setupPositionSpinner() {
        ArrayAdapter<CharSequence> adapter;
        // Creating an adapter for spinner items. The adapter gets their names form a string array.
        if (lightTheme) {
            // The entries of this string array must line up with getPreviewValue, because the
            // selected index picks the sample text.
            adapter = ArrayAdapter.createFromResource(Widget_Prefs_Current_Small_Sett.this, R.array.widget_current_middle_values, R.layout.white_simple_spinner_item);

            // Specifying the layout to use when the list of choices appears.
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            adapter = ArrayAdapter.createFromResource(Widget_Prefs_Current_Small_Sett.this, R.array.widget_current_middle_values, R.layout.simple_spinner_item);

            // Specifying the layout to use when the list of choices appears.
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        // Applying the adapter to the spinner.
        positionSpinner.setAdapter(adapter);
    }

    private void setupToolbar() {
        // Apply the menu to the toolbar.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.myToolbar);
        mToolbar.setTitle(getString(R.string.widget_settings));
        // The toolbar is given the same themed menu that onCreateOptionsMenu inflates.
        mToolbar.inflateMenu((lightTheme) ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Set after setSupportActionBar, so menu clicks on the toolbar reach
        // onToolbarItemSelected.
        mToolbar.setOnMenuItemClickListener((item) -> onToolbarItemSelected(item));
    }

    /**
     * Repaints every preview view and settings label from the fields; each change on this screen
     * ends with a call here.
     */
    private void updatePreview() {
        tempText.setTextColor(textColor);
        tempText.setText(getPreviewValue(position));

        String codeStringName = iconName + "_1";
        // Each pack needs a string resource named "<pack id>_1"; its value is the suffix of the
        // drawable shown, so with pack id "smil" and a value of X, the image is the drawable
        // "smil_X".
        int codeStringId = getResources().getIdentifier(codeStringName, "string", getPackageName());
        // getIdentifier returns 0 when the resource does not exist, and getString(0) then throws
        // Resources.NotFoundException.
        String iconCode = getResources().getString(codeStringId);
        int resId = getResources().getIdentifier(iconName + "_" + iconCode, "drawable", getPackageName());
        weatherImage.setImageResource(resId);
        sizeText.setText(getString(R.string.widget_size_temp) + " " + size + "%");
        // Relies on iconIndex being kept in step with iconName by every code path that changes
        // them.
        iconPackText.setText(iconPackNames[iconIndex]);

        // Set the Spinners selection to the correct name.
        positionSpinner.setSelection(position);

        // Apply background colors to the color views.
        textColorView.setBackgroundColor(textColor);
        // The background colour is shown only on its swatch; the preview image and text are not
        // painted with it here.
        bgColorView.setBackgroundColor(bgColor);
    }

    /**
     * Shows the device wallpaper behind the preview so the chosen colours can be judged against
     * it.
     */
    private void loadWallpaper() {
        ImageView image = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager = WallpaperManager
                .getInstance(Widget_Prefs_Current_Small_Sett.this);

        // Without storage permission the wallpaper preview is hidden.
        if (ContextCompat.checkSelfPermission(Widget_Prefs_Current_Small_Sett.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Read only once the storage permission is confirmed; without it the preview view is
            // hidden.
            final Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            try {
                // Any exception while setting the drawable hides the view rather than ending the
                // activity.
                image.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                // Something went wrong, hide the imageview.
                image.setVisibility(View.GONE);
            }
        } else {
            // Hidden instead of left empty, so no blank area stays behind the preview.
            image.setVisibility(View.GONE);
        }
    }

}
