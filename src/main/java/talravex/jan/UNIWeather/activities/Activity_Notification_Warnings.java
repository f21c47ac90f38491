/*
 * Settings screen for warning notifications. loadPreferences copies stored values into fields, and
 * onCreate then inflates the dark or light layout, binds every view and fills it from those
 * fields. Each row tap either toggles a checkbox or opens a dialog. The dialog's choice is
 * committed to preferences at once and mirrored in the matching field. The title and threshold
 * fields are saved as the user types, through TextWatchers. Color rows appear only for theme index
 * 4 and are edited with a picker or a hex dialog; updateColorLayout then stores all five colors
 * and repaints their samples.
 */
package talravex.jan.UNIWeather.activities;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import alerts.CurrentWarningNotifier;

import app.ui.adapters.RadioListAdapter;
import app.ui.adapters.SimpleListAdapter;

import astro.ColorParser;
import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Inherits lightTheme, preferences and editor from BaseActivity. Every write in this class fetches
 * a fresh editor from preferences, puts one or more values and commits before the handler returns.
 */
public class Activity_Notification_Warnings extends BaseActivity {

    /**
     * Labels for the three pick lists. themeNames and imageNames come from string-array resources;
     * dependsItems is built in loadPreferences with six entries. The stored indices themeIndex,
     * warningImageIndex and dependsIndex are used directly as positions into these arrays, so a
     * stored index must stay below the array's length or updateTexts throws.
     */
    private String[] themeNames, imageNames, dependsItems;
    /**
     * In-memory copies of stored settings. The five colors are packed ARGB ints; for example
     * 0xFFC1C1C1 is opaque light grey. Color edits change these fields first and reach preferences
     * only through updateColorLayout.
     */
    private int warningImageIndex, themeIndex, dependsIndex, bgTopLeftColor, bgTopRightColor, textTopLeftColor, textFirstItemColor, textDateColor;
    /**
     * Thresholds shown in the two numeric fields. They are read as floats with defaults -9999 and
     * 9999 and are replaced only when the typed text parses.
     */
    private float lessValue, greaterValue;
    /**
     * Title for the notification; only non-empty input replaces it.
     */
    private String notificationText;

    private RelativeLayout activateLayout, ledLayout, vibrateLayout, soundLayout;
    private LinearLayout dependsLayout, listLayout, colorLayout, bgTopLeftLayout , bgTopRightLayout, textDateLayout, textTopLeftLayout, textFirstItemLayout, themeLayout;
    private CheckBox activateCheckBox, ledCheckBox, vibrateCheckBox, soundCheckBox;
    private EditText lessEditText, greaterEditText, textEditText;
    private TextView dependsText, notifAreaText, listText;
    /**
     * colorView is not bound in bindViews. It is reassigned each time showHexDialog runs, pointing
     * at that dialog's sample, so the shared hexWatcher always paints the most recently opened hex
     * dialog.
     */
    private View bgTopLeftView, bgTopRightView, textDateView, textTopLeftView, textFirstItemView, colorView; //color sample


    /**
     * Order matters here. loadPreferences must run first because the resolved lightTheme selects
     * both the theme and the layout. setTheme comes before setContentView so the layout inflates
     * with that theme. bindViews must precede the three setup calls, since all of them touch bound
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPreferences();

        // Each branch pairs a style with its matching layout; both layouts must define the same
        // ids for bindViews to work.
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_fragment_notification_warnings);

        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.fragment_notification_warnings);
        }

        setupToolbar();

        bindViews();

        // Loads each checkbox from preferences and writes the value back, so defaults become
        // stored values on first open.
        setupCheckBoxes();

        updateColorLayout();

        // Runs after bindViews attached the watchers, so filling the fields here fires them.
        // lessValue -9999f becomes the text "-9999.0", lessWatcher parses it back and commits
        // -9999.0 again, and the title text is re-saved the same way.
        updateTexts();
    }

    /**
     * Inflates the same menu resource that setupToolbar puts on the toolbar, using the white
     * variant when lightTheme is set; returning true lets the menu display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (lightTheme) {
            getMenuInflater().inflate(R.menu.menu_time_white, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_time, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item closes the screen, but every item, this one included, still falls through
        // to the superclass.
        if (id == android.R.id.home) { //click on back
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every row, checkbox, field and color sample in the layout onCreate inflated. A
     * missing id yields null, and the listener setup below then throws. All rows share one
     * clickListener, which tells them apart by comparing the clicked view with these fields.
     */
    private void bindViews() {
        /* Layouts bind */
        activateLayout = (RelativeLayout) findViewById(R.id.layoutActivate);
        ledLayout = (RelativeLayout) findViewById(R.id.layoutLed);
        vibrateLayout = (RelativeLayout) findViewById(R.id.layoutVibrate);
        soundLayout = (RelativeLayout) findViewById(R.id.layoutSound);
        dependsLayout = (LinearLayout) findViewById(R.id.layoutDepends);
        listLayout = (LinearLayout) findViewById(R.id.layoutList);
        colorLayout = (LinearLayout) findViewById(R.id.layoutColor);
        bgTopLeftLayout = (LinearLayout) findViewById(R.id.layoutBgTopLeft);
        bgTopRightLayout = (LinearLayout) findViewById(R.id.layoutBgTopRight);
        textDateLayout = (LinearLayout) findViewById(R.id.layoutTxtDate);
        textTopLeftLayout = (LinearLayout) findViewById(R.id.layoutTxtTopLeft);
        textFirstItemLayout = (LinearLayout) findViewById(R.id.layoutTxtFirstItem);
        // The image-choice row is bound under the layoutSettImage id and is handled as themeLayout
        // in clickListener.
        themeLayout = (LinearLayout) findViewById(R.id.layoutSettImage);

        /* Layouts bind - checkboxes */
        activateCheckBox = (CheckBox) findViewById(R.id.checkBoxActivate);
        ledCheckBox = (CheckBox) findViewById(R.id.checkBoxLed);
        vibrateCheckBox = (CheckBox) findViewById(R.id.checkBoxVibrate);
        soundCheckBox = (CheckBox) findViewById(R.id.checkBoxSound);

        /* Edit texts bind */
        textEditText = (EditText) findViewById(R.id.edittextText);
        lessEditText = (EditText) findViewById(R.id.edittextLess);
        greaterEditText = (EditText) findViewById(R.id.edittextGreater);

        /* Text view bind */
        dependsText = (TextView) findViewById(R.id.txtDepends);
        // notifAreaText displays the chosen image label and listText the chosen theme label; both
        // are set only in updateTexts and the list dialogs.
        notifAreaText = (TextView) findViewById(R.id.textNotifArea);
        listText = (TextView) findViewById(R.id.textList);

        /* Views - colorSample*/
        bgTopLeftView = findViewById(R.id.viewBgTopLeft);
        bgTopRightView = findViewById(R.id.viewBgTopRight);
        textDateView = findViewById(R.id.viewTxtDate);
        textTopLeftView = findViewById(R.id.viewTxtTopLeft);
        textFirstItemView = findViewById(R.id.viewTxtFirstItem);

        //setting listener for layouts
        activateLayout.setOnClickListener(clickListener);
        ledLayout.setOnClickListener(clickListener);
        vibrateLayout.setOnClickListener(clickListener);
        soundLayout.setOnClickListener(clickListener);
        dependsLayout.setOnClickListener(clickListener);
        listLayout.setOnClickListener(clickListener);
        colorLayout.setOnClickListener(clickListener);
        bgTopLeftLayout.setOnClickListener(clickListener);
        bgTopRightLayout.setOnClickListener(clickListener);
        textDateLayout.setOnClickListener(clickListener);
        textTopLeftLayout.setOnClickListener(clickListener);
        textFirstItemLayout.setOnClickListener(clickListener);
        themeLayout.setOnClickListener(clickListener);

        //setting listener for edit text
        lessEditText.addTextChangedListener(lessWatcher);
        // The watchers are attached before updateTexts first fills these fields, which is why that
        // first fill also writes the values back.
        greaterEditText.addTextChangedListener(greaterWatcher);
        textEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Single dispatcher for all row clicks. Checkbox rows toggle and commit immediately. List rows
     * open a list dialog whose item click commits the chosen index. Color rows open a picker whose
     * OK assigns a color field and calls updateColorLayout. A view matching no branch is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() { //layouts
        @Override
        public void onClick(View clicked) {
            // Tapping anywhere on the row inverts the checkbox's current state (setContrary true);
            // the new state is set on the checkbox and committed under the key.
            if (clicked.equals(activateLayout)) {
                saveCheckBoxState(activateCheckBox, "notificationWarningsBool", true, false);
            }
            else if (clicked.equals(ledLayout)) {
                // Same toggle-and-commit for the LED flag; its stored default when first loaded is
                // true.
                saveCheckBoxState(ledCheckBox, "notificationLedBool", true, false);
            }
            else if (clicked.equals(vibrateLayout)) {
                saveCheckBoxState(vibrateCheckBox, "notificationVibrateBool", true, false);
            }
            else if (clicked.equals(soundLayout)) {
                // Sound uses the same toggle; vibration and sound also default to true on first
                // load.
                saveCheckBoxState(soundCheckBox, "notificationSoundBool", true, false);
            }
            else if (clicked.equals(dependsLayout)) {

                View dialogLayout;
                // Dependency dialog: a plain list over the six dependsItems. The dark layout is
                // used unless lightTheme is set.
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_list_custom,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_list_custom,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

                //setting title
                dialogBuilder.setCancelable(true);
                // The dialog is created and shown before its title is set; the title view lives in
                // the custom layout, so setting it afterwards still updates the visible dialog.
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                textTitle.setText(getResources().getString(R.string.custom_warnings_depends_header));

                //set adapter
                listView.setAdapter(new SimpleListAdapter(Activity_Notification_Warnings.this, R.layout.item_dialog_list,
                        dependsItems, lightTheme));

                //set list action
                //reaction for chosen item
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long id) { //position of clicked item
                        // pos is the clicked row, from 0 for temperature to 5 for wind speed in
                        // dependsItems order. It is committed as notificationDataInt and mirrored
                        // in dependsIndex so later calls to updateTexts show the same label.
                        editor = preferences.edit();
                        editor.putInt("notificationDataInt", pos);
                        editor.commit();
                        dependsIndex = pos;

                        // Updates only the label here; the threshold fields keep their values when
                        // the dependency changes.
                        dependsText.setText(dependsItems[pos]);

                        //to cancel dialog
                        alert.cancel();
                    }
                });
            }
            else if (clicked.equals(listLayout)){
                // The index passed to RadioListAdapter below is read again from preferences rather
                // than taken from the field.
                themeIndex = Activity_Notification_Warnings.this.preferences.getInt("notificationThemeInt", 0);

                View dialogLayout;
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_list_custom,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_list_custom,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                // Theme list dialog; same construction as the dependency dialog but with a
                // radio-style adapter over themeNames.
                textTitle.setText(getResources().getString(R.string.notif_list_desc));

                //set adapter
                listView.setAdapter(new RadioListAdapter(Activity_Notification_Warnings.this, R.layout.item_dialog_list, themeNames,
                        themeIndex, lightTheme));

                //set list action
                //reaction for chosen item
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long id) { //position of clicked item
                        // The new theme is committed first. updateTexts then refreshes the labels
                        // and rewrites the edit fields, which fires their watchers again.
                        // updateColorLayout shows the color rows only when pos is 4, and choosing
                        // 4 also writes all five current colors to preferences at once.
                        editor = preferences.edit();
                        editor.putInt("notificationThemeInt", pos);
                        editor.commit();
                        themeIndex = pos;

                        // Redundant with the listText set in updateTexts below, but it keeps the
                        // label correct before that call runs.
                        listText.setText(themeNames[pos]);

                        //update texts
                        //updating text etc. according a theme
                        updateTexts();

                        //update color layout according a theme
                        updateColorLayout();

                        //to cancel dialog
                        alert.cancel();
                    }
                });

            }
            else if (clicked.equals(themeLayout)) {

                View dialogLayout;
                // Notification-area image choice. It uses the same dialog shape as the theme list,
                // but over imageNames with warningImageIndex as the current choice.
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_list_custom,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_list_custom,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                textTitle.setText(getResources().getString(R.string.notif_notif_area));

                //set adapter
                listView.setAdapter(new RadioListAdapter(Activity_Notification_Warnings.this, R.layout.item_dialog_list, imageNames,
                        warningImageIndex, lightTheme));

                //set list action
                //reaction for chosen item
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long id) { //position of clicked item
                        // Committed under warningNotificationImageInt. updateTexts then shows
                        // imageNames[pos] in notifAreaText, and updateColorLayout re-persists the
                        // colors when the custom theme is active.
                        editor = preferences.edit();
                        editor.putInt("warningNotificationImageInt", pos);
                        editor.commit();
                        warningImageIndex = pos;

                        //update texts
                        //updating text etc. according a theme
                        updateTexts();

                        //update color layout according a theme
                        updateColorLayout();

                        //to cancel dialog
                        alert.cancel();
                    }
                });

            }
            else if (clicked.equals(bgTopLeftLayout)) {
                //inflate color dialog
                View dialogLayout;
                // Color picker for the top-left background. All five color branches share this
                // shape and differ only in title, the field they edit and the slot passed to
                // showHexDialog: 0 here, then 1 for top-right background, 2 date text, 3 top-left
                // text and 4 first-item text.
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_color_picker,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_color_picker,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogLayout.findViewById(R.id.btnOk);
                // These locals are final because the picker listener and the button handlers below
                // capture them.
                final ColorPickerView picker = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                textTitle.setText(getResources().getString(R.string.notif_color_text_date));

                //setting color panels to default color
                oldColorPanel.setColor(bgTopLeftColor);
                // The old panel keeps the starting color for comparison, and the picker starts
                // from the same value. With the alpha slider shown, picked colors can be
                // translucent, and the full ARGB int is kept.
                picker.setColor(bgTopLeftColor, true);

                //setting alpha
                picker.setAlphaSliderVisible(true);

                //changing backround in new color panel
                picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Only the preview panel follows the picker; the field changes only on OK.
                        newColorPanel.setColor(color);
                    }
                });

                //setting color
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the picker's ARGB value into the field. updateColorLayout then
                        // commits all five colors and repaints the samples. Cancel, back or an
                        // outside tap leave the field untouched.
                        bgTopLeftColor = picker.getColor();

                        //update color layout
                        updateColorLayout();

                        alert.cancel();
                    }
                });

                //inflating dialog for hex
                hexButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the current color and slot 0 to the hex dialog and closes the
                        // picker, so the hex dialog's OK decides the final value.
                        showHexDialog(bgTopLeftColor, 0);
                        alert.cancel();
                    }
                });

                //cancel
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //to cancel dialog
                        alert.cancel();
                    }
                });
            }
            else if (clicked.equals(bgTopRightLayout)) {
                //inflate color dialog
                View dialogLayout;
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_color_picker,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_color_picker,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView picker = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                // Top-right background picker, editing bgTopRightColor.
                textTitle.setText(getResources().getString(R.string.notif_color_bg_top_right));

                //setting color panels to default color
                oldColorPanel.setColor(bgTopRightColor);
                // Starts the picker and the old panel from the current top-right background color.
                picker.setColor(bgTopRightColor, true);

                //setting alpha
                picker.setAlphaSliderVisible(true);

                //changing backround in new color panel
                picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        newColorPanel.setColor(color);
                    }
                });

                //setting color
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the chosen top-right background, then persists and repaints
                        // through updateColorLayout.
                        bgTopRightColor = picker.getColor();
                        //update color layout
                        updateColorLayout();

                        alert.cancel();
                    }
                });

                //inflating dialog for hex
                hexButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Slot 1 makes the hex dialog write bgTopRightColor on OK.
                        showHexDialog(bgTopRightColor, 1);
                        alert.cancel();
                    }
                });

                //cancel
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //to cancel dialog
                        alert.cancel();
                    }
                });
            }
            else if (clicked.equals(textDateLayout)) {
                //inflate color dialog
                View dialogLayout;
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_color_picker,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_color_picker,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView picker = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                // Date text picker, editing textDateColor.
                textTitle.setText(getResources().getString(R.string.notif_color_text_date));

                //setting color panels to default color
                oldColorPanel.setColor(textDateColor);
                // Both the picker and the old panel start from the current date text color.
                picker.setColor(textDateColor, true);

                //setting alpha
                picker.setAlphaSliderVisible(true);

                //changing backround in new color panel
                picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        newColorPanel.setColor(color);
                    }
                });

                //setting color
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the chosen date text color; updateColorLayout persists it under
                        // warningNotificationTextDateColorInt.
                        textDateColor = picker.getColor();
                        //update color layout
                        updateColorLayout();

                        alert.cancel();
                    }
                });

                //inflating dialog for hex
                hexButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Slot 2 makes the hex dialog write textDateColor.
                        showHexDialog(textDateColor, 2);
                        alert.cancel();
                    }
                });

                //cancel
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //to cancel dialog
                        alert.cancel();
                    }
                });
            }
            else if (clicked.equals(textTopLeftLayout)) {
                //inflate color dialog
                View dialogLayout;
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_color_picker,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_color_picker,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView picker = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                // Top-left text picker, editing textTopLeftColor.
                textTitle.setText(getResources().getString(R.string.notif_color_text_top_left));

                //setting color panels to default color
                oldColorPanel.setColor(textTopLeftColor);
                // Starts from the current top-left text color; its default when nothing is stored
                // is opaque white.
                picker.setColor(textTopLeftColor, true);

                //setting alpha
                picker.setAlphaSliderVisible(true);

                //changing backround in new color panel
                picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        newColorPanel.setColor(color);
                    }
                });

                //setting color
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the chosen top-left text color, then persists and repaints.
                        textTopLeftColor = picker.getColor();
                        //update color layout
                        updateColorLayout();

                        alert.cancel();
                    }
                });

                //inflating dialog for hex
                hexButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Slot 3 makes the hex dialog write textTopLeftColor.
                        showHexDialog(textTopLeftColor, 3);
                        alert.cancel();
                    }
                });

                //cancel
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //to cancel dialog
                        alert.cancel();
                    }
                });
            }
            else if (clicked.equals(textFirstItemLayout)) {
                //inflate color dialog
                View dialogLayout;
                if (!lightTheme) {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_color_picker,null);
                } else {
                    dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.white_dialog_color_picker,null);
                }

                /* Inflate dialog */
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
                dialogBuilder.setView(dialogLayout);

                //binding views
                TextView textTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button hexButton = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button okButton = (Button) dialogLayout.findViewById(R.id.btnOk);
                final ColorPickerView picker = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                final ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                final ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                //setting title
                dialogBuilder.setCancelable(true);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                // First-item text picker, editing textFirstItemColor.
                textTitle.setText(getResources().getString(R.string.notif_color_text_top_right_first));

                //setting color panels to default color
                oldColorPanel.setColor(textFirstItemColor);
                // Starts from the current first-item color; its default when nothing is stored is
                // 0xFFC1C1C1.
                picker.setColor(textFirstItemColor, true);

                //setting alpha
                picker.setAlphaSliderVisible(true);

                //changing backround in new color panel
                picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        newColorPanel.setColor(color);
                    }
                });

                //setting color
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the chosen first-item color, then persists and repaints.
                        textFirstItemColor = picker.getColor();
                        //update color layout
                        updateColorLayout();

                        alert.cancel();
                    }
                });

                //inflating dialog for hex
                hexButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Slot 4 makes the hex dialog write textFirstItemColor.
                        showHexDialog(textFirstItemColor, 4);
                        alert.cancel();
                    }
                });

                //cancel
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //to cancel dialog
                        alert.cancel();
                    }
                });
            }
        }
    };


    /**
     * Gives the toolbar its title and its own copy of the menu; item taps on this toolbar reach
     * the listener below.
     */
    private void setupToolbar() {
        //load toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.notification_warnings_header));
        if (lightTheme) {
            toolbar.inflateMenu(R.menu.menu_time_white);
        } else {
            toolbar.inflateMenu(R.menu.menu_time);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The test item builds a CurrentWarningNotifier on the application context and
                // calls sendDemoNotification. Every setting on this screen is committed as it
                // changes, so nothing has to be saved first.
                if (item.getItemId() == R.id.action_test) {
                    //test the warning notification
                    CurrentWarningNotifier notifier = new CurrentWarningNotifier(Activity_Notification_Warnings.this.getApplicationContext());
                    notifier.sendDemoNotification();
                }

                if (item.getItemId() == android.R.id.home) { //click on back
                    finish();
                }
                // Returning true marks every toolbar item as handled, including items that match
                // neither branch.
                return true;
            }
        });
    }

    /**
     * With setContrary false, each value is loaded and written back. Activation defaults to off
     * while LED, vibration and sound default to on, so on first open those three appear checked
     * and are stored as true.
     */
    private void setupCheckBoxes() {
        saveCheckBoxState(activateCheckBox, "notificationWarningsBool", false, false);
        saveCheckBoxState(ledCheckBox, "notificationLedBool", false, true);
        saveCheckBoxState(vibrateCheckBox, "notificationVibrateBool", false, true);
        saveCheckBoxState(soundCheckBox, "notificationSoundBool", false, true);
    }

    /**
     * Fills fields only and touches no views, because it runs before setContentView. When a key is
     * absent the defaults apply: index 0 for the three lists, -9999 and 9999 for the thresholds,
     * the resource string for the title, and opaque black, white or grey for the colors.
     * lightTheme is read here and finally replaced by the result of
     * NightModeChecker.applyNightMode, which is the value onCreate uses.
     */
    private void loadPreferences() {

        /* Shared Preferences */
        this.preferences = BaseApplication.getSecurePreferences();

        /* Theme */
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        dependsIndex = preferences.getInt("notificationDataInt", 0);

        // Stored as floats under keys ending in Int; the keys must match those the watchers write.
        lessValue = preferences.getFloat("notificationLess2Int", -9999f);
        greaterValue = preferences.getFloat("notificationGreater2Int", 9999f);
        notificationText = preferences.getString("notificationText", this.getResources().getString(R.string.custom_warnings_notif_title));

        warningImageIndex = preferences.getInt("warningNotificationImageInt", 0);

        themeIndex = preferences.getInt("notificationThemeInt", 0);

        // These resource arrays must be at least as long as any stored themeIndex or
        // warningImageIndex plus one.
        themeNames = getResources().getStringArray(R.array.notif_theme);
        imageNames = getResources().getStringArray(R.array.custom_notif_array);

        //colors
        bgTopLeftColor = preferences.getInt("warningNotificationBgTopLeftColorInt", 0xFF000000);
        bgTopRightColor = preferences.getInt("warningNotificationBgTopRightColorInt", 0xFF000000);
        textTopLeftColor = preferences.getInt("warningNotificationTextTopLeftColorInt", 0xFFFFFFFF);
        textFirstItemColor = preferences.getInt("warningNotificationTextFirstItemColorInt", 0xFFC1C1C1);
        textDateColor = preferences.getInt("warningNotificationTextDateColorInt", 0xFFFFFFFF);


        // Fixed order: the position stored as notificationDataInt selects these entries, so
        // reordering them changes the meaning of values already stored.
        dependsItems = new String[6];
        dependsItems[0] = getResources().getString(R.string.temp);
        dependsItems[1] = getResources().getString(R.string.current_windchill);
        dependsItems[2] = getResources().getString(R.string.current_humidity);
        dependsItems[3] = getResources().getString(R.string.current_dew);
        dependsItems[4] = getResources().getString(R.string.current_pressure);
        dependsItems[5] = getResources().getString(R.string.wind_speed);

        //night mode
        lightTheme = new NightModeChecker(this).applyNightMode(lightTheme);
    }

    /**
     * Either toggles or loads, then always stores. With setContrary true it inverts the checkbox's
     * current state; otherwise it reads name, falling back to defaultValue. The result is set on
     * the checkbox and committed, so the view and the stored value agree after every call.
     * Example: first open, no stored notificationLedBool, default true gives a checked box and a
     * stored true.
     */
    private void saveCheckBoxState(CheckBox checkBox, String name, boolean setContrary, boolean defaultValue) {
        boolean isChecked;

        //set right checkbox state
        if (setContrary) { //toggle current state
            isChecked = !checkBox.isChecked();
        } else { //load saved state
            isChecked = this.preferences.getBoolean(name, defaultValue);
        }
        checkBox.setChecked(isChecked);

        //save checkbox state
        editor = preferences.edit();
        // The value is committed even when it was just loaded, which turns defaults into explicit
        // stored values.
        editor.putBoolean(name, isChecked);
        editor.commit();
    }

    /**
     * Index 4 is the only theme that shows the color rows. In that branch all five in-memory
     * colors are persisted together and painted into their sample views. Otherwise the rows are
     * only hidden, so in-memory colors are written only while theme 4 is active.
     */
    private void updateColorLayout () {
        //update color layout visibility
        if (themeIndex == 4) { //custom theme
            colorLayout.setVisibility(View.VISIBLE);

            //save to shared prefs
            editor = preferences.edit();
            // Writes all five colors at once, whichever one changed, so every picker and the hex
            // dialog can simply call this method.
            editor.putInt("warningNotificationBgTopLeftColorInt", bgTopLeftColor);
            editor.putInt("warningNotificationBgTopRightColorInt", bgTopRightColor);
            editor.putInt("warningNotificationTextTopLeftColorInt", textTopLeftColor);
            editor.putInt("warningNotificationTextFirstItemColorInt", textFirstItemColor);
            editor.putInt("warningNotificationTextDateColorInt", textDateColor);
            editor.commit();

            //set color view background
            textDateView.setBackgroundColor(textDateColor);
            bgTopLeftView.setBackgroundColor(bgTopLeftColor);
            bgTopRightView.setBackgroundColor(bgTopRightColor);
            textTopLeftView.setBackgroundColor(textTopLeftColor);
            textFirstItemView.setBackgroundColor(textFirstItemColor);
        } else {
            // GONE rather than INVISIBLE, so the hidden rows take no space.
            colorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes fields into views. Setting the EditText texts fires the attached watchers, which
     * parse and commit the same values again. Floats render through string concatenation, so 25.5f
     * shows as "25.5" and 9999f as "9999.0". Each array lookup needs its stored index to be in
     * range.
     */
    private void updateTexts() {
        textEditText.setText(notificationText);
        dependsText.setText(dependsItems[dependsIndex]);

        lessEditText.setText(""+lessValue);
        greaterEditText.setText(""+greaterValue);

        //texts
        notifAreaText.setText(imageNames[warningImageIndex]);
        // themeIndex must be a valid index into themeNames; it is also the value updateColorLayout
        // compares against 4.
        listText.setText(themeNames[themeIndex]);
    }

    //text edit
    private TextWatcher textWatcher = new TextWatcher() {

        // Saves the title on every edit but skips empty text, so clearing the field keeps the last
        // non-empty title in both the field and preferences.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                editor = preferences.edit();
                editor.putString("notificationText", s.toString());
                editor.commit();
                notificationText = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    //less edit
    private TextWatcher lessWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Skips empty text and a lone minus, the intermediate states while typing a negative
            // number. Any other text that Float.parseFloat rejects, such as "." or "1-", is
            // ignored through the catch below. Accepted text, for example "-3.5" giving -3.5f, is
            // committed under notificationLess2Int and copied to lessValue.
            if (s.toString().length() > 0 && !s.toString().equals("-")) {
                float value;
                try {
                    value = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    return; //incomplete number, e.g. "."
                }
                // Reached only with a parsed float, so a failed parse never overwrites the stored
                // threshold.
                editor = preferences.edit();
                editor.putFloat("notificationLess2Int", value);
                editor.commit();
                lessValue = value;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {}
    };

    //greater edit
    private TextWatcher greaterWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Same rules as lessWatcher, but writes notificationGreater2Int and greaterValue.
            // Example: "12." parses to 12.0f and is stored, while "-" alone is skipped.
            if (s.toString().length() > 0 && !s.toString().equals("-")) {
                float value;
                try {
                    value = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    return; //incomplete number, e.g. "."
                }
                editor = preferences.edit();
                editor.putFloat("notificationGreater2Int", value);
                editor.commit();
                greaterValue = value;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {}
    };

    /**
     * Shows hex entry for one of the five colors; colorIndex picks which field OK writes (0
     * top-left background, 1 top-right background, 2 date text, 3 top-left text, 4 first-item
     * text). For an index outside 0 to 4, valid input assigns nothing, but updateColorLayout still
     * runs.
     */
    private void showHexDialog (final int color, final int colorIndex) {
        //inflate hex dialog
        View dialogLayout;
        if (!lightTheme) {
            dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_hex,null);
        } else {
            dialogLayout = LayoutInflater.from(Activity_Notification_Warnings.this).inflate(R.layout.dialog_hex_white,null);
        }

        /* Inflate dialog */
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Notification_Warnings.this);
        dialogBuilder.setView(dialogLayout);

        //binding views
        final EditText editText = (EditText) dialogLayout.findViewById(R.id.edittxtInput);
        // Kept in a field so the shared hexWatcher can reach this dialog's sample view.
        colorView = dialogLayout.findViewById(R.id.viewColor);
        Button okButton = (Button) dialogLayout.findViewById(R.id.btnOk);

        //set hex code and color sample without alpha
        editText.setText("" + String.format("%06X", (0xFFFFFF & color)));
        // The sample shows the full color including alpha, but the text drops alpha. 0xFFC1C1C1
        // masked with 0xFFFFFF is 0xC1C1C1, formatted as six uppercase hex digits "C1C1C1".
        // 0x80000A0B becomes "000A0B" thanks to the zero padding.
        colorView.setBackgroundColor(color);

        //setting title
        dialogBuilder.setCancelable(true);
        final AlertDialog hexAlert = dialogBuilder.create();
        hexAlert.show();
        // The watcher is attached after the initial text is set, so only the user's edits trigger
        // live parsing.
        editText.addTextChangedListener(hexWatcher);

        //setting color
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh ColorParser parses the typed text. Only a valid result is written to the
                // slot chosen by colorIndex and persisted through updateColorLayout. The dialog
                // closes either way, so invalid input is dropped without any message.
                ColorParser colorParser = new ColorParser();
                colorParser.parseColor(editText.getText().toString());
                if (colorParser.isValid()) {
                    if (colorIndex == 0) {
                        bgTopLeftColor = colorParser.getColor();
                    } else if (colorIndex == 1) {
                        bgTopRightColor = colorParser.getColor();
                    } else if (colorIndex == 2) {
                        textDateColor = colorParser.getColor();
                    } else if (colorIndex == 3) {
                        textTopLeftColor = colorParser.getColor();
                    } else if (colorIndex == 4) {
                        textFirstItemColor = colorParser.getColor();
                    }
                    //update color layout
                    updateColorLayout();
                }

                hexAlert.cancel();
            }
        });

    }

    //for text change in hex dialog edittext
    private TextWatcher hexWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Reparses on every keystroke. Invalid intermediate text leaves the sample at its last
            // valid color, and no stored value or color field changes here.
            ColorParser parser = new ColorParser();
            parser.parseColor(s.toString());
            if (parser.isValid()) {
                colorView.setBackgroundColor(parser.getColor());
            }
        }
    };
}
