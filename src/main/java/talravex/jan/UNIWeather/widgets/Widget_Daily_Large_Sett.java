/*
 * Builds the settings screen for one large daily weather widget, lets the user adjust it against a
 * live preview, and on accept saves the choices and starts the widget's periodic updates.
 * loadPreferences fills the fields from the shared preferences. onCreate then picks the themed
 * layout, binds the views and draws the preview. The click, seek-bar, spinner and dialog listeners
 * change only those fields and call updatePreview. Accepting runs savePreferences, then
 * saveAndFinish, which refreshes the widget, schedules a repeating broadcast to the provider and
 * returns RESULT_OK. Backing out sets discardChanges, so onDestroy releases the widget id.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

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

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import astro.ColorParser;
import astro.IntentFlags;
import astro.NightModeChecker;

import java.util.Arrays;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.BaseActivity;

  public class Widget_Daily_Large_Sett extends BaseActivity {
  private ImageView forecastImage5;
  private TextView clockText;
  private TextView dateText;
  private TextView tempText;
  private TextView descText;
  private TextView temp1Text;
  private TextView temp2Text;
  private TextView temp3Text;
  private TextView temp4Text;
  private TextView temp5Text;
  private TextView date1Text;
  private TextView date2Text;
  private TextView date3Text;
  private TextView date4Text;
  private TextView date5Text;
  private TextView cityText;
  private TextView updateText;
  private TextView iconPackText;

  private String iconPackId;
  /**
   * Every size*Percent value is a text-size percentage shown on its seek bar label and stored
   * under its own widgetDailyLargeSize key, with a default of 100. iconPackIndex is the position
   * of iconPackId in iconPackIdentifiers and is used to show the pack's name.
   */
  private int updateInterval, sizeClockPercent, sizeCityPercent, sizeTempPercent, sizeDatePercent, sizeDescPercent, sizeDatesPercent, sizeTempsPercent, sizeUpdatePercent, iconPackIndex;
  /**
   * Packed ARGB colour ints, edited by the picker and hex dialogs and stored as ints even though
   * their preference keys end in String.
   */
  private int textColor;
  private int backgroundColor;
  /**
   * iconPackNames and iconPackIdentifiers are parallel resource arrays, indexed the same way. The
   * two preset arrays are also read with one shared index by the generate action.
   */
  private String[] iconPackNames, iconPackIdentifiers, backgroundPresets, textColorPresets;
  /**
   * Set from the saved preference and then passed through NightModeChecker. It picks the white or
   * dark variant of every layout, menu and dialog on this screen.
   */
  private boolean lightTheme;
  private ImageView weatherImage;
  private ImageView forecastImage1;
  private ImageView forecastImage2;
  private ImageView forecastImage3;
  private ImageView forecastImage4;
  private LinearLayout cityLayout;
  private LinearLayout packLayout;
  private LinearLayout textColorLayout;
  private LinearLayout bgColorLayout;
  private LinearLayout imageTypeLayout;
  private TextView sizeClockLabel;
  private TextView sizeCityLabel;
  private TextView sizeTempLabel;
  private TextView sizeDateLabel;
  private TextView sizeDescLabel;
  private TextView sizeDatesLabel;
  private TextView sizeTempsLabel;
  private TextView sizeUpdateLabel;
  private View hexColorPreview;
  /**
   * appWidgetId comes from the launching intent. position is the spinner index into
   * widget_daily_values and is saved as widgetDailyLargePos1Int.
   */
  private int appWidgetId, position;
  private View textColorPreview;
  private View bgColorPreview;
  /**
   * Only true after back or home. onDestroy uses it to decide whether to delete the widget id, and
   * saveAndFinish clears it before finishing.
   */
  private boolean discardChanges;
  private Spinner positionSpinner;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // gets all of the preferences
    loadPreferences();

    // the widget is not added unless the configuration is accepted
    setResult(RESULT_CANCELED);

    // The theme and layout depend on lightTheme, so loadPreferences must run first, and setTheme
    // has to come before setContentView for the theme to reach the inflated views.
    if (lightTheme) {
      setTheme(R.style.AppTheme_white);
      setContentView(R.layout.white_widget_daily_large_sett);
    } else {
      setTheme(R.style.AppTheme);
      setContentView(R.layout.widget_daily_large_sett);
    }

    // Order matters: findViews binds the fields that setupSeekBars and updatePreview use, and
    // setupSpinner installs the adapter before updatePreview calls setSelection on the spinner.
    setupToolbar();
    findViews();
    setupSeekBars();
    setupSpinner();
    updatePreview();
    loadWallpaperPreview();

    // The listeners are already attached, so each setProgress call also runs onProgressChanged,
    // which writes the same value back into its field and refreshes its label.
    seekClock.setProgress(sizeClockPercent);
    seekCity.setProgress(sizeCityPercent);
    seekTemp.setProgress(sizeTempPercent);
    seekDate.setProgress(sizeDatePercent);
    seekDesc.setProgress(sizeDescPercent);
    seekDates.setProgress(sizeDatesPercent);
    seekTemps.setProgress(sizeTempsPercent);
    seekUpdate.setProgress(sizeUpdatePercent);
  }

  /**
   * Shows the home-screen wallpaper behind the preview when storage read permission is granted,
   * and hides the image view otherwise.
   */
  private void loadWallpaperPreview() {
    ImageView wallpaperImg = findViewById(R.id.imgWallpaper);
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
      Drawable wallpaperDrawable = wallpaperManager.getDrawable();
      // Any failure while setting the drawable hides the preview image instead of ending the
      // screen.
      try {
        wallpaperImg.setImageDrawable(wallpaperDrawable);
      } catch (Exception e) {
        wallpaperImg.setVisibility(View.GONE);
      }
    }else{
      wallpaperImg.setVisibility(View.GONE);
    }
  }
  /**
   * Tags only, passed to showHexInputDialog so its OK button knows whether to write textColor or
   * backgroundColor. The two values only need to differ.
   */
  private static final int TEXT_PICKER_DIALOG = 0;
  private static final int BACKGROUND_PICKER_DIALOG = 4;

  /**
   * One listener shared by the clickable rows. It picks its action by comparing the clicked view
   * with each row field, so those fields must be bound before any click arrives.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // choose forecast icon pack
      if (v.equals(packLayout)) {
        // The icon pack list dialog uses the dark or white list layout to match lightTheme.
        final View dialogView = LayoutInflater.from(Widget_Daily_Large_Sett.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(Widget_Daily_Large_Sett.this);
        dialog.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.txtTitle);
        ListView dialogList = dialogView.findViewById(R.id.list);

        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        dialogTitle.setText(getResources().getString(R.string.notif_pack_desc));
        // The adapter gets the current iconPackId so it can mark the pack in use.
        dialogList.setAdapter(new IconDialogAdapter(Widget_Daily_Large_Sett.this, R.layout.item_dialog_list, iconPackNames, iconPackIdentifiers, iconPackId, lightTheme));
        dialogList.setOnItemClickListener((parent, view, which, id) -> {
          // Keeps iconPackId and iconPackIndex in step. updatePreview reads both: the id to find
          // drawables and the index to show the pack name.
          iconPackId = iconPackIdentifiers[which];
          iconPackIndex = which;
          updatePreview();
          alertDialog.cancel();
        });
      }

      // open city selection activity
      else if (v.equals(cityLayout)) {
        Intent intent = new Intent(Widget_Daily_Large_Sett.this, Activity_Cities.class);
        // start cities selection activity
        startActivity(intent);
      }

      // open text color picker
      else if (v.equals(textColorLayout)) {
        // The colour dialog shows the current text colour in the old panel, and the new panel
        // follows the wheel as it moves. Only OK writes the colour back.
        View layout = LayoutInflater.from(Widget_Daily_Large_Sett.this).inflate((lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker), null);
        AlertDialog.Builder pickerDialog = new AlertDialog.Builder(Widget_Daily_Large_Sett.this);
        pickerDialog.setView(layout);

        TextView title = layout.findViewById(R.id.txtTitle);
        Button cancel = layout.findViewById(R.id.btnCancel);
        Button neutral = layout.findViewById(R.id.btnHex);
        Button ok = layout.findViewById(R.id.btnOk);
        ColorPickerView colorPicker = layout.findViewById(R.id.color_picker_view);
        ColorPanelView oldColor = layout.findViewById(R.id.color_panel_old);
        ColorPanelView newColor = layout.findViewById(R.id.color_panel_new);

        pickerDialog.setCancelable(true);
        AlertDialog dialog = pickerDialog.create();
        dialog.show();

        title.setText(getResources().getString(R.string.widget_text_color));
        oldColor.setColor(textColor);
        // The alpha slider is visible, so the picked colour can carry transparency into textColor.
        colorPicker.setColor(textColor, true);
        colorPicker.setAlphaSliderVisible(true);

        colorPicker.setOnColorChangedListener(color -> newColor.setColor(color));

        ok.setOnClickListener(view -> {
          textColor = colorPicker.getColor();
          updatePreview();
          dialog.cancel();
        });

        // Hands the current colour to the hex dialog, tagged as text, and closes this picker. The
        // hex dialog then writes the result itself.
        neutral.setOnClickListener(view -> {
          showHexInputDialog(textColor, TEXT_PICKER_DIALOG);
          dialog.cancel();
        });

        cancel.setOnClickListener(v1 -> dialog.cancel());
      }

      // open city selection activity
      else if (v.equals(cityLayout)) {
        Intent intent = new Intent(Widget_Daily_Large_Sett.this, Activity_Cities.class);
        // start cities selection activity
        startActivity(intent);
      }

      // open background color picker
      else if (v.equals(bgColorLayout)) {
        // Same flow as the text colour picker, but it reads and writes backgroundColor and uses
        // the background tag for the hex dialog.
        View layout = LayoutInflater.from(Widget_Daily_Large_Sett.this).inflate((lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker), null);
        AlertDialog.Builder pickerDialog = new AlertDialog.Builder(Widget_Daily_Large_Sett.this);
        pickerDialog.setView(layout);

        TextView title = layout.findViewById(R.id.txtTitle);
        Button cancel = layout.findViewById(R.id.btnCancel);
        Button neutral = layout.findViewById(R.id.btnHex);
        Button ok = layout.findViewById(R.id.btnOk);
        ColorPickerView colorPicker = layout.findViewById(R.id.color_picker_view);
        ColorPanelView oldColor = layout.findViewById(R.id.color_panel_old);
        ColorPanelView newColor = layout.findViewById(R.id.color_panel_new);

        pickerDialog.setCancelable(true);
        AlertDialog dialog = pickerDialog.create();
        dialog.show();

        title.setText(getResources().getString(R.string.widget_bg_color));
        oldColor.setColor(backgroundColor);
        colorPicker.setColor(backgroundColor, true);
        colorPicker.setAlphaSliderVisible(true);

        colorPicker.setOnColorChangedListener(color -> newColor.setColor(color));

        ok.setOnClickListener(view -> {
          backgroundColor = colorPicker.getColor();
          updatePreview();
          dialog.cancel();
        });

        neutral.setOnClickListener(view -> {
          showHexInputDialog(backgroundColor, BACKGROUND_PICKER_DIALOG);
          dialog.cancel();
        });

        cancel.setOnClickListener(v1 -> dialog.cancel());
      }

      // choose background image type
      else if (v.equals(imageTypeLayout)) {
        final View dialogView = LayoutInflater.from(Widget_Daily_Large_Sett.this).inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(Widget_Daily_Large_Sett.this);
        dialog.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.txtTitle);
        ListView dialogList = dialogView.findViewById(R.id.list);

        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        dialogTitle.setText(getResources().getString(R.string.widget_image_header));
        // The radio list preselects the stored background type, with 0 when none is stored. This
        // value is never held in a field.
        dialogList.setAdapter(new RadioListAdapter(Widget_Daily_Large_Sett.this, R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetDailyLargeBgType", 0), lightTheme));
        dialogList.setOnItemClickListener((parent, view, which, id) -> {
          // Unlike the other settings, the chosen type is committed to preferences at once. It
          // stays saved even if the user later backs out without accepting.
          editor = preferences.edit();
          editor.putInt("widgetDailyLargeBgType", which);
          editor.commit();

          alertDialog.cancel();
        });
      }
    }
  };

  /**
   * Opens a hex entry dialog that starts from color and, on OK, writes the parsed value into the
   * field chosen by dialogType before redrawing the preview.
   */
  private void showHexInputDialog(int color, int dialogType) {
    View layout = LayoutInflater.from(Widget_Daily_Large_Sett.this).inflate((lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex), null);
    AlertDialog.Builder pickerDialog = new AlertDialog.Builder(Widget_Daily_Large_Sett.this);
    pickerDialog.setView(layout);

    EditText hexInput = layout.findViewById(R.id.edittxtInput);
    // Stored in a field rather than a local so that hexTextWatcher can recolour this dialog's
    // swatch while the user types.
    hexColorPreview = layout.findViewById(R.id.viewColor);
    Button ok = layout.findViewById(R.id.btnOk);

    // Only the RGB part is shown. For example, 0x80FF0000 is masked to 0xFF0000 and printed as
    // "FF0000", so whatever ColorParser returns on OK replaces the old alpha.
    hexInput.setText("" + String.format("%06X", 0xFFFFFF & color));
    hexColorPreview.setBackgroundColor(color);

    pickerDialog.setCancelable(true);
    AlertDialog dialog = pickerDialog.create();
    dialog.show();

    // The watcher is added after the initial setText, so filling in the starting value does not
    // run a parse.
    hexInput.addTextChangedListener(hexTextWatcher);

    ok.setOnClickListener(view -> {
      ColorParser parser = new ColorParser();
      parser.parseColor(hexInput.getText().toString());
      // Input that ColorParser does not accept leaves both colours unchanged, but the dialog still
      // closes below.
      if (parser.isValid()) {
        if (dialogType == TEXT_PICKER_DIALOG) {
          textColor = parser.getColor();
        } else if (dialogType == BACKGROUND_PICKER_DIALOG) {
          backgroundColor = parser.getColor();
        }
        updatePreview();
      }
      dialog.cancel();
    });
  }

  /**
   * Live validation for the hex field. Each edit is parsed, and the swatch changes only when the
   * text is valid, so while the input is incomplete the swatch keeps the last valid colour.
   */
  private TextWatcher hexTextWatcher = new TextWatcher() {

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // validate to make sure input is a proper hex color string
      ColorParser parser = new ColorParser();
      parser.parseColor(s.toString());
      if (parser.isValid()) {
        hexColorPreview.setBackgroundColor(parser.getColor());
      }
    }
  };

  /**
   * The toolbar gets its own menu and click listener and is also installed as the support action
   * bar, so actions can arrive through onToolbarItemSelected or through onOptionsItemSelected.
   */
  private void setupToolbar() {
    // Get the ActionBar here to configure the way it behaves.
    Toolbar toolbar = findViewById(R.id.myToolbar);
    toolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));
    toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);
    setSupportActionBar(toolbar);

    // enables the back button in toolbar
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    toolbar.setOnMenuItemClickListener(item -> onToolbarItemSelected(item));
  }

  /**
   * Bound in findViews. onCreate and the reset action drive them through setProgress, and their
   * listeners copy progress into the size fields.
   */
  private SeekBar seekClock;
  private SeekBar seekCity;
  private SeekBar seekTemp;
  private SeekBar seekDate;
  private SeekBar seekDesc;
  private SeekBar seekDates;
  private SeekBar seekTemps;
  private SeekBar seekUpdate;

  /**
   * Handles the toolbar actions and always returns true. Accept saves and closes, generate and
   * default only change the in-memory fields until accept, and home marks the changes as
   * discarded.
   */
  private boolean onToolbarItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_accept) {
      // savePreferences runs before saveAndFinish, so the provider sees the new values when the
      // scheduled broadcast reaches it.
      savePreferences();
      saveAndFinish();
    } else if (id == R.id.action_generate) {
      // generate random icon pack, background color and text color
      int idx = (int) (Math.random() * backgroundPresets.length);
      // Math.random is in [0, 1), so the index stays within bounds. For example, with 6 packs a
      // draw of 0.73 gives (int) 4.38 = 4.
      iconPackIndex = (int) (Math.random() * iconPackIdentifiers.length);
      iconPackId = iconPackIdentifiers[iconPackIndex];
      // The same idx selects from both preset arrays, keeping each text colour paired with its
      // background. This relies on textColorPresets having at least as many entries as
      // backgroundPresets.
      textColor = Color.parseColor(textColorPresets[idx]);
      backgroundColor = Color.parseColor(backgroundPresets[idx]);
      updatePreview();
    }
    else if (id == R.id.action_default) {
      // resets settings to default and updates preview
      iconPackId = "smil";
      // If "smil" is missing from the identifiers, indexOf returns -1 and Math.max turns it into
      // 0, so iconPackNames is never read at -1.
      iconPackIndex = Math.max(0, Arrays.asList(iconPackIdentifiers).indexOf(iconPackId));
      position = 0;
      // These are the same defaults that loadPreferences uses for missing keys.
      textColor = -1;
      backgroundColor = -16777216;
      sizeClockPercent = 100;
      sizeCityPercent = 100;
      sizeTempPercent = 100;
      sizeDatePercent = 100;
      sizeDescPercent = 100;
      sizeDatesPercent = 100;
      sizeTempsPercent = 100;
      sizeUpdatePercent = 100;
      // As in onCreate, each setProgress call runs the seek bar listener, which updates its label.
      seekClock.setProgress(sizeClockPercent);
      seekCity.setProgress(sizeCityPercent);
      seekTemp.setProgress(sizeTempPercent);
      seekDate.setProgress(sizeDatePercent);
      seekDesc.setProgress(sizeDescPercent);
      seekDates.setProgress(sizeDatesPercent);
      seekTemps.setProgress(sizeTempsPercent);
      seekUpdate.setProgress(sizeUpdatePercent);
      updatePreview();
    } else if (id == android.R.id.home) {
      discardChanges = true;
      finish();
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the same menu, themed to match, into the options menu.
    getMenuInflater().inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home leaves without saving, so the widget id gets released in onDestroy.
    if (item.getItemId() == android.R.id.home) {
      discardChanges = true;
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Pressing back counts as cancelling the setup. The result stays RESULT_CANCELED from
    // onCreate, and onDestroy deletes the widget id.
    discardChanges = true;
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    // Only back or home set discardChanges. After accept it is false, so a saved widget keeps its
    // id.
    if (discardChanges) {
      deleteAppWidget();
    }

    super.onDestroy();
  }

  // delete unused widget instance
  public void deleteAppWidget() {
    // The host is created with appWidgetId as its host id and then asked to free that same widget
    // id.
    AppWidgetHost host = new AppWidgetHost(this, appWidgetId);
    host.deleteAppWidgetId(appWidgetId);
  }

  /**
   * Binds every preview, label, seek bar and row view from the inflated layout, then reads the
   * widget id this screen configures.
   */
  private void findViews() {
    dateText = findViewById(R.id.txtDate);
    tempText = findViewById(R.id.txtTemp);
    weatherImage = findViewById(R.id.imgWeather);
    cityText = findViewById(R.id.txtCity);
    descText = findViewById(R.id.txtDesc);
    date1Text = findViewById(R.id.txtDate1);
    clockText = findViewById(R.id.txtClock);
    forecastImage1 = findViewById(R.id.img1);
    temp1Text = findViewById(R.id.txtTemp1);
    date2Text = findViewById(R.id.txtDate2);
    forecastImage2 = findViewById(R.id.img2);
    temp2Text = findViewById(R.id.txtTemp2);
    date3Text = findViewById(R.id.txtDate3);
    forecastImage3 = findViewById(R.id.img3);
    temp3Text = findViewById(R.id.txtTemp3);
    date4Text = findViewById(R.id.txtDate4);
    forecastImage4 = findViewById(R.id.img4);
    temp4Text = findViewById(R.id.txtTemp4);
    date5Text = findViewById(R.id.txtDate5);
    forecastImage5 = findViewById(R.id.img5);
    temp5Text = findViewById(R.id.txtTemp5);
    cityLayout = findViewById(R.id.layoutCitySelect);
    updateText = findViewById(R.id.txtUpdate);
    packLayout = findViewById(R.id.layoutPack);
    iconPackText = findViewById(R.id.txtIconPack);
    textColorLayout = findViewById(R.id.layoutColorText);
    textColorPreview = findViewById(R.id.viewColorText);
    bgColorLayout = findViewById(R.id.layoutColorBg);
    bgColorPreview = findViewById(R.id.viewColorBg);
    positionSpinner = findViewById(R.id.spinnerItem1);
    imageTypeLayout = findViewById(R.id.layoutImgType);
    sizeClockLabel = findViewById(R.id.txtSeekbar1);
    sizeCityLabel = findViewById(R.id.txtSeekbar2);
    sizeTempLabel = findViewById(R.id.txtSeekbar3);
    sizeDateLabel = findViewById(R.id.txtSeekbar4);
    sizeDescLabel = findViewById(R.id.txtSeekbar5);
    sizeDatesLabel = findViewById(R.id.txtSeekbar6);
    sizeTempsLabel = findViewById(R.id.txtSeekbar7);
    sizeUpdateLabel = findViewById(R.id.txtSeekbar8);
    seekClock = findViewById(R.id.seekbarItem1);
    seekCity = findViewById(R.id.seekbarItem2);
    seekTemp = findViewById(R.id.seekbarItem3);
    seekDate = findViewById(R.id.seekbarItem4);
    seekDesc = findViewById(R.id.seekbarItem5);
    seekDates = findViewById(R.id.seekbarItem6);
    seekTemps = findViewById(R.id.seekbarItem7);
    seekUpdate = findViewById(R.id.seekbarItem8);

    // gets the widget id associated with this activity
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // If the extra is absent, the id is INVALID_APPWIDGET_ID, so the check below closes the
      // screen.
      appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    // this widget has an invalid id
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      // finish() does not stop onCreate, so the rest of setup still runs against the bound views.
      // If there are no extras at all, the field keeps its default of 0, which is the same value
      // as INVALID_APPWIDGET_ID.
      finish();
    }
  }

  /**
   * Reads all saved settings into fields and applies the window flags. It must run before
   * setContentView, because lightTheme decides the layout and fullscreen has to be set on the
   * window first.
   */
  private void loadPreferences() {
    preferences = BaseApplication.getSecurePreferences();
    boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
    lightTheme = preferences.getBoolean("lightThemeBool", false);
    // Used here only for the field. saveAndFinish reads the interval again before scheduling.
    updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);
    iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);
    iconPackIdentifiers = getResources().getStringArray(R.array.weather_icons_pack_identificator);
    // Keys are shared with savePreferences, so a renamed key must be changed in both places or
    // saved values will stop loading.
    iconPackId = preferences.getString("widgetDailyLargeIconString", "smil");
    textColor = preferences.getInt("widgetDailyLargeColorTxtString", -1);
    backgroundColor = preferences.getInt("widgetDailyLargeColorBgString", -16777216);
    position = preferences.getInt("widgetDailyLargePos1Int", 0);
    sizeClockPercent = preferences.getInt("widgetDailyLargeSize1Int", 100);
    sizeCityPercent = preferences.getInt("widgetDailyLargeSize2Int", 100);
    sizeTempPercent = preferences.getInt("widgetDailyLargeSize3Int", 100);
    sizeDatePercent = preferences.getInt("widgetDailyLargeSize4Int", 100);
    sizeDescPercent = preferences.getInt("widgetDailyLargeSize5Int", 100);
    sizeDatesPercent = preferences.getInt("widgetDailyLargeSize6Int", 100);
    sizeTempsPercent = preferences.getInt("widgetDailyLargeSize7Int", 100);
    sizeUpdatePercent = preferences.getInt("widgetDailyLargeSize8Int", 100);
    backgroundPresets = getResources().getStringArray(R.array.widget_back_1_array);
    textColorPresets = getResources().getStringArray(R.array.widget_text_1_array);

    // Finds the stored pack's position. If no identifier matches, iconPackIndex keeps its default
    // of 0, so the shown name can differ from the pack actually in use.
    for (int i = 0; i < iconPackNames.length; i++) {
      if (iconPackIdentifiers[i].equals(iconPackId)) {
        iconPackIndex = i;
        break;
      }
    }

    // The window flag is set here, before the layout is inflated in onCreate.
    if (fullscreen) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    NightModeChecker nightModeChecker = new NightModeChecker(this.getApplicationContext());
    // The final theme is whatever NightModeChecker returns for the stored choice, so the saved
    // preference alone does not decide the look.
    this.lightTheme = nightModeChecker.applyNightMode(lightTheme);
  }

  /**
   * Writes every field-held setting with commit, which is synchronous. The background image type
   * is not written here because it was already saved when it was picked.
   */
  private void savePreferences() {
    editor = preferences.edit();
    editor.putString("widgetDailyLargeIconString", iconPackId);
    editor.putInt("widgetDailyLargeColorTxtString", textColor);
    editor.putInt("widgetDailyLargeColorBgString", backgroundColor);
    editor.putInt("widgetDailyLargePos1Int", position);
    editor.putInt("widgetDailyLargeSize1Int", sizeClockPercent);
    editor.putInt("widgetDailyLargeSize2Int", sizeCityPercent);
    editor.putInt("widgetDailyLargeSize3Int", sizeTempPercent);
    editor.putInt("widgetDailyLargeSize4Int", sizeDatePercent);
    editor.putInt("widgetDailyLargeSize5Int", sizeDescPercent);
    editor.putInt("widgetDailyLargeSize6Int", sizeDatesPercent);
    editor.putInt("widgetDailyLargeSize7Int", sizeTempsPercent);
    editor.putInt("widgetDailyLargeSize8Int", sizeUpdatePercent);
    editor.commit();
  }

  /**
   * Refreshes the widget, schedules its repeating update broadcast, and returns the widget id with
   * RESULT_OK so the launcher keeps the widget.
   */
  private void saveAndFinish() {
    updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

    // updates the widget
    ComponentName thisWidget = new ComponentName(getApplicationContext(), Widget_Daily_Large_AppWidgetProvider.class.getName());
    // Pushes a blank provider layout to every instance of this provider through the ComponentName.
    // The provider fills in the real content when the broadcast below arrives.
    RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_daily_large_appwidgetprovider);
    AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
    manager.updateAppWidget(thisWidget, views);

    // reset widget update
    Intent someIntent = new Intent(this, Widget_Daily_Large_AppWidgetProvider.class).setAction(Widget_Daily_Large_AppWidgetProvider.firstStartAction).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Request code 0 and a fixed action mean that each run of this screen builds the same
    // PendingIntent identity, though the widget id extra is different each time.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, someIntent, IntentFlags.getFallbackFlags());
    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    // With RTC_WAKEUP the trigger time is wall-clock milliseconds, so 5000 is long past and the
    // first broadcast fires at once. It then repeats every updateInterval milliseconds.
    alarm.setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, pendingIntent);
    // Passes the alarm and intent to the provider through its static setAlarm.
    Widget_Daily_Large_AppWidgetProvider.setAlarm(alarm, pendingIntent);

    // Cleared so that onDestroy, which runs after finish, does not delete the widget that was just
    // set up.
    discardChanges = false;

    // finishes this configuration activity
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    setResult(RESULT_OK, resultValue);
    finish();
  }

  /**
   * Redraws the preview from the current fields: text colours, size labels, six sample icons, pack
   * name, colour swatches and spinner selection. Every editing path calls it after changing a
   * field.
   */
  private void updatePreview() {
    // update widget preview

    cityText.setTextColor(textColor);
    descText.setTextColor(textColor);
    tempText.setTextColor(textColor);
    temp1Text.setTextColor(textColor);
    temp2Text.setTextColor(textColor);
    temp3Text.setTextColor(textColor);
    temp4Text.setTextColor(textColor);
    temp5Text.setTextColor(textColor);
    clockText.setTextColor(textColor);
    dateText.setTextColor(textColor);
    date1Text.setTextColor(textColor);
    date2Text.setTextColor(textColor);
    date3Text.setTextColor(textColor);
    date4Text.setTextColor(textColor);
    date5Text.setTextColor(textColor);
    updateText.setTextColor(textColor);

    sizeClockLabel.setText(getResources().getString(R.string.widget_size_clock) + " " + sizeClockPercent + "%");
    sizeCityLabel.setText(getResources().getString(R.string.widget_size_city) + " " + sizeCityPercent + "%");
    sizeTempLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + sizeTempPercent + "%");
    sizeDateLabel.setText(getResources().getString(R.string.widget_size_date) + " " + sizeDatePercent + "%");
    sizeDescLabel.setText(getResources().getString(R.string.widget_size_desc) + " " + sizeDescPercent + "%");
    sizeDatesLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + sizeDatesPercent + "%");
    sizeTempsLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + sizeTempsPercent + "%");
    sizeUpdateLabel.setText(getResources().getString(R.string.widget_size_update) + " " + sizeUpdatePercent + "%");

    // Icons are found in two steps. The string resource named by the pack id plus a fixed suffix
    // holds a code, and the drawable named by the pack id, an underscore and that code is the
    // image. For example, pack "smil" reads string smil_1, and if that holds X, draws smil_X.
    int codeResourceId1 = getResources().getIdentifier(iconPackId + "_1", "string", getPackageName());
    int codeResourceId2 = getResources().getIdentifier(iconPackId + "_4", "string", getPackageName());
    int codeResourceId3 = getResources().getIdentifier(iconPackId + "_7", "string", getPackageName());
    int codeResourceId4 = getResources().getIdentifier(iconPackId + "_15", "string", getPackageName());
    int codeResourceId5 = getResources().getIdentifier(iconPackId + "_20", "string", getPackageName());
    int codeResourceId6 = getResources().getIdentifier(iconPackId + "_25", "string", getPackageName());
    // getIdentifier returns 0 for a missing name, and getString(0) throws
    // Resources.NotFoundException. So every pack in the identifier array needs all six suffixed
    // strings.
    String code1 = getResources().getString(codeResourceId1);
    String code2 = getResources().getString(codeResourceId2);
    String code3 = getResources().getString(codeResourceId3);
    String code4 = getResources().getString(codeResourceId4);
    String code5 = getResources().getString(codeResourceId5);
    String code6 = getResources().getString(codeResourceId6);

    int imgResourceId1 = getResources().getIdentifier(iconPackId + "_" + code1, "drawable", getPackageName());
    int imgResourceId2 = getResources().getIdentifier(iconPackId + "_" + code2, "drawable", getPackageName());
    int imgResourceId3 = getResources().getIdentifier(iconPackId + "_" + code3, "drawable", getPackageName());
    int imgResourceId4 = getResources().getIdentifier(iconPackId + "_" + code4, "drawable", getPackageName());
    int imgResourceId5 = getResources().getIdentifier(iconPackId + "_" + code5, "drawable", getPackageName());
    int imgResourceId6 = getResources().getIdentifier(iconPackId + "_" + code6, "drawable", getPackageName());

    weatherImage.setImageResource(imgResourceId1);
    forecastImage1.setImageResource(imgResourceId2);
    forecastImage2.setImageResource(imgResourceId3);
    forecastImage3.setImageResource(imgResourceId4);
    forecastImage4.setImageResource(imgResourceId5);
    forecastImage5.setImageResource(imgResourceId6);
    // Uses iconPackIndex, not iconPackId, so the two have to be kept in sync wherever either one
    // changes.
    iconPackText.setText(iconPackNames[iconPackIndex]);

    bgColorPreview.setBackgroundColor(backgroundColor);
    textColorPreview.setBackgroundColor(textColor);
    // The field is set to the selection it already came from, or to 0 after a reset, so this does
    // not select a different item.
    positionSpinner.setSelection(position);
  }

  /**
   * Wires each seek bar to its size field and label, registers the spinner listener and attaches
   * the shared click listener to the rows.
   */
  private void setupSeekBars() {
    seekClock.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        // getProgress() returns the same value as the progress argument. The label is rebuilt
        // directly, without a full updatePreview.
        sizeClockPercent = seekbar.getProgress();
        sizeClockLabel.setText(getResources().getString(R.string.widget_size_clock) + " " + sizeClockPercent + "%");
      }
    });

    seekCity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeCityPercent = seekbar.getProgress();
        sizeCityLabel.setText(getResources().getString(R.string.widget_size_city) + " " + sizeCityPercent + "%");
      }
    });

    seekTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeTempPercent = seekbar.getProgress();
        sizeTempLabel.setText(getResources().getString(R.string.widget_size_temp) + " " + sizeTempPercent + "%");
      }
    });

    seekDate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeDatePercent = seekbar.getProgress();
        sizeDateLabel.setText(getResources().getString(R.string.widget_size_date) + " " + sizeDatePercent + "%");
      }
    });

    seekDesc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeDescPercent = seekbar.getProgress();
        sizeDescLabel.setText(getResources().getString(R.string.widget_size_desc) + " " + sizeDescPercent + "%");
      }
    });

    seekDates.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeDatesPercent = seekbar.getProgress();
        sizeDatesLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + sizeDatesPercent + "%");
      }
    });

    seekTemps.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeTempsPercent = seekbar.getProgress();
        sizeTempsLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + sizeTempsPercent + "%");
      }
    });

    seekUpdate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        sizeUpdatePercent = seekbar.getProgress();
        sizeUpdateLabel.setText(getResources().getString(R.string.widget_size_update) + " " + sizeUpdatePercent + "%");
      }
    });

    positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> positionSpinner, View view, int pos, long arg3) {
        // Saves the spinner index and redraws. updatePreview then selects the same index again.
        position = pos;
        updatePreview();
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });

    // click listeners
    packLayout.setOnClickListener(clickListener);
    // All five rows share one listener, which tells them apart by view identity.
    textColorLayout.setOnClickListener(clickListener);
    cityLayout.setOnClickListener(clickListener);
    bgColorLayout.setOnClickListener(clickListener);
    imageTypeLayout.setOnClickListener(clickListener);
  }

  /**
   * Fills the position spinner from widget_daily_values, using white item and dropdown layouts
   * when lightTheme is set.
   */
  private void setupSpinner() {
    ArrayAdapter<CharSequence> adapter;
    if (lightTheme) {
      // create ArrayAdapter using the string array and a default spinnerPosition layout
      adapter = ArrayAdapter.createFromResource(this, R.array.widget_daily_values, R.layout.white_simple_spinner_item);
      // specify the layout to use when the list of choices appears
      adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
    } else {
      // create ArrayAdapter using the string array and a default spinnerPosition layout
      adapter = ArrayAdapter.createFromResource(this, R.array.widget_daily_values, R.layout.simple_spinner_item);
      // specify the layout to use when the list of choices appears
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }
    // apply the adapter to the spinnerPosition
    positionSpinner.setAdapter(adapter);
  }
}
