/*
 * Builds and runs a settings screen. loadSettings reads stored preferences and resource string
 * arrays into fields. onCreateView inflates a light or dark layout from the resulting theme flag,
 * and bindViews looks up every row, fills its summary text and attaches the one shared click
 * listener. settingsListener matches the clicked row and either flips a boolean through
 * toggleSetting, opens a radio-list or confirm dialog that commits a preference and updates the
 * summary, or starts another screen or link. The fields, prefs and editor are shared across all
 * handlers, and loadSettings must run before bindViews, whose lookups index arrays with stored
 * positions.
 */
package app.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.ui.adapters.RadioListAdapter;
import app.ui.adapters.SimpleListAdapter;
import app.weather.storage.CityDatabaseHelper;
import alerts.CurrentWarningNotifier;
import alerts.ForecastWarningNotifier;
import alerts.WeatherNotification;
import astro.IntentFlags;
import astro.NightModeChecker;
import wallpaper.WallpaperHelper;
import widget.WidgetUpdater;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Bonus;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.Activity_Help;
import talravex.jan.UNIWeather.activities.Activity_Icons;
import talravex.jan.UNIWeather.activities.Activity_Notification_Warnings;
import talravex.jan.UNIWeather.activities.Activity_Notifications;
import talravex.jan.UNIWeather.activities.Activity_UnitConverter;
import talravex.jan.UNIWeather.activities.Activity_Unlock;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Current_Large_Sett;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Current_Middle_Sett;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Current_Small_Sett;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Daily_Large_Sett;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Daily_Small_Sett;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Hourly_Large_Sett;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Hourly_Small_Sett;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * This class uses members it does not declare: prefs, editor, saveTask, loadTask, feedbackTitles,
 * whiteTheme, the size and colour fields, and the helpers toggleSetting, isUnlocked, showToast,
 * openPlayStore, showSizeDialog and showFeedbackDialog. There are no static imports or enclosing
 * class here, so these come from AppearanceSettingsFragment or its ancestors.
 */
public class SettingsFragment extends AppearanceSettingsFragment {

	// The screen's state: loadSettings fills it from preferences and resources, bindViews binds the rows.
	private View m_view;
	private boolean svetlyMotiv, amPm, leadingZero, animationEnabled, nightModeEnabled, notificationEnabled;
	private boolean warningActivate, warningLed, warningVibrate, warningSound;
	private String jazyk, titleCurrent, valueCurrent, languageCode, languageName;
	private int selectedTemp, selectedPrecip, selectedVisibility, selectedWind, selectedPressure, weatherProvider;
	private int updateIntervalPosition, updateInterval, autoConnection, hourlyInterval, hourlyIntervalPosition;
	private int selectedCategory, selectedDateFormat, selectedAnimation, currentUnits;
	private int nightStartHour, nightStartMinute, nightStopHour, nightStopMinute, warningSoundType, warningIconType;
	/**
	 * Several arrays pair up by index: updateIntervalTexts with updateIntervalValues,
	 * hourlyIntervalTexts with hourlyIntervalValues, languageNames with languageValues,
	 * animationEffectNames with animationEffects, and owmNames with owmCodes. A position picked
	 * from the text array in a dialog is used directly as an index into its partner, so each pair
	 * must have the same length and order.
	 */
	private String[] tempUnits, windUnits, pressureUnits, visibilityUnits, updateIntervalTexts, languageNames, languageValues;
	private String[] animationEffects, animationEffectNames, hourlyIntervalTexts, connectionTexts, providerNames, owmNames, owmCodes;
	private String[] forecastLabels, forecastNames, dateFormats, dateFormatsNoLead, dateFormatsAmPm, dateFormatsAmPmNoLead;
	private String[] wallpaperLabels, wallpaperUrls, categoryNames, widgetNames, helpLabel, helpIdentificatorInt, notifAreaNames, notifSoundNames;
	private int[] updateIntervalValues, hourlyIntervalValues;
	/**
	 * Four parallel lists rebuilt by loadCityList. Entry i of each list describes one city. Index
	 * 0 is always the current-position entry with key MyPos, and database rows follow it. Latitude
	 * and longitude are kept as strings, ready to be written back to preferences unchanged.
	 */
	private ArrayList<String> zoznamKeys, zoznamNames, zoznamLat, zoznamLon;
	private RelativeLayout layoutFull, layoutBackupMap, layoutNightModeActivate, layoutAmPm, layoutLeadZero, layoutShowZodiac,
		layoutSimpleWallpaper, layoutImgTransparency, layoutCurrentImage, layoutShowSelectCity, layoutColorIcon, layoutDouble,
		layoutAnimationFade, layoutAutoupdate, layoutShake, layoutToast, layoutAnimation, layoutTheme, layoutBgUpdate, layoutAutoupdateScreenOn;
	private LinearLayout layoutGps, layoutAutoConnection, layoutUsage, layoutCitySelect, layoutAnimationList, layoutFullAnimation,
		layoutProvider, layoutList, layoutWarning, layoutTemp, layoutPressure, layoutVisibility, layoutPrecip, layoutCurrentInfo,
		layoutTextSize, layoutWind, layoutNotif, layoutIcons, layoutDatabase, layoutIdeas, layoutHelp, layoutRate, layoutOther,
		layoutAbout, layoutInterval, layoutDateFormat, layoutLanguage, layoutUnlock, layoutBonus, layoutStartTime, layoutWallpaper,
		layoutStopTime, layoutHourlyDown, layoutDefaultItem, layoutUnitConverter, layoutWidget, layoutFacebook, layoutTwitter,
		layoutGroups, layoutNotifWarning, layoutWhatNew, layoutVideohelp;
	private CheckBox checkBoxFull, checkBoxDouble, checkBoxAnimationFade, checkBoxAnimation, checkBoxNightModeActivate, checkBoxToast,
		checkBoxShake, checkBoxAutoupdateScreenOn, checkBoxAutoupdate, checkBoxLeadZero, checkBoxAmPm, checkBoxBackupMap, checkBoxTheme,
		checkBoxShowZodiac, checkBoxBgUpdate, checkBoxSimpleWallpaper, checkBoxCurrentImage, checkBoxShowSelectCity, checkBoxColorIcon;
	private TextView txtVisibility, txtPrecip, txtUsage, txtAnimationList, txtSelectedCity, txtTemp, txtWind, txtPressure, txtInterval,
		txtDateFormat, txtStartTime, txtStopTime, txtLanguage, txtHourlyDown, txtDefaultItem, txtAutoconnection, txtProvider;

	/**
	 * Running background tasks are cancelled before the rest of the teardown in super.onPause.
	 */
	@Override public void onPause() {
		if(saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) saveTask.cancel(true);
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) loadTask.cancel(true);
		super.onPause();
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor, so all state here is
	 * read from preferences in onCreateView rather than passed in.
	 */
	public SettingsFragment() {}

	/**
	 * The order matters. loadSettings must come first because svetlyMotiv, after night-mode
	 * adjustment, picks the layout. bindViews needs both m_view and the loaded arrays.
	 * resetBooleanSettings needs the checkboxes that bindViews found. parseHelpItems fills
	 * helpLabel before any help click can read it. showDataSize needs txtUsage.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadSettings();
        if(svetlyMotiv) m_view = inflater.inflate(R.layout.white_fragment_settings, container, false);
        else m_view = inflater.inflate(R.layout.fragment_settings, container, false);

        bindViews();
		resetBooleanSettings();
		parseHelpItems();
		showFullAnimationRow();
		refreshAutoupdateRows();
		showDataSize();

		return m_view;
	}

    /**
     * One listener serves every row. It compares the clicked view against each row field in turn
     * and runs the first matching branch. A view that matches none of them does nothing. Dialog
     * branches follow one pattern: inflate the dark or light layout from svetlyMotiv, show the
     * dialog, fill the title, then attach handlers that commit a preference and close the dialog.
     */
    private final View.OnClickListener settingsListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.equals(layoutFull))
			{
				toggleSetting(checkBoxFull, "fullscreenBool", true, false);
			}
			else if(v.equals(layoutDouble))
			{
				toggleSetting(checkBoxDouble, "doubleClickBool", true, false);
			}
			else if(v.equals(layoutToast))
			{
				toggleSetting(checkBoxToast, "dissmissToastBoolean", true, false);
			}
			else if(v.equals(layoutShake))
			{
				toggleSetting(checkBoxShake, "shakeUpdateBoolean", true, false);
			}
			else if(v.equals(layoutAutoupdate))
			{
				toggleSetting(checkBoxAutoupdate, "autoupdateBoolean", true, false);
			}
			else if(v.equals(layoutShowZodiac))
			{
				toggleSetting(checkBoxShowZodiac, "showZodiacBoolean", true, false);
			}
			else if(v.equals(layoutAmPm))
			{
				toggleSetting(checkBoxAmPm, "amPmBoolean", true, false);
				// Read after toggleSetting so the value reflects the toggled box.
				amPm = checkBoxAmPm.isChecked();
				// The date-format summary picks one of four arrays from the two flags and indexes
				// it with selectedDateFormat. For example, amPm true and leadingZero false use
				// dateFormatsAmPmNoLead[selectedDateFormat]. All four arrays therefore need an
				// entry at every stored position.
				if(amPm) txtDateFormat.setText(leadingZero ? dateFormatsAmPm[selectedDateFormat] : dateFormatsAmPmNoLead[selectedDateFormat]);
				else txtDateFormat.setText(leadingZero ? dateFormats[selectedDateFormat] : dateFormatsNoLead[selectedDateFormat]);
			}
			else if(v.equals(layoutLeadZero))
			{
				toggleSetting(checkBoxLeadZero, "leadingZeroBoolean", true, false);
				// Same as the AM/PM branch, but the leading-zero flag changes. The stored amPm
				// field decides which pair of arrays is used.
				leadingZero = checkBoxLeadZero.isChecked();
				if(amPm) txtDateFormat.setText(leadingZero ? dateFormatsAmPm[selectedDateFormat] : dateFormatsAmPmNoLead[selectedDateFormat]);
				else txtDateFormat.setText(leadingZero ? dateFormats[selectedDateFormat] : dateFormatsNoLead[selectedDateFormat]);
			}
			else if(v.equals(layoutAnimation))
			{
				toggleSetting(checkBoxAnimation, "animationBool", true, false);
				// The fade and effect-list rows are enabled or disabled to match the animation
				// box's new state.
				setAnimationOptionsEnabled(checkBoxAnimation.isChecked());
			}
			else if(v.equals(layoutNightModeActivate))
			{
				toggleSetting(checkBoxNightModeActivate, "nightModeBool", true, false);
				// The start- and stop-time rows follow the night-mode box, as they do when
				// bindViews first draws the screen.
				setNightModeRowsEnabled(checkBoxNightModeActivate.isChecked());
			}
			else if(v.equals(layoutWarning))
			{
				showWarningDialog();
			}
			else if(v.equals(layoutStartTime))
			{
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// The start-time picker uses the same dialog layout as the stop-time picker. Only
				// the keys and fields it writes differ.
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_time : R.layout.white_dialog_time, null);

				b.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);

				Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				final TimePicker timePicker = (TimePicker) dialogLayout.findViewById(R.id.timePicker);

				b.setCancelable(true);

				alDel = b.create();
				alDel.show();

				txtTitle.setText(getResources().getString(R.string.time_interval));

				// The picker is forced into 24-hour mode, so getCurrentHour returns 0 to 23
				// whatever the amPm setting says.
				timePicker.setIs24HourView(true);

				// The picker starts at the stored start time, which defaults to 20:00 in
				// loadSettings.
				timePicker.setCurrentHour(nightStartHour);
				timePicker.setCurrentMinute(nightStartMinute);

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The hour and minute are stored as ints, although the keys end in
						// "String". loadSettings reads them back with getInt under the same keys,
						// so the key text must not change.
						editor = prefs.edit();
						editor.putInt("nightModeStartHourString", timePicker.getCurrentHour());
						editor.putInt("nightModeStartMinuteString", timePicker.getCurrentMinute());
						editor.commit();

						nightStartHour = timePicker.getCurrentHour();
						nightStartMinute = timePicker.getCurrentMinute();

						// Pads each part to two digits. For example 7 and 5 give "07:05", 21 and 5
						// give "21:05", and 21 and 30 give "21:30". bindViews formats the stored
						// time the same way.
						if(nightStartHour <= 9) if(nightStartMinute <= 9) txtStartTime.setText("0" + nightStartHour + ":0" + nightStartMinute); 
							else txtStartTime.setText("0" + nightStartHour + ":" + nightStartMinute);
						else if(nightStartMinute <= 9) txtStartTime.setText(nightStartHour + ":0" + nightStartMinute);
						else txtStartTime.setText(nightStartHour + ":" + nightStartMinute);

						alDel.cancel();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutStopTime))
			{
				// Mirrors the start-time branch for the stop time, with a default of 06:00 and the
				// nightModeStopHourString and nightModeStopMinuteString keys.
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_time : R.layout.white_dialog_time, null);

				b.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);

				Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				final TimePicker timePicker = (TimePicker) dialogLayout.findViewById(R.id.timePicker);

				b.setCancelable(true);

				alDel = b.create();
				alDel.show();

				txtTitle.setText(getResources().getString(R.string.time_interval));

				timePicker.setIs24HourView(true);

				timePicker.setCurrentHour(nightStopHour);
				timePicker.setCurrentMinute(nightStopMinute);

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						editor = prefs.edit();
						editor.putInt("nightModeStopHourString", timePicker.getCurrentHour());
						editor.putInt("nightModeStopMinuteString", timePicker.getCurrentMinute());
						editor.commit();

						nightStopHour = timePicker.getCurrentHour();
						nightStopMinute = timePicker.getCurrentMinute();

						if(nightStopHour <= 9) if(nightStopMinute <= 9) txtStopTime.setText("0" + nightStopHour + ":0" + nightStopMinute);
							else txtStopTime.setText("0" + nightStopHour + ":" + nightStopMinute);
						else if(nightStopMinute <= 9) txtStopTime.setText(nightStopHour + ":0" + nightStopMinute);
						else txtStopTime.setText(nightStopHour + ":" + nightStopMinute);

						alDel.cancel();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutBgUpdate))
			{
				// toggleSetting runs before aktualizovacaSluzba because that method reads
				// checkBoxBgUpdate, not the preference. Reversing the two calls would schedule
				// from the old state.
				toggleSetting(checkBoxBgUpdate, "allowUpdateServiceBoolean", true, false);
				aktualizovacaSluzba();
			}
			else if(v.equals(layoutAnimationFade))
			{
				toggleSetting(checkBoxAnimationFade, "animationFadeBool", true, false);
			}
			else if(v.equals(layoutCurrentImage))
			{
				toggleSetting(checkBoxCurrentImage, "currentImageBoolean", true, false);
			}
			else if(v.equals(layoutColorIcon))
			{
				toggleSetting(checkBoxColorIcon, "colorMenuIconsBool", true, false);
			}
			else if(v.equals(layoutAutoupdateScreenOn))
			{
				toggleSetting(checkBoxAutoupdateScreenOn, "updateScreenOnBoolean", true, false);
			}
			else if(v.equals(layoutGps))
			{
				// The chosen position is stored as autostartupLocateInt with a default of 0. No
				// summary row is updated, and the radio list starts from the stored value each
				// time.
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.gps_header));

				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, getResources().getStringArray(R.array.gps_array), prefs.getInt("autostartupLocateInt", 0), svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("autostartupLocateInt", position);
						editor.commit();

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutShowSelectCity))
			{
				toggleSetting(checkBoxShowSelectCity, "selectCityBool", true, false);
				// invalidateOptionsMenu makes the host activity rebuild its options menu, so a
				// menu that depends on selectCityBool is redrawn at once.
				requireActivity().invalidateOptionsMenu();
			}
			else if(v.equals(layoutTextSize))
			{
				showSizeDialog();
			}
			else if(v.equals(layoutAutoConnection))
			{
				// The value is re-read from preferences so the radio list marks what is stored
				// now, not what was loaded when the view was created.
				autoConnection = prefs.getInt("autoupdateAfterConnectInt", 0);

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.autoconnection_header));

				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, connectionTexts, autoConnection, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();
						editor.putInt("autoupdateAfterConnectInt", position);
						editor.commit();

						autoConnection = position;
						txtAutoconnection.setText(connectionTexts[position]);
						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutProvider))
			{
				// The default provider is position 1. Picking position 0 also opens the language
				// chooser from jazykOpenWeatherMap after the provider is committed, and that
				// chooser stays open while this list dialog closes.
				weatherProvider = prefs.getInt("WEATHER_PROVIDER", 1);

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.weather_provider_header));

				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, providerNames, weatherProvider, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();
						editor.putInt("WEATHER_PROVIDER", position);
						editor.commit();

						weatherProvider = position;
						txtProvider.setText(providerNames[position]);

						if(weatherProvider==0) jazykOpenWeatherMap();

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutSimpleWallpaper))
			{
				toggleSetting(checkBoxSimpleWallpaper, "simpleWallpaperBoolean", true, false);

				// The wallpaper follows the box's new state: it is set when checked and removed
				// when cleared.
				final WallpaperHelper wallpaper = new WallpaperHelper(getActivity());
				if(checkBoxSimpleWallpaper.isChecked()) wallpaper.setWallpaper();
				else wallpaper.removeWallpaper();
			}
			else if(v.equals(layoutBackupMap))
			{
				toggleSetting(checkBoxBackupMap, "backupMapBoolean", true, false);
			}
			else if(v.equals(layoutTheme))
			{
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// The theme row does not flip on click. The box and lightThemeBool change only
				// when OK is pressed in this confirm dialog.
				View dialogLayout = inflater.inflate(svetlyMotiv ? R.layout.white_dialog_basic_2 : R.layout.dialog_basic_2, null);

				b.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				TextView txtDesc = (TextView) dialogLayout.findViewById(R.id.txtDesc);

				Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				b.setCancelable(true);

				alDel = b.create();
				alDel.show();

				txtTitle.setText(getResources().getString(R.string.theme_header));
				txtDesc.setText(getResources().getString(R.string.theme_desc));

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The third argument is true here, matching the other click paths.
						toggleSetting(checkBoxTheme, "lightThemeBool", true, false);

						// restart the activity without animation so the new theme is applied
						Intent launch = requireActivity().getIntent();

						requireActivity().overridePendingTransition(0, 0);
						launch.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						requireActivity().finish();

						requireActivity().overridePendingTransition(0, 0);
						startActivity(launch);

						alDel.cancel();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutUsage))
			{
				// Confirming resets the stored data counter through resetDataSize, which also
				// redraws the usage summary. Cancelling leaves the counter as it is.
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_delete : R.layout.white_dialog_delete, null);

				b.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				TextView txtDesc = (TextView) dialogLayout.findViewById(R.id.txtDesc);

				Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				b.setCancelable(true);

				alDel = b.create();
				alDel.show();

				txtTitle.setText(getResources().getString(R.string.usage_title));
				txtDesc.setText(getResources().getString(R.string.usage_delete));

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						resetDataSize();

						alDel.cancel();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutDateFormat))
			{
				// The stored position is re-read, and the list shows the array variant that
				// matches the current amPm and leadingZero flags. The saved index is therefore
				// independent of which variant was shown.
				selectedDateFormat = prefs.getInt("selectedDateFormatPositionInt", 0);

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.date_format_desc));

				final RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, amPm ? (leadingZero ? dateFormatsAmPm : dateFormatsAmPmNoLead) : (leadingZero ? dateFormats : dateFormatsNoLead), selectedDateFormat, svetlyMotiv);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedDateFormatPositionInt", position);
						editor.commit();

						selectedDateFormat = position;
						// Uses the same selection rule as bindViews, so the summary changes
						// straight away to the format just chosen.
						txtDateFormat.setText(amPm ? (leadingZero ? dateFormatsAmPm[selectedDateFormat] : dateFormatsAmPmNoLead[selectedDateFormat]) : (leadingZero ? dateFormats[selectedDateFormat] : dateFormatsNoLead[selectedDateFormat]));

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutImgTransparency))
			{
				// Transparency has no summary text here. The dialog writes both the list position
				// and its float value.
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.img_transparency_desc));

				// The preselected position defaults to 3 when nothing is stored.
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, getResources().getStringArray(R.array.transparency_names), prefs.getInt("imgTransparencyPosInt", 3), svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("imgTransparencyPosInt", position);
						// transparency_values must align with transparency_names, and each entry
						// must parse with Float.parseFloat. Otherwise a NumberFormatException is
						// thrown before the commit.
						editor.putFloat("imgTransparencyFloat", Float.parseFloat(getResources().getStringArray(R.array.transparency_values)[position]));
						editor.commit();

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutHourlyDown))
			{
				// The stored value (default 4) is mapped back to a list position by a linear
				// search. If no value matches, j stays 0. If several match, the last one wins. For
				// example, with values {1, 2, 3, 4, 6} a stored 4 gives j = 3.
				hourlyInterval = prefs.getInt("hourlyIntervalInt", 4);

				int j = 0;

				for(int i = 0; i < hourlyIntervalValues.length; i++)
				{
					if(hourlyIntervalValues[i] == hourlyInterval) j = i;
				}

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.hourly_down_title));

				RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, hourlyIntervalTexts, j, svetlyMotiv);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						// Both the value and its position are stored. bindViews reads the position
						// back through hourlyIntervalArrayInt to draw the summary.
						editor.putInt("hourlyIntervalInt", hourlyIntervalValues[position]);
						editor.putInt("hourlyIntervalArrayInt", position);
						editor.commit();

						txtHourlyDown.setText(hourlyIntervalTexts[position]);
						// Menu_Fragments.refreshFragments runs after the commit, so it can see the
						// new interval.
						Menu_Fragments.refreshFragments();
						AlertDialog_new.cancel();
					}
				});				
			}
			else if(v.equals(layoutDefaultItem))
			{
				// A one-element array lets the listener below write a value captured from this
				// method. selectedCategory is updated along with it.
				final int[] lastSelectedItem = {selectedCategory};

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.default_category_header));

				// The radio list starts at selectedCategory, which indexes the eight-entry
				// categoryNames array built in loadSettings.
				RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, categoryNames, selectedCategory, svetlyMotiv);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						lastSelectedItem[0] = position;

						editor = prefs.edit();

						editor.putInt("categoryInt", lastSelectedItem[0]);
						editor.commit();

						txtDefaultItem.setText(categoryNames[lastSelectedItem[0]]);
						selectedCategory = lastSelectedItem[0];

						AlertDialog_new.cancel();
					}
				});				
			}
			else if(v.equals(layoutLanguage))
			{
				// The stored language code (default "en") is matched against languageValues to
				// find the row to preselect. An unknown code leaves k at 0.
				languageCode = prefs.getString("languageString", "en");

				int k = 0;

				for(int i = 0; i < languageValues.length; i++)
				{
					if(languageValues[i].equals(languageCode)) k = i;
				}

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.language_desc));

				RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, languageNames, k, svetlyMotiv);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						// The code and its display name are stored together. bindViews shows the
						// name from languageNameString, so both must stay in step.
						editor.putString("languageString", languageValues[position]);
						editor.putString("languageNameString", languageNames[position]);
						editor.commit();

						txtLanguage.setText(languageNames[position]);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutInterval))
			{
				// loadSettings runs again so updateInterval is current. When the app is locked,
				// loadSettings also commits the two-hour fallback before the list is shown.
				loadSettings();

				int j = 0;

				// Finds the list position whose value equals the stored interval. It works like
				// the hourly search: no match gives 0, and duplicates give the last match.
				for(int i = 0; i < updateIntervalValues.length; i++)
				{
					if(updateIntervalValues[i] == updateInterval) j = i;
				}

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.interval_desc));

				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, updateIntervalTexts, j, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// the two shortest intervals are only available when unlocked
						if(!isUnlocked() && (position>=0 && position<=1)) position = 2;

						editor = prefs.edit();

						editor.putInt("selectedUpdateIntervalPositionInt", position);
						// For example, a locked user tapping position 0 has it changed to 2.
						// Position 2 and updateIntervalValues[2] are then stored, and the summary
						// shows updateIntervalTexts[2].
						editor.putInt("selectedUpdateIntervalInt", updateIntervalValues[position]);
						editor.commit();

						txtInterval.setText(updateIntervalTexts[position]);

						// Reschedules the background alarm with the interval just committed. It
						// does this only if checkBoxBgUpdate is checked.
						aktualizovacaSluzba();

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutAnimationList))
			{
				// Reloads the fields so selectedAnimation (default 1) reflects what is stored
				// before the list is shown.
				loadSettings();

				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_animation_header));
				
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, animationEffectNames, selectedAnimation, svetlyMotiv));
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedAnimationInt", position);
						// The index drives the radio list and summary. The effect string from the
						// parallel animationEffects array is stored as well.
						editor.putString("selectedAnimationString", animationEffects[position]);
						editor.commit();

						selectedAnimation = position;
						txtAnimationList.setText(animationEffectNames[position]);

						AlertDialog_new.cancel();
					}
				});				
			}
			else if(v.equals(layoutTemp))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_temp_header));

				// selectedTemp is -1 until a unit is first chosen. bindViews shows the "choose"
				// prompt in that case.
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, tempUnits, selectedTemp, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedTempInt", position);
						editor.commit();

						selectedTemp = position;
						txtTemp.setText(tempUnits[position]);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutPrecip))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_precip_header));

				// The precipitation list and its summary both index visibilityUnits, and
				// selectedPrecip defaults to 1.
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, visibilityUnits, selectedPrecip, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedPrecipInt", position);
						editor.commit();

						selectedPrecip = position;
						txtPrecip.setText(visibilityUnits[position]);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutCurrentInfo))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_choose_desc));

				// Stores currentUnitsInt from the current_hourly_values array. This row has no
				// summary text to refresh.
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, getResources().getStringArray(R.array.current_hourly_values), currentUnits, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("currentUnitsInt", position);
						editor.commit();

						currentUnits = position;

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutVisibility))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_choose_desc));

				// The visibility choice defaults to position 3 and indexes visibilityUnits.
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, visibilityUnits, selectedVisibility, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedVisibilityInt", position);
						editor.commit();

						selectedVisibility = position;
						txtVisibility.setText(visibilityUnits[position]);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutWind))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_wind_header));

				// The wind unit uses -1 as its unchosen sentinel, like temperature and pressure.
				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, windUnits, selectedWind, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedWindInt", position);
						editor.commit();

						selectedWind = position;
						txtWind.setText(windUnits[position]);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutPressure))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.data_pressure_header));

				listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, pressureUnits, selectedPressure, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("selectedPressureInt", position);
						editor.commit();

						selectedPressure = position;
						txtPressure.setText(pressureUnits[position]);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutList))
			{
				startActivity(new Intent(getActivity(), Activity_Cities.class));
			}
			else if(v.equals(layoutWallpaper))
			{
				// openPlayStore receives the wallpaper_app_ps string resource.
				openPlayStore(getResources().getString(R.string.wallpaper_app_ps));
			}
			else if(v.equals(layoutUnitConverter))
			{
				startActivity(new Intent(getActivity(), Activity_UnitConverter.class));
			}
			else if(v.equals(layoutCitySelect))
			{
				// loadCityList rebuilds the four lists from scratch. Because it adds the
				// current-position entry first, the list is empty only when that first step fails.
				// In that case a toast asks the user to add a city.
				loadCityList();

				if(!zoznamNames.isEmpty())
				{
					String[] hraniceZoznam = new String[zoznamNames.size()];
					notificationEnabled = prefs.getBoolean("notificationBool", true);

					// loadSettings refreshes valueCurrent, the stored identifier, so the row of
					// the selected city can be preselected.
					loadSettings();

					int j = 0;

					for(int i = 0; i < zoznamNames.size(); i++)
					{
						hraniceZoznam[i] = zoznamNames.get(i);
						// Copies the names into an array for the adapter and remembers the row
						// whose key equals the stored identifier. For example, the default "MyPos"
						// gives j = 0.
						if(zoznamKeys.get(i).equals(valueCurrent)) j = i;
					}

					final AlertDialog AlertDialog_new;
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

					builder.setView(dialogLayout);

					TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
					ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

					builder.setCancelable(true);

					AlertDialog_new = builder.create();
					AlertDialog_new.show();

					txtTitle.setText(getResources().getString(R.string.cities_select_city_header));

					RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, hraniceZoznam, j, svetlyMotiv);
					listView.setAdapter(adapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							editor = prefs.edit();

							editor.putString("selectedIdentificatorString", zoznamKeys.get(position));
							// The stored city name has every occurrence of the my_position string
							// followed by " - " removed. The summary below still shows the full
							// list entry.
							editor.putString("selectedCityString", zoznamNames.get(position).replace(getResources().getString(R.string.my_position) + " - ", ""));
							editor.putString("selectedCityLatitudeString", zoznamLat.get(position));
							editor.putString("selectedCityLongitudeString", zoznamLon.get(position));
							editor.commit();

							// These refreshes run after the commit, so anything they read from
							// preferences sees the new city. Notifications run only when
							// notificationBool is on, and warnings only when warningActivate is on
							// and the app is unlocked.
							startNotifications();
							startWarnings();
							locationWidget();

							// The wallpaper is redrawn only when simpleWallpaperBoolean is on.
							// Current warnings are fetched and checked only when
							// notificationWarningsBool is on.
							if(prefs.getBoolean("simpleWallpaperBoolean", false)) new WallpaperHelper(getActivity()).setWallpaper();
							if(prefs.getBoolean("notificationWarningsBool", false))
							{
								CurrentWarningNotifier warning_notifier = new CurrentWarningNotifier(getActivity());
								warning_notifier.refreshWeatherData();
								warning_notifier.checkAndNotify();
							}

							txtSelectedCity.setText(zoznamNames.get(position));

							AlertDialog_new.cancel();
						}
					});
				}
				else
				{
					showToast(R.string.toast_add_city);
				}
			}
			else if(v.equals(layoutNotif))
			{
				startActivity(new Intent(getActivity(), Activity_Notifications.class));
			}
			else if(v.equals(layoutUnlock))
			{
				startActivity(new Intent(getActivity(), Activity_Unlock.class));
			}
			else if(v.equals(layoutBonus))
			{
				startActivity(new Intent(getActivity(), Activity_Bonus.class));
			}
			else if(v.equals(layoutIcons))
			{
				startActivity(new Intent(getActivity(), Activity_Icons.class));
			}
			else if(v.equals(layoutDatabase))
			{
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_delete : R.layout.white_dialog_delete, null);

				b.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				TextView txtDesc = (TextView) dialogLayout.findViewById(R.id.txtDesc);

				Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				b.setCancelable(true);

				alDel = b.create();
				alDel.show();

				// Confirming runs deleteFiles, which removes the city and weather databases and
				// selects the current position again.
				txtTitle.setText(getResources().getString(R.string.delete_database_header));
				txtDesc.setText(getResources().getString(R.string.delete_database));

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteFiles();

						alDel.cancel();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutIdeas))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.ideas_header));

				// The titles come from the inherited feedbackTitles, which loadSettings sets from
				// ideas_array. The tapped position is handed to showFeedbackDialog.
				listView.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, feedbackTitles, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						showFeedbackDialog(position);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutHelp))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.help_desc));

				// helpLabel and helpIdentificatorInt are the split halves built by parseHelpItems.
				// The position in the list indexes both of them.
				listView.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, helpLabel, svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Intent i = new Intent(getActivity(), Activity_Help.class);
						i.putExtra("helpNameString",helpLabel[position]);
						i.putExtra("helpIdentificatorInt",helpIdentificatorInt[position]);
						startActivity(i);

						AlertDialog_new.cancel();
					}
				});
			}
			else if(v.equals(layoutWidget))
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
	
				builder.setView(dialogLayout);
	
				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);
	
				builder.setCancelable(true);
	
				AlertDialog_new = builder.create();
				AlertDialog_new.show();
	
				txtTitle.setText(getResources().getString(R.string.widget_settings));
	
				listView.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, widgetNames, svetlyMotiv));
	
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Positions 0 to 5 open their matching widget settings screen. Any other
						// position, including 6 from the seven-entry widgetNames, opens the large
						// hourly one. The switch order must match widgetNames.
						switch(position)
						{
							case 0:
							startActivity(new Intent(getActivity(), Widget_Prefs_Current_Small_Sett.class));
							break;
							case 1:
							startActivity(new Intent(getActivity(), Widget_Prefs_Current_Middle_Sett.class));
							break;
							case 2:
							startActivity(new Intent(getActivity(), Widget_Prefs_Current_Large_Sett.class));
							break;
							case 3:
							startActivity(new Intent(getActivity(), Widget_Prefs_Daily_Small_Sett.class));
							break;
							case 4:
							startActivity(new Intent(getActivity(), Widget_Prefs_Daily_Large_Sett.class));
							break;
							case 5:
							startActivity(new Intent(getActivity(), Widget_Prefs_Hourly_Small_Sett.class));
							break;
							default:
							startActivity(new Intent(getActivity(), Widget_Prefs_Hourly_Large_Sett.class));
							break;
						}
	
						AlertDialog_new.cancel();
					}
				});				
			}
			else if(v.equals(layoutRate))
			{
				// A market: URI opens this package's store page. resolveActivity checks that some
				// app handles it, and a toast is shown instead when none does.
				Uri uri = Uri.parse("market://details?id=" + requireActivity().getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				if(myAppLinkToMarket.resolveActivity(requireActivity().getPackageManager()) != null)
				{
					startActivity(myAppLinkToMarket);
				}
				else
				{
					showToast(R.string.toast_error);
				}
			}
			else if(v.equals(layoutOther))
			{
				// This row and the next three open fixed web addresses through ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
			}
			else if(v.equals(layoutFacebook))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleweatherapp")));
			}
			else if(v.equals(layoutTwitter))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_developer")));
			}
			else if(v.equals(layoutGroups))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000")));
			}
			else if(v.equals(layoutAbout))
			{
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// The about dialog shows the about layout, whose only control is an OK button that
				// closes it.
				View dialogLayout = inflater.inflate(svetlyMotiv ? R.layout.white_dialog_about : R.layout.dialog_about, null);

				b.setView(dialogLayout);

				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				b.setCancelable(true);
				alDel = b.create();
				alDel.show();

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutNotifWarning))
			{
				startActivity(new Intent(getActivity(), Activity_Notification_Warnings.class));
			}
			else if(v.equals(layoutWhatNew))
			{
				final AlertDialog alDel;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
                // The what's-new dialog works the same way, with the new-version layout.
                View dialogLayout = inflater.inflate(svetlyMotiv ? R.layout.white_dialog_new_version : R.layout.dialog_new_version, null);

				b.setView(dialogLayout);

				Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

				b.setCancelable(true);
				alDel = b.create();
				alDel.show();

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alDel.cancel();
					}
				});
			}
			else if(v.equals(layoutVideohelp))
			{
				// videohelp_link_array must line up with videohelp_text_array. The tapped text row
				// opens the link at the same index.
				final String[] videoHelp = getResources().getStringArray(R.array.videohelp_link_array);
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.videohelp_header));

				listView.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, getResources().getStringArray(R.array.videohelp_text_array), svetlyMotiv));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse(videoHelp[position])));

						AlertDialog_new.cancel();
					}
				});
			}
		}
	};

	/**
	 * Reads every setting and resource array into fields. -1 is the "not chosen" sentinel for the
	 * temperature, wind and pressure units and for the update-interval position. The default
	 * interval is 10800000 ms, which is three hours. Several handlers call this again to refresh
	 * fields before they show a dialog.
	 */
	private void loadSettings()
	{
		prefs = BaseApplication.getSecurePreferences();
		jazyk = prefs.getString("appLanguageString", "en");
		svetlyMotiv = prefs.getBoolean("lightThemeBool", false);
		titleCurrent = prefs.getString("selectedCityString", getResources().getString(R.string.my_position));
		valueCurrent = prefs.getString("selectedIdentificatorString", "MyPos");
		selectedTemp = prefs.getInt("selectedTempInt", -1);
		selectedPrecip = prefs.getInt("selectedPrecipInt", 1);
		selectedVisibility = prefs.getInt("selectedVisibilityInt", 3);
		selectedWind = prefs.getInt("selectedWindInt", -1);
		selectedPressure = prefs.getInt("selectedPressureInt", -1);
		weatherProvider = prefs.getInt("WEATHER_PROVIDER", 1);
		updateIntervalPosition = prefs.getInt("selectedUpdateIntervalPositionInt", -1);
        updateInterval = prefs.getInt("selectedUpdateIntervalInt", 10800000);
		autoConnection = prefs.getInt("autoupdateAfterConnectInt", 0);
		currentSize = prefs.getInt("sizeCurrentInt", 100);
		hourlySize = prefs.getInt("sizeHourlyInt", 100);
		dailySize = prefs.getInt("sizeDailyInt", 100);
		currentColor = prefs.getInt("colorCurrentInt", -1);
		hourlyColor = prefs.getInt("colorHourlyInt", -1);
		dailyColor = prefs.getInt("colorDailyInt", -1);
		hourlyInterval = prefs.getInt("hourlyIntervalInt", 4);
		hourlyIntervalPosition = prefs.getInt("hourlyIntervalArrayInt", 3);
		selectedCategory = prefs.getInt("categoryInt", 0);
		languageCode = prefs.getString("languageString", "en");
		languageName = prefs.getString("languageNameString", "english");
		selectedDateFormat = prefs.getInt("selectedDateFormatPositionInt", 0);
		amPm = prefs.getBoolean("amPmBoolean", false);
		leadingZero = prefs.getBoolean("leadingZeroBoolean", true);
		animationEnabled = prefs.getBoolean("animationBool", false);
		selectedAnimation = prefs.getInt("selectedAnimationInt", 1);
		currentUnits = prefs.getInt("currentUnitsInt", 0);
		nightModeEnabled = prefs.getBoolean("nightModeBool", false);
		nightStartHour = prefs.getInt("nightModeStartHourString", 20);
		nightStartMinute = prefs.getInt("nightModeStartMinuteString", 0);
		nightStopHour = prefs.getInt("nightModeStopHourString", 6);
		nightStopMinute = prefs.getInt("nightModeStopMinuteString", 0);
		tempUnits = getResources().getStringArray(R.array.units_temp);
		windUnits = getResources().getStringArray(R.array.units_wind);
		pressureUnits = getResources().getStringArray(R.array.units_pressure);
		visibilityUnits = getResources().getStringArray(R.array.units_visibility);
		updateIntervalValues = getResources().getIntArray(R.array.update_interval_values);
		updateIntervalTexts = getResources().getStringArray(R.array.update_interval_text);
		feedbackTitles = getResources().getStringArray(R.array.ideas_array);
		languageNames = getResources().getStringArray(R.array.language_name);
		languageValues = getResources().getStringArray(R.array.language_values);
		animationEffects = getResources().getStringArray(R.array.jazzy_effects);
		animationEffectNames = getResources().getStringArray(R.array.jazzy_effects_translate);
		hourlyIntervalValues = getResources().getIntArray(R.array.hourly_interval_int_array);
		hourlyIntervalTexts = getResources().getStringArray(R.array.hourly_interval_string_array);
		connectionTexts = getResources().getStringArray(R.array.connection_array);
		providerNames = getResources().getStringArray(R.array.weather_provider_list);
		owmNames = getResources().getStringArray(R.array.owm_language_name);
		owmCodes = getResources().getStringArray(R.array.owm_language_codes);
		forecastLabels = getResources().getStringArray(R.array.forecast_language_name);
		forecastNames = getResources().getStringArray(R.array.forecast_language_codes);
		dateFormats = getResources().getStringArray(R.array.date_format_text);
		dateFormatsNoLead = getResources().getStringArray(R.array.date_format_nolead_text);
		dateFormatsAmPm = getResources().getStringArray(R.array.date_format_ampm_text);
		dateFormatsAmPmNoLead = getResources().getStringArray(R.array.date_format_ampm_nolead_text);
		wallpaperLabels = getResources().getStringArray(R.array.wallpaper_name);
		wallpaperUrls = getResources().getStringArray(R.array.wallpaper_url);

		// hodin is the stored hourly interval (default 4). It prefixes the two hourly category
		// labels, so with 3 stored the label becomes "3-" followed by the menu_5days text. The
		// labels change only when loadSettings runs again.
		int hodin = prefs.getInt("hourlyIntervalInt", 4);

		// categoryNames holds eight entries whose index is the value stored as categoryInt.
		categoryNames = new String[8];
		categoryNames[0] = getResources().getString(R.string.menu_current);
		categoryNames[1] = hodin + "-" + getResources().getString(R.string.menu_5days);
		categoryNames[2] = hodin + "-" + getResources().getString(R.string.menu_5days_graph);
		categoryNames[3] = getResources().getString(R.string.menu_14days);
		categoryNames[4] = getResources().getString(R.string.menu_14days_graph);
		categoryNames[5] = getResources().getString(R.string.menu_maps);
		categoryNames[6] = getResources().getString(R.string.menu_satellite);
		categoryNames[7] = getResources().getString(R.string.menu_settings);

		// The order of widgetNames must match the switch in the widget dialog. Entry i opens the
		// screen for case i, and entry 6 falls to the default case.
		widgetNames = new String[7];
		widgetNames[0] = getResources().getString(R.string.widget_current_small);
		widgetNames[1] = getResources().getString(R.string.widget_current_middle);
		widgetNames[2] = getResources().getString(R.string.widget_current_large);
		widgetNames[3] = getResources().getString(R.string.widget_daily);
		widgetNames[4] = getResources().getString(R.string.widget_daily_big);
		widgetNames[5] = getResources().getString(R.string.widget_hourly);
		widgetNames[6] = getResources().getString(R.string.widget_hourly_big);
		
		// Night mode runs after the theme flag is read and may replace it. onCreateView and every dialog
		// inflate their layouts from the result, not from lightThemeBool itself.
		NightModeChecker nightMode = new NightModeChecker(getActivity());
		whiteTheme = svetlyMotiv = nightMode.applyNightMode(svetlyMotiv);
		
		// without unlock the two shortest update intervals fall back to 2 hours
		if(!isUnlocked() && updateIntervalPosition <= 1)
		{
			// A fresh locked install stores the default -1, which is also at most 1. That install
			// is therefore moved to position 2 and 7200000 ms, and the change is committed on the
			// first load.
			updateIntervalPosition = 2;
			updateInterval = 7200000;

			editor = prefs.edit();
			editor.putInt("selectedUpdateIntervalPositionInt", updateIntervalPosition);
			editor.putInt("selectedUpdateIntervalInt", updateInterval);
			editor.commit();
		}
	}

	private void startNotifications()
	{
		// notificationBool defaults to true here, so the notification is refreshed unless it has
		// been switched off.
		if(prefs.getBoolean("notificationBool", true))
		{
			WeatherNotification notif = new WeatherNotification(getActivity());
			notif.refresh();
			notif.update();
		}		
	}

	private void startWarnings()
	{
		// Warnings are refreshed only when warningActivate is true and isUnlocked returns true.
		// warningActivate defaults to false.
		if(prefs.getBoolean("warningActivate", false) && isUnlocked())
		{
			ForecastWarningNotifier warn = new ForecastWarningNotifier(getActivity());
			warn.updateForecast();
			warn.checkWarnings();
		}		
	}

	/**
	 * Appends one entry per row to the four city lists after the MyPos entry. The cursor is read
	 * from its current position with no moveToFirst call, so it must already be on the first row.
	 * getColumnIndexOrThrow throws if a name, _id, lat or lon column is missing. The cursor and
	 * the helper are both closed afterwards.
	 */
	private void manageCursor(CityDatabaseHelper mapDatabaseHelper, Cursor cur)
	{
		while (! cur.isAfterLast())
		{
			zoznamNames.add(cur.getString(cur.getColumnIndexOrThrow("name")));
			zoznamKeys.add(cur.getString(cur.getColumnIndexOrThrow("_id")));
			zoznamLat.add(cur.getString(cur.getColumnIndexOrThrow("lat")));
			zoznamLon.add(cur.getString(cur.getColumnIndexOrThrow("lon")));
			cur.moveToNext();
		}

		cur.close();
		mapDatabaseHelper.close();
	}

	private void aktualizovacaSluzba()
	{
		Intent i = new Intent(getActivity(), MyService.class);

		// The same intent and request code 0 yield a PendingIntent that matches the one used
		// earlier. Cancelling it therefore removes any alarm already set before a new one is
		// scheduled.
		PendingIntent pintent = PendingIntent.getService(getActivity(), 0, i, IntentFlags.getDefaultFlags());

		((AlarmManager)requireActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pintent);

		// The checkbox is read, not the preference. Callers toggle it through toggleSetting
		// first, so this method must run after that call.
		if(checkBoxBgUpdate.isChecked())
		{
			updateInterval = prefs.getInt("selectedUpdateIntervalInt", 10800000);

			// random offset so that devices do not all update at the same moment
			Random generator = new Random();
			int value = generator.nextInt(120000) + 1;

			// For example, a stored 7200000 with a random 45000 gives a repeat interval of 7245000
			// ms. The offset ranges from 1 to 120000 ms and is drawn again on every call.
			updateInterval = updateInterval + value;

			((AlarmManager)requireActivity().getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, pintent);
		}
		else
		{
			((AlarmManager)requireActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pintent);
		}
	}

	private void locationWidget()
	{
		try
		{
			// Widget refresh failures are only printed, so a widget error does not stop the city
			// change that called this method.
			new WidgetUpdater(getActivity()).update();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Deletes the stored city and weather databases and selects the current position again
	private void deleteFiles()
	{
		// The city list is loaded before cities3.sqlite is deleted, so the keys of every city are
		// still known while their files are removed.
		loadCityList();

		try
		{
			requireActivity().deleteDatabase("cities3.sqlite");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		editor = prefs.edit();

		// The loop starts at 1 to skip the MyPos entry at index 0. Only database cities lose their
		// current, daily and hourly databases and have their per-key timestamps set to 100 and
		// their flags set to false.
		for(int i = 1; i < zoznamKeys.size(); i++)
		{
			// a missing database is simply skipped
			try { requireActivity().deleteDatabase("current" + zoznamKeys.get(i) + ".sqlite"); } catch (Exception e) {}
			try { requireActivity().deleteDatabase("daily" + zoznamKeys.get(i) + ".sqlite"); } catch (Exception e) {}
			try { requireActivity().deleteDatabase("hourly" + zoznamKeys.get(i) + ".sqlite"); } catch (Exception e) {}

			editor.putLong("timeUpdateInt" + zoznamKeys.get(i), 100);
			editor.putLong("timeUpdate2Int" + zoznamKeys.get(i), 100);
			editor.putBoolean("selectedCityString" + zoznamKeys.get(i), false);
			editor.putBoolean("current" + zoznamKeys.get(i), false);
			editor.putBoolean("daily" + zoznamKeys.get(i), false);
			editor.putBoolean("hourly" + zoznamKeys.get(i), false);
		}

		editor.putInt("citiesInt", 0);
		// The selection is reset to list entry 0, the current position. This relies on
		// loadCityList having added that entry. citiesInt is set to 0 in the same commit.
		editor.putString("selectedIdentificatorString", zoznamKeys.get(0));
		editor.putString("selectedCityString", zoznamNames.get(0));
		editor.putString("selectedCityLatitudeString", zoznamLat.get(0));
		editor.putString("selectedCityLongitudeString", zoznamLon.get(0));
		editor.commit();

		titleCurrent = prefs.getString("selectedCityString", getResources().getString(R.string.my_position));
		txtSelectedCity.setText(titleCurrent);

		Menu_Fragments.refreshFragments();
	}

	/**
	 * Each cast must match the view type in both fragment_settings and white_fragment_settings, or
	 * a ClassCastException is thrown here. Every row is attached to settingsListener, and each
	 * summary is then drawn from the fields loadSettings filled.
	 */
	private void bindViews()
	{
		layoutFull = (RelativeLayout) m_view.findViewById(R.id.layoutFull);
		layoutBackupMap = (RelativeLayout) m_view.findViewById(R.id.layoutBackupMap);
		layoutNightModeActivate = (RelativeLayout) m_view.findViewById(R.id.layoutNightModeActivate);
		layoutAmPm = (RelativeLayout) m_view.findViewById(R.id.layoutAmPm);
		layoutLeadZero = (RelativeLayout) m_view.findViewById(R.id.layoutLeadZero);
		layoutShowZodiac = (RelativeLayout) m_view.findViewById(R.id.layoutShowZodiac);
		layoutSimpleWallpaper = (RelativeLayout) m_view.findViewById(R.id.layoutSimpleWallpaper);
		layoutImgTransparency = (RelativeLayout) m_view.findViewById(R.id.layoutImgTransparency);
		layoutCurrentImage = (RelativeLayout) m_view.findViewById(R.id.layoutCurrentImage);
		layoutShowSelectCity = (RelativeLayout) m_view.findViewById(R.id.layoutShowSelectCity);
		layoutColorIcon = (RelativeLayout) m_view.findViewById(R.id.layoutColorIcon);
		layoutDouble = (RelativeLayout) m_view.findViewById(R.id.layoutDouble);
		layoutAnimationFade = (RelativeLayout) m_view.findViewById(R.id.layoutAnimationFade);
		layoutAutoupdate = (RelativeLayout) m_view.findViewById(R.id.layoutAutoupdate);
		layoutShake = (RelativeLayout) m_view.findViewById(R.id.layoutShake);
		layoutToast = (RelativeLayout) m_view.findViewById(R.id.layoutToast);
		layoutAnimation = (RelativeLayout) m_view.findViewById(R.id.layoutAnimation);
		layoutTheme = (RelativeLayout) m_view.findViewById(R.id.layoutTheme);
		layoutBgUpdate = (RelativeLayout) m_view.findViewById(R.id.layoutBgUpdate);
		layoutAutoupdateScreenOn = (RelativeLayout) m_view.findViewById(R.id.layoutAutoupdateScreenOn);
		layoutGps = (LinearLayout) m_view.findViewById(R.id.layoutGps);
		layoutAutoConnection = (LinearLayout) m_view.findViewById(R.id.layoutAutoConnection);
		layoutUsage = (LinearLayout) m_view.findViewById(R.id.layoutUsage);
		layoutCitySelect = (LinearLayout) m_view.findViewById(R.id.layoutCitySelect);
		layoutAnimationList = (LinearLayout) m_view.findViewById(R.id.layoutAnimationList);
		layoutFullAnimation = (LinearLayout) m_view.findViewById(R.id.layoutFullAnimation);
		layoutProvider = (LinearLayout) m_view.findViewById(R.id.layoutProvider);
		layoutList = (LinearLayout) m_view.findViewById(R.id.layoutList);
		layoutWarning = (LinearLayout) m_view.findViewById(R.id.layoutWarning);
		layoutTemp = (LinearLayout) m_view.findViewById(R.id.layoutTemp);
		layoutPressure = (LinearLayout) m_view.findViewById(R.id.layoutPressure);
		layoutVisibility = (LinearLayout) m_view.findViewById(R.id.layoutVisibility);
		layoutPrecip = (LinearLayout) m_view.findViewById(R.id.layoutPrecip);
		layoutCurrentInfo = (LinearLayout) m_view.findViewById(R.id.layoutCurrentInfo);
		layoutTextSize = (LinearLayout) m_view.findViewById(R.id.layoutTextSize);
		layoutWind = (LinearLayout) m_view.findViewById(R.id.layoutWind);
		layoutNotif = (LinearLayout) m_view.findViewById(R.id.layoutNotif);
		layoutIcons = (LinearLayout) m_view.findViewById(R.id.layoutIcons);
		layoutDatabase = (LinearLayout) m_view.findViewById(R.id.layoutDatabase);
		layoutIdeas = (LinearLayout) m_view.findViewById(R.id.layoutIdeas);
		layoutHelp = (LinearLayout) m_view.findViewById(R.id.layoutHelp);
		layoutRate = (LinearLayout) m_view.findViewById(R.id.layoutRate);
		layoutOther = (LinearLayout) m_view.findViewById(R.id.layoutOther);
		layoutAbout = (LinearLayout) m_view.findViewById(R.id.layoutAbout);
		layoutInterval = (LinearLayout) m_view.findViewById(R.id.layoutInterval);
		layoutDateFormat = (LinearLayout) m_view.findViewById(R.id.layoutDateFormat);
		layoutLanguage = (LinearLayout) m_view.findViewById(R.id.layoutLanguage);
		layoutUnlock = (LinearLayout) m_view.findViewById(R.id.layoutUnlock);
		layoutBonus = (LinearLayout) m_view.findViewById(R.id.layoutBonus);
		layoutStartTime = (LinearLayout) m_view.findViewById(R.id.layoutStartTime);
		layoutWallpaper = (LinearLayout) m_view.findViewById(R.id.layoutWallpaper);
		layoutStopTime = (LinearLayout) m_view.findViewById(R.id.layoutStopTime);
		layoutHourlyDown = (LinearLayout) m_view.findViewById(R.id.layoutHourlyDown);
		layoutDefaultItem = (LinearLayout) m_view.findViewById(R.id.layoutDefaultItem);
		layoutUnitConverter = (LinearLayout) m_view.findViewById(R.id.layoutUnitConverter);
		layoutWidget = (LinearLayout) m_view.findViewById(R.id.layoutWidget);
		layoutFacebook = (LinearLayout) m_view.findViewById(R.id.layoutFacebook);
		layoutTwitter = (LinearLayout) m_view.findViewById(R.id.layoutTwitter);
		layoutGroups = (LinearLayout) m_view.findViewById(R.id.layoutGroups);
		layoutNotifWarning = (LinearLayout) m_view.findViewById(R.id.layoutNotifWarning);
		layoutWhatNew = (LinearLayout) m_view.findViewById(R.id.layoutWhatNew);
		layoutVideohelp = (LinearLayout) m_view.findViewById(R.id.layoutVideohelp);
		checkBoxFull = (CheckBox) m_view.findViewById(R.id.checkBoxFull);
		checkBoxDouble = (CheckBox) m_view.findViewById(R.id.checkBoxDouble);
		checkBoxAnimationFade = (CheckBox) m_view.findViewById(R.id.checkBoxAnimationFade);
		checkBoxAnimation = (CheckBox) m_view.findViewById(R.id.checkBoxAnimation);
		checkBoxNightModeActivate = (CheckBox) m_view.findViewById(R.id.checkBoxNightModeActivate);
		checkBoxToast = (CheckBox) m_view.findViewById(R.id.checkBoxToast);
		checkBoxShake = (CheckBox) m_view.findViewById(R.id.checkBoxShake);
		checkBoxAutoupdateScreenOn = (CheckBox) m_view.findViewById(R.id.checkBoxAutoupdateScreenOn);
		checkBoxAutoupdate = (CheckBox) m_view.findViewById(R.id.checkBoxAutoupdate);
		checkBoxLeadZero = (CheckBox) m_view.findViewById(R.id.checkBoxLeadZero);
		checkBoxAmPm = (CheckBox) m_view.findViewById(R.id.checkBoxAmPm);
		checkBoxBackupMap = (CheckBox) m_view.findViewById(R.id.checkBoxBackupMap);
		checkBoxTheme = (CheckBox) m_view.findViewById(R.id.checkBoxTheme);
		checkBoxShowZodiac = (CheckBox) m_view.findViewById(R.id.checkBoxShowZodiac);
		checkBoxBgUpdate = (CheckBox) m_view.findViewById(R.id.checkBoxBgUpdate);
		checkBoxSimpleWallpaper = (CheckBox) m_view.findViewById(R.id.checkBoxSimpleWallpaper);
		checkBoxCurrentImage = (CheckBox) m_view.findViewById(R.id.checkBoxCurrentImage);
		checkBoxShowSelectCity = (CheckBox) m_view.findViewById(R.id.checkBoxShowSelectCity);
		checkBoxColorIcon = (CheckBox) m_view.findViewById(R.id.checkBoxColorIcon);

		txtVisibility = (TextView) m_view.findViewById(R.id.txtVisibility);
		txtPrecip = (TextView) m_view.findViewById(R.id.txtPrecip);
		txtUsage = (TextView) m_view.findViewById(R.id.txtUsage);
		txtAnimationList = (TextView) m_view.findViewById(R.id.txtAnimationList);
		txtSelectedCity = (TextView) m_view.findViewById(R.id.txtSelectedCity);
		txtTemp = (TextView) m_view.findViewById(R.id.txtTemp);
		txtWind = (TextView) m_view.findViewById(R.id.txtWind);
		txtPressure = (TextView) m_view.findViewById(R.id.txtPressure);
		txtInterval = (TextView) m_view.findViewById(R.id.txtInterval);
		txtDateFormat = (TextView) m_view.findViewById(R.id.txtDateFormat);
		txtStartTime = (TextView) m_view.findViewById(R.id.txtStartTime);
		txtStopTime = (TextView) m_view.findViewById(R.id.txtStopTime);
		txtLanguage = (TextView) m_view.findViewById(R.id.txtLanguage);
		txtHourlyDown = (TextView) m_view.findViewById(R.id.txtHourlyDown);
		txtDefaultItem = (TextView) m_view.findViewById(R.id.txtDefaultItem);
		txtAutoconnection = (TextView) m_view.findViewById(R.id.txtAutoconnection);
		txtProvider = (TextView) m_view.findViewById(R.id.txtProvider);

		layoutUsage.setOnClickListener(settingsListener);
		layoutAnimationList.setOnClickListener(settingsListener);
		layoutAnimationFade.setOnClickListener(settingsListener);
		layoutAnimation.setOnClickListener(settingsListener);
		layoutList.setOnClickListener(settingsListener);
		layoutCitySelect.setOnClickListener(settingsListener);
		layoutImgTransparency.setOnClickListener(settingsListener);
		layoutFull.setOnClickListener(settingsListener);
		layoutDouble.setOnClickListener(settingsListener);
		layoutBackupMap.setOnClickListener(settingsListener);
		layoutNightModeActivate.setOnClickListener(settingsListener);
		layoutAmPm.setOnClickListener(settingsListener);
		layoutLeadZero.setOnClickListener(settingsListener);
		layoutShowZodiac.setOnClickListener(settingsListener);
		layoutAutoConnection.setOnClickListener(settingsListener);
		layoutSimpleWallpaper.setOnClickListener(settingsListener);
		layoutTemp.setOnClickListener(settingsListener);
		layoutWind.setOnClickListener(settingsListener);
		layoutPressure.setOnClickListener(settingsListener);
		layoutNotif.setOnClickListener(settingsListener);
		layoutIcons.setOnClickListener(settingsListener);
		layoutDatabase.setOnClickListener(settingsListener);
		layoutIdeas.setOnClickListener(settingsListener);
		layoutHelp.setOnClickListener(settingsListener);
		layoutRate.setOnClickListener(settingsListener);
		layoutOther.setOnClickListener(settingsListener);
		layoutAbout.setOnClickListener(settingsListener);
		layoutAutoupdate.setOnClickListener(settingsListener);
		layoutShake.setOnClickListener(settingsListener);
		layoutToast.setOnClickListener(settingsListener);
		layoutInterval.setOnClickListener(settingsListener);
		layoutDateFormat.setOnClickListener(settingsListener);
		layoutLanguage.setOnClickListener(settingsListener);
		layoutWarning.setOnClickListener(settingsListener);
		layoutUnlock.setOnClickListener(settingsListener);
		layoutBonus.setOnClickListener(settingsListener);
		layoutStartTime.setOnClickListener(settingsListener);
		layoutWallpaper.setOnClickListener(settingsListener);
		layoutStopTime.setOnClickListener(settingsListener);
		layoutTheme.setOnClickListener(settingsListener);
		layoutHourlyDown.setOnClickListener(settingsListener);
		layoutDefaultItem.setOnClickListener(settingsListener);
		layoutUnitConverter.setOnClickListener(settingsListener);
		layoutWidget.setOnClickListener(settingsListener);
		layoutFacebook.setOnClickListener(settingsListener);
		layoutTwitter.setOnClickListener(settingsListener);
		layoutGroups.setOnClickListener(settingsListener);
		layoutNotifWarning.setOnClickListener(settingsListener);
		layoutWhatNew.setOnClickListener(settingsListener);
		layoutVideohelp.setOnClickListener(settingsListener);
		layoutVisibility.setOnClickListener(settingsListener);
		layoutPrecip.setOnClickListener(settingsListener);
		layoutCurrentInfo.setOnClickListener(settingsListener);
		layoutCurrentImage.setOnClickListener(settingsListener);
		layoutShowSelectCity.setOnClickListener(settingsListener);
		layoutColorIcon.setOnClickListener(settingsListener);
		layoutTextSize.setOnClickListener(settingsListener);
		layoutProvider.setOnClickListener(settingsListener);
		layoutAutoupdateScreenOn.setOnClickListener(settingsListener);
		layoutGps.setOnClickListener(settingsListener);
		layoutBgUpdate.setOnClickListener(settingsListener);

		// The unlock row is hidden once isUnlocked returns true.
		layoutUnlock.setVisibility(isUnlocked() ? View.GONE : View.VISIBLE);

		// The stored city name "none" shows the select-city prompt instead of a name.
		if(titleCurrent.equals("none")) txtSelectedCity.setText(R.string.cities_select_city_desc);
		else txtSelectedCity.setText(titleCurrent);

		// A -1 sentinel shows the "choose" prompt. Any other value indexes tempUnits directly, so
		// it must lie within that array.
		if(selectedTemp == -1) txtTemp.setText(R.string.data_choose_desc);
		else txtTemp.setText(tempUnits[selectedTemp]);

		// Visibility and precipitation have no sentinel. They default to 3 and 1 and index
		// visibilityUnits directly.
		txtVisibility.setText(visibilityUnits[selectedVisibility]);
		txtPrecip.setText(visibilityUnits[selectedPrecip]);

		if(selectedWind == -1) txtWind.setText(R.string.data_choose_desc);
		else txtWind.setText(windUnits[selectedWind]);

		// Pressure uses the same -1 prompt rule as temperature and wind.
		if(selectedPressure == - 1) txtPressure.setText(R.string.data_choose_desc);
		else txtPressure.setText(pressureUnits[selectedPressure]);

		if(selectedPressure == - 1) txtPressure.setText(R.string.data_choose_desc);
		else txtPressure.setText(pressureUnits[selectedPressure]);

		// -1 shows the interval prompt. A position above 8 is treated as unknown: the field is
		// reset to -1 and the prompt shown. For example, a stored 9 displays the prompt. Positions
		// 0 to 8 index updateIntervalTexts.
		if(updateIntervalPosition == -1) txtInterval.setText(R.string.interval_desc);
		else
		{
			if(updateIntervalPosition > 8)
			{
				updateIntervalPosition = -1;
				txtInterval.setText(R.string.interval_desc);
			}
			else
			{
				txtInterval.setText(updateIntervalTexts[updateIntervalPosition]);
			}
		}

		// hourlyIntervalPosition defaults to 3, and selectedCategory to 0, which is the
		// current-weather label.
		txtHourlyDown.setText(hourlyIntervalTexts[hourlyIntervalPosition]);
		txtDefaultItem.setText(categoryNames[selectedCategory]);

		// The same two-digit padding as the time pickers, so 6 and 0 give "06:00".
		if(nightStartHour <= 9) if(nightStartMinute <= 9) txtStartTime.setText("0" + nightStartHour + ":0" + nightStartMinute);
			else txtStartTime.setText("0" + nightStartHour + ":" + nightStartMinute);
		else if(nightStartMinute <= 9) txtStartTime.setText(nightStartHour + ":0" + nightStartMinute);
		else txtStartTime.setText(nightStartHour + ":" + nightStartMinute);

		if(nightStopHour <= 9) if(nightStopMinute <= 9) txtStopTime.setText("0" + nightStopHour + ":0" + nightStopMinute);
			else txtStopTime.setText("0" + nightStopHour + ":" + nightStopMinute);
		else if(nightStopMinute <= 9) txtStopTime.setText(nightStopHour + ":0" + nightStopMinute);
		else txtStopTime.setText(nightStopHour + ":" + nightStopMinute);

		// The dependent rows are enabled from the stored flags, as the click handlers do after a
		// toggle.
		setAnimationOptionsEnabled(animationEnabled);
		setNightModeRowsEnabled(nightModeEnabled);

		txtAnimationList.setText(animationEffectNames[selectedAnimation]);
		txtAutoconnection.setText(connectionTexts[autoConnection]);

		txtDateFormat.setText(amPm ? (leadingZero ? dateFormatsAmPm[selectedDateFormat] : dateFormatsAmPmNoLead[selectedDateFormat]) : (leadingZero ? dateFormats[selectedDateFormat] : dateFormatsNoLead[selectedDateFormat]));
		txtLanguage.setText(languageName);
		// weatherProvider indexes providerNames and defaults to 1.
		txtProvider.setText(providerNames[weatherProvider]);
	}

	// help items are stored as "identifier - name"
	private void parseHelpItems()
	{
		helpLabel = getResources().getStringArray(R.array.help_items);
		helpIdentificatorInt = new String[helpLabel.length];

		for(int i = 0; i < helpLabel.length; i++)
		{
			helpIdentificatorInt[i] = helpLabel[i].substring(0, helpLabel[i].indexOf(" - "));
			helpLabel[i] = helpLabel[i].substring(helpLabel[i].indexOf(" - ")+3);
		}
	}

	/**
	 * Each row toggles its field and checkbox and commits at once, so there is nothing to save on
	 * close. The OK button closes the dialog, and the cancel button runs refreshWarnings.
	 */
	private void showWarningDialog()
	{
		final AlertDialog alDel;
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogLayout = inflater.inflate(svetlyMotiv ? R.layout.dialog_warning_white : R.layout.dialog_warning, null);

		b.setView(dialogLayout);

		// Activation defaults to off, as the warnings read it; LED, vibration and sound default to
		// on, with sound type 1 and icon type 6.
		warningActivate = prefs.getBoolean("warningActivate", false);
		warningLed = prefs.getBoolean("warningLed", true);
		warningVibrate = prefs.getBoolean("warningVibrate", true);
		warningSound = prefs.getBoolean("warningSound", true);

		warningSoundType = prefs.getInt("warningSoundType", 1);
		warningIconType = prefs.getInt("warningIconType", 6);

		notifAreaNames = getResources().getStringArray(R.array.custom_notif_array);
		notifSoundNames = getResources().getStringArray(R.array.notif_array);

		final RelativeLayout layoutActivate = (RelativeLayout) dialogLayout.findViewById(R.id.layoutActivate);
		final RelativeLayout layoutLed = (RelativeLayout) dialogLayout.findViewById(R.id.layoutLed);
		final RelativeLayout layoutVibrate = (RelativeLayout) dialogLayout.findViewById(R.id.layoutVibrate);
		final RelativeLayout layoutSound = (RelativeLayout) dialogLayout.findViewById(R.id.layoutSound);
		final LinearLayout layoutList = (LinearLayout) dialogLayout.findViewById(R.id.layoutList);
		final LinearLayout layoutSettImage = (LinearLayout) dialogLayout.findViewById(R.id.layoutSettImage);

		final TextView textNotifArea = (TextView) dialogLayout.findViewById(R.id.textNotifArea);

		final CheckBox checkBoxActivate = (CheckBox) dialogLayout.findViewById(R.id.checkBoxActivate);
		final CheckBox checkBoxLed = (CheckBox) dialogLayout.findViewById(R.id.checkBoxLed);
		final CheckBox checkBoxVibrate = (CheckBox) dialogLayout.findViewById(R.id.checkBoxVibrate);
		final CheckBox checkBoxSound = (CheckBox) dialogLayout.findViewById(R.id.checkBoxSound);

		final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
		final Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

		b.setCancelable(true);

		alDel = b.create();
		alDel.show();

		// warningIconType defaults to 6, so custom_notif_array needs at least seven entries.
		textNotifArea.setText(notifAreaNames[warningIconType]);

		checkBoxActivate.setChecked(warningActivate);
		checkBoxLed.setChecked(warningLed);
		checkBoxVibrate.setChecked(warningVibrate);
		checkBoxSound.setChecked(warningSound);

		layoutActivate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				warningActivate = !warningActivate;
				checkBoxActivate.setChecked(warningActivate);

				editor = prefs.edit();
				editor.putBoolean("warningActivate", warningActivate);
				editor.commit();
			}
		});

		layoutLed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				warningLed = !warningLed;
				checkBoxLed.setChecked(warningLed);

				editor = prefs.edit();
				editor.putBoolean("warningLed", warningLed);
				editor.commit();
			}
		});

		layoutVibrate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				warningVibrate = !warningVibrate;
				checkBoxVibrate.setChecked(warningVibrate);

				editor = prefs.edit();
				editor.putBoolean("warningVibrate", warningVibrate);
				editor.commit();
			}
		});

		layoutSound.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				warningSound = !warningSound;
				checkBoxSound.setChecked(warningSound);

				editor = prefs.edit();
				editor.putBoolean("warningSound", warningSound);
				editor.commit();
			}
		});

		layoutList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.notif_sound_header));

				// The sound list preselects warningSoundType, which defaults to 1.
				RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, notifSoundNames, warningSoundType, svetlyMotiv);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						// The preference is written and warningSoundType is updated with it.
						editor.putInt("warningSoundType", position);
						editor.commit();
						warningSoundType = position;

						AlertDialog_new.cancel();
					}
				});
			}
		});

		layoutSettImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final AlertDialog AlertDialog_new;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

				builder.setView(dialogLayout);

				TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
				ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

				builder.setCancelable(true);

				AlertDialog_new = builder.create();
				AlertDialog_new.show();

				txtTitle.setText(getResources().getString(R.string.notif_notif_area));

				// The icon-area choice also updates textNotifArea in the open warning dialog,
				// which it captured as a final local.
				RadioListAdapter adapter = new RadioListAdapter(getActivity(), R.layout.item_dialog_list, notifAreaNames, warningIconType, svetlyMotiv);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						editor = prefs.edit();

						editor.putInt("warningIconType", position);
						editor.commit();

						warningIconType = position;
						textNotifArea.setText(notifAreaNames[position]);

						AlertDialog_new.cancel();
					}
				});
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alDel.cancel();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel fetches the forecast and sends a warning notification through
				// refreshWarnings.
				refreshWarnings();
			}
		});
	}

	/**
	 * The full-animation row is made visible whatever the stored settings are.
	 */
	private void showFullAnimationRow()
	{
		layoutFullAnimation.setVisibility(View.VISIBLE);
	}

	/**
	 * The auto-connection, warning-notification and warning rows are enabled only when isUnlocked
	 * returns true.
	 */
	private void refreshAutoupdateRows()
	{
		layoutAutoConnection.setEnabled(isUnlocked());
		layoutNotifWarning.setEnabled(isUnlocked());
		layoutWarning.setEnabled(isUnlocked());
	}

	/**
	 * The counter is zeroed and committed before showDataSize reads it back, so the summary shows
	 * the new value.
	 */
	private void resetDataSize()
	{
		editor = prefs.edit();
		editor.putFloat("dataSizeFloat", 0f);
		editor.commit();

		showDataSize();
	}

	/**
	 * Thresholds use powers of 1000, not 1024. For example, 2500000 shows "2.5 MB", 1536 shows
	 * "1.536 kB", and 512 shows "512.0 B" because the float is concatenated. Exactly 1000000 is
	 * not above the MB threshold and shows "1000 kB". Any exception shows "error".
	 */
	public void showDataSize()
	{
		try
		{
			float acSize = prefs.getFloat("dataSizeFloat", 0f);

			if(acSize > 1000000)
			{
				DecimalFormat formatter = new DecimalFormat("###.##");
				String output = formatter.format((acSize/1000000f));

				txtUsage.setText(output + " MB");
			}
			else if(acSize > 1000)
			{
				DecimalFormat formatter = new DecimalFormat("###.####");
				String output = formatter.format((acSize/1000f));

				txtUsage.setText(output + " kB");
			}
			else txtUsage.setText(acSize + " B");
		}
		catch(Exception e)
		{
			txtUsage.setText("error");
		}
	}

	/**
	 * Sets both animation sub-rows to the given enabled state.
	 */
	private void setAnimationOptionsEnabled(boolean c)
	{
		if(c)
		{
			layoutAnimationFade.setEnabled(true);
			layoutAnimationList.setEnabled(true);
		}
		else
		{
			layoutAnimationFade.setEnabled(false);
			layoutAnimationList.setEnabled(false);
		}
	}

	/**
	 * Sets both night-mode time rows to the given enabled state.
	 */
	private void setNightModeRowsEnabled(boolean c)
	{
		if(c)
		{
			layoutStartTime.setEnabled(true);
			layoutStopTime.setEnabled(true);
		}
		else
		{
			layoutStartTime.setEnabled(false);
			layoutStopTime.setEnabled(false);
		}
	}

	/**
	 * Opens a plain list with no preselected row. The chosen position stores the matching entry of
	 * owmCodes as languageOwmString, so owmNames and owmCodes must align.
	 */
	private void jazykOpenWeatherMap()
	{
		final AlertDialog AlertDialog_new;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogLayout = inflater.inflate(!svetlyMotiv ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);

		builder.setView(dialogLayout);

		TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
		ListView listView = (ListView) dialogLayout.findViewById(R.id.list);

		builder.setCancelable(true);

		AlertDialog_new = builder.create();
		AlertDialog_new.show();

		txtTitle.setText(getResources().getString(R.string.language_header));

		listView.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, owmNames, svetlyMotiv));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				editor = prefs.edit();

				editor.putString("languageOwmString", owmCodes[position]);
				editor.commit();

				AlertDialog_new.cancel();
			}
		});
	}

	private void refreshWarnings()
	{
		// The forecast is updated before the notification is sent, so the notifier works on fresh
		// data.
		final ForecastWarningNotifier warn = new ForecastWarningNotifier(getActivity());
		warn.updateForecast();
		warn.sendWarningNotification();
	}

	/**
	 * Replaces the four lists and adds the MyPos entry first. Its coordinates are the stored
	 * myPosLatFloat and myPosLonFloat, converted to strings, or 51.508743 and -0.116944 when
	 * nothing is stored. On any exception the trace is printed and the lists keep what was added
	 * before the failure.
	 */
	public void loadCityList()
	{
		zoznamKeys = new ArrayList<String>();
		zoznamNames = new ArrayList<String>();
		zoznamLat = new ArrayList<String>();
		zoznamLon = new ArrayList<String>();

		zoznamKeys.clear();
		zoznamNames.clear();
		zoznamLat.clear();
		zoznamLon.clear();

		try
		{
			zoznamNames.add(getResources().getString(R.string.my_position));
			zoznamLat.add("" + prefs.getFloat("myPosLatFloat", 51.508743f));
			zoznamLon.add("" + prefs.getFloat("myPosLonFloat", -0.116944f));
			zoznamKeys.add("MyPos");

			// The database and table names are static fields of CityDatabaseHelper. They are set
			// before the helper is constructed, and they affect any other user of those fields.
			CityDatabaseHelper.databaseName = "cities3.sqlite";
			CityDatabaseHelper.cityTableName = "cities2";		            

			CityDatabaseHelper mapDatabaseHelper = new CityDatabaseHelper(getActivity());
			mapDatabaseHelper.setupDatabase(CityDatabaseHelper.databaseName);

			mapDatabaseHelper.open2();

			// The helper is opened with open2 before the query. manageCursor then appends the rows
			// and closes both the cursor and the helper.
			manageCursor(mapDatabaseHelper, mapDatabaseHelper.queryCityTable());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Syncs each checkbox with its stored value. Here the third argument is false, where the click
	 * path passes true. The fourth is true only for shakeUpdateBoolean, leadingZeroBoolean,
	 * showZodiacBoolean, currentImageBoolean and selectCityBool, as their readers default to true.
	 */
	private void resetBooleanSettings()
	{
		toggleSetting(checkBoxFull, "fullscreenBool", false, false);
		toggleSetting(checkBoxDouble, "doubleClickBool", false, false);
		toggleSetting(checkBoxAnimation, "animationBool", false, false);
		toggleSetting(checkBoxNightModeActivate, "nightModeBool", false, false);
		toggleSetting(checkBoxAnimationFade, "animationFadeBool", false, false);
		toggleSetting(checkBoxToast, "dissmissToastBoolean", false, false);
		toggleSetting(checkBoxShake, "shakeUpdateBoolean", false, true);
		toggleSetting(checkBoxAmPm, "amPmBoolean", false, false);
		toggleSetting(checkBoxLeadZero, "leadingZeroBoolean", false, true);
		toggleSetting(checkBoxAutoupdate, "autoupdateBoolean", false, false);
		toggleSetting(checkBoxBackupMap, "backupMapBoolean", false, false);
		// The theme box is synced to the stored lightThemeBool, not to svetlyMotiv, which night
		// mode may have replaced.
		toggleSetting(checkBoxTheme, "lightThemeBool", false, false);
		toggleSetting(checkBoxBgUpdate, "allowUpdateServiceBoolean", false, false);
		toggleSetting(checkBoxShowZodiac, "showZodiacBoolean", false, true);
		toggleSetting(checkBoxSimpleWallpaper, "simpleWallpaperBoolean", false, false);
		toggleSetting(checkBoxCurrentImage, "currentImageBoolean", false, true);
		toggleSetting(checkBoxShowSelectCity, "selectCityBool", false, true);
		toggleSetting(checkBoxColorIcon, "colorMenuIconsBool", false, false);
		toggleSetting(checkBoxAutoupdateScreenOn, "updateScreenOnBoolean", false, false);		
	}
}
