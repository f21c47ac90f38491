/*
 * Lets the user edit the look of one widget: icon pack, text and background colour, two list
 * positions, eight size percentages and a background image type, all shown on a live preview.
 * onCreate reads every value from the preferences store into fields, picks the light or dark theme
 * and layout, binds views, attaches adapters and listeners, then paints the preview and pushes the
 * sizes into the seek bars. Dialogs, spinners, seek bars and toolbar actions all change the same
 * fields, and updatePreview repaints the preview from them. Only the accept action writes the
 * fields back and asks WidgetUpdater to refresh, while the background type is stored the moment it
 * is picked.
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
import android.view.MenuItem;
import android.view.View;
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

//Widget settings

public class Widget_Prefs_Hourly_Daily_Large_Sett extends BaseActivity{

    // UI prvky pro nastavení
    private TextView
            descText, cityText, dateText, dateLabel, cityLabel, date1Text, date2Text, date3Text,
            date4Text, date5Text,
            tempText, temp1Text, temp2Text, temp3Text, temp4Text, temp5Text,
            clockText, descLabel,
            tempLabel, iconPackText, clockLabel, datesLabel, tempsLabel, updateText,
            updateLabel;

    /**
     * Six preview icons: weatherImg takes the first resolved drawable and img1 to img5 the next
     * five, all set in updatePreview.
     */
    private ImageView
            weatherImg, img1, img2, img3, img4, img5;
    /**
     * Rows that open a dialog or another screen; all five share pickerClickListener.
     */
    private LinearLayout
            packLayout, colorTextLayout, colorBgLayout, cityLayout, imgTypeLayout;
    /**
     * Colour swatches; hexPreviewView is reassigned each time showHexDialog opens, so hexWatcher
     * paints the swatch of the most recently opened hex dialog.
     */
    private View
            colorTextView, colorBgView, hexPreviewView;
    /**
     * position1Spinner lists widget_current_middle_values and position2Spinner lists
     * widget_daily_values; their selected indexes are mirrored in position1 and position2.
     */
    private Spinner
            position1Spinner, position2Spinner;
    /**
     * Size bars, each feeding one size field and its label from its own change listener.
     */
    private SeekBar
            tempSeek, dateSeek, cityLSeek, updateSeek, clockSeek, descSeek, tempsSeek,
            datesSeek;

    /**
     * packNames and packIdentifiers are parallel arrays indexed by iconIndex; backColors and
     * textColors are paired by index for the generate action, so textColors needs at least as many
     * entries as backColors.
     */
    private String[] packNames, packIdentifiers, backColors, textColors;
    /**
     * Identifier of the chosen pack, used as the prefix for the resource lookups in updatePreview
     * and stored under widgetHourlyDailyLargeIconString.
     */
    private String iconName;
    /**
     * Working copies of the settings: positions are spinner indexes, colours are ARGB ints,
     * iconIndex points into packNames, and each size is a bar progress shown as a percentage, 100
     * by default.
     */
    private int position1, position2, textColor, bgColor, iconIndex, cityLSize, dateSize, clockSize,
            descSize, tempSize, datesSize, tempsSize, updateSize;
    /**
     * Read from the lightThemeBool preference, then replaced by the NightModeChecker result; it
     * picks layouts, menus, dialog layouts and adapter styling.
     */
    private boolean lightTheme;  //0 - dark, 1 - light

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadPreferences must run before setTheme and setContentView: it settles lightTheme,
        // which picks both the theme and the layout.
        super.onCreate(savedInstanceState);

        //Nacitame hodnoty preferences a fullscreen po kliku v settings
        loadPreferences();

        //Nastavení podle tématu
        if (lightTheme) {
            // The theme is applied before setContentView so the inflated layout takes its
            // attributes from it.
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_hourly_daily_large_sett);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_hourly_daily_large_sett);
        }

        // bindViews fills the fields that setupSpinners, bindSeekBars and updatePreview
        // dereference, so none of those may move above it.
        setupToolbar();
        bindViews();
        setupSpinners();
        // Listeners are attached before the progress values below are set, so those calls pass
        // through the listeners.
        bindSeekBars();

        // Paints colours, icons, labels and spinner selections from the loaded fields; the size
        // labels are written here from the fields, not read from the bars.
        updatePreview();
        loadWallpaper();

        //Nastaveni seekbaru podle hodnot
        clockSeek.setProgress(clockSize);
        // Each listener reads getProgress(), so a stored value outside a bar's range comes back
        // clamped into that field; a bar whose progress does not change fires no callback, which
        // is why updatePreview wrote the labels first.
        cityLSeek.setProgress(cityLSize);
        tempSeek.setProgress(tempSize);
        dateSeek.setProgress(dateSize);
        descSeek.setProgress(descSize);
        datesSeek.setProgress(datesSize);
        tempsSeek.setProgress(tempsSize);
        updateSeek.setProgress(updateSize);

    }

    /**
     * The light or dark menu is chosen along with the theme.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pridani menu v ActionBar
        getMenuInflater().inflate(lightTheme ?  R.menu.menu_widget_white : R.menu.menu_widget, menu);
        // Returning true lets the menu be shown.
        return true;
    }


    /**
     * The up arrow (android.R.id.home) closes the screen without saving; the call to super still
     * follows.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // back button atd..
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets the title and menu, installs the toolbar as the support action bar with an up arrow,
     * and sends its menu item clicks to onToolbarItem.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getString(R.string.widget_settings));
        toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so the up arrow is only enabled when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setOnMenuItemClickListener(this::onToolbarItem);
    }

    /**
     * Dispatches toolbar actions: accept stores and refreshes, generate picks a random pack and
     * colour pair, default restores the starting values, home closes; every branch returns true so
     * the click counts as handled.
     */
    private boolean onToolbarItem(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            // Values are written first so the widget update in saveAndExit is requested only after
            // they are stored.
            savePreferences();
            saveAndExit();
        } else if (item.getItemId() == R.id.action_generate) {
            // Math.random() lies in [0,1), so the cast yields 0 to length-1; with 5 entries and
            // 0.73, 0.73 × 5 = 3.65 gives index 3.
            int index = (int) (Math.random() * backColors.length);
            // The pack index is drawn separately from the colour index, so pack and colours vary
            // independently.
            iconIndex = (int) (Math.random() * (packIdentifiers.length));
            iconName = packIdentifiers[iconIndex];
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // both arrays must hold valid colour strings.
            textColor = Color.parseColor(textColors[index]);
            bgColor = Color.parseColor(backColors[index]);
            // Generated values live only in the fields; nothing is stored until accept.
            updatePreview();
        } else if (item.getItemId() == R.id.action_default) {
            iconName = "smil";
            // indexOf returns -1 when the list lacks this identifier; Math.max turns that into 0
            // so packNames[iconIndex] in updatePreview stays in range.
            iconIndex = Math.max(0, java.util.Arrays.asList(packIdentifiers).indexOf(iconName));
            // Opaque white text on an opaque black background, the same defaults loadPreferences
            // falls back to.
            textColor = 0xffffffff;
            bgColor = 0xff000000;
            // Both spinners go back to their first entry; updatePreview applies this through
            // setSelection.
            position1 = 0;
            position2 = 0;
            clockSize = 100;
            cityLSize = 100;
            tempSize = 100;
            dateSize = 100;
            descSize = 100;
            datesSize = 100;
            tempsSize = 100;
            updateSize = 100;
            // The fields are assigned before the bars are set, so the 100% labels from
            // updatePreview are right even when a bar already sat at 100 and fires no callback.
            clockSeek.setProgress(100);
            cityLSeek.setProgress(cityLSize);
            tempSeek.setProgress(tempSize);
            dateSeek.setProgress(dateSize);
            descSeek.setProgress(descSize);
            datesSeek.setProgress(datesSize);
            tempsSeek.setProgress(tempsSize);
            updateSeek.setProgress(updateSize);
            updatePreview();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Asks WidgetUpdater to refresh with the stored values, then closes this screen.
     */
    private void saveAndExit() {
        new WidgetUpdater(getApplicationContext()).update();
        finish();
    }

    /**
     * Looks up every view once; the ids must exist in both the white and the dark layout, because
     * the same lookups run whichever one was inflated.
     */
    private void bindViews() {
        dateText = (TextView) findViewById(R.id.txtDate);
        tempText = (TextView) findViewById(R.id.txtTemp);
        weatherImg = (ImageView) findViewById(R.id.imgWeather);
        clockText = (TextView) findViewById(R.id.txtClock);
        cityText = (TextView) findViewById(R.id.txtCity);
        descText = (TextView) findViewById(R.id.txtDesc);
        date1Text = (TextView) findViewById(R.id.txtDate1);
        img1 = (ImageView) findViewById(R.id.img1);
        temp1Text = (TextView) findViewById(R.id.txtTemp1);
        date2Text = (TextView) findViewById(R.id.txtDate2);
        img2 = (ImageView) findViewById(R.id.img2);
        temp2Text = (TextView) findViewById(R.id.txtTemp2);
        temp3Text = (TextView) findViewById(R.id.txtTemp3);
        date3Text = (TextView) findViewById(R.id.txtDate3);
        img3 = (ImageView) findViewById(R.id.img3);
        date4Text = (TextView) findViewById(R.id.txtDate4);
        img4 = (ImageView) findViewById(R.id.img4);
        temp4Text = (TextView) findViewById(R.id.txtTemp4);
        date5Text = (TextView) findViewById(R.id.txtDate5);
        img5 = (ImageView) findViewById(R.id.img5);
        temp5Text = (TextView) findViewById(R.id.txtTemp5);
        cityLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        updateText = (TextView) findViewById(R.id.txtUpdate);

        packLayout = (LinearLayout) findViewById(R.id.layoutPack);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);
        colorTextLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        colorTextView = (View) findViewById(R.id.viewColorText);
        colorBgLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        colorBgView = (View) findViewById(R.id.viewColorBg);
        imgTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);

        // Labels and bars pair by number: txtSeekbar1 with seekbarItem1 for the clock size,
        // through txtSeekbar8 with seekbarItem8 for the update size.
        clockLabel = (TextView) findViewById(R.id.txtSeekbar1);
        cityLabel = (TextView) findViewById(R.id.txtSeekbar2);
        tempLabel = (TextView) findViewById(R.id.txtSeekbar3);
        dateLabel = (TextView) findViewById(R.id.txtSeekbar4);
        descLabel = (TextView) findViewById(R.id.txtSeekbar5);
        datesLabel = (TextView) findViewById(R.id.txtSeekbar6);
        tempsLabel = (TextView) findViewById(R.id.txtSeekbar7);
        updateLabel = (TextView) findViewById(R.id.txtSeekbar8);

        clockSeek = (SeekBar) findViewById(R.id.seekbarItem1);
        cityLSeek = (SeekBar) findViewById(R.id.seekbarItem2);
        tempSeek = (SeekBar) findViewById(R.id.seekbarItem3);
        dateSeek = (SeekBar) findViewById(R.id.seekbarItem4);
        descSeek = (SeekBar) findViewById(R.id.seekbarItem5);
        datesSeek = (SeekBar) findViewById(R.id.seekbarItem6);
        tempsSeek = (SeekBar) findViewById(R.id.seekbarItem7);
        updateSeek = (SeekBar) findViewById(R.id.seekbarItem8);

        position1Spinner = (Spinner) findViewById(R.id.spinnerItem1);
        position2Spinner = (Spinner) findViewById(R.id.spinnerItem2);
    }

    /**
     * Both spinners read their entries from string arrays; only the item and dropdown layouts
     * differ between the light and dark variants.
     */
    private void setupSpinners() {
        ArrayAdapter<CharSequence> mySpinner1Adapter;
        ArrayAdapter<CharSequence> mySpinner2Adapter;
        if (lightTheme) {
            mySpinner1Adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_current_middle_values, R.layout.white_simple_spinner_item);
            mySpinner2Adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_daily_values, R.layout.white_simple_spinner_item);
            mySpinner1Adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
            mySpinner2Adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        } else {
            mySpinner1Adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_current_middle_values, R.layout.simple_spinner_item);
            mySpinner2Adapter = ArrayAdapter.createFromResource(this,
                    R.array.widget_daily_values, R.layout.simple_spinner_item);
            mySpinner1Adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            mySpinner2Adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
        // Setting an adapter does not select position1 or position2; updatePreview does that
        // through setSelection.
        position1Spinner.setAdapter(mySpinner1Adapter);
        position2Spinner.setAdapter(mySpinner2Adapter);
    }

    /**
     * Attaches all change listeners: eight seek bars, two spinners and the five dialog rows.
     */
    private void bindSeekBars() {
        clockSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // The value is read from the bar rather than the progress argument; both hold the
                // same number. Size changes update only the field and label, not the preview
                // views.
                clockSize = arg0.getProgress();
                clockLabel.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
            }
        });
        cityLSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Same pattern as the clock bar: field and label only, no preview redraw.
                cityLSize = arg0.getProgress();
                cityLabel.setText(getString(R.string.widget_size_city) + " " + cityLSize + "%");
            }
        });
        tempSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                tempSize = arg0.getProgress();
                tempLabel.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
            }
        });
        dateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                dateSize = arg0.getProgress();
                dateLabel.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
            }
        });

        descSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                descSize = arg0.getProgress();
                descLabel.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
            }
        });
        datesSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                datesSize = arg0.getProgress();
                datesLabel.setText(getString(R.string.widget_size_dates) + " " + datesSize + "%");
            }
        });
        tempsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                tempsSize = arg0.getProgress();
                tempsLabel.setText(getString(R.string.widget_size_temps) + " " + tempsSize + "%");
            }
        });
        updateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateSize = arg0.getProgress();
                updateLabel.setText(getString(R.string.widget_size_update) + " " + updateSize + "%");
            }
        });

        // Selecting an entry stores its index and repaints; updatePreview then sets the same index
        // again, which changes nothing.
        position1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                position1 = arg2;
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        position2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                position2 = arg2;
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // One listener serves all five rows and tells them apart by identity in onClick.
        packLayout.setOnClickListener(pickerClickListener);
        colorTextLayout.setOnClickListener(pickerClickListener);
        cityLayout.setOnClickListener(pickerClickListener);
        colorBgLayout.setOnClickListener(pickerClickListener);
        imgTypeLayout.setOnClickListener(pickerClickListener);
    }

    /**
     * Each branch builds its own dialog; the colour and pack dialogs change only fields, while the
     * image type branch writes to preferences at once.
     */
    private final View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(packLayout)) {
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Daily_Large_Sett.this).inflate(
                        !lightTheme ?  R.layout.dialog_list_custom :  R.layout.white_dialog_list_custom, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        Widget_Prefs_Hourly_Daily_Large_Sett.this);
                builder.setView(dialogView);
                TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView list = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                AlertDialog alertd = builder.create();
                // The dialog is shown before the title and adapter are set; the views were already
                // found in dialogView, so filling them afterwards still updates the visible
                // dialog.
                alertd.show();
                txtTitle.setText(getString(R.string.notif_pack_desc));
                // The adapter receives both parallel pack arrays, the current iconName and the
                // theme flag.
                list.setAdapter(new IconDialogAdapter(Widget_Prefs_Hourly_Daily_Large_Sett.this,
                        R.layout.item_dialog_list, packNames, packIdentifiers, iconName,
                        lightTheme));

                // The clicked row position indexes packIdentifiers directly, so the adapter must
                // list packs in the array's order.
                list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long l) -> {
                    iconName = packIdentifiers[position];
                    iconIndex = position;
                    updatePreview();
                    alertd.cancel();
                });
            } else if (v.equals(colorTextLayout)) {
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Daily_Large_Sett.this).inflate(
                        !lightTheme ?  R.layout.dialog_color_picker :  R.layout.white_dialog_color_picker, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        Widget_Prefs_Hourly_Daily_Large_Sett.this);
                builder.setView(dialogView);
                TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                // Button roles follow behaviour, not variable names: the view with id btnOk, held
                // in btnCancel, commits the picked colour, while the one with id btnCancel, held
                // in btnAccept, only closes.
                Button btnAccept = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView cpv = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                // The panel from color_panel_old keeps the starting colour, while the panel from
                // color_panel_new follows the picker through the change listener below.
                ColorPanelView newColorPanelView = (ColorPanelView) dialogView
                        .findViewById(R.id.color_panel_old);
                ColorPanelView oldColorPanelView = (ColorPanelView) dialogView
                        .findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                AlertDialog alertd = builder.create();
                alertd.show();
                txtTitle.setText(getString(R.string.widget_text_color));
                newColorPanelView.setColor(textColor);
                cpv.setColor(textColor, true);
                cpv.setAlphaSliderVisible(true);
                cpv.setOnColorChangedListener(oldColorPanelView::setColor);

                // Closing any other way, by the close button, outside touch or back, leaves
                // textColor unchanged.
                btnCancel.setOnClickListener((View view) -> {
                        textColor = cpv.getColor();
                        updatePreview();
                        alertd.cancel();
                });

                // The hex dialog opens with the stored textColor, not the colour now on the
                // picker; item code 0 tells applyHexInput to write textColor.
                btnHex.setOnClickListener((View view) -> {
                        showHexDialog(textColor, 0);
                        alertd.cancel();
                });

                btnAccept.setOnClickListener((View view) -> alertd.cancel());
            } else if (v.equals(cityLayout)) {
                // Opens the city list as a separate screen; no result comes back, so nothing on
                // this screen changes.
                final Intent intentActivityCityWeather = new Intent(Widget_Prefs_Hourly_Daily_Large_Sett.this,
                        Activity_Cities.class);
                startActivity(intentActivityCityWeather);
            } else if (v.equals(colorBgLayout)) {
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Daily_Large_Sett.this).inflate(
                        !lightTheme ?  R.layout.dialog_color_picker :  R.layout.white_dialog_color_picker, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        Widget_Prefs_Hourly_Daily_Large_Sett.this);
                builder.setView(dialogView);
                TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                Button btnAccept = (Button) dialogView.findViewById(R.id.btnCancel);
                Button btnHex = (Button) dialogView.findViewById(R.id.btnHex);
                Button btnCancel = (Button) dialogView.findViewById(R.id.btnOk);
                ColorPickerView cpv = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
                ColorPanelView newColorPanelView = (ColorPanelView) dialogView
                        .findViewById(R.id.color_panel_old);
                ColorPanelView oldColorPanelView = (ColorPanelView) dialogView
                        .findViewById(R.id.color_panel_new);
                builder.setCancelable(true);
                AlertDialog alertd = builder.create();
                alertd.show();
                // Same dialog as the text colour branch, bound to bgColor instead.
                txtTitle.setText(getString(R.string.widget_bg_color));
                newColorPanelView.setColor(bgColor);
                cpv.setColor(bgColor, true);
                cpv.setAlphaSliderVisible(true);
                cpv.setOnColorChangedListener(oldColorPanelView::setColor);

                btnCancel.setOnClickListener((View view) -> {
                        bgColor = cpv.getColor();
                        updatePreview();
                        alertd.cancel();
                });

                // Item code 4 makes applyHexInput write bgColor.
                btnHex.setOnClickListener((View view) -> {
                        showHexDialog(bgColor, 4);
                        alertd.cancel();
                });

                btnAccept.setOnClickListener((View view) -> alertd.cancel());
            } else if (v.equals(imgTypeLayout)) {
                View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Daily_Large_Sett.this).inflate(
                        !lightTheme ?  R.layout.dialog_list_custom :  R.layout.white_dialog_list_custom, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        Widget_Prefs_Hourly_Daily_Large_Sett.this);
                builder.setView(dialogView);
                TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView list = (ListView) dialogView.findViewById(R.id.list);
                builder.setCancelable(true);
                AlertDialog alertd = builder.create();
                alertd.show();
                txtTitle.setText(getString(R.string.widget_image_header));
                // The radio list marks the background type stored under
                // widgetHourlyDailyLargeBgType, defaulting to the first entry.
                list.setAdapter(new RadioListAdapter(Widget_Prefs_Hourly_Daily_Large_Sett.this,
                        R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type),
                        preferences.getInt("widgetHourlyDailyLargeBgType", 0), lightTheme));

                list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long l) -> {
                    // This choice is committed at once and is not part of savePreferences, so it
                    // persists even if the screen is left without accept, and the default action
                    // does not reset it; the preview is not repainted.
                    editor = preferences.edit();
                    editor.putInt("widgetHourlyDailyLargeBgType", position);
                    editor.commit();
                    alertd.cancel();
                });
            }
        }
    };

    /**
     * Repaints from the fields: text colours, the eight size labels, six pack icons, the pack
     * name, both swatches and the spinner selections. Sizes appear only as label percentages; the
     * preview views keep their size.
     */
    private void updatePreview() {


        cityText.setTextColor(textColor);
        descText.setTextColor(textColor);


        tempText.setTextColor(textColor);
        temp1Text.setTextColor(textColor);
        temp2Text.setTextColor(textColor);
        temp3Text.setTextColor(textColor);
        temp5Text.setTextColor(textColor);
        temp4Text.setTextColor(textColor);


        dateText.setTextColor(textColor);
        date1Text.setTextColor(textColor);
        date2Text.setTextColor(textColor);
        date3Text.setTextColor(textColor);
        date4Text.setTextColor(textColor);
        date5Text.setTextColor(textColor);


        updateText.setTextColor(textColor);


        clockText.setTextColor(textColor);

        // Same label format as the seek bar listeners: clockSize 85 gives the clock label string
        // followed by " 85%".
        clockLabel.setText(getString(R.string.widget_size_clock) + " " + clockSize + "%");
        cityLabel.setText(getString(R.string.widget_size_city) + " " + cityLSize + "%");
        tempLabel.setText(getString(R.string.widget_size_temp) + " " + tempSize + "%");
        dateLabel.setText(getString(R.string.widget_size_date) + " " + dateSize + "%");
        descLabel.setText(getString(R.string.widget_size_desc) + " " + descSize + "%");
        datesLabel.setText(getString(R.string.widget_size_dates) + " " + datesSize + "%");
        tempsLabel.setText(getString(R.string.widget_size_temps) + " " + tempsSize + "%");
        updateLabel.setText(getString(R.string.widget_size_update) + " " + updateSize + "%");

        // Two-step lookup per icon: a string resource named iconName plus a suffix (_1, _4, _7,
        // _15, _20, _25) holds a name part, and the drawable named iconName, an underscore and
        // that value is the icon. For iconName "smil" the first icon reads string smil_1, then
        // looks up the drawable built from its value.
        int temperatureIcon1Id = getResources().getIdentifier(iconName + "_1",
                "string", getPackageName());
        int temperatureIcon2Id = getResources().getIdentifier(iconName + "_4",
                "string", getPackageName());
        int temperatureIcon3Id = getResources().getIdentifier(iconName + "_7",
                "string", getPackageName());
        int temperatureIcon4Id = getResources().getIdentifier(iconName + "_15",
                "string", getPackageName());
        int temperatureIcon5Id = getResources().getIdentifier(iconName + "_20",
                "string", getPackageName());
        int temperatureIcon6Id = getResources().getIdentifier(iconName + "_25",
                "string", getPackageName());
        // getIdentifier returns 0 for a missing name and getString(0) throws
        // Resources.NotFoundException, so every pack must define all six strings.
        String temperatureIcon1 = getResources().getString(temperatureIcon1Id);
        String temperatureIcon2 = getResources().getString(temperatureIcon2Id);
        String temperatureIcon3 = getResources().getString(temperatureIcon3Id);
        String temperatureIcon4 = getResources().getString(temperatureIcon4Id);
        String temperatureIcon5 = getResources().getString(temperatureIcon5Id);
        String temperatureIcon6 = getResources().getString(temperatureIcon6Id);
        int temperatureIconId1 = getResources().getIdentifier(iconName + "_" + temperatureIcon1,
                "drawable", getPackageName());
        int temperatureIconId2 = getResources().getIdentifier(iconName + "_" + temperatureIcon2,
                "drawable", getPackageName());
        int temperatureIconId3 = getResources().getIdentifier(iconName + "_" + temperatureIcon3,
                "drawable", getPackageName());
        int temperatureIconId4 = getResources().getIdentifier(iconName + "_" + temperatureIcon4,
                "drawable", getPackageName());
        int temperatureIconId5 = getResources().getIdentifier(iconName + "_" + temperatureIcon5,
                "drawable", getPackageName());
        int temperatureIconId6 = getResources().getIdentifier(iconName + "_" + temperatureIcon6,
                "drawable", getPackageName());
        // A missing drawable yields id 0, which setImageResource treats as no image rather than an
        // error.
        weatherImg.setImageResource(temperatureIconId1);
        img1.setImageResource(temperatureIconId2);
        img2.setImageResource(temperatureIconId3);
        img3.setImageResource(temperatureIconId4);
        img4.setImageResource(temperatureIconId5);
        img5.setImageResource(temperatureIconId6);
        // iconIndex must be a valid index into packNames; the default action clamps a failed
        // lookup to 0, and loadPreferences leaves iconIndex unchanged when it finds no match.
        iconPackText.setText(packNames[iconIndex]);


        colorBgView.setBackgroundColor(bgColor);
        colorTextView.setBackgroundColor(textColor);


        // setSelection with an unchanged index fires no new selection, so the spinner listeners
        // that call this method do not loop.
        position1Spinner.setSelection(position1);
        position2Spinner.setSelection(position2);

    }

    /**
     * Shows the device wallpaper behind the preview when storage read permission is granted;
     * otherwise the wallpaper view is hidden.
     */
    private void loadWallpaper() {
        ImageView wallpaperImage = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Widget_Prefs_Hourly_Daily_Large_Sett.this);
        // Without read access the wallpaper preview is hidden and no wallpaper is requested.
        if (ContextCompat.checkSelfPermission(Widget_Prefs_Hourly_Daily_Large_Sett.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // getDrawable runs outside the try, so only a failure while setting the drawable hides
            // the view.
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            try {
                wallpaperImage.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                wallpaperImage.setVisibility(View.GONE);
            }

        } else
            wallpaperImage.setVisibility(View.GONE);
    }

    /**
     * Opens a hex entry dialog seeded with the given colour; item passes through to applyHexInput
     * to pick the target field, 0 for text and 4 for background.
     */
    private void showHexDialog(int hex, final int item) {

        View dialogView = LayoutInflater.from(Widget_Prefs_Hourly_Daily_Large_Sett.this).inflate(
                lightTheme ?  R.layout.dialog_hex_white :  R.layout.dialog_hex, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Widget_Prefs_Hourly_Daily_Large_Sett.this);
        builder.setView(dialogView);
        EditText txtInput = (EditText) dialogView.findViewById(R.id.edittxtInput);
        hexPreviewView = (View) dialogView.findViewById(R.id.viewColor);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        // Only the low 24 bits are shown, so alpha is dropped: 0x80FF0000 appears as FF0000. What
        // alpha the typed text yields is up to ColorParser.
        txtInput.setText("" + String.format("%06X", 0x00ffffff & hex));
        // The swatch starts with the full colour, alpha included.
        hexPreviewView.setBackgroundColor(hex);
        builder.setCancelable(true);
        AlertDialog alertd = builder.create();
        alertd.show();
        // The watcher is added after setText so the seeded text does not trigger it.
        txtInput.addTextChangedListener(hexWatcher);

        // OK applies the typed value; closing the dialog any other way changes nothing.
        btnOk.setOnClickListener((View view) -> applyHexInput(txtInput, item, alertd, view));
    }

    /**
     * One watcher shared by all hex dialogs; it writes to hexPreviewView, which showHexDialog
     * points at the open dialog's swatch.
     */
    private final TextWatcher hexWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A new parser per change; text it rejects leaves the swatch at the last valid colour.
            astro.ColorParser CP = new astro.ColorParser();
            CP.parseColor(s.toString());
            if (CP.isValid()) {
                hexPreviewView.setBackgroundColor(CP.getColor());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Parses the typed text and, when valid, writes it to textColor for item 0 or bgColor for item
     * 4 and repaints; any other item code or invalid text changes no field, and the dialog closes
     * in every case.
     */
    private void applyHexInput(EditText edittxtInput, int item, android.app.AlertDialog alertd, View view) {
        astro.ColorParser CP = new astro.ColorParser();
        CP.parseColor(edittxtInput.getText().toString());
        if (CP.isValid()) {
            if (item == 0) textColor = CP.getColor();
            else if (item == 4) bgColor = CP.getColor();
            updatePreview();
        }
        alertd.cancel();
    }

    /**
     * Fills every field from storage and resources; it must run before setContentView because it
     * sets lightTheme and the fullscreen flag.
     */
    private void loadPreferences() {
        // Keeps the store in the inherited preferences field, which savePreferences and the
        // background type dialog reuse.
        preferences = BaseApplication.getSecurePreferences();

        boolean mFull = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        packNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        packIdentifiers = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        // These defaults match the default action: pack smil, white text, black background, first
        // positions and every size 100.
        iconName = preferences.getString("widgetHourlyDailyLargeIconString", "smil");
        // Colours are stored and read back as ARGB ints.
        textColor = preferences.getInt("widgetHourlyDailyLargeColorTxtString", 0xffffffff);
        bgColor = preferences.getInt("widgetHourlyDailyLargeColorBgString",
                0xff000000);
        position1 = preferences.getInt("widgetHourlyDailyLargePosition1Int", 0);
        position2 = preferences.getInt("widgetHourlyDailyLargePosition2Int", 0);
        backColors = getResources().getStringArray(R.array.widget_back_1_array);
        textColors = getResources().getStringArray(R.array.widget_text_1_array);

        clockSize = preferences.getInt("widgetHourlyDailyLargeSize1Int", 100);
        cityLSize = preferences.getInt("widgetHourlyDailyLargeSize2Int", 100);
        tempSize = preferences.getInt("widgetHourlyDailyLargeSize3Int", 100);
        dateSize = preferences.getInt("widgetHourlyDailyLargeSize4Int", 100);
        descSize = preferences.getInt("widgetHourlyDailyLargeSize5Int", 100);
        datesSize = preferences.getInt("widgetHourlyDailyLargeSize6Int", 100);
        tempsSize = preferences.getInt("widgetHourlyDailyLargeSize7Int", 100);
        updateSize = preferences.getInt("widgetHourlyDailyLargeSize8Int", 100);

        //Najde index aktualneho setu ikon v zozname
        for (int i = 0; i < packNames.length; i++) {
            // The loop runs over packNames but reads packIdentifiers, so packIdentifiers must be
            // at least as long; a stored pack no longer listed leaves iconIndex unchanged (0 on
            // first creation) while iconName keeps the stored value.
            if (packIdentifiers[i].equals(iconName)) {
                iconIndex = i;
                break;
            }
        }
        //Fullscreen app
        if (mFull) {
            // Window flags are set here, before setContentView runs in onCreate.
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //Svetly nebo tmavy motiv
        NightModeChecker nm = new NightModeChecker(getApplicationContext());
        // The stored theme choice is passed in and the checker's answer replaces it, so the
        // preference alone does not decide the theme.
        lightTheme = nm.applyNightMode(lightTheme);
    }

    /**
     * Writes each field under the key loadPreferences reads it from; the background type key is
     * not written here.
     */
    private void savePreferences() {
        editor = preferences.edit();
        editor.putString("widgetHourlyDailyLargeIconString", iconName);
        editor.putInt("widgetHourlyDailyLargeColorTxtString", textColor);
        editor.putInt("widgetHourlyDailyLargeColorBgString", bgColor);

        editor.putInt("widgetHourlyDailyLargePosition1Int", position1);
        editor.putInt("widgetHourlyDailyLargePosition2Int", position2);

        editor.putInt("widgetHourlyDailyLargeSize1Int", clockSize);
        editor.putInt("widgetHourlyDailyLargeSize2Int", cityLSize);
        editor.putInt("widgetHourlyDailyLargeSize3Int", tempSize);
        editor.putInt("widgetHourlyDailyLargeSize4Int", dateSize);
        editor.putInt("widgetHourlyDailyLargeSize5Int", descSize);
        editor.putInt("widgetHourlyDailyLargeSize6Int", datesSize);
        editor.putInt("widgetHourlyDailyLargeSize7Int", tempsSize);
        editor.putInt("widgetHourlyDailyLargeSize8Int", updateSize);

        // commit runs before saveAndExit in the accept branch, so the stored values are in place
        // when the widget update is requested.
        editor.commit();
    }
}
