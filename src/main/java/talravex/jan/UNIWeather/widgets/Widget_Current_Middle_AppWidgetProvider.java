/*
 * Renders the mid-size current-weather home-screen widget from cached forecast data and stored
 * preferences. Every incoming broadcast that asks for a refresh ends in onUpdate, which runs three
 * steps in order. First loadPreferences fills the static settings, then loadWeather reads the
 * cache for the selected location and precomputes texts, and last updateViews plus
 * bindClickIntents write into the shared static views and push them per widget id. All state is
 * static, so each onUpdate overwrites what the previous call left. The alarm fields are only
 * filled by an outside call to setAlarm and are only used to cancel that alarm.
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

import astro.IntentFlags;

import logging.DebugLog;

import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Current_Middle_Sett;

public class Widget_Current_Middle_AppWidgetProvider extends BaseWidgetProvider {

    /**
     * Unit selections read from the app-wide selected* keys (default -1) and passed unchanged to
     * WeatherFormatter for every formatted value.
     */
    private static int tempUnit;
    private static int windUnit;
    private static int pressureUnit;

    /**
     * Index read by getPositionText to choose which value goes into the large txtTemp field; 0 is
     * the default.
     */
    private static int position;
    private static int textColor;
    private static int bgColor;
    private static String iconSet;

    /**
     * Per-field size settings, each defaulting to 100, handed to setScaledTextSize together with a
     * fixed base size for that field.
     */
    private static int tempTextSize;
    private static int cityTextSize;
    private static int updateTextSize;
    /**
     * Chooses one of the four background branches in updateViews; any value other than 0 to 3
     * matches no branch and leaves the layout's own visibilities.
     */
    private static int backgroundType;

    /**
     * Location key, default "MyPos". It selects the cached data for WeatherCacheReader, the
     * "current"+key flag that gates weather loading, and the "timeUpdateWidgetInt"+key timestamp.
     */
    private static String identificator;

    /**
     * Filled by loadWeather. Despite its name, apparentTemp holds the parsed barometric pressure
     * and is later formatted as a pressure in case 4.
     */
    private static float tempValue, windValue, apparentTemp;
    private static String summaryText, dewPointText, windText, pressureText, cityName, updateText;

    private static WeatherCacheReader weatherData;
    private static WeatherFormatter formatter;

    /**
     * Custom broadcast actions matched in onReceive. actionDownloading is also set on the refresh
     * click intent sent to MyService.
     */
    public static String actionFirstStart = "INTENT_FIRST_START";
    public static String actionUpdating = "INTENT_UPDATING";
    public static String actionDownloading = "INTENT_DOWNLOADING";

    /**
     * Null until setAlarm is called. While either field is null, the cancel calls in onDisabled
     * and onDeleted throw, and those catch blocks print the error.
     */
    private static PendingIntent alarmIntent;
    static AlarmManager alarmManager;

    public static void setAlarm(AlarmManager alarmM, PendingIntent alarmI) {
        alarmManager = alarmM;
        alarmIntent = alarmI;
    }

    /**
     * Needs loadPreferences and loadWeather to have run, because it reads formatter, weatherData
     * and the static settings. It only edits the static views; bindClickIntents pushes them to the
     * widget afterwards.
     */
    public static void updateViews(Context context, AppWidgetManager AppWidgetManager, int appWidgetId) {

        try {
            // Base sizes 38, 16 and 12 are combined with the stored size settings, so a stored 100
            // applies each field's base size setting.
            setScaledTextSize(views,R.id.txtTemp,38f,tempTextSize);
            setScaledTextSize(views,R.id.txtCity,16f,cityTextSize);
            setScaledTextSize(views,R.id.txtUpdate,12f,updateTextSize);

            views.setTextViewText(R.id.txtTemp, getPositionText(position));
            views.setTextViewText(R.id.txtUpdate, updateText);
            views.setTextViewText(R.id.txtCity, cityName);
            // The icon set preference (default "smil") and the cached icon code together pick the
            // drawable resource for the small weather image.
            views.setImageViewResource(R.id.imgWeather, formatter.getWeatherIconResId(weatherData.getIcon(), iconSet));
            views.setTextColor(R.id.txtUpdate, textColor);
            views.setTextColor(R.id.txtTemp, textColor);
            views.setTextColor(R.id.txtCity, textColor);
            // The update and preferences icons are tinted with the text colour and forced fully
            // opaque so they match the text.
            views.setInt(R.id.imgUpdate, "setColorFilter", textColor);
            views.setInt(R.id.imgUpdate, "setAlpha", 255);

            views.setInt(R.id.imgPrefs, "setColorFilter", textColor);
            views.setInt(R.id.imgPrefs, "setAlpha", 255);

            // Branches 0 and 1 differ only in the drawable. For example, bgColor 0x80000000 gives
            // a tint of argb(255,0,0,0) and a separate alpha of 128, so transparency is applied
            // once through setAlpha rather than through the filter.
            if (backgroundType == 0) { //rounded bg
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain,R.drawable.widget_bg_rounded);
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColor));
            } else if (backgroundType == 1) { //square bg
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain,R.drawable.widget_bg_square);
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColor));
            } else if (backgroundType == 2){ //no bg
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                // Branches 2 and 3 show a full weather picture instead of a tinted shape, named
                // from icon and lowercased daylight, e.g. icon "01" and daylight "Day" give
                // "uniweather_01_day". getIdentifier returns 0 when no such drawable exists.
                int id = context.getResources().getIdentifier("uniweather_" + weatherData.getIcon() + "_" + weatherData.getDaylight().toLowerCase(), "drawable", context.getPackageName());
                views.setImageViewResource(R.id.ltImg,id);

            } else if (backgroundType == 3){ //no bg trans
                // Branch 3 is branch 2 plus the ltBgTransparent layer shown behind the picture.
                views.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                int id = context.getResources().getIdentifier("uniweather_" + weatherData.getIcon() + "_" + weatherData.getDaylight().toLowerCase(), "drawable", context.getPackageName());
                views.setImageViewResource(R.id.ltImg,id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new cache reader and formatter on every call and stores the parsed numbers and
     * derived texts in static fields for getPositionText. It relies on identificator and the unit
     * fields having been set by loadPreferences.
     */
    private static void loadWeather(Context context) {
        weatherData = new WeatherCacheReader(context, identificator);
        weatherData.load();

        formatter = new WeatherFormatter(context);

        tempValue = formatter.parseRoundedFloat(weatherData.getTemperature(), false);
        apparentTemp = formatter.parseRoundedFloat(weatherData.getBaroPressure(), false);
        float dp = formatter.parseRoundedFloat(weatherData.getDewPoint(), false);
        // Wind speed is the only value parsed with the second flag set to true.
        windValue = formatter.parseRoundedFloat(weatherData.getWindSpeed(), true);
        float humidityVal = formatter.parseRoundedFloat(weatherData.getHumidity(), false);

        // The feels-like text uses temperature, wind and humidity. The speed-of-sound and
        // saturation-vapour-pressure texts are both derived from temperature alone, each in the
        // user's chosen unit.
        summaryText = formatter.formatFeelsLike(tempValue, windValue, humidityVal, tempUnit);
        dewPointText = formatter.formatTemperature(dp, tempUnit);
        windText = formatter.formatSpeedOfSound(tempValue, windUnit);
        pressureText = formatter.formatSaturationVapourPressure(tempValue, pressureUnit);
    }


    /**
     * Reads every setting from the shared secure preferences into the static fields and assigns
     * the prefs field that onUpdate reads afterwards. It must run before loadWeather.
     */
    private static void loadPreferences(Context context) {
        prefs = BaseApplication.getSecurePreferences();

        identificator = prefs.getString("selectedIdentificatorString", "MyPos");
        cityName = prefs.getString("selectedCityString", context.getString(R.string.my_position));
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);
        iconSet = prefs.getString("widgetCurrentMiddleIconString", "smil");
        position = prefs.getInt("widgetCurrentMiddlePos1Int", 0);
        // Default -1 is 0xFFFFFFFF as an int, i.e. opaque white text; the background defaults to
        // opaque black.
        textColor = prefs.getInt("widgetCurrentMiddleColorTxtString", -1);
        bgColor = prefs.getInt("widgetCurrentMiddleColorBgString", Color.BLACK);

        tempTextSize = prefs.getInt("widgetCurrentMiddleSize1Int",100);
        cityTextSize = prefs.getInt("widgetCurrentMiddleSize2Int",100);
        updateTextSize = prefs.getInt("widgetCurrentMiddleSize3Int",100);

        backgroundType = prefs.getInt("widgetCurrentMiddleBgType",0);

        // The timestamp is stored per location. When none is stored, 100 ms is formatted instead.
        long time = prefs.getLong("timeUpdateWidgetInt"+ identificator, 100);
        updateText = new WeatherFormatter(context).formatTimeMillis(time);
    }

    /**
     * Maps the position setting to display text; cases 2, 8 and 9 read raw strings from the cache,
     * the rest use values precomputed in loadWeather.
     */
    private static String getPositionText(int p) {
        switch (p) {
            case 0:
                return formatter.formatTemperatureValue(tempValue, tempUnit) + formatter.getTemperatureUnit(tempUnit);
            case 1:
                return summaryText;
            case 2:
                return weatherData.getHumidity() + "%";
            case 3:
                return dewPointText;
            case 4:
                return formatter.formatPressure(apparentTemp, pressureUnit);
            case 5:
                return pressureText;
            case 6:
                return windText;
            case 7:
                return formatter.formatWindSpeed(windValue, windUnit);
            case 8:
                return weatherData.getWindShort();
            case 9:
                return formatter.formatWindSpeed(windValue, windUnit) + ", " + weatherData.getWindShort();
            // Any unlisted index shows the same text as case 6.
            default:
                return windText;
        }
    }

    /**
     * Runs for each widget id even when no weather was loaded, so the click targets exist on an
     * empty widget. It ends by sending the whole shared views object to that widget.
     */
    private static void bindClickIntents(Context context, AppWidgetManager AppWidgetManager, int appWidgetId) {
        // Hides the download indicator that the actionDownloading branch of onReceive turns on.
        views.setViewVisibility(R.id.layoutDown, View.INVISIBLE);
        Intent active = new Intent(context, Widget_Current_Middle_AppWidgetProvider.class);
        active.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Intent intentActivity = new Intent(context, Menu_Fragments.class);
        // Tapping the widget body opens the main activity, and tapping the preferences icon opens
        // this widget's settings screen.
        PendingIntent pendingNext = PendingIntent.getActivity(context, 0, intentActivity, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutFull, pendingNext);
        PendingIntent prefsIntent = PendingIntent.getActivity(context, 0, new Intent(context, Widget_Prefs_Current_Middle_Sett.class), IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.imgPrefs, prefsIntent);

        Intent intentUpdate = new Intent(context, MyService.class);
        intentUpdate.setAction(actionDownloading);
        // The refresh tap starts MyService with actionDownloading rather than updating the widget
        // directly.
        PendingIntent pendingIntentUpdate = PendingIntent.getService(context, 0, intentUpdate, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutRefresh, pendingIntentUpdate);

        AppWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Shared RemoteViews rebuilt by onUpdate and by the downloading branch; every method above
     * writes into whichever instance is current.
     */
    static RemoteViews views;

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Runs when the last widget of this provider is removed and cancels the alarm registered
     * through setAlarm.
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
    public void onDeleted(Context context, int[] appWidgetIds) {
        try {
            // Cancels the alarm only when no widget ids of this provider remain.
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Middle_AppWidgetProvider.class.getName())).length == 0) alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_current_middle_appwidgetprovider);
    }

    /**
     * Loads settings, creates fresh views, loads weather only when the "current"+identificator
     * flag is true, then configures and pushes each widget. Without that flag only the click
     * intents are bound onto the bare layout.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager AppWidgetManager, int[] appWidgetIds) {

        DebugLog.log("onUpdate: "+appWidgetIds);

        loadPreferences(context);
        views = new RemoteViews(context.getPackageName(), R.layout.widget_current_middle_appwidgetprovider);
        if (prefs.getBoolean("current" + identificator, false)) loadWeather(context);

        for (int appWidgetId : appWidgetIds) {
            if (prefs.getBoolean("current" + identificator, false)) updateViews(context, AppWidgetManager, appWidgetId);
            bindClickIntents(context, AppWidgetManager, appWidgetId);
        }
    }

    /**
     * Each custom action is handled in its own try block, so an exception in one branch does not
     * skip the later checks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("onReceive: "+intent.getAction());
        super.onReceive(context, intent);

        try {
            // The first-start action is acted on only when it carries extras; it then refreshes
            // every widget of this provider, not just one id.
            if (actionFirstStart.equals(intent.getAction()) && intent.getExtras() != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Middle_AppWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (actionUpdating.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Middle_AppWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (actionDownloading.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Middle_AppWidgetProvider.class.getName()));

                for (int appWidgetId : appWidgetIds) {
                    // partiallyUpdateAppWidget only shows the download indicator and keeps the
                    // current content. The shared views field is overwritten.
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_current_middle_appwidgetprovider);
                    views.setViewVisibility(R.id.layoutDown, View.VISIBLE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null action throws here and is caught. The standard update and options-changed
            // broadcasts refresh every widget of this provider.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Middle_AppWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
