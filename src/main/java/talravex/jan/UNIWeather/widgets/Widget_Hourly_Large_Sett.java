/*
 * Runs the settings screen for the large hourly home-screen widget, identified by the widget id
 * passed in the launching intent. loadPreferences copies stored choices into fields: icon pack,
 * text and background colours, eight text-size percentages and a spinner position. Seek bars, the
 * spinner, the toolbar and pop-up dialogs change those fields, and refreshPreview repaints the
 * on-screen preview from them. Accepting writes the fields back, refreshes the widget, schedules
 * its repeating broadcast and returns RESULT_OK with the id. Leaving through back or home deletes
 * the widget id in onDestroy instead.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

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
 * preferences and editor are used here but never declared, so they come from BaseActivity.
 * loadPreferences assigns preferences, so it must run before any other method that reads or edits
 * them.
 */
public class Widget_Hourly_Large_Sett extends BaseActivity {

    /**
     * Set to true by back, the toolbar home item and the options-menu home item, and set to false
     * by saveAndExit. onDestroy deletes the widget id only when it is true. It starts false, so a
     * destroy with no exit request keeps the id.
     */
    private boolean exitRequested;
    /**
     * Read from the launching intent in bindViews. It is then used to build the result intent, the
     * alarm broadcast extra and the id deleted on cancel.
     */
    private int appWidgetId;

    /**
     * Prefix for resource names, for example "smil". refreshPreview builds string and drawable
     * names from it, so it must match an entry of iconPackIds whose resources exist.
     */
    private String iconPack;
    /**
     * Packed ARGB colour ints, as returned by Color.parseColor, the colour picker and ColorParser.
     * The hex dialog only edits the RGB part.
     */
    private int textColor;
    private int bgColor;

    /**
     * Index of the selected entry in refreshSpinner, stored under widgetHourlyLargePos1Int. Its
     * meaning comes from the widget_hourly_values array.
     */
    private int position;

    /**
     * Each size is a percentage shown next to its seek bar and saved under
     * widgetHourlyLargeSize1Int to Size8Int in this order. Each defaults to 100.
     */
    private int sizeClock;
    private int sizeCity;
    private int sizeTemp;
    private int sizeDate;
    private int sizeDesc;
    private int sizeDates;
    private int sizeTemps;
    private int sizeUpdate;

    /**
     * Parallel arrays of colour strings for Color.parseColor. The generate action picks one index
     * and uses it in both, so textColors needs at least as many entries as backColors.
     */
    private String[] backColors;
    private String[] textColors;

    /**
     * Position of iconPack inside iconPackIds. It labels the preview through iconPackNames, so the
     * two arrays must line up entry for entry.
     */
    private int iconPackIndex;

    private String[] iconPackNames;
    private String[] iconPackIds;
    /**
     * After loadPreferences this holds the stored theme flag as adjusted by NightModeChecker, not
     * the raw stored value. Every layout, menu and dialog choice reads it.
     */
    private boolean lightTheme;
    /**
     * Interval in milliseconds for the repeating widget broadcast. The default of 10800000 is 3
     * hours. saveAndExit reads it again right before scheduling.
     */
    private int updateInterval;

    private TextView clockLabel;
    private ImageView weatherIcon;
    private TextView dateLabel;
    private TextView date1Label;
    private TextView date2Label;
    private TextView date3Label;
    private TextView date4Label;
    private TextView date5Label;
    private TextView tempLabel;
    private TextView temp1Label;
    private TextView temp2Label;
    private TextView temp3Label;
    private TextView temp4Label;
    private TextView temp5Label;
    private TextView cityLabel;
    private TextView descLabel;
    private TextView updateLabel;
    private TextView iconPackLabel;

    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;

    private LinearLayout iconTypeLayout;
    private LinearLayout iconPackLayout;
    private LinearLayout bgColorLayout;
    private View bgColorView;
    /**
     * The colour swatch of the hex dialog opened most recently. It is shared with hexTextWatcher,
     * which has no other way to reach the dialog. It is null until a hex dialog has been shown.
     */
    private View previewView;
    private LinearLayout textColorLayout;
    private View textColorView;
    private LinearLayout citySelectLayout;

    private SeekBar clockSeekBar;
    private SeekBar citySeekBar;
    private SeekBar tempSeekBar;
    private SeekBar dateSeekBar;
    private SeekBar descSeekBar;
    private SeekBar datesSeekBar;
    private SeekBar tempsSeekBar;
    private SeekBar updateSeekBar;

    private TextView clockSizeLabel;
    private TextView citySizeLabel;
    private TextView tempSizeLabel;
    private TextView dateSizeLabel;
    private TextView descSizeLabel;
    private TextView datesSizeLabel;
    private TextView tempsSizeLabel;
    private TextView updateSizeLabel;

    /**
     * Holds the widget_hourly_values entries. Its selected index is mirrored in the position field
     * in both directions.
     */
    private Spinner refreshSpinner;

    /**
     * Set up the toolbar and its menu actions.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));
        // The white menu variant keeps toolbar icons visible on the light theme.
        // onCreateOptionsMenu makes the same choice.
        if (lightTheme) {
            toolbar.inflateMenu(R.menu.menu_widget_white);
        } else {
            toolbar.inflateMenu(R.menu.menu_widget);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Every branch returns true, so the click counts as handled, including item ids that match
        // no branch.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_accept) {
                // Preferences are committed before saveAndExit, so the widget update and alarm it
                // triggers see the new values.
                savePreferences();
                saveAndExit();
            } else if (item.getItemId() == R.id.action_generate) {
                // Math.random() is in [0, 1), so the cast yields an index from 0 to length minus
                // 1. For example, with 5 colours and 0.73 it gives 3.65, which truncates to 3. The
                // same index is used in both colour arrays, so text and background stay a matched
                // pair.
                int i = (int) (Math.random() * backColors.length);
                // The icon pack is drawn independently of the colour pair, using the same
                // truncation onto 0 to length minus 1.
                double rand = Math.random() * iconPackIds.length;
                iconPackIndex = (int) rand;
                iconPack = iconPackIds[iconPackIndex];
                textColor = Color.parseColor(textColors[i]);
                bgColor = Color.parseColor(backColors[i]);
                refreshPreview();
            } else if (item.getItemId() == R.id.action_default) {
                iconPack = "smil";
                // indexOf returns -1 if "smil" is not among the ids, and Math.max turns that into
                // 0 so iconPackNames can still be indexed. iconPack itself stays "smil" either
                // way.
                iconPackIndex = Math.max(0, Arrays.asList(iconPackIds).indexOf(iconPack));
                textColor = Color.WHITE;
                bgColor = Color.BLACK;
                position = 0;
                sizeClock = 100;
                sizeCity = 100;
                sizeTemp = 100;
                sizeDate = 100;
                sizeDesc = 100;
                sizeDates = 100;
                sizeTemps = 100;
                sizeUpdate = 100;
                // setProgress fires the seek-bar listeners, which rewrite the size fields and
                // labels, but only when a value actually changes. The fields are set above as
                // well, so refreshPreview shows 100% even when a bar is already at 100.
                clockSeekBar.setProgress(100);
                citySeekBar.setProgress(sizeCity);
                tempSeekBar.setProgress(sizeTemp);
                dateSeekBar.setProgress(sizeDate);
                descSeekBar.setProgress(sizeDesc);
                datesSeekBar.setProgress(sizeDates);
                tempsSeekBar.setProgress(sizeTemps);
                updateSeekBar.setProgress(sizeUpdate);
                refreshPreview();
            } else if (item.getItemId() == android.R.id.home) {
                // Marks the exit as a cancel, so onDestroy deletes the widget id.
                exitRequested = true;
                finish();
            }
            return true;
        });
    }

    /**
     * Refresh preview text color size and text together after changing.
     */
    private void refreshPreview() {
        // Every preview text takes the single text colour. The background colour is only shown in
        // its swatch below, not applied to the preview area.
        cityLabel.setTextColor(textColor);
        descLabel.setTextColor(textColor);
        clockLabel.setTextColor(textColor);
        tempLabel.setTextColor(textColor);
        temp1Label.setTextColor(textColor);
        temp2Label.setTextColor(textColor);
        temp3Label.setTextColor(textColor);
        temp4Label.setTextColor(textColor);
        temp5Label.setTextColor(textColor);
        dateLabel.setTextColor(textColor);
        date1Label.setTextColor(textColor);
        date2Label.setTextColor(textColor);
        date3Label.setTextColor(textColor);
        date4Label.setTextColor(textColor);
        date5Label.setTextColor(textColor);
        updateLabel.setTextColor(textColor);

        // Labels read "<localized title> <value>%", for example "Clock 80%". Each seek-bar
        // listener formats its own label the same way.
        clockSizeLabel.setText(getResources().getString(R.string.widget_size_clock) + " " + sizeClock + "%");
        citySizeLabel.setText(getResources().getString(R.string.widget_size_city) + " " + sizeCity + "%");
        tempSizeLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + sizeTemp + "%");
        dateSizeLabel.setText(getResources().getString(R.string.widget_size_date) + " " + sizeDate + "%");
        descSizeLabel.setText(getResources().getString(R.string.widget_size_desc) + " " + sizeDesc + "%");
        datesSizeLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + sizeDates + "%");
        tempsSizeLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + sizeTemps + "%");
        updateSizeLabel.setText(getResources().getString(R.string.widget_size_update) + " " + sizeUpdate + "%");

        // This is a two-step lookup. First, a string resource named "<pack>_<code>" (codes 1, 4,
        // 7, 15, 20, 25) gives a name. Then a drawable "<pack>_<name>" is looked up with it.
        // getIdentifier returns 0 when a name is missing, and getString(0) then throws
        // Resources.NotFoundException, so every pack must define all six strings.
        int weatherValue1 = getResources().getIdentifier(iconPack + "_1", "string", getPackageName());
        int weatherValue2 = getResources().getIdentifier(iconPack + "_4", "string", getPackageName());
        int weatherValue3 = getResources().getIdentifier(iconPack + "_7", "string", getPackageName());
        int weatherValue4 = getResources().getIdentifier(iconPack + "_15", "string", getPackageName());
        int weatherValue5 = getResources().getIdentifier(iconPack + "_20", "string", getPackageName());
        int weatherValue6 = getResources().getIdentifier(iconPack + "_25", "string", getPackageName());

        String w1 = getResources().getString(weatherValue1);
        String w2 = getResources().getString(weatherValue2);
        String w3 = getResources().getString(weatherValue3);
        String w4 = getResources().getString(weatherValue4);
        String w5 = getResources().getString(weatherValue5);
        String w6 = getResources().getString(weatherValue6);

        // If a drawable is missing its id is 0, and setImageResource with 0 leaves the view
        // without an image instead of throwing.
        int drawableRes1 = getResources().getIdentifier(iconPack + "_" + w1, "drawable", getPackageName());
        int drawableRes2 = getResources().getIdentifier(iconPack + "_" + w2, "drawable", getPackageName());
        int drawableRes3 = getResources().getIdentifier(iconPack + "_" + w3, "drawable", getPackageName());
        int drawableRes4 = getResources().getIdentifier(iconPack + "_" + w4, "drawable", getPackageName());
        int drawableRes5 = getResources().getIdentifier(iconPack + "_" + w5, "drawable", getPackageName());
        int drawableRes6 = getResources().getIdentifier(iconPack + "_" + w6, "drawable", getPackageName());

        // The first code goes to the large current-weather icon and the other five fill the small
        // icons in order.
        weatherIcon.setImageResource(drawableRes1);
        icon1.setImageResource(drawableRes2);
        icon2.setImageResource(drawableRes3);
        icon3.setImageResource(drawableRes4);
        icon4.setImageResource(drawableRes5);
        icon5.setImageResource(drawableRes6);

        // Needs iconPackIndex to be a valid index into iconPackNames, which loadPreferences, the
        // dialog and both toolbar actions keep within range.
        iconPackLabel.setText(iconPackNames[iconPackIndex]);
        bgColorView.setBackgroundColor(bgColor);
        textColorView.setBackgroundColor(textColor);
        // Keeps the spinner in step with position after the default action resets it to 0.
        refreshSpinner.setSelection(position);
    }

    /**
     * One listener serves the five setting rows registered at the end of setupSeekBarListeners. It
     * tells them apart by comparing the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(iconPackLayout)) {
                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Large_Sett.this);
                View dialogLayout;
                if (lightTheme) {
                    dialogLayout = inflater.inflate(R.layout.white_dialog_list_custom, null);
                } else {
                    dialogLayout = inflater.inflate(R.layout.dialog_list_custom, null);
                }

                // The dialog is shown before its title and list are filled. This works because the
                // views already belong to the inflated layout passed to setView.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
                ListView list = dialogLayout.findViewById(R.id.list);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.notif_pack_desc));
                // The adapter receives the current iconPack so it can mark the active pack in the
                // list.
                list.setAdapter(new IconDialogAdapter(
                        Widget_Hourly_Large_Sett.this,
                        R.layout.item_dialog_list,
                        iconPackNames,
                        iconPackIds,
                        iconPack,
                        lightTheme));

                // The lambda's position parameter shadows the spinner position field. Here it is
                // the tapped row index, which serves as the index into iconPackIds and
                // iconPackNames.
                list.setOnItemClickListener((parent, itemView, position, id) -> {

                    iconPack = iconPackIds[position];
                    iconPackIndex = position;

                    refreshPreview();
                    dialog.cancel();
                });

            } else if (v.equals(textColorLayout)) {
                // The text-colour and background-colour dialogs run the same steps and differ only
                // in the field they read and write and the hex-dialog mode they pass.
                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Large_Sett.this);
                View dialogLayout;
                if (lightTheme) {
                    dialogLayout = inflater.inflate(R.layout.white_dialog_color_picker, null);
                } else {
                    dialogLayout = inflater.inflate(R.layout.dialog_color_picker, null);
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
                ColorPickerView pickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                txtTitle.setText(getResources().getString(R.string.widget_text_color));

                // The old panel keeps the starting colour for comparison while the new panel
                // follows the picker live. Nothing is stored until OK is pressed.
                oldColorPanel.setColor(textColor);
                pickerView.setColor(textColor, true);
                // With the alpha slider on, the picked colour can be translucent, and textColor
                // keeps that alpha.
                pickerView.setAlphaSliderVisible(true);
                pickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));

                btnOk.setOnClickListener(v1 -> {
                    // OK is the only place the picker's colour is written back. Cancel, or
                    // dismissing the dialog, leaves textColor unchanged.
                    textColor = pickerView.getColor();
                    refreshPreview();
                    dialog.cancel();
                });

                btnHex.setOnClickListener(v12 -> {
                    // The hex dialog starts from the stored textColor, not from the colour being
                    // picked, so an unconfirmed pick is dropped. Mode 0 makes the hex dialog write
                    // textColor.
                    showHexDialog(textColor, 0);
                    dialog.cancel();
                });

                btnCancel.setOnClickListener(v13 -> dialog.cancel());

            } else if (v.equals(citySelectLayout)) {
                // The city screen is started without requesting a result, and nothing here reads
                // one back.
                Intent intent = new Intent(Widget_Hourly_Large_Sett.this, Activity_Cities.class);
                startActivity(intent);
            } else if (v.equals(bgColorLayout)) {
                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Large_Sett.this);
                View dialogLayout;
                if (lightTheme) {
                    dialogLayout = inflater.inflate(R.layout.white_dialog_color_picker, null);
                } else {
                    dialogLayout = inflater.inflate(R.layout.dialog_color_picker, null);
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogLayout.findViewById(R.id.btnHex);
                Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
                ColorPickerView pickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
                ColorPanelView oldColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
                ColorPanelView newColorPanel = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                txtTitle.setText(getResources().getString(R.string.widget_bg_color));

                oldColorPanel.setColor(bgColor);
                pickerView.setColor(bgColor, true);
                pickerView.setAlphaSliderVisible(true);
                pickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));

                btnOk.setOnClickListener(v14 -> {
                    bgColor = pickerView.getColor();
                    refreshPreview();
                    dialog.cancel();
                });

                btnHex.setOnClickListener(v15 -> {
                    // Mode 4 makes the hex dialog write bgColor instead of textColor.
                    showHexDialog(bgColor, 4);
                    dialog.cancel();
                });

                btnCancel.setOnClickListener(v16 -> dialog.cancel());

            } else if (v.equals(iconTypeLayout)) {
                // The chosen background type comes from the widget_bg_type array. It is kept only
                // in preferences, not in a field of this activity.
                LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Large_Sett.this);
                View dialogLayout;
                if (lightTheme) {
                    dialogLayout = inflater.inflate(R.layout.white_dialog_list_custom, null);
                } else {
                    dialogLayout = inflater.inflate(R.layout.dialog_list_custom, null);
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Hourly_Large_Sett.this);
                builder.setView(dialogLayout);
                TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
                ListView list = (ListView) dialogLayout.findViewById(R.id.list);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                txtTitle.setText(getResources().getString(R.string.widget_image_header));
                list.setAdapter(new RadioListAdapter(Widget_Hourly_Large_Sett.this,
                        R.layout.item_dialog_list,
                        getApplicationContext().getResources().getStringArray(R.array.widget_bg_type),
                        preferences.getInt(
                                "widgetHourlyLargeBgType",
                                0), lightTheme));

                list.setOnItemClickListener((parent, view, position, id) -> {
                    // Unlike the other settings, this choice is committed as soon as it is tapped,
                    // without waiting for accept. Neither cancel nor the default action undoes it.
                    editor = preferences.edit();
                    editor.putInt("widgetHourlyLargeBgType", position);
                    editor.commit();
                    dialog.cancel();
                });

            }
        }
    };

    /**
     * Parse HEX for bg color or text color.
     *
     * @param new_color new hex color
     * @param items     type of color
     */
    private void showHexDialog(final int new_color, int items) {
        // Opens a text dialog for typing a colour. items selects the target: 0 writes textColor
        // and 4 writes bgColor. Any other value changes no field but still refreshes the preview.
        LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Large_Sett.this);
        View dialogLayout;
        if (lightTheme) {
            dialogLayout = inflater.inflate(R.layout.dialog_hex_white, null);
        } else {
            dialogLayout = inflater.inflate(R.layout.dialog_hex, null);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Hourly_Large_Sett.this);
        builder.setView(dialogLayout);

        EditText hex = (EditText) dialogLayout.findViewById(R.id.edittxtInput);
        // The field is reassigned on every call, so hexTextWatcher always paints the swatch of the
        // dialog opened last.
        previewView = dialogLayout.findViewById(R.id.viewColor);
        Button ok = (Button) dialogLayout.findViewById(R.id.btnOk);

        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case hex digits.
        // For example, 0x80FF8800 becomes "FF8800" and 0xFF000010 becomes "000010".
        hex.setText(new StringBuilder().append(String.format("%06X", 0xFFFFFF & new_color)).toString());
        previewView.setBackgroundColor(new_color);

        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The watcher is attached after setText, so filling in the starting value does not run it.
        // Only the user's edits update the swatch.
        hex.addTextChangedListener(hexTextWatcher);
        ok.setOnClickListener(v -> {
            ColorParser myColorParser = new ColorParser();
            myColorParser.parseColor(hex.getText().toString());
            // If ColorParser does not accept the text, the stored colour stays as it was, but the
            // dialog still closes.
            if (myColorParser.isValid()) {
                if (items == 0) {
                    textColor = myColorParser.getColor();
                } else if (items == 4) {
                    bgColor = myColorParser.getColor();
                }
                refreshPreview();
            }
            dialog.cancel();
        });

    }


    /**
     * Repaints the hex dialog's swatch on each edit, but only while the text parses as a valid
     * colour. Invalid input leaves the last valid colour showing.
     */
    private TextWatcher hexTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ColorParser myColorParser = new ColorParser();
            myColorParser.parseColor(s.toString());
            if (myColorParser.isValid()) {
                previewView.setBackgroundColor(myColorParser.getColor());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Setup realtime action after increasing or lowering size.
     */
    private void setupSeekBarListeners() {
        // Each of the eight listeners copies the bar's progress into its size field and rewrites
        // its label at once. The preview text itself is not resized.
        clockSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeClock = seekBar.getProgress();
                clockSizeLabel.setText(getResources().getString(R.string.widget_size_clock) + " " + sizeClock + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        citySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeCity = seekBar.getProgress();
                citySizeLabel.setText(getResources().getString(R.string.widget_size_city) + " " + sizeCity + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeTemp = seekBar.getProgress();
                tempSizeLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + sizeTemp + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeDate = seekBar.getProgress();
                dateSizeLabel.setText(getResources().getString(R.string.widget_size_date) + " " + sizeDate + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        descSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeDesc = seekBar.getProgress();
                descSizeLabel.setText(getResources().getString(R.string.widget_size_desc) + " " + sizeDesc + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        datesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeDates = seekBar.getProgress();
                datesSizeLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + sizeDates + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tempsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeTemps = seekBar.getProgress();
                tempsSizeLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + sizeTemps + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeUpdate = seekBar.getProgress();
                updateSizeLabel.setText(getResources().getString(R.string.widget_size_update) + " " + sizeUpdate + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A selection from the user or from setSelection stores the index and repaints the
        // preview. Android also reports the initial selection once after the adapter is set.
        refreshSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int num, long id) {
                position = num;
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each row shares clickListener, which works out which row was tapped by comparing views.
        iconPackLayout.setOnClickListener(clickListener);
        textColorLayout.setOnClickListener(clickListener);
        bgColorLayout.setOnClickListener(clickListener);
        citySelectLayout.setOnClickListener(clickListener);
        iconTypeLayout.setOnClickListener(clickListener);
    }

    /**
     * Update the widget, schedule its refresh and close the activity.
     */
    private void saveAndExit() {

        // The interval is read again from preferences, so a change made elsewhere after onCreate
        // is still picked up.
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

        // Updating by ComponentName applies the empty RemoteViews to every placed instance of this
        // provider, not just appWidgetId.
        ComponentName thisWidget = new ComponentName(getApplicationContext(), Widget_Hourly_Large_AppWidgetProvider.class.getName());
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_hourly_large_appwidgetprovider);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

        // The broadcast targets the provider with firstStartAction and carries the configured
        // widget id as an extra.
        Intent firstStartIntent = new Intent(this, Widget_Hourly_Large_AppWidgetProvider.class).setAction(Widget_Hourly_Large_AppWidgetProvider.firstStartAction).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, firstStartIntent, IntentFlags.getFallbackFlags());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // With RTC_WAKEUP the trigger is wall-clock milliseconds since the epoch, so 5000 is
        // already in the past and the first broadcast fires as soon as the alarm is set. After
        // that it repeats every updateInterval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, pendingIntent);
        Widget_Hourly_Large_AppWidgetProvider.setAlarm(alarmManager, pendingIntent);

        // Cleared so that onDestroy keeps the widget id that was just configured.
        exitRequested = false;

        /**
         * Exit activity and finish.
         */
        Intent resultValue = new Intent();
        // A configuration activity returns the widget id with RESULT_OK so the launcher keeps the
        // widget. onCreate set RESULT_CANCELED beforehand for any other way out.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Flagged before super so that onDestroy, which runs after the finish that back triggers,
        // deletes the widget id.
        exitRequested = true;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // This picks the same themed menu resource as setupToolbar.
        if (lightTheme) {
            inflater.inflate(R.menu.menu_widget_white, menu);
        } else {
            inflater.inflate(R.menu.menu_widget, menu);
        }
        return true;
    }

    public void deleteWidget() {
        // Releases the allocated widget id so that no widget is left behind that was never
        // configured.
        new AppWidgetHost(this, appWidgetId).deleteAppWidgetId(appWidgetId);
    }

    @Override
    public void onDestroy() {
        // Only a back or home exit deletes the id. Accepting clears the flag, and destruction for
        // other reasons leaves it false.
        if (exitRequested) {
            deleteWidget();

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This handles the action-bar home item the same way as the toolbar listener. The call
        // still continues to the superclass.
        if (item.getItemId() == android.R.id.home) {
            exitRequested = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * loadPreferences must run before setContentView because it fixes lightTheme, which picks
     * both the theme and the layout, and it sets window flags. setTheme only takes effect before
     * the content view is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPreferences();

        // Set first so that any exit before accept reports a cancel to the widget host.
        setResult(RESULT_CANCELED);
        // The theme has to be set before setContentView inflates the layout, and the light and
        // dark variants each have their own layout file.
        if (lightTheme) {
            this.setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_hourly_large_sett);
        } else {
            this.setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_hourly_large_sett);
        }

        // Order matters. Views must be bound before listeners and the adapter are attached. The
        // spinner needs its adapter before refreshPreview selects position. Listeners come first
        // so the setProgress calls below also update the labels.
        setupToolbar();
        bindViews();
        setupSeekBarListeners();
        setupIconSpinner();
        refreshPreview();

        // This runs after bindViews because it looks up its own view in the inflated layout.
        loadWallpaperPreview();

        // Moving the bars to the stored sizes fires the listeners registered above. Values equal
        // to the current progress fire nothing, and refreshPreview has already drawn those labels.
        clockSeekBar.setProgress(sizeClock);
        citySeekBar.setProgress(sizeCity);
        tempSeekBar.setProgress(sizeTemp);
        dateSeekBar.setProgress(sizeDate);
        descSeekBar.setProgress(sizeDesc);
        datesSeekBar.setProgress(sizeDates);
        tempsSeekBar.setProgress(sizeTemps);
        updateSeekBar.setProgress(sizeUpdate);

    }


    private void loadPreferences() {

        // This assigns the inherited preferences object that every later read and savePreferences
        // use.
        preferences = BaseApplication.getSecurePreferences();

        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        // 10800000 ms is 3 hours. It is read again at save time.
        updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

        // Names and ids are parallel resource arrays. The loop below walks names but indexes ids,
        // so both must have the same length.
        iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        iconPack = preferences.getString("widgetHourlyLargeIconString", "smil");

        // Despite the "String" suffix in the key, the colour is stored and read as an int.
        textColor = preferences.getInt("widgetHourlyLargeColorTxtString", Color.WHITE);
        bgColor = preferences.getInt("widgetHourlyLargeColorBgString", Color.BLACK);

        sizeClock = preferences.getInt("widgetHourlyLargeSize1Int", 100);
        sizeCity = preferences.getInt("widgetHourlyLargeSize2Int", 100);
        sizeTemp = preferences.getInt("widgetHourlyLargeSize3Int", 100);
        sizeDate = preferences.getInt("widgetHourlyLargeSize4Int", 100);
        sizeDesc = preferences.getInt("widgetHourlyLargeSize5Int", 100);
        sizeDates = preferences.getInt("widgetHourlyLargeSize6Int", 100);
        sizeTemps = preferences.getInt("widgetHourlyLargeSize7Int", 100);
        sizeUpdate = preferences.getInt("widgetHourlyLargeSize8Int", 100);

        // These parallel colour arrays are used only by the toolbar's generate action.
        backColors = getResources().getStringArray(R.array.widget_back_1_array);
        textColors = getResources().getStringArray(R.array.widget_text_1_array);

        position = preferences.getInt("widgetHourlyLargePos1Int", 0);

        // If the stored pack is not among the ids, the loop ends without a match and iconPackIndex
        // keeps its default of 0. That labels the preview with the first pack's name while
        // iconPack stays as stored.
        for (int i = 0; i < iconPackNames.length; i++) {
            if (iconPackIds[i].equals(iconPack)) {
                iconPackIndex = i;
                break;
            }
        }

        // Window flags are set here, before setContentView in onCreate, so the full-screen layout
        // applies from the first frame.
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // This overrides the stored light-theme choice, so lightTheme reflects night mode from
        // here on. Everything themed later reads the adjusted value.
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);

    }

    private void savePreferences() {
        // Keys and value types match those read in loadPreferences. The background type is not
        // written here because its dialog commits it directly.
        editor = preferences.edit();
        editor.putString("widgetHourlyLargeIconString", iconPack);
        editor.putInt("widgetHourlyLargeColorTxtString", textColor);
        editor.putInt("widgetHourlyLargeColorBgString", bgColor);
        editor.putInt("widgetHourlyLargePos1Int", position);
        editor.putInt("widgetHourlyLargeSize1Int", sizeClock);
        editor.putInt("widgetHourlyLargeSize2Int", sizeCity);
        editor.putInt("widgetHourlyLargeSize3Int", sizeTemp);
        editor.putInt("widgetHourlyLargeSize4Int", sizeDate);
        editor.putInt("widgetHourlyLargeSize5Int", sizeDesc);
        editor.putInt("widgetHourlyLargeSize6Int", sizeDates);
        editor.putInt("widgetHourlyLargeSize7Int", sizeTemps);
        editor.putInt("widgetHourlyLargeSize8Int", sizeUpdate);
        // commit writes synchronously, so the values are stored before saveAndExit asks the widget
        // to refresh.
        editor.commit();
    }

    /**
     * Fill the spinner with its values, themed to match.
     */
    private void setupIconSpinner() {
        ArrayAdapter<CharSequence> adapter;

        // The light and dark variants use the same value array and differ only in their item and
        // drop-down layouts.
        if (lightTheme) {
            adapter = ArrayAdapter
                    .createFromResource(this, R.array.widget_hourly_values,
                            R.layout.white_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            adapter = ArrayAdapter
                    .createFromResource(this, R.array.widget_hourly_values,
                            R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        refreshSpinner.setAdapter(adapter);
    }

    private void bindViews() {
        // Requires setContentView to have run already. Otherwise every lookup returns null.
        dateLabel = findViewById(R.id.txtDate);
        tempLabel = findViewById(R.id.txtTemp);
        weatherIcon = findViewById(R.id.imgWeather);
        cityLabel = findViewById(R.id.txtCity);
        descLabel = findViewById(R.id.txtDesc);
        date1Label = findViewById(R.id.txtDate1);
        icon1 = findViewById(R.id.img1);
        clockLabel = findViewById(R.id.txtClock);
        temp1Label = findViewById(R.id.txtTemp1);
        date2Label = findViewById(R.id.txtDate2);
        icon2 = findViewById(R.id.img2);
        temp2Label = findViewById(R.id.txtTemp2);
        date3Label = findViewById(R.id.txtDate3);
        icon3 = findViewById(R.id.img3);
        temp3Label = findViewById(R.id.txtTemp3);
        date4Label = findViewById(R.id.txtDate4);
        icon4 = findViewById(R.id.img4);
        temp4Label = findViewById(R.id.txtTemp4);
        date5Label = findViewById(R.id.txtDate5);
        icon5 = findViewById(R.id.img5);
        temp5Label = findViewById(R.id.txtTemp5);
        citySelectLayout = findViewById(R.id.layoutCitySelect);
        updateLabel = findViewById(R.id.txtUpdate);
        iconPackLayout = findViewById(R.id.layoutPack);
        iconPackLabel = findViewById(R.id.txtIconPack);
        textColorLayout = findViewById(R.id.layoutColorText);
        textColorView = findViewById(R.id.viewColorText);
        bgColorLayout = findViewById(R.id.layoutColorBg);
        bgColorView = findViewById(R.id.viewColorBg);
        iconTypeLayout = findViewById(R.id.layoutImgType);
        clockSizeLabel = findViewById(R.id.txtSeekbar1);
        citySizeLabel = findViewById(R.id.txtSeekbar2);
        tempSizeLabel = findViewById(R.id.txtSeekbar3);
        dateSizeLabel = findViewById(R.id.txtSeekbar4);
        descSizeLabel = findViewById(R.id.txtSeekbar5);
        datesSizeLabel = findViewById(R.id.txtSeekbar6);
        tempsSizeLabel = findViewById(R.id.txtSeekbar7);
        updateSizeLabel = findViewById(R.id.txtSeekbar8);
        clockSeekBar = findViewById(R.id.seekbarItem1);
        citySeekBar = findViewById(R.id.seekbarItem2);
        tempSeekBar = findViewById(R.id.seekbarItem3);
        dateSeekBar = findViewById(R.id.seekbarItem4);
        descSeekBar = findViewById(R.id.seekbarItem5);
        datesSeekBar = findViewById(R.id.seekbarItem6);
        tempsSeekBar = findViewById(R.id.seekbarItem7);
        updateSeekBar = findViewById(R.id.seekbarItem8);
        refreshSpinner = findViewById(R.id.spinnerItem1);

        // With no extras, appWidgetId keeps its field default of 0 and is then compared against
        // INVALID_APPWIDGET_ID.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish() only schedules the close, so onCreate still runs its remaining setup after this
        // returns.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    }

    private void loadWallpaperPreview() {
        ImageView img = findViewById(R.id.imgWallpaper);
        WallpaperManager myWallpaperManager = WallpaperManager
                .getInstance(this);
        // 0 equals PackageManager.PERMISSION_GRANTED. Without the storage permission the wallpaper
        // preview is hidden.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
            // Only setting the drawable is inside the try, so an exception from getDrawable itself
            // is not caught here.
            Drawable wallpaperDrawable = myWallpaperManager.getDrawable();
            try {
                img.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                // If the drawable cannot be shown, the image is hidden instead of showing
                // something broken.
                img.setVisibility(View.GONE);
            }
        } else {
            img.setVisibility(View.GONE);
        }
    }

}
