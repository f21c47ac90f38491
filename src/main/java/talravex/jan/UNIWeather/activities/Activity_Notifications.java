/*
 * Runs the settings screen for the persistent weather notification. It loads every notification
 * option from the shared preferences into fields and shows a live preview of the chosen
 * notification layout inside notifLayout. It lets the user change theme, icon pack, shown items,
 * priority, expanded mode, per-element colours and text sizes. One click listener sends each
 * settings row to a list, colour-picker, hex or size dialog. Each dialog writes its choice to
 * preferences, updates the matching field, redraws the preview and builds a new
 * WeatherNotification so the live notification follows. The preview is always rebuilt in the order
 * inflateNotification, applyImage, bindTextViews, applyCustomColors, because the later steps look
 * up views that exist only after the new layout is inflated.
 */
package talravex.jan.UNIWeather.activities;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import alerts.WeatherNotification;

import astro.ColorParser;
import astro.NightModeChecker;

import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Uses the preferences, editor and lightTheme fields it inherits from BaseActivity, since none are
 * declared here. Every setting edited on this screen is written back through editor.commit() at
 * the moment it changes, not when the screen closes.
 */
public class Activity_Notifications extends BaseActivity {

    /**
     * Settings rows and section containers, looked up once in bindViews. Most rows are registered
     * with clickListener and matched by reference in its if-else chain. colorLayout and
     * expColorLayout are only shown or hidden by applyCustomColors, and expFullLayout is made
     * visible by showExpandedLayout.
     */
    private LinearLayout areaLayout, notifLayout, packLayout, firstSettLayout, secondSettLayout, thirdSettLayout,
            listLayout, priorityLayout, expTypeLayout, expBgBottomLayout, bgTopLeftLayout, bgTopRightLayout, txtDateLayout,
            txtTempLayout, txtFeelsLayout, txtTopLeftLayout, txtFirstItemLayout, txtSecondItemLayout, txtThirdItemLayout,
            sizeLayout, expFullLayout, expColorLayout, colorLayout;
    /**
     * Colour swatches beside each colour row. applyCustomColors paints each swatch with the
     * current field value, so the row shows the colour the picker will start from. colorPreview is
     * the swatch inside the most recently opened hex dialog, and it is the one hexTextWatcher
     * recolours.
     */
    private View expBgBottomView, bgTopLeftView, bgTopRightView, txtDateView, txtTempView, txtFeelsView, txtTopLeftView,
            txtFirstItemView, txtSecondItemView, txtThirdItemView, colorPreview;
    /**
     * Labels in the settings list, plus the three sample item values inside the preview
     * (firstItemText, secondItemText, thirdItemText). The preview ones belong to whichever preview
     * layout is current, so bindTextViews finds them again after every inflation.
     */
    private TextView priorityText, expTypeText, listText, firstText, secondText, thirdText, packText, firstItemText,
            secondItemText, thirdItemText, notifAreaText;
    /**
     * Top-left background area of the preview. applyCustomColors looks it up again before use
     * because a new inflation discards the old instance.
     */
    private FrameLayout firstLayout;
    /**
     * Top-right background area of the preview, re-found in applyCustomColors for the same reason
     * as firstLayout.
     */
    private LinearLayout secondLayout;
    /**
     * Main condition icon in the preview. applyImage reassigns it on each call, because the icon
     * lives inside the replaceable preview.
     */
    private ImageView imageView;
    /**
     * The clickable rows that carry the listener for the two checkboxes below. A click on a row
     * flips its box through syncCheckBox.
     */
    private RelativeLayout allowLayout, expLayout;
    /**
     * allowBox's checked state decides whether restartNotificationHelper posts anything at all.
     * expBox mirrors the notifExpBool preference and feeds expEnabled.
     */
    private CheckBox allowBox, expBox;
    /**
     * Chooses the big preview layouts in inflateNotification and enables the expanded colour
     * section in applyCustomColors. It is read from notifExpBool at start and refreshed from
     * expBox after each toggle.
     */
    private boolean expEnabled;
    /**
     * Each value is an index into a name array: notifType into themeNames, which also picks the
     * preview layout, with 4 meaning custom. priorityIndex indexes both priorityNames and
     * priorityFlags, expTypeIndex indexes expTypeNames, areaPosition indexes areaNames, and the
     * three item positions index itemNames. bindTextViews indexes without bounds checks, so each
     * value must stay inside its array.
     */
    private int notifType, priorityIndex, expTypeIndex, areaPosition, firstItemPosition, secondItemPosition, thirdItemPosition;
    /**
     * imageKey is the icon pack key passed to WeatherFormatter, and imageTitle is the pack's
     * display label. They are set and saved together whenever a pack is picked.
     */
    private String imageKey, imageTitle;
    /**
     * packNames and packIdentifiers are parallel arrays: the same index gives one pack's label and
     * its key. itemNames and expTypeNames are built in code, and the other arrays come from
     * string-array resources read in loadPreferences.
     */
    private String[] packNames, packIdentifiers, themeNames, priorityNames, areaNames, itemNames, expTypeNames;
    /**
     * Replaced by a fresh WeatherNotification before every refresh or cancel; no earlier instance
     * is reused.
     */
    private WeatherNotification notificationHelper;
    /**
     * Size percentages for nine text elements, 100 by default. They are edited with the seek bars
     * in showTextSettingsDialog and saved under notificationTextSize1Int to
     * notificationTextSize9Int.
     */
    private int textSize1, textSize2, textSize3, textSize4, textSize5, textSize6, textSize7, textSize8, textSize9;
    /**
     * Visibility flags for the same nine text elements, true by default. Each one is saved the
     * moment its checkbox changes.
     */
    private boolean textVisible1, textVisible2, textVisible3, textVisible4, textVisible5, textVisible6, textVisible7, textVisible8,
            textVisible9;
    /**
     * ARGB colours for the custom theme. The pickers and the hex dialog change them here, and
     * applyCustomColors saves all ten together, but only while notifType is 4.
     */
    private int bgTopLeftColor, bgTopRightColor, bgBottomColor, textTopLeftColor, textFirstItemColor, textSecondItemColor,
            textThirdItemColor, textDateColor, textTempColor, textFeelsColor;

    /**
     * Values saved under notificationPriorityFlagInt, taken at the same index as the chosen
     * priorityNames entry. initItemNames fills five entries, so priorityNames must not hold more
     * than five.
     */
    private int[] priorityFlags;

    /**
     * One listener serves every settings row by comparing the clicked view by reference with each
     * row field. A row therefore matches only after bindViews has assigned it, and a registered
     * view that no branch names, such as notifLayout, does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Enable row: flips the checkbox and its preference, then either posts a fresh
            // notification or cancels the current one. restartNotificationHelper never cancels, so
            // this is the path that removes the notification.
            if (view.equals(allowLayout))
            {
                // With isCheckClick true, syncCheckBox inverts what the box currently shows rather
                // than reading the stored value, and it ignores the last argument.
                syncCheckBox(allowBox, "notificationBool", true, false);

                notificationHelper = new WeatherNotification(getApplicationContext());

                if (allowBox.isChecked())
                {
                    // refresh runs before update here, in the expanded-mode branch and in
                    // restartNotificationHelper. Keep that order on any new path that posts the
                    // notification.
                    notificationHelper.refresh();
                    notificationHelper.update();
                }
                else
                {
                    notificationHelper.cancel();
                }
            }
            else if (view.equals(expLayout))
            {
                // Expanded-mode row: toggling changes which preview layout applies, so the whole
                // preview is rebuilt after the flag is refreshed.
                syncCheckBox(expBox, "notifExpBool", true, false);

                // Must be set before inflateNotification, which reads expEnabled to choose between
                // the big and the normal layout.
                expEnabled = expBox.isChecked();
                // Inflate first, then image, texts and colours. Each later step finds views inside
                // the new preview; in another order it would work on detached views or miss views
                // that exist only in the big layout.
                inflateNotification(notifType);
                applyImage(imageKey);
                bindTextViews();
                applyCustomColors();

                // Refresh or cancel depends on allowBox, so turning expanded mode on never posts a
                // notification while the enable box is unchecked.
                notificationHelper = new WeatherNotification(getApplicationContext());

                if (allowBox.isChecked())
                {
                    notificationHelper.refresh();
                    notificationHelper.update();
                }
                else
                {
                    notificationHelper.cancel();
                }
            }
            else if (view.equals(packLayout))
            {
                // Icon-pack picker. The dialog layout follows lightTheme, and IconDialogAdapter
                // receives both parallel pack arrays together with the current imageKey.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                // The dialog is shown before its title and adapter are set. These views belong to
                // dialogView, so filling them afterwards still appears on screen; every list
                // dialog here follows this pattern.
                dialog.show();

                txt.setText(getString(R.string.notif_pack_desc));
                listView.setAdapter(new IconDialogAdapter(Activity_Notifications.this, R.layout.item_dialog_list, packNames, packIdentifiers, imageKey, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {
                        // Key and label come from the same row of the parallel arrays; for
                        // example, picking row 2 stores packIdentifiers[2] as the key and
                        // packNames[2] as the title.
                        imageKey = packIdentifiers[pos];
                        imageTitle = packNames[pos];
                        // applyImage also writes imageTitle into packText, so both fields are set
                        // before it runs.
                        applyImage(imageKey);

                        // Only the icon preferences change here, so the preview layout is kept and
                        // just its icons are swapped.
                        editor = preferences.edit();
                        editor.putString("notificationImageString", imageKey);
                        editor.putString("notificationImageNameString", packNames[pos]);
                        editor.commit();

                        // Reposts the notification with the new pack only when allowBox is
                        // checked.
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(listLayout))
            {
                // Re-reads the saved theme so the radio list marks the value that is actually
                // stored.
                notifType = preferences.getInt("notificationInt", 0);
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_list_desc));
                // RadioListAdapter receives the current index so the matching row can be shown as
                // selected.
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, themeNames, notifType, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {

                        editor = preferences.edit();
                        // The new theme is committed before the preview is rebuilt and before
                        // restartNotificationHelper runs, so the stored value is already in place
                        // when the notification is rebuilt.
                        editor.putInt("notificationInt", pos);

                        editor.commit();

                        // notifType drives both the layout choice and the custom branch of
                        // applyCustomColors, so it is updated first. Picking position 4 reveals
                        // the colour section, and any other position hides it.
                        notifType = pos;
                        listText.setText(themeNames[pos]);
                        inflateNotification(pos);
                        applyImage(imageKey);
                        bindTextViews();
                        applyCustomColors();

                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(firstSettLayout))
            {
                // Default 0 matches the default loadPreferences uses, so on first use the dialog
                // marks the item the preview already shows.
                firstItemPosition = preferences.getInt("notificationFirstItemPositionInt", 0);
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_first_header));
                // The chosen position indexes both itemNames, for the row label, and getItemValue,
                // for the sample text in the preview.
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, itemNames, firstItemPosition, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {

                        editor = preferences.edit();
                        editor.putInt("notificationFirstItemPositionInt", pos);
                        editor.commit();

                        firstItemPosition = pos;
                        // Only texts change, so the preview layout is kept: bindTextViews updates
                        // the label and sample value, and applyCustomColors reapplies the item
                        // text colours under the custom theme.
                        bindTextViews();
                        applyCustomColors();
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(areaLayout))
            {
                // Unlike the three item dialogs, this one uses the in-memory areaPosition without
                // re-reading preferences.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_notif_area));
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, areaNames, areaPosition, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {

                        editor = preferences.edit();
                        // The area position is committed before restartNotificationHelper, so it
                        // is saved by the time the notification is rebuilt.
                        editor.putInt("notificationAreaPositionInt", pos);
                        editor.commit();

                        // In this activity the area only changes the label that bindTextViews
                        // shows from areaNames.
                        areaPosition = pos;
                        bindTextViews();
                        applyCustomColors();
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(secondSettLayout))
            {
                // Default 1 matches loadPreferences, so the second slot starts on the second item.
                secondItemPosition = preferences.getInt("notificationSecondItemPositionInt", 1);
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_second_header));
                // The same itemNames list serves all three slots, so two slots may hold the same
                // item.
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, itemNames, secondItemPosition, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {

                        editor = preferences.edit();
                        editor.putInt("notificationSecondItemPositionInt", pos);
                        editor.commit();

                        // Same refresh as the first slot; the preview layout is not re-inflated.
                        secondItemPosition = pos;
                        bindTextViews();
                        applyCustomColors();
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(thirdSettLayout))
            {
                // Default 2 matches loadPreferences for the third slot.
                thirdItemPosition = preferences.getInt("notificationThirdItemPositionInt", 2);
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_third_header));
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, itemNames, thirdItemPosition, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {

                        editor = preferences.edit();
                        editor.putInt("notificationThirdItemPositionInt", pos);
                        editor.commit();

                        // Same refresh as the other item slots, for the third value in the
                        // preview.
                        thirdItemPosition = pos;
                        bindTextViews();
                        applyCustomColors();
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(expTypeLayout))
            {
                // Expanded-type picker with two entries, one per string in expTypeNames.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notification_exp_type_header));
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, expTypeNames, expTypeIndex, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {
                        editor = preferences.edit();
                        editor.putInt("notifExpTypeInt", pos);
                        editor.commit();

                        expTypeIndex = pos;
                        // Sets the label directly, then runs the full preview rebuild and a
                        // notification refresh.
                        expTypeText.setText(expTypeNames[expTypeIndex]);
                        inflateNotification(notifType);
                        applyImage(imageKey);
                        bindTextViews();
                        applyCustomColors();
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(priorityLayout))
            {
                // Default 1 matches loadPreferences, so the radio list marks the same entry the
                // row label shows.
                priorityIndex = preferences.getInt("notificationPriorityPositionInt", 1);
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_priority_header));
                listView.setAdapter(new RadioListAdapter(Activity_Notifications.this, R.layout.item_dialog_list, priorityNames, priorityIndex, lightTheme));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {

                        editor = preferences.edit();
                        editor.putInt("notificationPriorityPositionInt", pos);
                        // One choice saves three values: the position for this screen, the label
                        // and the flag at the same index of priorityFlags. For example, position 0
                        // stores flag 2 and position 4 stores -2.
                        editor.putString("notificationPriorityNameString", priorityNames[pos]);
                        editor.putInt("notificationPriorityFlagInt", priorityFlags[pos]);
                        editor.commit();

                        priorityIndex = pos;
                        priorityText.setText(priorityNames[priorityIndex]);
                        // Priority does not affect the preview, so the layout is kept and only the
                        // colours and notification are refreshed.
                        applyCustomColors();
                        restartNotificationHelper();

                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(bgTopLeftLayout))
            {
                // Colour picker for the top-left background. Every colour row follows this
                // pattern: the old panel shows the stored colour, the new panel tracks the picker,
                // OK stores the picker colour, Hex hands over to showHexDialog with this row's
                // slot number, and Cancel discards the edit.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                LinearLayout oldColor = ((LinearLayout)oldColorPanel.getParent());
                // Pads the old-colour panel's container on both sides by the picker's left
                // padding, so the two line up.
                oldColor.setPadding(Math.round(colorPickerView.getPaddingLeft()), 0, Math.round(colorPickerView.getPaddingLeft()), 0);

                txt.setText(getString(R.string.notif_color_bg_top_left));
                oldColorPanel.setColor(bgTopLeftColor);
                // The field is not changed while the picker is open; it only seeds the picker and
                // the old panel.
                colorPickerView.setColor(bgTopLeftColor, true);
                // The alpha slider is enabled, so the chosen colour may include transparency.
                // showHexDialog displays only the RGB digits.
                colorPickerView.setAlphaSliderVisible(true);
                // Live edits go only to newColorPanel; nothing is stored until OK is pressed.
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Stores the picker's final colour. applyCustomColors then saves it,
                        // repaints the swatch and recolours the preview.
                        bgTopLeftColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the hex dialog seeded with the stored colour, not the unsaved
                        // picker colour, and with slot 0, which showHexDialog maps back to
                        // bgTopLeftColor. The picker closes without saving.
                        showHexDialog(bgTopLeftColor, 0);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Closing without OK leaves the field and its preference unchanged.
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(bgTopRightLayout))
            {
                // Same picker flow for the top-right background, using hex slot 1.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_bg_top_right));
                oldColorPanel.setColor(bgTopRightColor);
                colorPickerView.setColor(bgTopRightColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Saved through applyCustomColors, which also paints secondLayout in the
                        // preview.
                        bgTopRightColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 1 routes the hex result to bgTopRightColor.
                        showHexDialog(bgTopRightColor, 1);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(expBgBottomLayout))
            {
                // Same picker flow for the bottom background of the expanded custom preview, using
                // hex slot 2.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_bg_bottom));
                oldColorPanel.setColor(bgBottomColor);
                colorPickerView.setColor(bgBottomColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // applyCustomColors applies this colour to the preview's content area only
                        // while expEnabled is true, but it saves it in either case.
                        bgBottomColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 2 routes the hex result to bgBottomColor.
                        showHexDialog(bgBottomColor, 2);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtDateLayout))
            {
                // Same picker flow for the date texts of the expanded preview, using hex slot 3.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_date));
                oldColorPanel.setColor(textDateColor);
                colorPickerView.setColor(textDateColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Colours all six date texts when the expanded custom preview is shown.
                        textDateColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 3 routes the hex result to textDateColor.
                        showHexDialog(textDateColor, 3);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtTempLayout))
            {
                // Same picker flow for the temperature texts of the expanded preview, using hex
                // slot 4.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_date));
                oldColorPanel.setColor(textTempColor);
                colorPickerView.setColor(textTempColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Colours all six temperature texts in the expanded custom preview.
                        textTempColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 4 routes the hex result to textTempColor.
                        showHexDialog(textTempColor, 4);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtFeelsLayout))
            {
                // Same picker flow for the feels-like texts of the expanded preview, using hex
                // slot 5.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_feels));
                oldColorPanel.setColor(textFeelsColor);
                colorPickerView.setColor(textFeelsColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Colours all six feels-like texts in the expanded custom preview.
                        textFeelsColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 5 routes the hex result to textFeelsColor.
                        showHexDialog(textFeelsColor, 5);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtTopLeftLayout))
            {
                // Same picker flow for the top-left text colour, using hex slot 6.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_top_left));
                oldColorPanel.setColor(textTopLeftColor);
                colorPickerView.setColor(textTopLeftColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // One colour is shared by the city, description and value texts of the
                        // preview.
                        textTopLeftColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 6 routes the hex result to textTopLeftColor.
                        showHexDialog(textTopLeftColor, 6);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtFirstItemLayout))
            {
                // Same picker flow for the first item's text colour, using hex slot 7.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_top_right_first));
                oldColorPanel.setColor(textFirstItemColor);
                colorPickerView.setColor(textFirstItemColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Applied to firstItemText, which bindTextViews re-found in the current
                        // preview.
                        textFirstItemColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 7 routes the hex result to textFirstItemColor.
                        showHexDialog(textFirstItemColor, 7);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtSecondItemLayout))
            {
                // Same picker flow for the second item's text colour, using hex slot 8.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_top_right_second));
                oldColorPanel.setColor(textSecondItemColor);
                colorPickerView.setColor(textSecondItemColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Applied to secondItemText in the current preview.
                        textSecondItemColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 8 routes the hex result to textSecondItemColor.
                        showHexDialog(textSecondItemColor, 8);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(txtThirdItemLayout))
            {
                // Same picker flow for the third item's text colour, using hex slot 9.
                View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
                builder.setView(dialogView);
                TextView txt = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txt.setText(getString(R.string.notif_color_text_top_right_third));
                oldColorPanel.setColor(textThirdItemColor);
                colorPickerView.setColor(textThirdItemColor, true);
                colorPickerView.setAlphaSliderVisible(true);
                colorPickerView.setOnColorChangedListener(newColorPanel::setColor);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Applied to thirdItemText in the current preview.
                        textThirdItemColor = colorPickerView.getColor();
                        applyCustomColors();
                        restartNotificationHelper();
                        dialog.cancel();
                    }
                });

                btnHex.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 9 is the highest slot showHexDialog handles; it maps to
                        // textThirdItemColor.
                        showHexDialog(textThirdItemColor, 9);
                        dialog.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
            }
            else if (view.equals(sizeLayout))
            {
                // The size row opens the text size and visibility dialog; all saving for it
                // happens inside that dialog.
                showTextSettingsDialog();
            }
        }
    };

    /**
     * Shows the selected icon pack in the preview and refreshes the pack label. The main icon uses
     * the pack's default icon, and the optional forecast icons use fixed condition codes. It runs
     * after every inflation because the icon views belong to the current preview layout.
     */
    private void applyImage(String val)
    {
        WeatherFormatter formatter = new WeatherFormatter(getApplicationContext());
        // Found again because inflateNotification replaces the preview, which would leave an older
        // reference pointing at a detached view.
        imageView = (ImageView)findViewById(R.id.image);
        int result = formatter.getDefaultConditionIconResId(val);
        imageView.setImageResource(result);

        // Uses imageTitle, not val, so callers must update both before calling.
        this.packText.setText(imageTitle);

        // The six forecast icons are filled only when the current preview contains them. If one is
        // missing, findViewById returns null, the call throws and the empty catch skips the rest;
        // for example, if img3 is missing, img1 and img2 keep their new icons and img3 to img6 are
        // left alone.
        try
        {
            ImageView img1 = (ImageView)findViewById(R.id.img1);
            ImageView img2 = (ImageView)findViewById(R.id.img2);
            ImageView img3 = (ImageView)findViewById(R.id.img3);
            ImageView img4 = (ImageView)findViewById(R.id.img4);
            ImageView img5 = (ImageView)findViewById(R.id.img5);
            ImageView img6 = (ImageView)findViewById(R.id.img6);

            // Each slot asks WeatherFormatter for this pack's icon for a fixed condition code
            // string; the codes are passed through unchanged.
            img1.setImageResource(formatter.getConditionIconResId(val, "7"));
            img2.setImageResource(formatter.getConditionIconResId(val, "1"));
            img3.setImageResource(formatter.getConditionIconResId(val, "8"));
            img4.setImageResource(formatter.getConditionIconResId(val, "10"));
            img5.setImageResource(formatter.getConditionIconResId(val, "5"));
            img6.setImageResource(formatter.getConditionIconResId(val, "11"));
        }
        catch (Exception e) {			}
    }

    /**
     * When notifType is 4 (custom), reveals the colour rows, saves all ten colours in one commit,
     * paints the swatches and colours the preview. Any other theme only hides the colour sections.
     * It must run after bindTextViews, because it colours the item texts that bindTextViews
     * re-finds.
     */
    private void applyCustomColors()
    {
        if(notifType == 4) //custom
        {
            colorLayout.setVisibility(View.VISIBLE);

            // All ten colours are written on every call, so one commit covers whichever colour
            // just changed. This method is also where a picker or hex result is saved.
            editor = preferences.edit();
            editor.putInt("notificationBgTopLeftColorInt", bgTopLeftColor);
            editor.putInt("notificationBgTopRightColorInt", bgTopRightColor);
            editor.putInt("notificationBgBottomColorInt", bgBottomColor);
            editor.putInt("notificationTextTopLeftColorInt", textTopLeftColor);
            editor.putInt("notificationTextFirstItemColorInt", textFirstItemColor);
            editor.putInt("notificationTextSecondItemColorInt", textSecondItemColor);
            editor.putInt("notificationTextThirdItemColorInt", textThirdItemColor);
            editor.putInt("notificationTextDateColorInt", textDateColor);
            editor.putInt("notificationTextTempColorInt", textTempColor);
            editor.putInt("notificationTextFeelsColorInt", textFeelsColor);
            editor.commit();

            //Layout
            expBgBottomView.setBackgroundColor(bgBottomColor);
            txtDateView.setBackgroundColor(textDateColor);
            txtTempView.setBackgroundColor(textTempColor);
            txtFeelsView.setBackgroundColor(textFeelsColor);
            bgTopLeftView.setBackgroundColor(bgTopLeftColor);
            bgTopRightView.setBackgroundColor(bgTopRightColor);
            txtTopLeftView.setBackgroundColor(textTopLeftColor);
            txtFirstItemView.setBackgroundColor(textFirstItemColor);
            txtSecondItemView.setBackgroundColor(textSecondItemColor);
            txtThirdItemView.setBackgroundColor(textThirdItemColor);

            // Found again because the preview may have been re-inflated since bindViews ran.
            firstLayout = (FrameLayout)findViewById(R.id.layoutFirst);
            secondLayout = (LinearLayout)findViewById(R.id.layoutSecond);
            firstLayout.setBackgroundColor(bgTopLeftColor);
            secondLayout.setBackgroundColor(bgTopRightColor);

            // City, description and value texts all take textTopLeftColor.
            TextView city = (TextView) findViewById(R.id.textCity);
            TextView desc = (TextView) findViewById(R.id.textDesc);
            TextView value = (TextView) findViewById(R.id.textValue);
            city.setTextColor(textTopLeftColor);
            desc.setTextColor(textTopLeftColor);
            value.setTextColor(textTopLeftColor);
            firstItemText.setTextColor(textFirstItemColor);
            secondItemText.setTextColor(textSecondItemColor);
            thirdItemText.setTextColor(textThirdItemColor);

            // The expanded colour section, the bottom background and the eighteen forecast texts
            // are handled only when expEnabled is true, since they belong to the big custom
            // layout.
            if(expEnabled)
            {
                expColorLayout.setVisibility(View.VISIBLE);

                // The content area of the expanded preview receives bgBottomColor.
                LinearLayout contentLayout = (LinearLayout)findViewById(R.id.layoutContent);
                contentLayout.setBackgroundColor(bgBottomColor);

                // Six forecast columns, each with a date, a temperature and a feels-like text. All
                // six texts of one kind share a single colour.
                TextView txt1 = (TextView) findViewById(R.id.txtDate1);
                TextView txt2 = (TextView) findViewById(R.id.txtDate2);
                TextView txt3 = (TextView) findViewById(R.id.txtDate3);
                TextView txt4 = (TextView) findViewById(R.id.txtDate4);
                TextView txt5 = (TextView) findViewById(R.id.txtDate5);
                TextView txt6 = (TextView) findViewById(R.id.txtDate6);
                TextView txt7 = (TextView) findViewById(R.id.txtTemp1);
                TextView txt8 = (TextView) findViewById(R.id.txtTemp2);
                TextView txt9 = (TextView) findViewById(R.id.txtTemp3);
                TextView txt10 = (TextView) findViewById(R.id.txtTemp4);
                TextView txt11 = (TextView) findViewById(R.id.txtTemp5);
                TextView txt12 = (TextView) findViewById(R.id.txtTemp6);
                TextView txt13 = (TextView) findViewById(R.id.txtFeels1);
                TextView txt14 = (TextView) findViewById(R.id.txtFeels2);
                TextView txt15 = (TextView) findViewById(R.id.txtFeels3);
                TextView txt16 = (TextView) findViewById(R.id.txtFeels4);
                TextView txt17 = (TextView) findViewById(R.id.txtFeels5);
                TextView txt18 = (TextView) findViewById(R.id.txtFeels6);

                txt1.setTextColor(textDateColor);
                txt2.setTextColor(textDateColor);
                txt3.setTextColor(textDateColor);
                txt4.setTextColor(textDateColor);
                txt5.setTextColor(textDateColor);
                txt6.setTextColor(textDateColor);
                txt7.setTextColor(textTempColor);
                txt8.setTextColor(textTempColor);
                txt9.setTextColor(textTempColor);
                txt10.setTextColor(textTempColor);
                txt11.setTextColor(textTempColor);
                txt12.setTextColor(textTempColor);
                txt13.setTextColor(textFeelsColor);
                txt14.setTextColor(textFeelsColor);
                txt15.setTextColor(textFeelsColor);
                txt16.setTextColor(textFeelsColor);
                txt17.setTextColor(textFeelsColor);
                txt18.setTextColor(textFeelsColor);
            }
        }
        else
        {
            // Non-custom themes hide both colour sections. The stored colours stay as they are and
            // come back when theme 4 is chosen again.
            colorLayout.setVisibility(View.GONE);
            expColorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the size dialog's OK button. Sizes and visibility are already saved by their
     * listeners, so confirming only refreshes the notification and closes the dialog; the view
     * argument is not read.
     */
    private void applyAndDismiss(AlertDialog dialog, View view)
    {
        restartNotificationHelper();
        dialog.cancel();
    }

    /**
     * Refreshes every text that depends on the index fields: the settings labels and the three
     * sample item values in the preview. Any index outside its array throws
     * ArrayIndexOutOfBoundsException, so stored positions must fit the current resource arrays.
     */
    private void bindTextViews()
    {
        // Found again in the current preview. applyCustomColors, which runs next, relies on these
        // fresh references.
        firstItemText = (TextView)findViewById(R.id.textFirstItem);
        secondItemText = (TextView)findViewById(R.id.textSecondItem);
        thirdItemText = (TextView)findViewById(R.id.textThirdItem);

        priorityText.setText(priorityNames[priorityIndex]);
        expTypeText.setText(expTypeNames[expTypeIndex]);

        // With the defaults 0, 1 and 2, the rows show itemNames[0] to itemNames[2] and the preview
        // shows 15:00, 54.0% and 14°C.
        firstText.setText(getItemName(firstItemPosition));
        secondText.setText(getItemName(secondItemPosition));
        thirdText.setText(getItemName(thirdItemPosition));

        firstItemText.setText(getItemValue(firstItemPosition));
        secondItemText.setText(getItemValue(secondItemPosition));
        thirdItemText.setText(getItemValue(thirdItemPosition));

        // Updates only the label; the area has no visible effect in the preview.
        notifAreaText.setText(areaNames[areaPosition]);

        // notifType indexes themeNames directly, so the theme array must have an entry for every
        // index that can be saved, including 4.
        listText.setText(themeNames[notifType]);
    }

    /**
     * Looks up the settings views in the content layout and registers the shared click listener.
     * It must run after setContentView and before any code reads these fields. Preview views found
     * here are only provisional, because later inflations replace them.
     */
    private void bindViews()
    {
        expFullLayout = (LinearLayout)findViewById(R.id.layoutExpFull);
        expColorLayout = (LinearLayout)findViewById(R.id.layoutExpColor);
        areaLayout = (LinearLayout)findViewById(R.id.layoutSettNotifArea);
        colorLayout = (LinearLayout)findViewById(R.id.layoutColor);
        expLayout = (RelativeLayout)findViewById(R.id.layoutExp);
        expBox = (CheckBox)findViewById(R.id.checkBoxExp);
        expTypeLayout = (LinearLayout)findViewById(R.id.layoutExpType);
        expTypeText = (TextView)findViewById(R.id.textExpType);
        allowLayout = (RelativeLayout)findViewById(R.id.layoutAllow);
        allowBox = (CheckBox)findViewById(R.id.checkBoxAllow);
        notifLayout = (LinearLayout)findViewById(R.id.layoutNotif);
        packLayout = (LinearLayout)findViewById(R.id.layoutPack);
        listLayout = (LinearLayout)findViewById(R.id.layoutList);
        firstSettLayout = (LinearLayout)findViewById(R.id.layoutSettFirst);
        secondSettLayout = (LinearLayout)findViewById(R.id.layoutSettSecond);
        thirdSettLayout = (LinearLayout)findViewById(R.id.layoutSettThird);
        priorityLayout = (LinearLayout)findViewById(R.id.layoutPriority);
        listText = (TextView)findViewById(R.id.textList);
        priorityText = (TextView)findViewById(R.id.textPriority);
        // Provisional reference; applyImage finds the icon again after each inflation.
        imageView = (ImageView)findViewById(R.id.image);
        packText = (TextView)findViewById(R.id.textPack);
        // Provisional references; bindTextViews finds them again after each preview inflation.
        firstItemText = (TextView)findViewById(R.id.textFirstItem);
        secondItemText = (TextView)findViewById(R.id.textSecondItem);
        thirdItemText = (TextView)findViewById(R.id.textThirdItem);
        notifAreaText = (TextView)findViewById(R.id.textNotifArea);
        firstText = (TextView)findViewById(R.id.textFirst);
        secondText = (TextView)findViewById(R.id.textSecond);
        thirdText = (TextView)findViewById(R.id.textThird);
        expBgBottomLayout = (LinearLayout)findViewById(R.id.layoutExpBgBottom);
        firstLayout = (FrameLayout)findViewById(R.id.layoutFirst);
        secondLayout = (LinearLayout)findViewById(R.id.layoutSecond);
        bgTopLeftLayout = (LinearLayout)findViewById(R.id.layoutBgTopLeft);
        bgTopRightLayout = (LinearLayout)findViewById(R.id.layoutBgTopRight);
        txtDateLayout = (LinearLayout)findViewById(R.id.layoutTxtDate);
        txtTempLayout = (LinearLayout)findViewById(R.id.layoutTxtTemp);
        txtFeelsLayout = (LinearLayout)findViewById(R.id.layoutTxtFeels);
        txtTopLeftLayout = (LinearLayout)findViewById(R.id.layoutTxtTopLeft);
        txtFirstItemLayout = (LinearLayout)findViewById(R.id.layoutTxtFirstItem);
        txtSecondItemLayout = (LinearLayout)findViewById(R.id.layoutTxtSecondItem);
        txtThirdItemLayout = (LinearLayout)findViewById(R.id.layoutTxtThirdItem);
        sizeLayout = (LinearLayout)findViewById(R.id.layoutSize);
        bgTopLeftView = (View)findViewById(R.id.viewBgTopLeft);
        bgTopRightView = (View)findViewById(R.id.viewBgTopRight);
        expBgBottomView = (View)findViewById(R.id.viewExpBgBottom);
        txtDateView = (View)findViewById(R.id.viewTxtDate);
        txtTempView = (View)findViewById(R.id.viewTxtTemp);
        txtFeelsView = (View)findViewById(R.id.viewTxtFeels);
        txtTopLeftView = (View)findViewById(R.id.viewTxtTopLeft);
        txtFirstItemView = (View)findViewById(R.id.viewTxtFirstItem);
        txtSecondItemView = (View)findViewById(R.id.viewTxtSecondItem);
        txtThirdItemView = (View)findViewById(R.id.viewTxtThirdItem);

        // Every row shares clickListener, which tells the rows apart by reference.
        packLayout.setOnClickListener(clickListener);
        notifLayout.setOnClickListener(clickListener);
        areaLayout.setOnClickListener(clickListener);
        allowLayout.setOnClickListener(clickListener);
        listLayout.setOnClickListener(clickListener);
        firstSettLayout.setOnClickListener(clickListener);
        secondSettLayout.setOnClickListener(clickListener);
        thirdSettLayout.setOnClickListener(clickListener);
        priorityLayout.setOnClickListener(clickListener);
        expLayout.setOnClickListener(clickListener);
        expTypeLayout.setOnClickListener(clickListener);
        expBgBottomLayout.setOnClickListener(clickListener);
        bgTopLeftLayout.setOnClickListener(clickListener);
        bgTopRightLayout.setOnClickListener(clickListener);
        txtDateLayout.setOnClickListener(clickListener);
        txtTempLayout.setOnClickListener(clickListener);
        txtFeelsLayout.setOnClickListener(clickListener);
        txtTopLeftLayout.setOnClickListener(clickListener);
        txtFirstItemLayout.setOnClickListener(clickListener);
        txtSecondItemLayout.setOnClickListener(clickListener);
        txtThirdItemLayout.setOnClickListener(clickListener);
        sizeLayout.setOnClickListener(clickListener);

        // Makes the expanded-settings container visible on every start.
        showExpandedLayout();
    }

    /**
     * Opens a dialog with nine rows, each holding a label, a visibility checkbox and a seek bar.
     * The controls are seeded from the fields before their listeners are attached, so seeding
     * writes nothing. Every change made afterwards is committed immediately.
     */
    private void showTextSettingsDialog()
    {
        View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_notif : R.layout.dialog_notif_white, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
        builder.setView(dialogView);
        TextView size1 = (TextView)dialogView.findViewById(R.id.txtLeft1);
        TextView size2 = (TextView)dialogView.findViewById(R.id.txtLeft2);
        TextView size3 = (TextView)dialogView.findViewById(R.id.txtLeft3);
        TextView size4 = (TextView)dialogView.findViewById(R.id.txtLeft4);
        TextView size5 = (TextView)dialogView.findViewById(R.id.txtLeft5);
        TextView size6 = (TextView)dialogView.findViewById(R.id.txtLeft6);
        TextView size7 = (TextView)dialogView.findViewById(R.id.txtLeft7);
        TextView size8 = (TextView)dialogView.findViewById(R.id.txtLeft8);
        TextView size9 = (TextView)dialogView.findViewById(R.id.txtLeft9);
        CheckBox visibility1 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft1);
        CheckBox visibility2 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft2);
        CheckBox visibility3 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft3);
        CheckBox visibility4 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft4);
        CheckBox visibility5 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft5);
        CheckBox visibility6 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft6);
        CheckBox visibility7 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft7);
        CheckBox visibility8 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft8);
        CheckBox visibility9 = (CheckBox)dialogView.findViewById(R.id.checkBoxLeft9);
        SeekBar bar1 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft1);
        SeekBar bar2 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft2);
        SeekBar bar3 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft3);
        SeekBar bar4 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft4);
        SeekBar bar5 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft5);
        SeekBar bar6 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft6);
        SeekBar bar7 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft7);
        SeekBar bar8 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft8);
        SeekBar bar9 = (SeekBar)dialogView.findViewById(R.id.seekbarLeft9);
        Button btnCancel = (Button)dialogView.findViewById(R.id.btnCancel);
        Button btnOk = (Button)dialogView.findViewById(R.id.btnOk);

        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // setChecked runs before the listeners below are attached, so it triggers no save.
        visibility1.setChecked(textVisible1);
        visibility2.setChecked(textVisible2);
        visibility3.setChecked(textVisible3);
        visibility4.setChecked(textVisible4);
        visibility5.setChecked(textVisible5);
        visibility6.setChecked(textVisible6);
        visibility7.setChecked(textVisible7);
        visibility8.setChecked(textVisible8);
        visibility9.setChecked(textVisible9);

        // Progress holds the size percentage; the seek bar's maximum comes from the dialog layout.
        bar1.setProgress(textSize1);
        bar2.setProgress(textSize2);
        bar3.setProgress(textSize3);
        bar4.setProgress(textSize4);

        bar5.setProgress(textSize5);
        bar6.setProgress(textSize6);
        bar7.setProgress(textSize7);
        bar8.setProgress(textSize8);
        bar9.setProgress(textSize9);

        // Each label is the resource text, a space, the value and a percent sign; for example, a
        // size of 85 ends the label with " 85%".
        size1.setText(getString(R.string.notif_size_left1) + " " + textSize1 + "%");
        size2.setText(getString(R.string.notif_size_left2) + " " + textSize2 + "%");
        size3.setText(getString(R.string.notif_size_left3) + " " + textSize3 + "%");
        size4.setText(getString(R.string.notif_size_left4) + " " + textSize4 + "%");
        size5.setText(getString(R.string.notif_size_left5) + " " + textSize5 + "%");
        size6.setText(getString(R.string.notif_size_left6) + " " + textSize6 + "%");
        size7.setText(getString(R.string.notif_size_left7) + " " + textSize7 + "%");
        size8.setText(getString(R.string.notif_size_left8) + " " + textSize8 + "%");
        size9.setText(getString(R.string.notif_size_left9) + " " + textSize9 + "%");

        // Each checkbox writes its flag to the field and its preference at once, and Cancel does
        // not undo it.
        visibility1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible1 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis1Int", b);
                editor.commit();
            }
        });

        visibility2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible2 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis2Int", b);
                editor.commit();
            }
        });

        visibility3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible3 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis3Int", b);
                editor.commit();
            }
        });

        visibility4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible4 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis4Int", b);
                editor.commit();
            }
        });

        visibility5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible5 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis5Int", b);
                editor.commit();
            }
        });

        visibility6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible6 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis6Int", b);
                editor.commit();
            }
        });

        visibility7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible7 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis7Int", b);
                editor.commit();
            }
        });

        visibility8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible8 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis8Int", b);
                editor.commit();
            }
        });

        visibility9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textVisible9 = b;

                editor = preferences.edit();
                editor.putBoolean("notificationTextVis9Int", b);
                editor.commit();
            }
        });

        // fromUser (b) filters out changes made by code, so only user drags update the field and
        // the preference.
        bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize1 = i;
                    // The field is set first; handleSizeChange then updates the label and commits
                    // the same progress value.
                    handleSizeChange(seekBar, i, "notificationTextSize1Int", textSize1, size1, getString(R.string.notif_size_left1));
                }
            }

            // The tracking callbacks are required by the interface. Saving already happens on
            // every progress step, so they stay empty.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize2 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize2Int", textSize2, size2, getString(R.string.notif_size_left2));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize3 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize3Int", textSize3, size3, getString(R.string.notif_size_left3));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize4 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize4Int", textSize4, size4, getString(R.string.notif_size_left4));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize5 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize5Int", textSize5, size5, getString(R.string.notif_size_left5));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize6 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize6Int", textSize6, size6, getString(R.string.notif_size_left6));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize7 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize7Int", textSize7, size7, getString(R.string.notif_size_left7));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize8 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize8Int", textSize8, size8, getString(R.string.notif_size_left8));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b) {
                    textSize9 = i;
                    handleSizeChange(seekBar, i, "notificationTextSize9Int", textSize9, size9, getString(R.string.notif_size_left9));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // OK refreshes the notification with the values already saved and closes the dialog.
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applyAndDismiss(dialog, v);
            }
        });

        // Cancel only closes the dialog; earlier size and visibility changes stay saved.
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
    }

    /**
     * Updates one size label and commits the new percentage under key. It writes the progress
     * value the seek bar reported; for example, dragging to 80 shows the label ending " 80%" and
     * stores 80.
     */
    private void handleSizeChange(SeekBar seekBar, int progress, String key, int value, TextView text, String prefix)
    {
        text.setText(prefix + " " + progress + "%");


        editor = preferences.edit();
        editor.putInt(key, progress);
        editor.commit();
    }

    /**
     * Replaces the preview with the layout for theme pos, using the big variant when expEnabled is
     * set. Positions 0 to 3 map to fixed themes, and any other value falls through to the custom
     * layout, so 4 and any larger stored value both show the custom preview.
     */
    private void inflateNotification(int pos)
    {
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sampleView;

        if(pos == 0)
            sampleView = layoutInflater.inflate(expEnabled ? R.layout.notification_big_android_layout : R.layout.notification_android_layout, null);
        else if(pos == 1)
            sampleView = layoutInflater.inflate(expEnabled ? R.layout.notification_big_white_layout : R.layout.notification_white_layout, null);
        else if(pos == 2)
            sampleView = layoutInflater.inflate(expEnabled ? R.layout.notification_big_black_layout : R.layout.notification_black_layout, null);
        else if(pos == 3)
            sampleView = layoutInflater.inflate(expEnabled ? R.layout.notification_big_transparent_layout : R.layout.notification_transparent_layout, null);
        else
            sampleView = layoutInflater.inflate(expEnabled ? R.layout.notification_big_custom_layout : R.layout.notification_custom_layout, null);

        // The old preview is removed first so only one copy exists. Later findViewById calls for
        // the preview ids then resolve to views in the new layout.
        notifLayout.removeAllViews();
        // Inserted at index 0, filling the container in both directions.
        notifLayout.addView(sampleView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the 13 item labels used by the item pickers and the priority flag table. It must run
     * before bindTextViews, which indexes itemNames.
     */
    private void initItemNames()
    {
        itemNames = new String[13];
        itemNames[0] = getString(R.string.time);
        itemNames[1] = getString(R.string.current_humidity);
        itemNames[2] = getString(R.string.current_dew);
        itemNames[3] = getString(R.string.current_pressure);
        // Entries 4 and 7 combine two strings: sunrise and sunset joined by a slash, and speed and
        // direction joined by a comma.
        itemNames[4] = getString(R.string.current_sunrise) + "/" + getString(R.string.current_sunset);
        itemNames[5] = getString(R.string.wind_speed);
        itemNames[6] = getString(R.string.wind_direction);
        itemNames[7] = getString(R.string.wind_speed) + ", " + getString(R.string.wind_direction);
        itemNames[8] = getString(R.string.current_uv);
        itemNames[9] = getString(R.string.current_beaufort);
        itemNames[10] = getString(R.string.current_precib_prob);
        itemNames[11] = getString(R.string.current_rainfall);
        itemNames[12] = getString(R.string.current_snowfall);

        // Parallel to priorityNames by index, running from 2 down to -2.
        priorityFlags = new int[5];
        priorityFlags[0] = 2;
        priorityFlags[1] = 1;
        priorityFlags[2] = 0;
        priorityFlags[3] = -1;
        priorityFlags[4] = -2;
    }

    /**
     * No bounds check, so pos must be between 0 and 12.
     */
    private String getItemName(int pos)
    {
        return itemNames[pos];
    }

    /**
     * Returns fixed sample text for the preview, in the same order as itemNames. Any position not
     * matched below, including 12 and above or a negative one, gets the last sample.
     */
    private String getItemValue(int pos)
    {
        if(pos == 0)
            return "15:00";
        else if(pos == 1)
            return "54.0%";
        else if(pos == 2)
            return "14°C";
        else if(pos == 3)
            return "19 hPa";
        else if(pos == 4)
            return "06:14/19:49";
        else if(pos == 5)
            return "2m/s";
        else if(pos == 6)
            return "S";
        else if(pos == 7)
            return "2m/s, NW";
        else if(pos == 8)
            return "UV 1";
        else if(pos == 9)
            return "BF 9";
        else if(pos == 10)
            return "59%";
        else if(pos == 11)
            return "1.3mm";
        else
            return "0.3mm";
    }

    /**
     * Replaces the helper and, only when allowBox is checked, refreshes and reposts the
     * notification. When the box is unchecked it does nothing, and cancelling is left to the
     * enable row.
     */
    private void restartNotificationHelper()
    {
        notificationHelper = new WeatherNotification(getApplicationContext());

        if(allowBox.isChecked())
        {
            notificationHelper.refresh();
            notificationHelper.update();
        }
    }

    /**
     * Installs the toolbar as the action bar with an Up arrow, and sends its menu item clicks to
     * onHomeSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getString(R.string.notification_header));
        toolbar.inflateMenu(R.menu.menu_empty);
        setSupportActionBar(toolbar);
        // Checked for null because getSupportActionBar can return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener(item -> onHomeSelected(item));
    }

    /**
     * Called at the end of bindViews; it never hides the container.
     */
    private void showExpandedLayout() {
        expFullLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads every stored setting into fields, with defaults, and loads the resource arrays. It
     * must run before setContentView, because lightTheme picks the theme and layout and the
     * fullscreen window flag is set here.
     */
    private void loadPreferences() {
        // Assigns the inherited preferences field that all later reads and commits use.
        preferences = BaseApplication.getSecurePreferences();

        lightTheme = preferences.getBoolean("lightThemeBool", false);
        boolean useFullscreen = preferences.getBoolean("fullscreenBool", false);

        notifType = preferences.getInt("notificationInt", 0);
        expEnabled = preferences.getBoolean("notifExpBool", false);
        expTypeIndex = preferences.getInt("notifExpTypeInt", 0);

        // The default pack key and the default title belong together; changing one default means
        // changing the other.
        imageKey = preferences.getString("notificationImageString", "rewe");
        imageTitle = preferences.getString("notificationImageNameString", "Realistic Weather");

        areaPosition = preferences.getInt("notificationAreaPositionInt", 0);
        firstItemPosition = preferences.getInt("notificationFirstItemPositionInt", 0);
        secondItemPosition = preferences.getInt("notificationSecondItemPositionInt", 1);
        thirdItemPosition = preferences.getInt("notificationThirdItemPositionInt", 2);

        // Each size defaults to 100, shown as 100% in the size dialog.
        textSize1 = preferences.getInt("notificationTextSize1Int", 100);
        textSize2 = preferences.getInt("notificationTextSize2Int", 100);
        textSize3 = preferences.getInt("notificationTextSize3Int", 100);
        textSize4 = preferences.getInt("notificationTextSize4Int", 100);
        textSize5 = preferences.getInt("notificationTextSize5Int", 100);
        textSize6 = preferences.getInt("notificationTextSize6Int", 100);
        textSize7 = preferences.getInt("notificationTextSize7Int", 100);
        textSize8 = preferences.getInt("notificationTextSize8Int", 100);
        textSize9 = preferences.getInt("notificationTextSize9Int", 100);

        textVisible1 = preferences.getBoolean("notificationTextVis1Int", true);
        textVisible2 = preferences.getBoolean("notificationTextVis2Int", true);
        textVisible3 = preferences.getBoolean("notificationTextVis3Int", true);
        textVisible4 = preferences.getBoolean("notificationTextVis4Int", true);
        textVisible5 = preferences.getBoolean("notificationTextVis5Int", true);
        textVisible6 = preferences.getBoolean("notificationTextVis6Int", true);
        textVisible7 = preferences.getBoolean("notificationTextVis7Int", true);
        textVisible8 = preferences.getBoolean("notificationTextVis8Int", true);
        textVisible9 = preferences.getBoolean("notificationTextVis9Int", true);


        // Defaults are ARGB with full alpha: black backgrounds, white top-left, date and
        // temperature text, and grey item and feels-like text.
        bgTopLeftColor = preferences.getInt("notificationBgTopLeftColorInt", 0xFF000000);
        bgTopRightColor = preferences.getInt("notificationBgTopRightColorInt", 0xFF000000);
        bgBottomColor = preferences.getInt("notificationBgBottomColorInt", 0xFF000000);
        textTopLeftColor = preferences.getInt("notificationTextTopLeftColorInt", 0xFFFFFFFF);
        textFirstItemColor = preferences.getInt("notificationTextFirstItemColorInt", 0xFFC1C1C1);
        textSecondItemColor = preferences.getInt("notificationTextSecondItemColorInt", 0xFFC1C1C1);
        textThirdItemColor = preferences.getInt("notificationTextThirdItemColorInt", 0xFFC1C1C1);
        textDateColor = preferences.getInt("notificationTextDateColorInt", 0xFFFFFFFF);
        textTempColor = preferences.getInt("notificationTextTempColorInt", 0xFFFFFFFF);
        textFeelsColor = preferences.getInt("notificationTextFeelsColorInt", 0xFF979797);

        areaNames = getResources().getStringArray(R.array.notif_area_array);
        packNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        packIdentifiers = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        themeNames = getResources().getStringArray(R.array.notif_theme);
        priorityNames = getResources().getStringArray(R.array.notif_priority);
        // Two fixed entries, so expTypeIndex must be 0 or 1.
        expTypeNames = new String[2];
        expTypeNames[0] = getString(R.string.menu_5days);
        expTypeNames[1] = getString(R.string.menu_14days);

        // Read here rather than in bindTextViews, which needs it already set on the first call.
        priorityIndex = preferences.getInt("notificationPriorityPositionInt", 1);

        // The window flag is set before setContentView in onCreate.
        if (useFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The night-mode check runs last and may replace the stored lightTheme; onCreate and every
        // dialog use the result.
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);
    }

    /**
     * Sets a checkbox and its preference to the same value. With isCheckClick true, the new value
     * is the inverse of what the box shows, as for a click. With false, it is the stored value, or
     * defaultValue when none is stored, which restores the box on start-up. In both cases the
     * result is committed, so on first launch allowBox ends checked and true is written under
     * notificationBool.
     */
    private void syncCheckBox(CheckBox checkBox, String key, boolean isCheckClick, boolean defaultValue) {
        boolean isChecked = isCheckClick
                ? (!checkBox.isChecked())
                : preferences.getBoolean(key, defaultValue);
        checkBox.setChecked(isChecked);
        editor = preferences.edit();
        editor.putBoolean(key, isChecked);
        editor.commit();
    }

    /**
     * The order matters: preferences come before setTheme and setContentView, the views and item
     * names come before the preview, and the full preview rebuild comes before the checkboxes are
     * synced.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also sets lightTheme, which picks the theme and layout just below.
        loadPreferences();

        if (lightTheme) {
            // setTheme runs before setContentView so the layout is inflated with that theme.
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_notification);
        }
        else
        {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_notification);
        }

        setupToolbar();
        bindViews();
        // Must precede bindTextViews, which reads itemNames and priorityNames by index.
        initItemNames();
        inflateNotification(notifType);
        applyImage(imageKey);
        bindTextViews();
        applyCustomColors();
        // Restores both boxes from preferences. The enable flag defaults to true, and expanded
        // mode defaults to false, the same default loadPreferences used for expEnabled.
        syncCheckBox(allowBox, "notificationBool", false, true);
        syncCheckBox(expBox, "notifExpBool", false, false);
    }

    /**
     * Handles the toolbar menu: the Up/Home item finishes the activity, and every item is reported
     * as handled by returning true.
     */
    private boolean onHomeSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * Hex entry dialog for one custom colour. pos selects the field: 0 top-left background, 1
     * top-right background, 2 bottom background, 3 date, 4 temperature, 5 feels-like, 6 top-left
     * text, and 7 to 9 the first to third item texts. Each picker branch passes its own number.
     */
    private void showHexDialog(int colorEntered, int pos)
    {
        View dialogView = LayoutInflater.from(Activity_Notifications.this).inflate(!lightTheme ? R.layout.dialog_hex : R.layout.dialog_hex_white, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notifications.this);
        builder.setView(dialogView);
        EditText editTxt = (EditText)dialogView.findViewById(R.id.edittxtInput);
        Button btnOk = (Button)dialogView.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialogView.findViewById(R.id.btnCancel);
        // Kept in a field because hexTextWatcher is one shared instance and recolours the swatch
        // of the latest dialog.
        colorPreview = dialogView.findViewById(R.id.viewColor);

        // Masks off alpha and prints the RGB part as six upper-case hex digits; for example,
        // 0x80FF8000 gives FF8000.
        String hex = String.format("%06X", (0xFFFFFF & colorEntered));
        editTxt.setText(hex + "");
        colorPreview.setBackgroundColor(colorEntered);
        // The watcher is added after the initial text is set, so seeding does not trigger it.
        editTxt.addTextChangedListener(hexTextWatcher);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ColorParser decides whether the input is valid. On invalid input no field
                // changes and the dialog just closes.
                ColorParser parser = new ColorParser();
                parser.parseColor(editTxt.getText().toString());
                if(parser.isValid())
                {
                    // A pos outside 0 to 9 matches no branch, yet the colours are still reapplied
                    // and the notification refreshed.
                    if(pos == 0)
                        bgTopLeftColor = parser.getColor();
                    else if(pos == 1)
                        bgTopRightColor = parser.getColor();
                    else if(pos == 2)
                        bgBottomColor = parser.getColor();
                    else if(pos == 3)
                        textDateColor = parser.getColor();
                    else if(pos == 4)
                        textTempColor = parser.getColor();
                    else if(pos == 5)
                        textFeelsColor = parser.getColor();
                    else if(pos == 6)
                        textTopLeftColor = parser.getColor();
                    else if(pos == 7)
                        textFirstItemColor = parser.getColor();
                    else if(pos == 8)
                        textSecondItemColor = parser.getColor();
                    else if(pos == 9)
                        textThirdItemColor = parser.getColor();

                    applyCustomColors();
                    restartNotificationHelper();
                }

                // Closes on both valid and invalid input, so there is no retry within the same
                // dialog.
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
    }

    /**
     * Live preview for the hex field. Each edit is parsed and colours colorPreview only when it is
     * valid, so partial or invalid input leaves the last valid colour on show.
     */
    private final TextWatcher hexTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,  int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ColorParser parser = new ColorParser();
            parser.parseColor(s.toString());

            if (parser.isValid())
                colorPreview.setBackgroundColor(parser.getColor());
        }
    };

    /**
     * Inflates menu_empty into the options menu; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    /**
     * Handles Up when it arrives through the options-menu path by finishing the activity, then
     * lets the base class decide the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
