/*
 * Runs a home-screen weather widget for one saved location, showing the current hour and the next
 * five hourly slots with a clock, colors, text sizes and a background taken from preferences. A
 * full refresh goes through onUpdate: loadPreferences fills the static settings, loadWeatherData
 * fills weatherData when hourly data is flagged as stored, updateViews writes text, icons and
 * background into one shared RemoteViews, and bindClickIntents attaches tap targets and pushes the
 * result to each instance. onReceive maps custom broadcast actions either to that full refresh or
 * to partial updates that only show the download indicator or reset the clock. Settings, data and
 * the views object are all static and shared by every instance, so each path sets them before it
 * reads them.
 */
package talravex.jan.UNIWeather.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import astro.IntentFlags;

import forecast.HourlyForecast;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Hourly_Large_Sett;

public class Widget_Hourly_Large_AppWidgetProvider extends BaseWidgetProvider {

    /**
     * Display settings read by loadPreferences; positionId also selects which stored forecast and
     * update time belong to this widget.
     */
    private static String iconSet, positionId, cityName, updateTimeText;
    /**
     * Unit choices passed to the forecast, the ARGB text and background colors, one size setting
     * per text group, the index of the value shown under each slot, and the background style from
     * 0 to 3.
     */
    private static int tempUnit, windUnit, pressureUnit, precipUnit, visibilityUnit, colorString, bgColorString,
                       clockTextSize, cityTextSize, tempTextSize, dateTextSize, descTextSize, forecastDateTextSize,
                       forecastTempTextSize, updateTextSize,  position, backgroundType;
    /**
     * Custom broadcast actions handled in onReceive; they are public so other components can build
     * matching intents.
     */
    public static String firstStartAction = "INTENT_FIRST_START", updatingAction = "INTENT_UPDATING",
                  downloadingAction = "INTENT_DOWNLOADING", updateTimeAction = "UPDATE_TIME";
    /**
     * Filled only when the hourly flag for positionId is set; updateViews reads index 0 for the
     * current slot and 1 to 5 for the forecast slots.
     */
    private static HourlyForecast weatherData;
    private static SimpleDateFormat timeFormat;
    private static Date currentDate;
    /**
     * Supplied from outside through setAlarm and used only to cancel the widget's repeating intent
     * once no instance remains.
     */
    static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;
    /**
     * One RemoteViews shared by all instances and replaced on every full or partial update, so it
     * must be rebuilt before anything writes to it.
     */
    static RemoteViews views;

    /**
     * Reads every display setting in one pass; onUpdate calls it first because loadWeatherData and
     * updateViews depend on the fields it sets.
     */
    private static void loadPreferences(Context context) {
        prefs = BaseApplication.getSecurePreferences();
        // The location key falls back to "MyPos" with the localized my_position label as its name,
        // and every per-location preference below is looked up with this key.
        positionId = prefs.getString("selectedIdentificatorString", "MyPos");
        cityName = prefs.getString("selectedCityString", context.getString(R.string.my_position));
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        precipUnit = prefs.getInt("selectedPrecipInt", -1);
        visibilityUnit = prefs.getInt("selectedVisibilityInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);
        iconSet = prefs.getString("widgetHourlyLargeIconString", "smil");
        colorString = prefs.getInt("widgetHourlyLargeColorTxtString", -1);
        // As ARGB ints the default text color -1 is opaque white (0xFFFFFFFF) and the default
        // background -16777216 is opaque black (0xFF000000).
        bgColorString = prefs.getInt("widgetHourlyLargeColorBgString", -16777216);
        backgroundType = prefs.getInt("widgetHourlyLargeBgType", 0);
        // Each text group has its own size setting with a default of 100, which updateViews passes
        // along with that text's base size in sp.
        clockTextSize = prefs.getInt("widgetHourlyLargeSize1Int", 100);
        cityTextSize = prefs.getInt("widgetHourlyLargeSize2Int", 100);
        tempTextSize = prefs.getInt("widgetHourlyLargeSize3Int", 100);
        dateTextSize = prefs.getInt("widgetHourlyLargeSize4Int", 100);
        descTextSize = prefs.getInt("widgetHourlyLargeSize5Int", 100);
        forecastDateTextSize = prefs.getInt("widgetHourlyLargeSize6Int", 100);
        forecastTempTextSize = prefs.getInt("widgetHourlyLargeSize7Int", 100);
        updateTextSize = prefs.getInt("widgetHourlyLargeSize8Int", 100);
        position = prefs.getInt("widgetHourlyLargePos1Int", 0);
        // The last update time is stored per location in milliseconds and turned into display text
        // here, so the widget shows the age of the data for the selected location.
        long mSecUpdateTime = prefs.getLong("timeUpdateWidgetInt" + positionId, 100);
        WeatherFormatter formatter = new WeatherFormatter(context);
        updateTimeText = formatter.formatTimeMillis(mSecUpdateTime);
    }

    /**
     * Builds a new forecast for positionId and applies the unit and icon choices before loading,
     * so the loaded strings come out already formatted in those units.
     */
    private static void loadWeatherData(Context context) {
        weatherData = new HourlyForecast(context, positionId);
        weatherData.setUnits(tempUnit, windUnit, pressureUnit, precipUnit, visibilityUnit, iconSet);
        // The lists are cleared before loading so that a reused instance does not mix old entries
        // with new ones.
        weatherData.resetLists();
        weatherData.loadDetailForecast();
    }

    /**
     * Writes the complete display into the shared views but does not push it; bindClickIntents
     * sends it with updateAppWidget. Needs loadPreferences, loadWeatherData and the clock fields
     * set beforehand, and reads forecast indices 0 to 5. Any exception stops the writes at that
     * point without reporting.
     */
    public static void updateViews(Context context, AppWidgetManager mgr, int appWidgetId) {
        try {
            // Each call pairs a base size with the matching size setting; all five forecast dates
            // share one setting, and so do all five forecast values.
            setScaledTextSize(views, R.id.txtClock, 30f, clockTextSize);
            setScaledTextSize(views, R.id.txtCity, 18f, cityTextSize);
            setScaledTextSize(views, R.id.txtTemp, 20f, tempTextSize);
            setScaledTextSize(views, R.id.txtDate, 18f, dateTextSize);
            setScaledTextSize(views, R.id.txtDesc, 11f, descTextSize);
            setScaledTextSize(views, R.id.txtDate1, 11f, forecastDateTextSize);
            setScaledTextSize(views, R.id.txtDate2, 11f, forecastDateTextSize);
            setScaledTextSize(views, R.id.txtDate3, 11f, forecastDateTextSize);
            setScaledTextSize(views, R.id.txtDate4, 11f, forecastDateTextSize);
            setScaledTextSize(views, R.id.txtDate5, 11f, forecastDateTextSize);
            setScaledTextSize(views, R.id.txtTemp1, 14f, forecastTempTextSize);
            setScaledTextSize(views, R.id.txtTemp2, 14f, forecastTempTextSize);
            setScaledTextSize(views, R.id.txtTemp3, 14f, forecastTempTextSize);
            setScaledTextSize(views, R.id.txtTemp4, 14f, forecastTempTextSize);
            setScaledTextSize(views, R.id.txtTemp5, 14f, forecastTempTextSize);
            setScaledTextSize(views, R.id.txtUpdate, 13f, updateTextSize);
            views.setTextViewText(R.id.txtCity, cityName);
            // Slot 0 is the current hour: it supplies the large description, value, date and icon,
            // while slots 1 to 5 fill the small forecast columns.
            views.setTextViewText(R.id.txtDesc, weatherData.getDescriptions().get(0));
            // The same value type, chosen by the stored position setting, is used for the main
            // value and for all five forecast values.
            views.setTextViewText(R.id.txtTemp, getWeatherValue(position, 0));
            views.setTextViewText(R.id.txtTemp1, getWeatherValue(position, 1));
            views.setTextViewText(R.id.txtTemp2, getWeatherValue(position, 2));
            views.setTextViewText(R.id.txtTemp3, getWeatherValue(position, 3));
            views.setTextViewText(R.id.txtTemp4, getWeatherValue(position, 4));
            views.setTextViewText(R.id.txtTemp5, getWeatherValue(position, 5));
            views.setTextViewText(R.id.txtDate, weatherData.getDisplayTimes().get(0));
            views.setTextViewText(R.id.txtDate1, weatherData.getDisplayTimes().get(1));
            views.setTextViewText(R.id.txtDate2, weatherData.getDisplayTimes().get(2));
            views.setTextViewText(R.id.txtDate3, weatherData.getDisplayTimes().get(3));
            views.setTextViewText(R.id.txtDate4, weatherData.getDisplayTimes().get(4));
            views.setTextViewText(R.id.txtDate5, weatherData.getDisplayTimes().get(5));
            views.setTextViewText(R.id.txtUpdate, updateTimeText);
            // The clock uses the time taken in onUpdate, so every instance refreshed in one pass
            // shows the same minute.
            views.setTextViewText(R.id.txtClock, timeFormat.format(currentDate));
            views.setTextColor(R.id.txtCity, colorString);
            views.setTextColor(R.id.txtDesc, colorString);
            views.setTextColor(R.id.txtTemp, colorString);
            views.setTextColor(R.id.txtTemp1, colorString);
            views.setTextColor(R.id.txtTemp2, colorString);
            views.setTextColor(R.id.txtTemp3, colorString);
            views.setTextColor(R.id.txtTemp4, colorString);
            views.setTextColor(R.id.txtTemp5, colorString);
            views.setTextColor(R.id.txtDate, colorString);
            views.setTextColor(R.id.txtDate1, colorString);
            views.setTextColor(R.id.txtDate2, colorString);
            views.setTextColor(R.id.txtDate3, colorString);
            views.setTextColor(R.id.txtDate4, colorString);
            views.setTextColor(R.id.txtDate5, colorString);
            views.setTextColor(R.id.txtUpdate, colorString);
            views.setTextColor(R.id.txtClock, colorString);
            views.setImageViewResource(R.id.imgWeather, weatherData.getIconIds().get(0));
            views.setImageViewResource(R.id.img1, weatherData.getIconIds().get(1));
            views.setImageViewResource(R.id.img2, weatherData.getIconIds().get(2));
            views.setImageViewResource(R.id.img3, weatherData.getIconIds().get(3));
            views.setImageViewResource(R.id.img4, weatherData.getIconIds().get(4));
            views.setImageViewResource(R.id.img5, weatherData.getIconIds().get(5));
            // The refresh and settings icons are tinted with the text color and reset to full
            // opacity so they match the text.
            views.setInt(R.id.imgUpdate, "setColorFilter", colorString);
            views.setInt(R.id.imgUpdate, "setAlpha", 255);
            views.setInt(R.id.imgPrefs, "setColorFilter", colorString);
            views.setInt(R.id.imgPrefs, "setAlpha", 255);
            // Styles 0 and 1 show a tinted shape in ltMain and differ only in the rounded or
            // square drawable; styles 2 and 3 show a weather picture in ltImg instead.
            if (backgroundType == 0) {
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain,R.drawable.widget_bg_rounded);
                // The tint is forced to full opacity and the color's own alpha goes to setAlpha,
                // so a background of 0x80FF0000 draws as red at alpha 128 and the transparency is
                // applied once.
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255,Color.red(bgColorString),
                        Color.green(bgColorString),Color.blue(bgColorString)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColorString));
            }
            else if (backgroundType == 1) {
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain,R.drawable.widget_bg_square);
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255,Color.red(bgColorString),
                        Color.green(bgColorString),Color.blue(bgColorString)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColorString));
            }
            else if (backgroundType == 2) {
                // Style 2 hides the tinted shape and shows only the weather picture for the
                // current slot.
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                // The drawable is looked up by name from the current icon and its daylight value
                // in lower case, so icon "3" with daylight "Day" resolves to uniweather_3_day.
                views.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" +
                        weatherData.getIcons().get(0) + "_" + weatherData.getDaylights().get(0).toLowerCase(), "drawable",
                        context.getPackageName()));
            }
            else if (backgroundType == 3) {
                // Style 3 matches style 2 but also shows the ltBgTransparent layer.
                views.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                views.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" +
                        weatherData.getIcons().get(0) + "_" + weatherData.getDaylights().get(0).toLowerCase(), "drawable",
                        context.getPackageName()));
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Maps the stored position setting to one value list: 0 temperature, 1 comfort, 2 humidity, 3
     * dew point, 4 wind speed, 5 wind direction, 6 speed and direction joined by a comma, 7
     * precipitation chance, 8 visibility, 9 rainfall, 10 snowfall.
     */
    private static String getWeatherValue(int mode, int index) {
        switch (mode) {
            case 0: return weatherData.getTemperatures().get(index);
            case 1: return weatherData.getComforts().get(index);
            case 2: return weatherData.getHumidities().get(index);
            case 3: return weatherData.getDewPoints().get(index);
            case 4: return weatherData.getWindSpeeds().get(index);
            case 5: return weatherData.getWindShorts().get(index);
            case 6: return weatherData.getWindSpeeds().get(index) + ", " + weatherData.getWindShorts().get(index);
            case 7: return weatherData.getPrecipProbs().get(index);
            case 8: return weatherData.getVisibilities().get(index);
            case 9: return weatherData.getRainfalls().get(index);
            case 10: return weatherData.getSnowfalls().get(index);
            // Any other mode shows a dash instead of failing.
            default: return "-";
        }
    }

    /**
     * Stores the alarm and its intent in static fields so onDeleted and onDisabled can cancel them
     * later.
     */
    public static void setAlarm(AlarmManager manager, PendingIntent alarmIntent) {
        Widget_Hourly_Large_AppWidgetProvider.alarmManager = manager;
        Widget_Hourly_Large_AppWidgetProvider.alarmIntent = alarmIntent;
    }

    /**
     * Attaches tap targets to the shared views and then pushes them to one instance, which also
     * sends anything updateViews has written before it.
     */
    private static void bindClickIntents(Context context, AppWidgetManager mgr, int appWidgetId) {
        // A full update hides the download indicator that the downloading action showed.
        views.setViewVisibility(R.id.layoutDown, View.INVISIBLE);
        Intent ic = new Intent(context, Widget_Hourly_Large_AppWidgetProvider.class);
        ic.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        ic.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Intent intent = new Intent(context, Menu_Fragments.class);
        // Request code 0 and the same intent content give every instance the same pending intent,
        // which opens the main screen.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutFull, pi);
        Intent intentPrefs = new Intent(context, Widget_Prefs_Hourly_Large_Sett.class);
        PendingIntent piPrefs = PendingIntent.getActivity(context, 0, intentPrefs, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.imgPrefs, piPrefs);
        Intent intentUpdate = new Intent(context, MyService.class);
        intentUpdate.setAction(downloadingAction);
        // The refresh area starts the service with the downloading action.
        PendingIntent piUpdate = PendingIntent.getService(context, 0, intentUpdate, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutRefresh, piUpdate);
        // A full update rather than a partial one, so it replaces the whole layout with the
        // current views.
        mgr.updateAppWidget(appWidgetId, views);
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        // Builds an empty layout of this widget for the base provider.
        return new RemoteViews(context.getPackageName(), R.layout.widget_hourly_large_appwidgetprovider);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        try {
            // This runs for every deleted instance, so the shared alarm is cancelled only when no
            // instance remains.
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(),
                    Widget_Hourly_Large_AppWidgetProvider.class.getName())).length == 0) {
                alarmManager.cancel(alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Runs once the last instance is removed; an error is caught and printed so removal
            // still completes.
            alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the intent first; the checks below then match it against each
        // action in its own try block, so an error in one branch does not skip the later ones.
        super.onReceive(context, intent);
        try {
            // The first-start action needs extras to be present and then refreshes every instance
            // of this provider, not only one id.
            if (firstStartAction.equals(intent.getAction()) && intent.getExtras() != null) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(
                        context.getPackageName(), Widget_Hourly_Large_AppWidgetProvider.class.getName())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (updatingAction.equals(intent.getAction())) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(
                        context.getPackageName(), Widget_Hourly_Large_AppWidgetProvider.class.getName())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Partial updates leave a running download showing its indicator until the next full
            // update hides it again.
            if (downloadingAction.equals(intent.getAction())) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                for (int appWidgetId : mgr.getAppWidgetIds(new ComponentName(context.getPackageName(),
                        Widget_Hourly_Large_AppWidgetProvider.class.getName()))) {
                    // The layout is built fresh with only the download indicator made visible.
                    // As a partial update it keeps the other fields and click targets as they are.
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_large_appwidgetprovider);
                    views.setViewVisibility(R.id.layoutDown, View.VISIBLE);
                    mgr.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (updateTimeAction.equals(intent.getAction())) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context.getPackageName(),
                        Widget_Hourly_Large_AppWidgetProvider.class.getName()));
                // Only the clock text is set here, as a partial update that keeps the rest of the
                // widget; no preferences or forecast data are loaded.
                timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                currentDate = new Date();
                for (int appWidgetId : appWidgetIds) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_large_appwidgetprovider);
                    views.setTextViewText(R.id.txtClock, timeFormat.format(currentDate));
                    mgr.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // System update and resize broadcasts both refresh all instances of this provider
            // through onUpdate.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context.getPackageName(),
                        Widget_Hourly_Large_AppWidgetProvider.class.getName())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        // Preferences are loaded once per pass and shared by all ids, so every instance shows the
        // same location and style.
        loadPreferences(context);
        // A fresh layout is built before the loop and reused for each id, so all instances receive
        // the same content.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_large_appwidgetprovider);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        currentDate = new Date();
        // The forecast is loaded only when the hourly flag for this location is set; when it is
        // not set, updateViews is skipped and only the tap targets are attached.
        if (prefs.getBoolean("hourly" + positionId, false)) {
            loadWeatherData(context);
        }
        for (int appWidgetId : appWidgetIds) {
            if (prefs.getBoolean("hourly" + positionId, false)) {
                updateViews(context, mgr, appWidgetId);
            }
            // Runs for each instance whether or not data was shown, so taps and the settings
            // button work before any forecast is stored.
            bindClickIntents(context, mgr, appWidgetId);
        }
    }
}
