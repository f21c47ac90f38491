/*
 * Renders a large home-screen weather widget with a clock, the current conditions and five
 * forecast slots, and reacts to broadcasts that redraw it, show a download overlay or refresh only
 * the clock. A full redraw runs through onUpdate in a fixed order: loadSettings reads preferences
 * into static fields, loadWeather builds the forecast, current data and derived texts from them,
 * drawWidget writes everything into the shared RemoteViews, and setClickIntents attaches tap
 * targets and pushes the views. All of this state is static, so every instance of the provider
 * shows the same city and style. An alarm registered through setAlarm is cancelled once no
 * instance remains.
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

import forecast.WeatherCacheReader;
import forecast.ForecastData;
import forecast.WeatherFormatter;

import astro.IntentFlags;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Hourly_Daily_Large_Sett;

public class Widget_Hourly_Daily_Large_AppWidgetProvider extends BaseWidgetProvider
{
    /**
     * Action names matched one by one in onReceive; intentDownloading is also the action of the
     * service intent fired by the refresh button, so the service receives the same string.
     */
    public static String intentFirstStart = "INTENT_FIRST_START";
    public static String intentUpdating = "INTENT_UPDATING";
    public static String intentDownloading = "INTENT_DOWNLOADING";
    public static String updateTimeAction = "UPDATE_TIME";
    /**
     * Settings copied from preferences by loadSettings; drawWidget and loadWeather read them
     * afterwards, so loadSettings must run first on each update.
     */
    private static String cityId, cityName, iconSet, updateText;
    private static int tempUnit, windUnit, pressureUnit;
    private static int textColor, bgColor, bgType;
    /**
     * Each index picks which value fills a slot: mainTempIndex goes to getMainText for the big
     * temperature line, forecastTempIndex to getForecastText for all five forecast slots.
     */
    private static int mainTempIndex, forecastTempIndex;
    /**
     * Size factors for setScaledTextSize, each defaulting to 100 when the preference is missing;
     * each one is paired with a fixed base size in drawWidget.
     */
    private static int clockSize, citySize, tempSize, dateSize, descSize, forecastDateSize, forecastTempSize, updateSize;
    /**
     * One RemoteViews shared by every instance and every branch of onReceive; each path that uses
     * it first creates a fresh one, and onUpdate reuses the same object for all instance IDs.
     */
    static RemoteViews remoteViews;
    /**
     * Filled only by loadWeather; drawWidget and getMainText dereference these, so they must not
     * run before the first successful loadWeather.
     */
    private static WeatherCacheReader currentData;
    private static ForecastData forecastData;
    /**
     * Set together in onUpdate and in the clock branch of onReceive, so the clock text is always
     * formatted from the most recent capture.
     */
    private static SimpleDateFormat timeFormat; private static Date currentTime;
    private static WeatherFormatter formatter;
    private static float temperature, windSpeed, pressure;
    /**
     * Derived in loadWeather and only read by getMainText; windText holds the formatted dew point,
     * pressureText the saturation vapour pressure and pressureTextDefault the speed of sound,
     * going by the calls that fill them.
     */
    private static String tempText, windText, pressureText, pressureTextDefault;
    /**
     * Alarm manager and pending intent are supplied from outside through setAlarm; until that
     * happens both are null and the cancel calls in onDeleted and onDisabled throw and are caught.
     */
    static AlarmManager alarmManager; private static PendingIntent pendingIntent;

    /**
     * Stores the alarm so this provider can cancel it when its last instance goes away; it does
     * not schedule anything itself.
     */
    public static void setAlarm(AlarmManager alarm, PendingIntent pending)
    {
        alarmManager = alarm;
        pendingIntent = pending;
    }

    /**
     * Writes all loaded values into the shared remoteViews without pushing them; the push happens
     * later in setClickIntents. Any exception, such as a forecast list shorter than five entries,
     * is dropped silently, and every view set before the failing step stays in remoteViews.
     */
    public static void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        try
        {
            // Each text view gets a fixed base size paired with its user size factor; the five
            // forecast dates share one factor and the five forecast temperatures share another.
            setScaledTextSize(remoteViews, R.id.txtClock, 30f, clockSize);
            setScaledTextSize(remoteViews, R.id.txtCity, 18f, citySize);
            setScaledTextSize(remoteViews, R.id.txtTemp, 20f, tempSize);
            setScaledTextSize(remoteViews, R.id.txtDate, 18f, dateSize);
            setScaledTextSize(remoteViews, R.id.txtDesc, 11f, descSize);
            setScaledTextSize(remoteViews, R.id.txtDate1, 11f, forecastDateSize);
            setScaledTextSize(remoteViews, R.id.txtDate2, 11f, forecastDateSize);
            setScaledTextSize(remoteViews, R.id.txtDate3, 11f, forecastDateSize);
            setScaledTextSize(remoteViews, R.id.txtDate4, 11f, forecastDateSize);
            setScaledTextSize(remoteViews, R.id.txtDate5, 11f, forecastDateSize);
            setScaledTextSize(remoteViews, R.id.txtTemp1, 14f, forecastTempSize);
            setScaledTextSize(remoteViews, R.id.txtTemp2, 14f, forecastTempSize);
            setScaledTextSize(remoteViews, R.id.txtTemp3, 14f, forecastTempSize);
            setScaledTextSize(remoteViews, R.id.txtTemp4, 14f, forecastTempSize);
            setScaledTextSize(remoteViews, R.id.txtTemp5, 14f, forecastTempSize);
            setScaledTextSize(remoteViews, R.id.txtUpdate, 13f, updateSize);

            remoteViews.setTextViewText(R.id.txtCity, cityName);
            remoteViews.setTextViewText(R.id.txtDesc, currentData.getDescription());
            // The slot indices run 0 to 4 and match the five forecast columns and the five date
            // and icon views below.
            remoteViews.setTextViewText(R.id.txtTemp, getMainText(mainTempIndex));
            remoteViews.setTextViewText(R.id.txtTemp1, getForecastText(forecastTempIndex, 0));
            remoteViews.setTextViewText(R.id.txtTemp2, getForecastText(forecastTempIndex, 1));
            remoteViews.setTextViewText(R.id.txtTemp3, getForecastText(forecastTempIndex, 2));
            remoteViews.setTextViewText(R.id.txtTemp4, getForecastText(forecastTempIndex, 3));
            remoteViews.setTextViewText(R.id.txtTemp5, getForecastText(forecastTempIndex, 4));
            remoteViews.setTextViewText(R.id.txtDate, formatter.formatTimeOrFullDate(currentData.getIso8601(), true));
            remoteViews.setTextViewText(R.id.txtDate1, forecastData.getDateLabels().get(0));
            remoteViews.setTextViewText(R.id.txtDate2, forecastData.getDateLabels().get(1));
            remoteViews.setTextViewText(R.id.txtDate3, forecastData.getDateLabels().get(2));
            remoteViews.setTextViewText(R.id.txtDate4, forecastData.getDateLabels().get(3));
            remoteViews.setTextViewText(R.id.txtDate5, forecastData.getDateLabels().get(4));
            remoteViews.setTextViewText(R.id.txtUpdate, updateText);

            remoteViews.setTextColor(R.id.txtClock, textColor);
            remoteViews.setTextColor(R.id.txtCity, textColor);
            remoteViews.setTextColor(R.id.txtDesc, textColor);
            remoteViews.setTextColor(R.id.txtTemp, textColor);
            remoteViews.setTextColor(R.id.txtTemp1, textColor);
            remoteViews.setTextColor(R.id.txtTemp2, textColor);
            remoteViews.setTextColor(R.id.txtTemp3, textColor);
            remoteViews.setTextColor(R.id.txtTemp4, textColor);
            remoteViews.setTextColor(R.id.txtTemp5, textColor);
            remoteViews.setTextColor(R.id.txtDate, textColor);
            remoteViews.setTextColor(R.id.txtDate1, textColor);
            remoteViews.setTextColor(R.id.txtDate2, textColor);
            remoteViews.setTextColor(R.id.txtDate3, textColor);
            remoteViews.setTextColor(R.id.txtDate4, textColor);
            remoteViews.setTextColor(R.id.txtDate5, textColor);
            remoteViews.setTextColor(R.id.txtUpdate, textColor);

            // The clock uses the time captured in onUpdate, so it shows the moment of the redraw
            // until the UPDATE_TIME branch replaces it.
            remoteViews.setTextViewText(R.id.txtClock, timeFormat.format(currentTime));
            
            // The current icon goes through the formatter with the chosen icon set, while the
            // forecast icons are used directly as resource IDs from the forecast lists.
            remoteViews.setImageViewResource(R.id.imgWeather, formatter.getWeatherIconResId(currentData.getIcon(), iconSet));
            remoteViews.setImageViewResource(R.id.img1, forecastData.getIconCodes().get(0));
            remoteViews.setImageViewResource(R.id.img2, forecastData.getIconCodes().get(1));
            remoteViews.setImageViewResource(R.id.img3, forecastData.getIconCodes().get(2));
            remoteViews.setImageViewResource(R.id.img4, forecastData.getIconCodes().get(3));
            remoteViews.setImageViewResource(R.id.img5, forecastData.getIconCodes().get(4));

            remoteViews.setInt(R.id.imgUpdate, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgUpdate, "setAlpha", 255);
            remoteViews.setInt(R.id.imgPrefs, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgPrefs, "setAlpha", 255);

            // bgType picks the background: 0 uses a rounded tinted shape, 1 a square tinted shape,
            // 2 a weather picture, and 3 a weather picture with the transparent layer visible. Any
            // other value leaves visibility as the layout defines it.
            if (bgType == 0)
            {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.VISIBLE);

                remoteViews.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_rounded);
                // The tint is applied fully opaque and the colour's own alpha is applied
                // separately through setAlpha. For example bgColor 0x80000000 gives an opaque
                // black filter with alpha 128, so the shape appears half transparent.
                remoteViews.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
                remoteViews.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColor));
            }
            else if (bgType == 1)
            {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.VISIBLE);

                remoteViews.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_square);
                remoteViews.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
                remoteViews.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColor));
            }
            else if (bgType == 2)
            {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.VISIBLE);
                // The drawable is looked up by a name built from the icon code and the lowercased
                // daylight text, for example icon c with daylight "Day" gives uniweather_c_day.
                // getIdentifier returns 0 when no such drawable exists.
                remoteViews.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" + currentData.getIcon() + "_" + currentData.getDaylight().toLowerCase(), "drawable", context.getPackageName()));
            }
            else if (bgType == 3)
            {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" + currentData.getIcon() + "_" + currentData.getDaylight().toLowerCase(), "drawable", context.getPackageName()));
            }
        }
        catch (Exception ex){}
    }

    /**
     * Returns the value chosen by type for forecast slot index; types 0 to 15 map to one list
     * each, type 10 joins wind speed and short name with a comma, and any other type gives "-".
     */
    private static String getForecastText(int type, int index)
    {
        switch (type)
        {
            case 0: return forecastData.getHighTemps().get(index);
            case 1: return forecastData.getLowTemps().get(index);
            case 2: return forecastData.getHighFeelsLikes().get(index);
            case 3: return forecastData.getFeelsLikes().get(index);
            case 4: return forecastData.getUvIndexes().get(index);
            case 5: return forecastData.getPrecipChances().get(index);
            case 6: return forecastData.getDewPoints().get(index);
            case 7: return forecastData.getPressures().get(index);
            case 8: return forecastData.getWindSpeeds().get(index);
            case 9: return forecastData.getWindShortNames().get(index);
            case 10: return forecastData.getWindSpeeds().get(index) + ", " + forecastData.getWindShortNames().get(index);
            case 11: return forecastData.getBeaufortScales().get(index);
            case 12: return forecastData.getRainfalls().get(index);
            case 13: return forecastData.getSnowfalls().get(index);
            case 14: return forecastData.getTempRanges().get(index);
            case 15: return forecastData.getSummaries().get(index);
        }
        return "-";
    }

    /**
     * Builds the forecast with the loaded units and icon set before reset and loadDailySummaries,
     * then loads the current data and computes the derived values from it. It depends on cityId
     * and the unit fields set by loadSettings.
     */
    private static void loadWeather(Context context)
    {
        forecastData = new ForecastData(context, cityId);
        forecastData.setUnits(tempUnit, windUnit, pressureUnit, iconSet);
        forecastData.reset();
        forecastData.loadDailySummaries();
    
        currentData = new WeatherCacheReader(context, cityId);
        currentData.load();
        
        formatter = new WeatherFormatter(context);
        // The second argument is true only for wind speed and false for every other parsed value.
        temperature = formatter.parseRoundedFloat(currentData.getTemperature(), false);
        windSpeed = formatter.parseRoundedFloat(currentData.getWindSpeed(), true);
        float humidity = formatter.parseRoundedFloat(currentData.getHumidity(), false);
        // The feels-like text is computed from temperature, wind speed and humidity in the chosen
        // temperature unit.
        tempText = formatter.formatFeelsLike(temperature, windSpeed, humidity, tempUnit);
        pressure = formatter.parseRoundedFloat(currentData.getBaroPressure(), false);
        float dewPoint = formatter.parseRoundedFloat(currentData.getDewPoint(), false);
        windText = formatter.formatTemperature(dewPoint, tempUnit);
        pressureTextDefault = formatter.formatSpeedOfSound(temperature, windUnit);
        pressureText = formatter.formatSaturationVapourPressure(temperature, pressureUnit);
    }

    /**
     * Reads the city, units, widget styling and update time into static fields. Missing units fall
     * back to -1, missing sizes to 100 and the city to the placeholder ID with the localized "my
     * position" label.
     */
    private static void loadSettings(Context context)
    {
        prefs = BaseApplication.getSecurePreferences();

        cityId = prefs.getString("selectedIdentificatorString", "MyPos");
        cityName = prefs.getString("selectedCityString", context.getString(R.string.my_position));
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);

        iconSet = prefs.getString("widgetHourlyDailyLargeIconString", "smil");
        textColor = prefs.getInt("widgetHourlyDailyLargeColorTxtString", Color.WHITE);
        bgColor = prefs.getInt("widgetHourlyDailyLargeColorBgString", Color.BLACK);
        bgType = prefs.getInt("widgetHourlyDailyLargeBgType", 0);
        mainTempIndex = prefs.getInt("widgetHourlyDailyLargePosition1Int", 0);
        forecastTempIndex = prefs.getInt("widgetHourlyDailyLargePosition2Int", 0);

        clockSize = prefs.getInt("widgetHourlyDailyLargeSize1Int", 100);
        citySize = prefs.getInt("widgetHourlyDailyLargeSize2Int", 100);
        tempSize = prefs.getInt("widgetHourlyDailyLargeSize3Int", 100);
        dateSize = prefs.getInt("widgetHourlyDailyLargeSize4Int", 100);
        descSize = prefs.getInt("widgetHourlyDailyLargeSize5Int", 100);
        forecastDateSize = prefs.getInt("widgetHourlyDailyLargeSize6Int", 100);
        forecastTempSize = prefs.getInt("widgetHourlyDailyLargeSize7Int", 100);
        updateSize = prefs.getInt("widgetHourlyDailyLargeSize8Int", 100);

        // The last update time is stored per city, so switching city also switches which timestamp
        // is shown; if the key is absent, 100 is formatted.
        long timeUpdate = prefs.getLong("timeUpdateWidgetInt" + cityId, 100);
        // This local formatter shadows the static field, so loading settings leaves the one used
        // by drawWidget untouched.
        WeatherFormatter formatter = new WeatherFormatter(context);
        updateText = formatter.formatTimeMillis(timeUpdate);
    }

    /**
     * Chooses the text for the big temperature view. Cases 0 to 9 each return one value, and any
     * index outside that range falls back to the same text as case 6.
     */
    private static String getMainText(int index)
    {
        switch (index)
        {
            // The value and the unit symbol are formatted separately and joined, so the unit
            // always follows the number.
            case 0: return formatter.formatTemperatureValue(temperature, tempUnit) + formatter.getTemperatureUnit(tempUnit);
            case 1: return tempText;
            case 2: return currentData.getHumidity() + "%";
            case 3: return windText;
            case 4: return formatter.formatPressure(pressure, pressureUnit);
            case 5: return pressureText;
            case 6: return pressureTextDefault;
            case 7: return formatter.formatWindSpeed(windSpeed, windUnit);
            case 8: return currentData.getWindShort();
            case 9: return formatter.formatWindSpeed(windSpeed, windUnit) + ", " + currentData.getWindShort();
            default: return pressureTextDefault;
        }
    }

    /**
     * Hides the download overlay and binds the whole-widget tap to the main activity, the settings
     * icon to the preferences screen and the refresh area to the service. It then pushes the
     * shared remoteViews with updateAppWidget, which is the only place onUpdate publishes what
     * drawWidget prepared.
     */
    private static void setClickIntents(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        remoteViews.setViewVisibility(R.id.layoutDown, View.INVISIBLE);

        // This update intent is built and filled in, but it is never wrapped in a PendingIntent or
        // attached to a view.
        Intent activeForecast = new Intent(context, Widget_Hourly_Daily_Large_AppWidgetProvider.class);
        activeForecast.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        activeForecast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Menu_Fragments.class), IntentFlags.getFallbackFlags());
        remoteViews.setOnClickPendingIntent(R.id.layoutFull, actionPendingIntent);

        PendingIntent prefsPending = PendingIntent.getActivity(context, 0, new Intent(context, Widget_Prefs_Hourly_Daily_Large_Sett.class), IntentFlags.getFallbackFlags());
        remoteViews.setOnClickPendingIntent(R.id.imgPrefs, prefsPending);

        // Refresh starts the service with the downloading action; that same action, broadcast to
        // this provider, shows the overlay that this method hides again.
        Intent reload = new Intent(context, MyService.class);
        reload.setAction(intentDownloading);
        PendingIntent refreshPending = PendingIntent.getService(context, 0, reload, IntentFlags.getFallbackFlags());
        remoteViews.setOnClickPendingIntent(R.id.layoutRefresh, refreshPending);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Inflates the same layout that every other path in this class builds.
     */
    @Override public RemoteViews buildRemoteViews(Context context)
    {
        return new RemoteViews(context.getPackageName(), R.layout.widget_hourly_daily_large_appwidgetprovider);
    }

    /**
     * Cancels the alarm only when no instance of this provider remains after the deletion; an
     * exception here, such as a missing alarm, is printed and ignored.
     */
    @Override public void onDeleted(Context context, int[] id)
    {
        try
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName());
            if (appWidgetManager.getAppWidgetIds(provider).length == 0)
                alarmManager.cancel(pendingIntent);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Cancels the alarm when the last instance is removed; this runs alongside the same check in
     * onDeleted.
     */
    @Override public void onDisabled(Context context)
    {
        try
        {
            alarmManager.cancel(pendingIntent);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Nothing is set up when the first instance is added; the alarm comes from setAlarm instead.
     */
    @Override public void onEnabled(Context context){}

    /**
     * Handles the custom actions after the base class has processed the intent. Each action sits
     * in its own try block, so a failure in one branch does not stop the later checks.
     */
    @Override public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        try
        {
            // First start redraws every instance, but only when the intent carries extras.
            if (intentFirstStart.equals(intent.getAction()))
            {
                if (intent.getExtras() != null)
                {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName());
                    int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);

                    onUpdate(context, appWidgetManager, appWidgetIds);
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}

        try
        {
            if (intentUpdating.equals(intent.getAction()))
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName());
                int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);

                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception ex) {ex.printStackTrace();}

        try
        {
            // Downloading pushes a fresh layout with only the overlay made visible. Because
            // updateAppWidget replaces the whole view, the widget shows the layout defaults under
            // the overlay until the next onUpdate redraws it.
            if (intentDownloading.equals(intent.getAction()))
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName());
                int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);

                for (int appWidgetId : appWidgetIds)
                {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_daily_large_appwidgetprovider);
                    remoteViews.setViewVisibility(R.id.layoutDown, View.VISIBLE);

                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}

        try
        {
            if (updateTimeAction.equals(intent.getAction()))
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName());
                int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);

                // Only the clock is refreshed here, and weather is not reloaded. A partial update
                // keeps the rest of the widget.
                timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                currentTime = new Date();

                for (int appWidgetId : appWidgetIds)
                {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_daily_large_appwidgetprovider);
                    remoteViews.setTextViewText(R.id.txtClock, timeFormat.format(currentTime));
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}

        try
        {
            // getAction is called on the intent here directly, so an intent with no action throws;
            // the exception is caught and printed.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                    intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED))
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName());
                int [] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);

                // Standard update and resize broadcasts are redirected to a full redraw of every
                // instance, not only the IDs the broadcast names.
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * The appWidgetIds passed in are what gets drawn; when called from onReceive they are all
     * instances of this provider.
     */
    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        loadSettings(context);
        // One fresh RemoteViews is built here and then reused for every instance in the loop, so
        // each instance receives the same drawn content.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_daily_large_appwidgetprovider);

        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        currentTime = new Date();

        // Weather is loaded and drawn only when both the daily and current flags are set for this
        // city. Otherwise each instance gets only its click targets.
        if (prefs.getBoolean("daily" + cityId, false) && prefs.getBoolean("current" + cityId, false))
            loadWeather(context);

        for (int appWidgetId : appWidgetIds)
        {
            // The same check is repeated for each instance; it gives the same result as the one
            // above, so drawWidget runs only after loadWeather has filled the data.
            if (prefs.getBoolean("daily" + cityId, false) && prefs.getBoolean("current" + cityId, false))
                drawWidget(context, appWidgetManager, appWidgetId);

            // Click targets are set and the views pushed even when weather was not drawn, so a new
            // instance still responds to taps before any data exists.
            setClickIntents(context, appWidgetManager, appWidgetId);
        }
    }
}
