/*
 * Runs the configuration screen for a small daily home-screen widget. It loads stored choices from
 * the secure preferences into fields and draws a five-slot preview with sample icons over the
 * wallpaper. The user can pick an icon pack, text and background colors, a position, two size
 * percentages and a background type. Every editing path changes a field and then calls
 * updateViews, which redraws the whole preview from those fields. Accept writes the fields back to
 * preferences, updates the widget and schedules a repeating broadcast to its provider. Back or
 * home sets cancelled, so onDestroy releases the widget id.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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

public class Widget_Daily_Small_Sett extends BaseActivity {

	private TextView date1;
	private TextView date2;
	private TextView date3;
	private TextView date4;
	private TextView date5;
	private TextView temp1;
	private TextView temp2;
	private TextView temp3;
	private TextView temp4;
	private TextView temp5;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	private ImageView icon5;

	private TextView iconPackText;
	private TextView tempSizeLabel;
	private TextView dateSizeLabel;

	private SeekBar tempSizeBar;
	private SeekBar dateSizeBar;

	private Spinner positionSpinner;

	private LinearLayout packLayout;
	private LinearLayout colorTextLayout;
	private LinearLayout colorBgLayout;
	private LinearLayout cityLayout;
	private LinearLayout imgTypeLayout;

	private View textColorView;
	private View bgColorView;
	private View colorPreview;

	/**
	 * Id of the widget being configured, taken from the launch intent; it is 0
	 * (INVALID_APPWIDGET_ID) when the intent carries no extras.
	 */
	private int appWidgetId;
	/**
	 * True after back or home, and set back to false by publishWidget; onDestroy reads it to
	 * decide whether to delete the widget id, so a destroy with it still false keeps the id.
	 */
	private boolean cancelled;

	/**
	 * Decides the layouts, menus and dialog variants; set from the stored flag, then possibly
	 * overridden by NightModeChecker.
	 */
	private boolean lightTheme;

	/**
	 * Repeat period in milliseconds for the provider alarm; the fallback 10800000 ms is three
	 * hours.
	 */
	private int updateInterval;

	/**
	 * Index into both iconPackNames and iconPackIds; it must match iconPack, because updateViews
	 * shows the name at this index while loading icons by iconPack.
	 */
	private int iconPackIndex;

	/**
	 * Packed ARGB color ints; the defaults -1 and -16777216 are opaque white (0xFFFFFFFF) and
	 * opaque black (0xFF000000).
	 */
	private int textColor;
	private int bgColor;

	/**
	 * Selected spinner index; sizes are percentages shown in the labels, stored with a default of
	 * 100.
	 */
	private int position;
	private int tempSize;
	private int dateSize;

	private String iconPack;
	private String[] iconPackIds;
	private String[] iconPackNames;
	/**
	 * Parallel resource arrays of color strings: a random index taken over backColors also reads
	 * textColors, so text and background colors come in matching pairs.
	 */
	private String[] textColors;
	private String[] backColors;

	private void setupListeners() {
		// onProgressChanged also fires for programmatic setProgress calls, so onCreate and the
		// reset action update both the field and its label through this listener.
		tempSizeBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The field copies the bar's progress, so it can only hold a value the bar
				// accepts.
				tempSize = tempSizeBar.getProgress();
				tempSizeLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + tempSize + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		dateSizeBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				dateSize = dateSizeBar.getProgress();
				dateSizeLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + dateSize + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Stores the picked index and redraws; the value is only saved when the user accepts.
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				Widget_Daily_Small_Sett.this.position = position;
				updateViews();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// All five rows share one listener, which tells them apart by comparing the clicked view
		// with these fields, so bindViews must run first.
		packLayout.setOnClickListener(clickListener);
		colorTextLayout.setOnClickListener(clickListener);
		cityLayout.setOnClickListener(clickListener);
		colorBgLayout.setOnClickListener(clickListener);
		imgTypeLayout.setOnClickListener(clickListener);
	}

	/**
	 * Looks up every preview and control view in whichever layout onCreate inflated, then reads
	 * the widget id from the launch intent.
	 */
	private void bindViews() {
		date1 = findViewById(R.id.txtDate1);
		icon1 = findViewById(R.id.img1);
		temp1 = findViewById(R.id.txtTemp1);

		date2 = findViewById(R.id.txtDate2);
		icon2 = findViewById(R.id.img2);
		temp2 = findViewById(R.id.txtTemp2);

		date3 = findViewById(R.id.txtDate3);
		icon3 = findViewById(R.id.img3);
		temp3 = findViewById(R.id.txtTemp3);

		date4 = findViewById(R.id.txtDate4);
		icon4 = findViewById(R.id.img4);
		temp4 = findViewById(R.id.txtTemp4);

		date5 = findViewById(R.id.txtDate5);
		icon5 = findViewById(R.id.img5);
		temp5 = findViewById(R.id.txtTemp5);

		packLayout = findViewById(R.id.layoutPack);
		iconPackText = findViewById(R.id.txtIconPack);

		colorTextLayout = findViewById(R.id.layoutColorText);
		textColorView = findViewById(R.id.viewColorText);

		cityLayout = findViewById(R.id.layoutCitySelect);

		colorBgLayout = findViewById(R.id.layoutColorBg);
		bgColorView = findViewById(R.id.viewColorBg);

		positionSpinner = findViewById(R.id.spinnerItem1);

		imgTypeLayout = findViewById(R.id.layoutImgType);

		tempSizeLabel = findViewById(R.id.txtSeekbar1);
		dateSizeLabel = findViewById(R.id.txtSeekbar2);

		tempSizeBar = findViewById(R.id.seekbarItem1);
		dateSizeBar = findViewById(R.id.seekbarItem2);

		// With no extras, appWidgetId keeps its default 0, which equals INVALID_APPWIDGET_ID, so
		// the check below ends the activity.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish only schedules the activity to close, so onCreate goes on running the steps
			// that follow.
			finish();
		}

	}

	/**
	 * Must run before setContentView in onCreate: lightTheme picks the theme and layout, and
	 * preferences is used by every later step.
	 */
	private void loadSettings() {
		// preferences and editor are fields inherited from BaseActivity.
		preferences = BaseApplication.getSecurePreferences();

		boolean noTitle = preferences.getBoolean("fullscreenBool", false);
		lightTheme = preferences.getBoolean("lightThemeBool", false);

		// A key shared with other screens, not specific to this widget; publishWidget reads it
		// again at accept time.
		updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

		iconPackNames = getResources().getStringArray(R.array.weather_icons_pack_name);

		iconPackIds = getResources().getStringArray(R.array.weather_icons_pack_identificator);

		// Every widgetDailySmall key read here is written back by saveSettings under the same key,
		// so both places must change together.
		iconPack = preferences.getString("widgetDailySmallIconString", "smil");

		textColor = preferences.getInt("widgetDailySmallColorTxtString", -1);

		bgColor = preferences.getInt("widgetDailySmallColorBgString", -16777216);

		backColors = getResources().getStringArray(R.array.widget_back_1_array);

		textColors = getResources().getStringArray(R.array.widget_text_1_array);

		position = preferences.getInt("widgetDailySmallPos1Int", 0);

		tempSize = preferences.getInt("widgetDailySmallSize1Int", 100);

		dateSize = preferences.getInt("widgetDailySmallSize2Int", 100);

		// find the index of the selected icon pack
		for (int i = 0; i < iconPackNames.length; i++) {
			if (iconPackIds[i].equals(iconPack)) {
				iconPackIndex = i;
				break;
			}
		}

		// Window flags are set here, before setContentView in onCreate.
		if (noTitle) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
		// The stored light flag is passed through NightModeChecker, and its result is the
		// lightTheme used from here on.
		lightTheme = nightModeChecker.applyNightMode(lightTheme);
	}

	/**
	 * Gives live feedback in the hex dialog: each edit is parsed, and only a valid color repaints
	 * colorPreview, so invalid text leaves the last good color showing.
	 */
	private final TextWatcher hexTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ColorParser colorParser = new ColorParser();

			colorParser.parseColor(s.toString());

			if (colorParser.isValid()) {
				colorPreview.setBackgroundColor(colorParser.getColor());
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Opens a hex entry dialog for one color; idOfColor 0 targets textColor and 4 targets bgColor,
	 * and any other value lets the dialog close without changing anything.
	 */
	private void showHexDialog(int value, final int idOfColor) {
		// hex input dialog prefilled with the current color
		LayoutInflater factory = LayoutInflater.from(this);
		View dialogColor = null;
		int selectedTheme = lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex;

		dialogColor = factory.inflate(selectedTheme, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogColor);

		final EditText mEditText = dialogColor.findViewById(R.id.edittxtInput);
		// colorPreview is a field because hexTextWatcher, created once for the activity, paints
		// whichever preview view the latest dialog set here.
		colorPreview = dialogColor.findViewById(R.id.viewColor);
		final Button mButtonOK = dialogColor.findViewById(R.id.btnOk);

		// The mask drops the alpha byte and keeps six hex digits: -16777216 gives "000000" and -1
		// gives "FFFFFF", so alpha is not shown in the field.
		String hexColor = String.format("%06X", (0xFFFFFF & value));

		mEditText.setText("" + hexColor);

		// The preview is painted with the full value, alpha included, because the watcher is
		// attached only after setText and does not run for the prefilled text.
		colorPreview.setBackgroundColor(value);

		builder.setCancelable(true);

		final AlertDialog alert = builder.create();
		alert.show();

		mEditText.addTextChangedListener(hexTextWatcher);

		// The OK button parses the text again instead of relying on the preview; invalid input
		// changes nothing, and the dialog closes either way.
		mButtonOK.setOnClickListener(view -> {
			// apply the entered color if it is valid
			ColorParser colorParser = new ColorParser();

			colorParser.parseColor(mEditText.getText().toString());

			if (colorParser.isValid()) {

				if (idOfColor == 0) {
					textColor = colorParser.getColor();

				} else if (idOfColor == 4) {
					bgColor = colorParser.getColor();
				}

				updateViews();
			}

			alert.cancel();
		});
	}

	/**
	 * Handles clicks on the five settings rows; each row that opens a dialog builds it from the
	 * theme-matching layout, shows it, then fills and wires it, with the handlers below closing it
	 * through alert.cancel.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final AlertDialog alert;

			if (view.equals(packLayout)) {

				final LayoutInflater factory = LayoutInflater.from(Widget_Daily_Small_Sett.this);
				final View dialog;
				// Uses the dark list layout unless the light theme is active.
				dialog = factory.inflate(!isLightTheme(Widget_Daily_Small_Sett.this) ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Daily_Small_Sett.this);
				builder.setView(dialog);

				final TextView mTxtLabel = dialog.findViewById(R.id.txtTitle);
				final ListView mListView = dialog.findViewById(R.id.list);

				builder.setCancelable(true);
				alert = builder.create();

				alert.show();

				mTxtLabel.setText(Widget_Daily_Small_Sett.this.getResources().getString(R.string.notif_pack_desc));
				// The adapter gets the names, the ids and the current pack id, and the click
				// handler receives the list position, which indexes iconPackIds directly.
				mListView.setAdapter(new IconDialogAdapter(Widget_Daily_Small_Sett.this, R.layout.item_dialog_list, getIconPackNames(Widget_Daily_Small_Sett.this), getIconPackIds(Widget_Daily_Small_Sett.this), getIconPack(Widget_Daily_Small_Sett.this), isLightTheme(Widget_Daily_Small_Sett.this)));
				mListView.setOnItemClickListener((adapterView, view1, i1, l) -> onIconPackSelected(alert, adapterView, view1, i1, l));

			} else if (view.equals(cityLayout)) {

				// Only opens the cities screen; nothing here reads a result back from it.
				Intent cityintent = new Intent(Widget_Daily_Small_Sett.this, Activity_Cities.class);
				startActivity(cityintent);

			} else if (view.equals(colorTextLayout)) {

				final LayoutInflater factory = LayoutInflater.from(Widget_Daily_Small_Sett.this);
				final View dialog;
				boolean isLightMode;
				// Despite its name, isLightMode is true when the theme is dark, and then selects
				// dialog_color_picker; the light theme gets white_dialog_color_picker.
				isLightMode = !isLightTheme(Widget_Daily_Small_Sett.this);
				dialog = factory.inflate(isLightMode ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Daily_Small_Sett.this);
				builder.setView(dialog);

				final TextView mTxtLabel = dialog.findViewById(R.id.txtTitle);
				final Button btnCancel = dialog.findViewById(R.id.btnCancel);
				final Button btnHex = dialog.findViewById(R.id.btnHex);
				final Button btnOk = dialog.findViewById(R.id.btnOk);

				final ColorPickerView colorPickerView = dialog.findViewById(R.id.color_picker_view);
				final ColorPanelView colorPanelViewOld = dialog.findViewById(R.id.color_panel_old);
				final ColorPanelView colorPanelViewNew = dialog.findViewById(R.id.color_panel_new);

				builder.setCancelable(true);
				alert = builder.create();
				alert.show();

				mTxtLabel.setText(Widget_Daily_Small_Sett.this.getResources().getString(R.string.widget_text_color));

				// The old panel keeps the starting color for comparison, while the listener below
				// repaints only the new panel as the picker moves.
				colorPanelViewOld.setColor(getTextColor(Widget_Daily_Small_Sett.this));

				colorPickerView.setColor(getTextColor(Widget_Daily_Small_Sett.this), true);
				// With the alpha slider visible, the picked int can carry transparency, unlike the
				// hex dialog, which edits only RGB.
				colorPickerView.setAlphaSliderVisible(true);

				colorPickerView.setOnColorChangedListener(color -> setPanelColor(colorPanelViewNew, color));

				// OK stores the picker's color and redraws; Hex closes this dialog and opens the
				// hex dialog with the current text color.
				btnOk.setOnClickListener(view1 -> onTextColorConfirmed(colorPickerView, alert, view1));

				btnHex.setOnClickListener(view12 -> onTextColorHex(alert, view12));

				btnCancel.setOnClickListener(view14 -> dismissDialog(alert, view14));

			} else if (view.equals(colorBgLayout)) {

				final LayoutInflater factory = LayoutInflater.from(Widget_Daily_Small_Sett.this);
				final View dialog;
				boolean isLightMode;
				isLightMode = !isLightTheme(Widget_Daily_Small_Sett.this);
				dialog = factory.inflate(isLightMode ? R.layout.dialog_color_picker : R.layout.white_dialog_color_picker, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Daily_Small_Sett.this);
				builder.setView(dialog);

				final TextView mTxtLabel = dialog.findViewById(R.id.txtTitle);
				final Button btnCancel = dialog.findViewById(R.id.btnCancel);
				final Button btnHex = dialog.findViewById(R.id.btnHex);
				final Button btnOk = dialog.findViewById(R.id.btnOk);

				final ColorPickerView colorPickerView = dialog.findViewById(R.id.color_picker_view);
				final ColorPanelView colorPanelViewOld = dialog.findViewById(R.id.color_panel_old);
				final ColorPanelView colorPanelViewNew = dialog.findViewById(R.id.color_panel_new);

				builder.setCancelable(true);
				alert = builder.create();
				alert.show();

				mTxtLabel.setText(Widget_Daily_Small_Sett.this.getResources().getString(R.string.widget_bg_color));

				// Same flow as the text color branch, but it reads and writes bgColor, and Hex
				// passes code 4.
				colorPanelViewOld.setColor(getBgColor(Widget_Daily_Small_Sett.this));

				colorPickerView.setColor(getBgColor(Widget_Daily_Small_Sett.this), true);
				colorPickerView.setAlphaSliderVisible(true);

				colorPickerView.setOnColorChangedListener(color -> setBgPanelColor(colorPanelViewNew, color));

				btnOk.setOnClickListener(view13 -> onBgColorConfirmed(colorPickerView, alert, view13));

				btnHex.setOnClickListener(view15 -> onBgColorHex(alert, view15));

				btnCancel.setOnClickListener(view141 -> dismissBgDialog(alert, view141));

			} else if (view.equals(imgTypeLayout)) {

				final LayoutInflater factory = LayoutInflater.from(Widget_Daily_Small_Sett.this);
				final View dialog;
				dialog = factory.inflate(!isLightTheme(Widget_Daily_Small_Sett.this) ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(Widget_Daily_Small_Sett.this);
				builder.setView(dialog);

				final TextView mTxtLabel = dialog.findViewById(R.id.txtTitle);
				final ListView mListView = dialog.findViewById(R.id.list);

				builder.setCancelable(true);
				alert = builder.create();
				alert.show();

				mTxtLabel.setText(Widget_Daily_Small_Sett.this.getResources().getString(R.string.widget_image_header));
				// The current background type comes straight from preferences, not from a field,
				// and the selection is saved at once.
				mListView.setAdapter(new RadioListAdapter(Widget_Daily_Small_Sett.this, R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetDailySmallBgType", 0), isLightTheme(Widget_Daily_Small_Sett.this)));
				mListView.setOnItemClickListener((adapterView, view14, i1, l) -> onBgTypeSelected(alert, adapterView, view14, i1, l));
			}
		}

		// Unlike every other choice, the background type is committed to preferences right away
		// and does not wait for accept; the preview is not redrawn.
		private void onBgTypeSelected(AlertDialog alert, AdapterView<?> adapterView, View view, int i1, long l) {
			editor = preferences.edit();
			editor.putInt("widgetDailySmallBgType", i1);
			editor.commit();
			alert.cancel();
		}

		private void dismissBgDialog(AlertDialog alert, View view) {
			alert.cancel();
		}

		private void onBgColorHex(AlertDialog alert, View view) {
			// The hex dialog is opened before this picker is cancelled, so the two briefly
			// overlap; code 4 routes the result to bgColor.
			showHexDialog(getBgColor(Widget_Daily_Small_Sett.this), 4);
			alert.cancel();
		}

		private void onBgColorConfirmed(ColorPickerView colorPickerView, AlertDialog alert, View view) {
			setBgColor(Widget_Daily_Small_Sett.this, colorPickerView.getColor());
			updateViews();
			alert.cancel();
		}

		private void setBgPanelColor(ColorPanelView colorPanelViewNew, int color) {
			colorPanelViewNew.setColor(color);
		}

		private void onTextColorHex(AlertDialog alert, View view) {
			showHexDialog(getTextColor(Widget_Daily_Small_Sett.this), 0);
			alert.cancel();
		}

		private void dismissDialog(AlertDialog alert, View view) {
			alert.cancel();
		}

		private void onTextColorConfirmed(ColorPickerView colorPickerView, AlertDialog alert, View view) {
			setTextColor(Widget_Daily_Small_Sett.this, colorPickerView.getColor());
			updateViews();
			alert.cancel();
		}

		private void setPanelColor(ColorPanelView colorPanelViewNew, int color) {
			colorPanelViewNew.setColor(color);
		}

		// Sets the pack id and its index from the same list position so the two stay consistent,
		// then redraws the preview icons and name.
		private void onIconPackSelected(AlertDialog alert, AdapterView<?> adapterView, View view, int i1, long l) {
			setIconPack(Widget_Daily_Small_Sett.this, getIconPackIds(Widget_Daily_Small_Sett.this)[i1]);

			setIconPackIndex(Widget_Daily_Small_Sett.this, i1);

			updateViews();

			alert.cancel();
		}

	};

	/**
	 * Toolbar menu handler: accept saves and publishes, generate and default only change fields
	 * and the preview, and home counts as cancel; it always returns true to mark the event
	 * consumed.
	 */
	private boolean handleMenuItem(MenuItem item) {
		if (item.getItemId() == R.id.action_accept) {
			saveSettings();
			publishWidget();
		} else if (item.getItemId() == R.id.action_generate) {
			// Example: with five background entries and Math.random() at 0.73, randomNum is
			// (int)(3.65) = 3, and both colors are read at index 3; the icon pack is drawn
			// independently.
			int randomNum = (int) (Math.random() * backColors.length);
			iconPackIndex = (int) (Math.random() * iconPackIds.length);
			iconPack = iconPackIds[iconPackIndex];

			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
			// every entry in both arrays must be a valid color string.
			textColor = Color.parseColor(textColors[randomNum]);
			bgColor = Color.parseColor(backColors[randomNum]);

			updateViews();
		} else if (item.getItemId() == R.id.action_default) {
			// Restores the same fallbacks loadSettings uses and looks the index up again, because
			// a pack's position in the array is not fixed.
			iconPack = "smil";
			for (int i = 0; i < iconPackIds.length; i++) {
				if (iconPackIds[i].equals(iconPack)) {
					iconPackIndex = i;
					break;
				}
			}
			textColor = -1;
			bgColor = -16777216;
			position = 0;
			tempSize = 100;
			dateSize = 100;

			// These setProgress calls fire the bar listeners, which rewrite tempSize and dateSize
			// and their labels.
			tempSizeBar.setProgress(100);
			dateSizeBar.setProgress(dateSize);

			updateViews();
		} else if (item.getItemId() == android.R.id.home) {
			cancelled = true;
			finish();
		}
		return true;
	}

	/**
	 * Releases the id through an AppWidgetHost built with the widget id as its host id, so a
	 * cancelled configuration does not leave an unused widget id allocated.
	 */
	public void deleteWidgetId() {
		AppWidgetHost appWidgetHost = new AppWidgetHost(this, appWidgetId);
		appWidgetHost.deleteAppWidgetId(appWidgetId);
	}

	@Override
	public void onBackPressed() {
		cancelled = true;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadSettings();

		// Set first so that any exit before publishWidget reports cancel to the widget host;
		// publishWidget replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		// The theme is set before setContentView so the inflated views take its styles.
		if (lightTheme) {
			setTheme(R.style.AppTheme_white);
			setContentView(R.layout.white_widget_daily_small_sett);
		} else {
			setTheme(R.style.AppTheme);
			setContentView(R.layout.widget_daily_small_sett);
		}

		// Order matters: bindViews needs the content view, setupSpinner and setupListeners need
		// the bound views, and updateViews needs both the views and the loaded fields.
		setupToolbar();

		bindViews();

		setupSpinner();

		setupListeners();

		updateViews();

		// load wallpaper
		loadWallpaperPreview();

		// Bars are set last, and their listeners then refresh the size labels from the bar values.
		tempSizeBar.setProgress(tempSize);
		dateSizeBar.setProgress(dateSize);
	}

	/**
	 * Makes the configuration take effect: it refreshes the widgets, arms the repeating update and
	 * returns the widget id with RESULT_OK.
	 */
	private void publishWidget() {
		updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

		ComponentName componentName = new ComponentName(getApplicationContext(), Widget_Daily_Small_AppWidgetProvider.class.getName());
		// Sends the bare provider layout to every instance of this provider through its
		// ComponentName, not just to appWidgetId.
		RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_daily_small_appwidgetprovider);

		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(componentName, remoteViews);

		// The broadcast carries the provider's first-start action and this widget's id, so the
		// provider can tell which instance to set up.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, Widget_Daily_Small_AppWidgetProvider.class).setAction(Widget_Daily_Small_AppWidgetProvider.intentFirstStart).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), IntentFlags.getFallbackFlags());
		AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

		// With RTC_WAKEUP the 5000 ms trigger counts from the epoch, so it is already past, and
		// AlarmManager fires the first broadcast at once, then every updateInterval ms.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 5000L, updateInterval, mPendingIntent);

		Widget_Daily_Small_AppWidgetProvider.setAlarm(mAlarmManager, mPendingIntent);

		// Cleared before finish so onDestroy keeps the widget id.
		cancelled = false;

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Both branches use the same value array and differ only in item layouts, so spinner indexes
	 * mean the same in either theme.
	 */
	private void setupSpinner() {
		ArrayAdapter<CharSequence> spinnerAdapter;

		if (lightTheme) {
			spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.widget_daily_values,
					R.layout.white_simple_spinner_item);

			spinnerAdapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
		} else {
			spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.widget_daily_values,
					R.layout.simple_spinner_item);

			spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		}

		positionSpinner.setAdapter(spinnerAdapter);
	}

	private void setupToolbar() {
		Toolbar myToolbar = findViewById(R.id.myToolbar);
		myToolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));

		int selectedLayout = lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget;

		myToolbar.inflateMenu(selectedLayout);

		setSupportActionBar(myToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Clicks on the toolbar menu go to handleMenuItem; the home arrow is also handled in
		// onOptionsItemSelected.
		myToolbar.setOnMenuItemClickListener(this::handleMenuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int selectedLayout = lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget;

		getMenuInflater().inflate(selectedLayout, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Only an explicit cancel deletes the id; a destroy for any other reason keeps it.
		if (cancelled) {
			deleteWidgetId();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Marks the exit as a cancel, then still passes the item on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			cancelled = true;
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("SetTextI18n")
	private void updateViews() {
		temp1.setTextColor(textColor);
		temp2.setTextColor(textColor);
		temp3.setTextColor(textColor);
		temp4.setTextColor(textColor);
		temp5.setTextColor(textColor);

		date1.setTextColor(textColor);
		date2.setTextColor(textColor);
		date3.setTextColor(textColor);
		date4.setTextColor(textColor);
		date5.setTextColor(textColor);

		tempSizeLabel.setText(getResources().getString(R.string.widget_size_temps) + " " + tempSize + "%");
		dateSizeLabel.setText(getResources().getString(R.string.widget_size_dates) + " " + dateSize + "%");

		// Icon lookup has two steps: for pack "smil" it reads string resource "smil_4", then loads
		// drawable "smil_" plus that string's value; the five fixed suffixes give the five sample
		// slots.
		int resStringUID1 = getResources().getIdentifier(iconPack + "_" + "4", "string", getPackageName());
		int resStringUID2 = getResources().getIdentifier(iconPack + "_" + "7", "string", getPackageName());
		int resStringUID3 = getResources().getIdentifier(iconPack + "_" + "15", "string", getPackageName());
		int resStringUID4 = getResources().getIdentifier(iconPack + "_" + "20", "string", getPackageName());
		int resStringUID5 = getResources().getIdentifier(iconPack + "_" + "25", "string", getPackageName());

		// getIdentifier returns 0 for a missing name, and getString(0) throws
		// Resources.NotFoundException, so every pack id must define all five of these strings.
		String iconCode1 = getResources().getString(resStringUID1);
		String iconCode2 = getResources().getString(resStringUID2);
		String iconCode3 = getResources().getString(resStringUID3);
		String iconCode4 = getResources().getString(resStringUID4);
		String iconCode5 = getResources().getString(resStringUID5);

		int resDrawableUID1 = getResources().getIdentifier(iconPack + "_" + iconCode1, "drawable", getPackageName());
		int resDrawableUID2 = getResources().getIdentifier(iconPack + "_" + iconCode2, "drawable", getPackageName());
		int resDrawableUID3 = getResources().getIdentifier(iconPack + "_" + iconCode3, "drawable", getPackageName());
		int resDrawableUID4 = getResources().getIdentifier(iconPack + "_" + iconCode4, "drawable", getPackageName());
		int resDrawableUID5 = getResources().getIdentifier(iconPack + "_" + iconCode5, "drawable", getPackageName());

		// A missing drawable gives id 0 here, which leaves the icon empty.
		icon1.setImageResource(resDrawableUID1);
		icon2.setImageResource(resDrawableUID2);
		icon3.setImageResource(resDrawableUID3);
		icon4.setImageResource(resDrawableUID4);
		icon5.setImageResource(resDrawableUID5);

		iconPackText.setText(iconPackNames[iconPackIndex]);

		bgColorView.setBackgroundColor(bgColor);
		textColorView.setBackgroundColor(textColor);

		// Keeps the spinner in line with position after a reset or on first load.
		positionSpinner.setSelection(position);
	}

	/**
	 * Shows the current wallpaper behind the preview when READ_EXTERNAL_STORAGE is granted;
	 * otherwise, or if setting the image throws, the image view is hidden.
	 */
	private void loadWallpaperPreview() {
		ImageView imageView = findViewById(R.id.imgWallpaper);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Drawable wallpaperDrawable = wallpaperManager.getDrawable();

			try {
				imageView.setImageDrawable(wallpaperDrawable);
			} catch (Exception e) {
				imageView.setVisibility(View.GONE);
			}

		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes back every field that loadSettings read, under the same keys; commit is synchronous,
	 * so the values are stored before publishWidget sends its broadcast.
	 */
	private void saveSettings() {
		editor = preferences.edit();

		editor.putString("widgetDailySmallIconString", iconPack);

		editor.putInt("widgetDailySmallColorTxtString", textColor);
		editor.putInt("widgetDailySmallColorBgString", bgColor);

		editor.putInt("widgetDailySmallPos1Int", position);
		editor.putInt("widgetDailySmallSize1Int", tempSize);
		editor.putInt("widgetDailySmallSize2Int", dateSize);

		editor.commit();
	}

	/**
	 * Static accessors and mutators that take the activity as a parameter; the click listener uses
	 * some of them to read and change fields.
	 */
	static String[] getIconPackIds(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.iconPackIds;
	}

	static String[] getIconPackNames(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.iconPackNames;
	}

	static int getBgColor(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.bgColor;
	}

	static int getTextColor(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.textColor;
	}

	static String getIconPack(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.iconPack;
	}

	static LinearLayout getImgTypeLayout(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.imgTypeLayout;
	}

	static LinearLayout getCityLayout(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.cityLayout;
	}

	static LinearLayout getColorBgLayout(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.colorBgLayout;
	}

	static LinearLayout getColorTextLayout(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.colorTextLayout;
	}

	static LinearLayout getPackLayout(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.packLayout;
	}

	static boolean isLightTheme(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.lightTheme;
	}

	static int getTempSize(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.tempSize;
	}

	static int getDateSize(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.dateSize;
	}

	static TextView getTempSizeLabel(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.tempSizeLabel;
	}

	static TextView getDateSizeLabel(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.dateSizeLabel;
	}

	static View getColorPreview(Widget_Daily_Small_Sett widget_daily_small_sett) {
		return widget_daily_small_sett.colorPreview;
	}

	static void setBgColor(Widget_Daily_Small_Sett widget_daily_small_sett, int i) {
		widget_daily_small_sett.bgColor = i;
	}

	static void setTextColor(Widget_Daily_Small_Sett widget_daily_small_sett, int i) {
		widget_daily_small_sett.textColor = i;
	}

	static void setIconPack(Widget_Daily_Small_Sett widget_daily_small_sett, String string) {
		widget_daily_small_sett.iconPack = string;
	}

	static void setIconPackIndex(Widget_Daily_Small_Sett widget_daily_small_sett, int i) {
		widget_daily_small_sett.iconPackIndex = i;
	}

	static void setPosition(Widget_Daily_Small_Sett widget_daily_small_sett, int position) {
		widget_daily_small_sett.position = position;
	}

	static void setTempSize(Widget_Daily_Small_Sett widget_daily_small_sett, int tempSize) {
		widget_daily_small_sett.tempSize = tempSize;
	}

	static void setDateSize(Widget_Daily_Small_Sett widget_daily_small_sett, int dateSize) {
		widget_daily_small_sett.dateSize = dateSize;
	}

	/**
	 * Static entry points that take the activity as a parameter: one opens the hex dialog with a
	 * given color code, and one redraws the preview.
	 */
	static void openHexDialog(Widget_Daily_Small_Sett widget_daily_small_sett, int value, int idOfColor) {
		widget_daily_small_sett.showHexDialog(value, idOfColor);
	}

	static void refresh(Widget_Daily_Small_Sett widget_daily_small_sett) {
		widget_daily_small_sett.updateViews();
	}
}
