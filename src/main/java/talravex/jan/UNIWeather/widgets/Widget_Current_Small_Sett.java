/*
 * Runs the configuration screen for a small current-conditions home-screen widget. It reads saved
 * choices from the secure preferences into fields and lets the user change the icon pack, icon
 * size, which reading the text shows, text and background colors, and background type, redrawing a
 * preview after each change. The fields hold the pending choices, and only the accept action
 * writes them back, pushes the widget layout, schedules a repeating broadcast to the widget
 * provider and returns RESULT_OK with the widget id. Leaving through back or the home arrow
 * instead marks the id for release in onDestroy. The background type is the exception: its dialog
 * commits to preferences at once.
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
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

public class Widget_Current_Small_Sett extends BaseActivity {
    private ImageView weatherImage;
    private TextView tempText, sizeText, iconPackText;
    private SeekBar sizeSeekBar;
    private Spinner positionSpinner;
    private LinearLayout iconPackLayout, textColorLayout, citySelectLayout, bgColorLayout, bgTypeLayout;
    private View textColorView;
    private View prevview;
    /**
     * mAppWidgetId comes from the launching intent. textPosition indexes both the spinner and
     * getPreviewText. packIndex indexes iconPackNames and must stay matched to iconPackId.
     * iconSize is a percentage mirrored by the seek bar.
     */
    private int mAppWidgetId, iconSize, textPosition, textColor, bgColor, updateInterval, packIndex;
    private String iconPackId;
    /**
     * bgColorValues and textArray are parallel arrays of color strings fed to Color.parseColor.
     * iconPackNames and iconPackIds are parallel too: the names are for display and the ids are
     * for preferences and resource lookup.
     */
    private String[] bgColorValues , textArray, iconPackNames, iconPackIds;
    /**
     * widgetBackPressed decides in onDestroy whether the widget id is released; it is set by back
     * and home and cleared only in saveAndUpdateWidget.
     */
    private boolean lightTheme, widgetBackPressed;
    private View bgColorView;

    //region onCreate related
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setTheme and setContentView: it sets lightTheme, which picks both the
        // theme and the layout, and it applies the fullscreen window flag.
        loadSettings();
        // Under the widget-configuration contract, the host drops the new widget if the activity
        // ends without a later RESULT_OK, so cancelled is set before anything else can end the
        // screen.
        setResult(RESULT_CANCELED);

        if(this.lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_widget_current_small_sett);
        }
        else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.widget_current_small_sett);
        }

        // findViews must run before setupSpinner, setListeners and updatePreview, which all use
        // the views it fetches.
        setupToolbar();
        findViews();
        setupSpinner();
        setListeners();
        updatePreview();
        loadWallpaperPreview();
        // This is set after the listener is attached so onProgressChanged can refresh the size
        // label; updatePreview has already written the same label, so the text is right even if no
        // callback fires.
        sizeSeekBar.setProgress(iconSize);
    }

    //region Menu related
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
        return true;
    }

    // Called whenever an item in your options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Setting the flag before finish makes onDestroy release the unconfigured widget id.
        if (item.getItemId() == android.R.id.home) {
            widgetBackPressed = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    @Override
    public void onBackPressed()
    {
        // Backing out counts as cancelling, the same as the home arrow.
        widgetBackPressed = true;
        super.onBackPressed();
    }

    // A configuration left without accepting releases the widget id
    @Override
    public void onDestroy() {
        // After a successful save the flag is false, so the id survives for the newly placed
        // widget; an early finish from findViews also leaves it false.
        if(widgetBackPressed)
            deleteWidgetId();
        super.onDestroy();
    }
    //endregion

    //region initialization
    private void findViews() {
        weatherImage = (ImageView) findViewById(R.id.imgWeather);
        tempText = (TextView) findViewById(R.id.txtTemp);
        sizeText = (TextView) findViewById(R.id.txtSeekbar1);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbarItem1);
        iconPackLayout = (LinearLayout) findViewById(R.id.layoutPack);
        iconPackText = (TextView) findViewById(R.id.txtIconPack);
        positionSpinner = (Spinner) findViewById(R.id.spinnerItem1);
        textColorLayout = (LinearLayout) findViewById(R.id.layoutColorText);
        citySelectLayout = (LinearLayout) findViewById(R.id.layoutCitySelect);
        textColorView = (View) findViewById(R.id.viewColorText);
        bgColorLayout = (LinearLayout) findViewById(R.id.layoutColorBg);
        bgColorView = (View) findViewById(R.id.viewColorBg);
        bgTypeLayout = (LinearLayout) findViewById(R.id.layoutImgType);

        // Without extras, mAppWidgetId keeps its default of 0, which is the value of
        // INVALID_APPWIDGET_ID, so the check below catches both a missing bundle and a missing
        // key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() only schedules closing; onCreate still continues through the remaining
            // setup calls.
            finish();
        }
    }

    private void setupSpinner() {

        ArrayAdapter<CharSequence> adapter;

        // Both branches load the same entry array; only the item and dropdown layouts differ by
        // theme.
        if(this.lightTheme)
        {
            adapter = ArrayAdapter.createFromResource(this, R.array.widget_current_middle_values, R.layout.white_simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        }
        else {

            adapter = ArrayAdapter.createFromResource(this, R.array.widget_current_middle_values, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }

        positionSpinner.setAdapter(adapter);
    }

    public void deleteWidgetId() {
        // The widget id is also passed as the host id, and the allocated widget id is then
        // released so no placeholder widget is left behind.
        AppWidgetHost appWidgetHost = new AppWidgetHost(this, mAppWidgetId);
        appWidgetHost.deleteAppWidgetId(mAppWidgetId);
    }

    private void loadSettings()
    {
        // preferences and editor are fields from BaseActivity; later methods reuse this instance.
        preferences = BaseApplication.getSecurePreferences();

        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        this.lightTheme = preferences.getBoolean("lightThemeBool", false);
        // The default is 3 × 3600 × 1000 = 10,800,000 ms, three hours, and is used as the alarm
        // period.
        this.updateInterval = preferences.getInt("selectedUpdateIntervalInt", 3 * 3600 * 1000);

        this.iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
        this.iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);
        // The size is a percentage; 100 is both the default and the value restored by the default
        // menu action.
        this.iconSize = preferences.getInt("widgetCurrentSmallSize1Int", 100);
        this.iconPackId = preferences.getString("widgetCurrentSmallIconString", "smil");

        this.textPosition = preferences.getInt("widgetCurrentSmallPos1Int", 0);
        // Colors are stored as ints under these keys. The defaults are opaque white text on black.
        this.textColor = preferences.getInt("widgetCurrentSmallColorTxtString", Color.WHITE);
        this.bgColor = preferences.getInt("widgetCurrentSmallColorBgString", Color.BLACK);

        this.bgColorValues = getResources().getStringArray(R.array.widget_back_1_array);
        this.textArray = getResources().getStringArray(R.array.widget_text_1_array);

        // The loop bound is the names array but it indexes the ids array, so both resource arrays
        // must have the same length. With no match, packIndex keeps its default of 0.
        for(int i=0; i < iconPackNames.length; i++)
            if(iconPackIds[i].equals(iconPackId))
            {
                packIndex = i;
                break;
            }

        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // applyNightMode's return value replaces the theme flag, so the layout choice in onCreate
        // follows its result rather than the preference alone.
        this.lightTheme = nightModeChecker.applyNightMode(this.lightTheme);
    }

    private void loadWallpaperPreview()
    {
        ImageView imageView = (ImageView) findViewById(R.id.imgWallpaper);
        WallpaperManager wm = WallpaperManager.getInstance(this);

        // Reading the wallpaper drawable is gated on the storage read permission; without it the
        // preview image is hidden and the permission is not requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Drawable drawable = wm.getDrawable();
            // Any failure while setting the drawable also hides the view, leaving the rest of the
            // layout in place.
            try {
                imageView.setImageDrawable(drawable);
            }
            catch (Exception e)
            {
                imageView.setVisibility(View.GONE);
            }

        }
        else
            imageView.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.myToolbar);
        myToolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));
        myToolbar.inflateMenu(this.lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Toolbar item clicks go to onMenuItemSelected, which handles accept, generate, default
        // and home.
        myToolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
    }

    //endregion

    //region listeners handling
    private void setListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read from the bar, so setProgress calls in onCreate and the default
                // action update iconSize just as user drags do. Only the label reflects it here;
                // updatePreview uses iconSize for the label alone.
                iconSize = seekBar.getProgress();
                sizeText.setText(getResources().getString(R.string.widget_size_temp) + " " + iconSize + "%");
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
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position is the spinner index; getPreviewText reuses it and saveSettings stores
                // it as is.
                textPosition = position;
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One listener serves all five rows and branches on which view was clicked.
        iconPackLayout.setOnClickListener(clickListener);
        textColorLayout.setOnClickListener(clickListener);
        citySelectLayout.setOnClickListener(clickListener);
        bgColorLayout.setOnClickListener(clickListener);
        bgTypeLayout.setOnClickListener(clickListener);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Saving first means the preferences are written before the broadcast that
        // saveAndUpdateWidget schedules.
        if (item.getItemId() == R.id.action_accept) {
            saveSettings();
            saveAndUpdateWidget();
        } else if (item.getItemId() == R.id.action_generate) {
            // One random index serves both color arrays so text and background stay a matching
            // pair, so textArray must be at least as long as bgColorValues. Math.random() is below 1,
            // so for length 5 the index is 0..4. The icon pack is drawn independently.
            int colorIndex = (int) (Math.random() * (bgColorValues.length));
            packIndex = (int) (Math.random() * (iconPackIds.length));
            iconPackId = iconPackIds[packIndex];
            // Both arrays must hold strings Color.parseColor accepts, such as "#RRGGBB" or
            // "#AARRGGBB".
            textColor = Color.parseColor(textArray[colorIndex]);
            bgColor = Color.parseColor(bgColorValues[colorIndex]);
            updatePreview();
        } else if (item.getItemId() == R.id.action_default) {
            iconPackId = "smil";
            // indexOf returns -1 when "smil" is not in iconPackIds, and Math.max clamps that to 0
            // so the iconPackNames lookup in updatePreview stays in range.
            packIndex = Math.max(0, Arrays.asList(iconPackIds).indexOf(iconPackId));
            textPosition = 0;
            textColor = Color.WHITE;
            bgColor = Color.BLACK;
            iconSize = 100;
            // setProgress also triggers onProgressChanged, which sets iconSize and the label
            // again.
            sizeSeekBar.setProgress(100);
            updatePreview();
        } else if (item.getItemId() == android.R.id.home) {
            widgetBackPressed = true;
            finish();
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    /**
     * Each branch builds its dialog from scratch on every click, and no dialog is kept after it
     * closes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.equals(iconPackLayout)) {
                LayoutInflater li = LayoutInflater.from(Widget_Current_Small_Sett.this);
                View promptsView = li.inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Current_Small_Sett.this);
                alertDialogBuilder.setView(promptsView);

                TextView title = (TextView) promptsView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) promptsView.findViewById(R.id.list);

                alertDialogBuilder.setCancelable(true);
                final AlertDialog prefsDialog = alertDialogBuilder.create();
                // The dialog is shown before the title and list are filled; they belong to the
                // already inflated view, so later changes still appear.
                prefsDialog.show();
                title.setText(getResources().getString(R.string.notif_pack_desc));

                IconDialogAdapter ida = new IconDialogAdapter(Widget_Current_Small_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIds, iconPackId, lightTheme);
                listView.setAdapter(ida);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // packIndex is kept in step with iconPackId so updatePreview shows the
                        // matching pack name.
                        iconPackId = iconPackIds[position];
                        // position is used directly as an index into iconPackIds, so the adapter's
                        // rows must follow that array's order.
                        packIndex = position;
                        updatePreview();
                        prefsDialog.cancel();
                    }
                });
            } else if (v.equals(citySelectLayout)) {
                // City selection opens with no result expected, and nothing here refreshes when it
                // returns.
                Intent i = new Intent(Widget_Current_Small_Sett.this, Activity_Cities.class);
                startActivity(i);
            } else if (v.equals(textColorLayout)) {

                LayoutInflater li = LayoutInflater.from(Widget_Current_Small_Sett.this);
                View promptsView = li.inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Current_Small_Sett.this);
                alertDialogBuilder.setView(promptsView);

                TextView title = (TextView) promptsView.findViewById(R.id.txtTitle);
                final Button cancel = (Button) promptsView.findViewById(R.id.btnCancel);
                final Button hex = (Button) promptsView.findViewById(R.id.btnHex);
                final Button ok = (Button) promptsView.findViewById(R.id.btnOk);
                final ColorPickerView mColorPickerView = (ColorPickerView) promptsView.findViewById(R.id.color_picker_view);
                final ColorPanelView newColorPanel = (ColorPanelView) promptsView.findViewById(R.id.color_panel_new);
                final ColorPanelView oldColorPanel = (ColorPanelView) promptsView.findViewById(R.id.color_panel_old);

                alertDialogBuilder.setCancelable(true);
                final AlertDialog prefsDialog = alertDialogBuilder.create();
                prefsDialog.show();

                title.setText(getResources().getString(R.string.widget_text_color));


                // The old panel keeps the color the dialog opened with while the new panel follows
                // the picker, so the two can be compared.
                oldColorPanel.setColor(textColor);
                mColorPickerView.setColor(textColor, true);
                // With the alpha slider visible, the picked int can carry transparency into
                // textColor.
                mColorPickerView.setAlphaSliderVisible(true);
                mColorPickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));



                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only OK copies the picker color into the field; cancel or dismiss leaves
                        // textColor unchanged.
                        textColor = mColorPickerView.getColor();
                        updatePreview();
                        prefsDialog.cancel();
                    }
                });

                hex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This passes the stored textColor, not the picker's unsaved color, and
                        // closes the picker; type 0 makes the hex dialog write textColor.
                        showHexDialog(textColor, 0);
                        prefsDialog.cancel();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefsDialog.cancel();
                    }
                });


            } else if (v.equals(bgColorLayout)) {
                LayoutInflater li = LayoutInflater.from(Widget_Current_Small_Sett.this);
                View promptsView = li.inflate(!lightTheme ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Current_Small_Sett.this);
                alertDialogBuilder.setView(promptsView);

                TextView title = (TextView) promptsView.findViewById(R.id.txtTitle);
                final Button cancel = (Button) promptsView.findViewById(R.id.btnCancel);
                final Button hex = (Button) promptsView.findViewById(R.id.btnHex);
                final Button ok = (Button) promptsView.findViewById(R.id.btnOk);
                final ColorPickerView mColorPickerView = (ColorPickerView) promptsView.findViewById(R.id.color_picker_view);
                final ColorPanelView newColorPanel = (ColorPanelView) promptsView.findViewById(R.id.color_panel_new);
                final ColorPanelView oldColorPanel = (ColorPanelView) promptsView.findViewById(R.id.color_panel_old);

                alertDialogBuilder.setCancelable(true);
                final AlertDialog prefsDialog = alertDialogBuilder.create();
                prefsDialog.show();

                title.setText(getResources().getString(R.string.widget_text_color));


                // This mirrors the text-color branch, but every read and write goes to bgColor.
                oldColorPanel.setColor(bgColor);
                mColorPickerView.setColor(bgColor, true);
                mColorPickerView.setAlphaSliderVisible(true);
                mColorPickerView.setOnColorChangedListener(newColor -> newColorPanel.setColor(newColor));



                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bgColor = mColorPickerView.getColor();
                        updatePreview();
                        prefsDialog.cancel();
                    }
                });

                hex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // type 1 makes the hex dialog write bgColor.
                        showHexDialog(bgColor, 1);
                        prefsDialog.cancel();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefsDialog.cancel();
                    }
                });
            }
            else if (v.equals(bgTypeLayout)) {
                LayoutInflater li = LayoutInflater.from(Widget_Current_Small_Sett.this);
                View promptsView = li.inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Current_Small_Sett.this);
                alertDialogBuilder.setView(promptsView);

                TextView title = (TextView) promptsView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) promptsView.findViewById(R.id.list);

                alertDialogBuilder.setCancelable(true);
                final AlertDialog prefsDialog = alertDialogBuilder.create();
                prefsDialog.show();
                title.setText(getResources().getString(R.string.widget_image_header));

                // The checked row comes straight from preferences rather than a field, because the
                // background type has no pending copy.
                RadioListAdapter rla = new RadioListAdapter(Widget_Current_Small_Sett.this, R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetCurrentSmallBgType", 0), lightTheme);
                listView.setAdapter(rla);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The choice is committed as soon as it is selected, so it persists even
                        // if the screen is later left without accepting.
                        editor = preferences.edit();
                        editor.putInt("widgetCurrentSmallBgType", position);
                        editor.commit();
                        prefsDialog.cancel();
                    }
                });
            }
        }
    };

    private void updatePreview() {
        tempText.setTextColor(textColor);
        // The sample text depends on the spinner position.
        tempText.setText(getPreviewText(textPosition));

        Resources res = getResources();
        // The lookup has two steps: the string resource named "<packId>_1" gives a suffix, and the
        // drawable named "<packId>_<suffix>" is the icon shown. With pack "smil", if that string
        // held "x", the drawable "smil_x" would load. Both names must exist for every pack id,
        // since getIdentifier returns 0 for unknown names.
        Integer resourceId = res.getIdentifier(iconPackId + "_" + 1, "string", getPackageName());
        String number = res.getString(resourceId);
        Integer resourceId2 = res.getIdentifier(iconPackId + "_" + number, "drawable", getPackageName());

        weatherImage.setImageResource(resourceId2);
        sizeText.setText(getResources().getString(R.string.widget_size_temp) + " " + iconSize + "%");
        // This relies on packIndex matching iconPackId; each path that changes one also changes
        // the other.
        iconPackText.setText(iconPackNames[packIndex]);
        // This keeps the spinner in line after generate or default; when called from the spinner's
        // own listener, the position passed is the one already selected.
        positionSpinner.setSelection(textPosition);
        textColorView.setBackgroundColor(textColor);
        bgColorView.setBackgroundColor(bgColor);
    }

    private String getPreviewText(int position) {
        // Indices follow the spinner entries. Positions 0 and 1 share a sample, and any index
        // other than 0 to 8 falls through to the default text.
        switch (position) {
            case 0:
                return "26°C";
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

    private void saveSettings() {
        // Only the pending fields are written, since the background type was already committed by
        // its dialog. commit() writes synchronously, so the values are stored before the broadcast
        // is scheduled.
        editor = preferences.edit();
        editor.putString("widgetCurrentSmallIconString", iconPackId);
        editor.putInt("widgetCurrentSmallPos1Int", textPosition);
        editor.putInt("widgetCurrentSmallColorTxtString", textColor);
        editor.putInt("widgetCurrentSmallColorBgString", bgColor);
        editor.putInt("widgetCurrentSmallSize1Int", iconSize);
        editor.commit();
    }
    //endregion

    private void saveAndUpdateWidget() {

        // The interval is re-read at save time so the alarm uses the current setting.
        this.updateInterval = preferences.getInt("selectedUpdateIntervalInt", 3 * 3600 * 1000);

        // updateAppWidget with a ComponentName replaces the views of every widget of this
        // provider, here with the bare layout.
        ComponentName thisWidget = new ComponentName(getApplicationContext(), Widget_Current_Small_AppWidgetProvider.class.getName());
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_current_small_appwidgetprovider);
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        manager.updateAppWidget(thisWidget, remoteViews);

        // The broadcast carries the provider's first-start action and this widget id.
        Intent intent = new Intent(this, Widget_Current_Small_AppWidgetProvider.class).setAction(Widget_Current_Small_AppWidgetProvider.actionFirstStart).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        PendingIntent alarmPending = PendingIntent.getBroadcast(this, 0, intent, IntentFlags.getFallbackFlags());

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // For RTC_WAKEUP the trigger time is absolute wall-clock milliseconds, so 5000 lies in the
        // past and the first broadcast fires at once, then every updateInterval: every 10,800,000
        // ms with the default.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, alarmPending);
        // The alarm and its PendingIntent are handed to the provider.
        Widget_Current_Small_AppWidgetProvider.setAlarm(alarm, alarmPending);

        // Clearing the flag stops onDestroy from deleting the id of the widget just configured.
        widgetBackPressed = false;

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The widget id goes back with RESULT_OK, as the configuration contract expects.
        setResult(RESULT_OK, result);
        finish();
    }

    // type 0 edits the text color, type 1 the background color
    private void showHexDialog(int color, int type) {

        LayoutInflater li = LayoutInflater.from(Widget_Current_Small_Sett.this);
        View promptsView = li.inflate(lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Widget_Current_Small_Sett.this);
        alertDialogBuilder.setView(promptsView);

        final EditText inputHex = (EditText) promptsView.findViewById(R.id.edittxtInput);
        // prevview is a field so the shared hexWatcher can reach the swatch of the most recently
        // opened hex dialog.
        prevview = (View) promptsView.findViewById(R.id.viewColor);
        final Button ok = (Button) promptsView.findViewById(R.id.btnOk);

        // Masking with 0xFFFFFF keeps only the RGB bits, so alpha is not shown: 0xFF336699 becomes
        // "336699", and Color.WHITE becomes "FFFFFF".
        String hexColor = String.format("%06X", (0xFFFFFF & color));
        inputHex.setText("" + hexColor);

        prevview.setBackgroundColor(color);

        alertDialogBuilder.setCancelable(true);
        final AlertDialog prefsDialog = alertDialogBuilder.create();
        prefsDialog.show();
        // The watcher is attached after setText, so the initial text does not trigger it; the
        // swatch was already set from color.
        inputHex.addTextChangedListener(hexWatcher);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh parser runs on each press. An invalid entry leaves both colors
                // untouched, but the dialog still closes.
                ColorParser c = new ColorParser();
                c.parseColor(inputHex.getText().toString());

                if (c.isValid()) {
                    if (type == 0)
                        textColor = c.getColor();
                    else if(type ==1)
                        bgColor = c.getColor();

                    updatePreview();
                }
                prefsDialog.cancel();
            }
        });

    }

    /**
     * One watcher instance is shared by every hex dialog and updates whichever view prevview
     * currently refers to.
     */
    private final TextWatcher hexWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The text is parsed on every keystroke; partial or invalid input leaves the last
            // valid color in the swatch.
            ColorParser c = new ColorParser();
            c.parseColor(s.toString());

            if (c.isValid()) {
                prevview.setBackgroundColor(c.getColor());
            }
        }

    };

}
