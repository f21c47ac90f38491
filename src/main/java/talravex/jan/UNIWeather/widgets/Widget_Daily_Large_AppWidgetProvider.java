/*
 * Drives the large daily-forecast home-screen widget. On update it reads the widget preferences.
 * When the "daily"+identificator flag is set, it loads forecast data for the selected location and
 * fills one shared static RemoteViews with sizes, texts, colors, icons and a background. It then
 * binds click intents and pushes that RemoteViews to each instance. onReceive routes the
 * first-start, updating, update and options-changed actions to a full onUpdate, while the
 * downloading and update-time actions send partial updates that show the download indicator or
 * refresh the clock. All state lives in static fields, so fillViews and bindClickIntents rely on
 * onUpdate having set views, preferences and weatherData first.
 */
package talravex.jan.UNIWeather.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import astro.IntentFlags;

import forecast.ForecastData;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Daily_Large_Sett;

public class Widget_Daily_Large_AppWidgetProvider extends BaseWidgetProvider {

    /**
     * Custom actions compared in onReceive: firstStartAction and updatingAction lead to a full
     * onUpdate, and downloadingAction is also the action the refresh button sends to MyService.
     */
    public static String firstStartAction = "INTENT_FIRST_START";
    public static String updatingAction = "INTENT_UPDATING";
    public static String downloadingAction = "INTENT_DOWNLOADING";

    /**
     * Action that rewrites only the clock text on every instance of this widget.
     */
    public static String updateTimeAction = "UPDATE_TIME";

    /**
     * Set only through setAlarm and cancelled in onDeleted and onDisabled; if it is still null
     * there, the cancel call throws and the exception is caught and printed.
     */
    static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    /**
     * One RemoteViews shared by all instances; onUpdate, downloadingAction and updateTimeAction
     * each replace it, and fillViews and bindClickIntents write into whichever object was assigned
     * last.
     */
    static RemoteViews views;

    // Preferences
    private static String identificator;
    private static String cityName;
    private static int selectedTemp;
    private static int selectedWind;
    private static int selectedPressure;
    private static String iconSet;
    private static int textColor;
    private static int backgroundColor;
    private static int backgroundType;

    // Text sizes
    private static int clockTextSize;
    private static int cityTextSize;
    private static int tempTextSize;
    private static int dateTextSize;
    private static int descTextSize;
    private static int forecastDateTextSize;
    private static int forecastTempTextSize;
    private static int updateTextSize;

    /**
     * Chooses which per-day value fills the temperature slots through getForecastValue; the
     * default 0 shows high temperatures.
     */
    private static int forecastPosition = 0;

    /**
     * Reloaded only when the "daily"+identificator flag is true; otherwise it keeps the previous
     * value or stays null.
     */
    private static ForecastData weatherData;

    /**
     * Set together in onUpdate and for updateTimeAction, so the clock shows 24-hour time at that
     * refresh, e.g. 14:05.
     */
    private static SimpleDateFormat clockFormat;
    private static Date currentDate;

    /**
     * Last-update time for the selected location, already formatted by loadPreferences.
     */
    private static String updateText;

    /**
     * Keeps the alarm manager and its intent so onDeleted and onDisabled can cancel them.
     */
    public static void setAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
        Widget_Daily_Large_AppWidgetProvider.alarmManager = alarmManager;
        Widget_Daily_Large_AppWidgetProvider.alarmIntent = pendingIntent;
    }

    /**
     * Writes sizes, texts, colors, images and background into the shared views without pushing
     * them; bindClickIntents pushes them afterwards. Index 0 of each weatherData list feeds the
     * main entry and indexes 1 to 5 feed the five forecast slots, so every list needs at least six
     * entries. Any exception, such as a null weatherData or a short list, is swallowed and leaves
     * only the changes made before it. appWidgetManager and appWidgetId are not used here.
     */
    public static void fillViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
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

            views.setTextViewText(R.id.txtDesc, weatherData.getDescriptions().get(0));

            // The main slot and the five forecast slots use the same forecastPosition. For
            // example, position 1 puts day 0's low temperature in txtTemp and days 1 to 5 in
            // txtTemp1 to txtTemp5.
            views.setTextViewText(R.id.txtTemp, getForecastValue(forecastPosition, 0));
            views.setTextViewText(R.id.txtTemp1, getForecastValue(forecastPosition, 1));
            views.setTextViewText(R.id.txtTemp2, getForecastValue(forecastPosition, 2));
            views.setTextViewText(R.id.txtTemp3, getForecastValue(forecastPosition, 3));
            views.setTextViewText(R.id.txtTemp4, getForecastValue(forecastPosition, 4));
            views.setTextViewText(R.id.txtTemp5, getForecastValue(forecastPosition, 5));

            views.setTextViewText(R.id.txtDate, weatherData.getDateLabels().get(0));
            views.setTextViewText(R.id.txtDate1, weatherData.getDateLabels().get(1));
            views.setTextViewText(R.id.txtDate2, weatherData.getDateLabels().get(2));
            views.setTextViewText(R.id.txtDate3, weatherData.getDateLabels().get(3));
            views.setTextViewText(R.id.txtDate4, weatherData.getDateLabels().get(4));
            views.setTextViewText(R.id.txtDate5, weatherData.getDateLabels().get(5));

            views.setTextViewText(R.id.txtUpdate, updateText);

            views.setTextColor(R.id.txtClock, textColor);
            views.setTextColor(R.id.txtCity, textColor);
            views.setTextColor(R.id.txtDesc, textColor);
            views.setTextColor(R.id.txtTemp, textColor);
            views.setTextColor(R.id.txtTemp1, textColor);
            views.setTextColor(R.id.txtTemp2, textColor);
            views.setTextColor(R.id.txtTemp3, textColor);
            views.setTextColor(R.id.txtTemp4, textColor);
            views.setTextColor(R.id.txtTemp5, textColor);
            views.setTextColor(R.id.txtDate, textColor);
            views.setTextColor(R.id.txtDate1, textColor);
            views.setTextColor(R.id.txtDate2, textColor);
            views.setTextColor(R.id.txtDate3, textColor);
            views.setTextColor(R.id.txtDate4, textColor);
            views.setTextColor(R.id.txtDate5, textColor);
            views.setTextColor(R.id.txtUpdate, textColor);

            views.setImageViewResource(R.id.imgWeather, weatherData.getIconCodes().get(0));
            views.setImageViewResource(R.id.img1, weatherData.getIconCodes().get(1));
            views.setImageViewResource(R.id.img2, weatherData.getIconCodes().get(2));
            views.setImageViewResource(R.id.img3, weatherData.getIconCodes().get(3));
            views.setImageViewResource(R.id.img4, weatherData.getIconCodes().get(4));
            views.setImageViewResource(R.id.img5, weatherData.getIconCodes().get(5));

            // Uses the format and date that onUpdate set just before calling this method.
            views.setTextViewText(R.id.txtClock, clockFormat.format(currentDate));

            // Refresh
            views.setInt(R.id.imgUpdate, "setColorFilter", textColor);
            // Tints the refresh and settings icons with the text color at full opacity.
            views.setInt(R.id.imgUpdate, "setAlpha", 255);

            views.setInt(R.id.imgPrefs, "setColorFilter", textColor);
            views.setInt(R.id.imgPrefs, "setAlpha", 255);

            // BACKGROUND
            if (backgroundType == 0) {
                // Type 0 tints the rounded drawable with backgroundColor's RGB at full alpha, then
                // applies backgroundColor's alpha as view alpha. For example, 0x80000000 gives
                // black at alpha 128.
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_rounded);
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(backgroundColor));
            } else if (backgroundType == 1) {
                // Type 1 is the same as type 0 but uses the square drawable.
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_square);
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(backgroundColor));
            } else if (backgroundType == 2) {
                // Type 2 shows a drawable looked up by name from day 0's icon, "uniweather_" +
                // icon + "_d"; getIdentifier returns 0 when no drawable has that name.
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                views.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" + weatherData.getIcons().get(0) + "_d", "drawable", context.getPackageName()));
            } else if (backgroundType == 3) {
                // Type 3 shows the same icon image with the transparent layer also visible; any
                // other type leaves all three layers as the layout defines them.
                views.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                views.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" + weatherData.getIcons().get(0) + "_d", "drawable", context.getPackageName()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps the position to one of weatherData's per-day lists and reads entry dayIndex. Case 10
     * joins speed and short wind name with ", ". Positions outside 0 to 15 return "-".
     */
    private static String getForecastValue(int pos, int dayIndex) {
        switch (pos) {
            case 0:
                return weatherData.getHighTemps().get(dayIndex);
            case 1:
                return weatherData.getLowTemps().get(dayIndex);
            case 2:
                return weatherData.getHighFeelsLikes().get(dayIndex);
            case 3:
                return weatherData.getFeelsLikes().get(dayIndex);
            case 4:
                return weatherData.getUvIndexes().get(dayIndex);
            case 5:
                return weatherData.getPrecipChances().get(dayIndex);
            case 6:
                return weatherData.getDewPoints().get(dayIndex);
            case 7:
                return weatherData.getPressures().get(dayIndex);
            case 8:
                return weatherData.getWindSpeeds().get(dayIndex);
            case 9:
                return weatherData.getWindShortNames().get(dayIndex);
            case 10:
                return weatherData.getWindSpeeds().get(dayIndex) + ", " + weatherData.getWindShortNames().get(dayIndex);
            case 11:
                return weatherData.getBeaufortScales().get(dayIndex);
            case 12:
                return weatherData.getRainfalls().get(dayIndex);
            case 13:
                return weatherData.getSnowfalls().get(dayIndex);
            case 14:
                return weatherData.getTempRanges().get(dayIndex);
            case 15:
                return weatherData.getSummaries().get(dayIndex);
        }
        return "-";
    }

    /**
     * Must run after loadPreferences, because it reads identificator, the three unit choices and
     * iconSet from the fields set there.
     */
    private static void loadWeatherData(Context context) {
        weatherData = new ForecastData(context, identificator);
        weatherData.setUnits(selectedTemp, selectedWind, selectedPressure, iconSet);
        weatherData.reset();
        weatherData.loadDailySummaries();
    }

    /**
     * Reads the location (defaulting to "MyPos" and the localized "my position" name), the units,
     * colors, background type, eight text-size values that each default to 100, and the forecast
     * position. The update time is stored per location under "timeUpdateWidgetInt"+identificator,
     * and a missing key falls back to 100 before formatting.
     */
    private static void loadPreferences(Context context) {
        prefs = BaseApplication.getSecurePreferences();
        identificator = prefs.getString("selectedIdentificatorString", "MyPos");
        cityName = prefs.getString("selectedCityString", context.getString(R.string.my_position));
        selectedTemp = prefs.getInt("selectedTempInt", -1);
        selectedWind = prefs.getInt("selectedWindInt", -1);
        selectedPressure = prefs.getInt("selectedPressureInt", -1);
        iconSet = prefs.getString("widgetDailyLargeIconString", "smil");
        textColor = prefs.getInt("widgetDailyLargeColorTxtString", Color.WHITE);
        backgroundColor = prefs.getInt("widgetDailyLargeColorBgString", Color.BLACK);
        backgroundType = prefs.getInt("widgetDailyLargeBgType", 0);
        clockTextSize = prefs.getInt("widgetDailyLargeSize1Int", 100);
        cityTextSize = prefs.getInt("widgetDailyLargeSize2Int", 100);
        tempTextSize = prefs.getInt("widgetDailyLargeSize3Int", 100);
        dateTextSize = prefs.getInt("widgetDailyLargeSize4Int", 100);
        descTextSize = prefs.getInt("widgetDailyLargeSize5Int", 100);
        forecastDateTextSize = prefs.getInt("widgetDailyLargeSize6Int", 100);
        forecastTempTextSize = prefs.getInt("widgetDailyLargeSize7Int", 100);
        updateTextSize = prefs.getInt("widgetDailyLargeSize8Int", 100);
        forecastPosition = prefs.getInt("widgetDailyLargePos1Int", 0);
        long time = prefs.getLong("timeUpdateWidgetInt" + identificator, 100);
        updateText = new WeatherFormatter(context).formatTimeMillis(time);
    }

    /**
     * Tapping the widget body opens Menu_Fragments, the settings icon opens the preferences
     * screen, and the refresh area starts MyService with downloadingAction. All three
     * PendingIntents use request code 0 with the fallback flags.
     */
    private static void bindClickIntents(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Hides the download indicator that downloadingAction shows, so any full update clears
        // it.
        views.setViewVisibility(R.id.layoutDown, View.INVISIBLE);

        Intent widgetClickIntent = new Intent(context, Widget_Daily_Large_AppWidgetProvider.class);
        widgetClickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Menu_Fragments.class), IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutFull, pendingIntent);

        // Settings
        Intent prefIntent = new Intent(context, Widget_Prefs_Daily_Large_Sett.class);
        PendingIntent prefPendingIntent = PendingIntent.getActivity(context, 0, prefIntent, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.imgPrefs, prefPendingIntent);

        Intent refreshIntent = new Intent(context, MyService.class);
        refreshIntent.setAction(Widget_Daily_Large_AppWidgetProvider.downloadingAction);
        PendingIntent pendRefresh = PendingIntent.getService(context, 0, refreshIntent, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutRefresh, pendRefresh);

        // Pushes whatever the static views currently hold, filled or not.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Inflates the same layout that onUpdate and the partial updates in onReceive create directly.
     */
    @Override
    public RemoteViews buildRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_daily_large_appwidgetprovider);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        try {
            // Cancels the single shared alarm only once no instances of this widget remain.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // If alarmManager is null, the cancel below throws, and the exception is caught and
            // printed.
            if (manager.getAppWidgetIds(new ComponentName(context, Widget_Daily_Large_AppWidgetProvider.class)).length == 0)
                alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the shared alarm without checking for remaining instances; a null alarmManager is
     * caught the same way as in onDeleted.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Calls super first, then checks each action in its own try block, so a failure in one branch
     * does not stop later checks. Each branch rebuilds every instance of this provider, not only
     * the ids carried by the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        try {

            // A first-start broadcast is acted on only when it carries extras; updatingAction has
            // no such check.
            if (firstStartAction.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Large_AppWidgetProvider.class.getName());
                    int[] appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
                    onUpdate(context, manager, appWidgetIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (updatingAction.equals(intent.getAction())) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, manager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (downloadingAction.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                for (int appWidgetId : appWidgetIds) {

                    // Fresh views that only show the download indicator, applied to every instance
                    // of this provider as a partial update that keeps the rest of the widget.
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_large_appwidgetprovider);
                    views.setViewVisibility(R.id.layoutDown, View.VISIBLE);

                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (updateTimeAction.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                currentDate = new Date();
                for (int appWidgetId : appWidgetIds) {
                    // Fresh views carrying only the clock text, pushed as a partial update that
                    // keeps the rest of the widget.
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_large_appwidgetprovider);
                    views.setTextViewText(R.id.txtClock, clockFormat.format(currentDate));
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null action makes this equals call throw, and the catch below absorbs it. Update
            // and options-changed broadcasts both lead to a full rebuild.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, manager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. loadPreferences sets prefs and identificator, which the flag check needs,
     * and views is recreated before filling. For example, with identificator "MyPos" the flag key
     * is "dailyMyPos". When the flag is false, weatherData is not loaded and each instance gets
     * only click bindings on an unfilled layout.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        loadPreferences(context);

        views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_large_appwidgetprovider);
        clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        currentDate = new Date();

        if (prefs.getBoolean("daily" + identificator, false))
            loadWeatherData(context);

        // Every instance receives the same content, because the views and all data are shared
        // static state.
        for (int appWidgetId : appWidgetIds) {
            if (prefs.getBoolean("daily" + identificator, false))
                fillViews(context, appWidgetManager, appWidgetId);

            bindClickIntents(context, appWidgetManager, appWidgetId);
        }
    }
}
