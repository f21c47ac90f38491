/*
 * Renders the small current-weather home-screen widget, which shows a single chosen value and an
 * icon, from cached forecast data and stored preferences. onUpdate runs the same fixed order as
 * the other widgets: loadPreferences fills static settings, loadWeather reads the selected
 * location's cache when its flag is set, then updateViews and bindClickIntents fill the shared
 * static views and push them per widget id. Broadcast handling in onReceive funnels refresh
 * requests into onUpdate and shows a download indicator for the downloading action. Because all
 * fields are static, each refresh overwrites the previous call's state.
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

import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Current_Small_Sett;

public class Widget_Current_Small_AppWidgetProvider extends BaseWidgetProvider {

    /**
     * Unit codes from the app-wide selected* keys, default -1, forwarded to the formatter
     * unchanged.
     */
    private static int tempUnit;
    private static int windUnit;
    private static int pressureUnit;

    /**
     * Picks the value getPositionText writes into txtTemp; it defaults to 0, the temperature with
     * its unit.
     */
    private static int position;
    private static int textColor;
    private static int bgColor;
    private static String iconSet;

    /**
     * Location key, default "MyPos", used to read the cache and to build the "current"+key flag
     * checked in onUpdate.
     */
    private static String identificator;
    private static int tempTextSize;
    /**
     * Values 0 to 3 select a background branch in updateViews; other values configure no
     * background views.
     */
    private static int backgroundType;

    /**
     * Set by loadWeather. apparentTemp actually stores the parsed barometric pressure, which case
     * 4 formats as a pressure.
     */
    private static float tempValue, windValue, apparentTemp;
    private static String summaryText, dewPointText, windText, pressureText;

    private static WeatherCacheReader weatherData;
    private static WeatherFormatter formatter;

    /**
     * Action strings compared in onReceive; the refresh click sends actionDownloading to
     * MyService.
     */
    public static String actionFirstStart = "INTENT_FIRST_START";
    public static String actionUpdating = "INTENT_UPDATING";
    public static String actionDownloading = "INTENT_DOWNLOADING";

    /**
     * Stay null until setAlarm is called, in which case the cancel calls below throw and are
     * printed by their catch blocks.
     */
    private static PendingIntent alarmIntent;
    static AlarmManager alarmManager;

    public static void setAlarm(AlarmManager alarmM, PendingIntent alarmI) {
        alarmManager = alarmM;
        alarmIntent = alarmI;
    }

    /**
     * Depends on loadWeather having set formatter and weatherData, so onUpdate calls it only when
     * the location flag is true. It edits the shared views without pushing them.
     */
    public static void updateViews(Context context, AppWidgetManager AppWidgetManager, int appWidgetId) {

        try {
            // Only the single text field is sized: base 18 combined with the stored size setting,
            // default 100.
            setScaledTextSize(views,R.id.txtTemp,18f,tempTextSize);


            views.setTextViewText(R.id.txtTemp, getPositionText(position));
            views.setImageViewResource(R.id.imgWeather, formatter.getWeatherIconResId(weatherData.getIcon(), iconSet));
            views.setTextColor(R.id.txtTemp, textColor);

            // The preferences icon takes the text colour at full opacity so it stays visible on
            // the chosen background.
            views.setInt(R.id.imgPrefs, "setColorFilter", textColor);
            views.setInt(R.id.imgPrefs, "setAlpha", 255);

            // For both shape backgrounds the tint uses bgColor's RGB at alpha 255 and the alpha
            // goes through setAlpha. The default Color.BLACK therefore gives an opaque black
            // shape.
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
                // The picture name joins "uniweather_", the icon code and the lowercased daylight
                // value. An unknown name resolves to 0 through getIdentifier.
                int id = context.getResources().getIdentifier("uniweather_" + weatherData.getIcon() + "_" + weatherData.getDaylight().toLowerCase() , "drawable", context.getPackageName());

                views.setImageViewResource(R.id.ltImg,id);

            } else if (backgroundType == 3){ //no bg trans
                // Same as branch 2 but with the ltBgTransparent layer made visible.
                views.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                int id = context.getResources().getIdentifier("uniweather_" + weatherData.getIcon() + "_" + weatherData.getDaylight().toLowerCase(), "drawable", context.getPackageName());
                views.setImageViewResource(R.id.ltImg,id);
            }
        } catch (Exception e) {
            // Exceptions are printed only; the partly built views are still pushed by
            // bindClickIntents.
            e.printStackTrace();
        }
    }

    /**
     * Recreates the reader and formatter on every call and caches parsed numbers and derived texts
     * for getPositionText; identificator and units must already be loaded.
     */
    private static void loadWeather(Context context) {
        weatherData = new WeatherCacheReader(context, identificator);
        weatherData.load();

        formatter = new WeatherFormatter(context);

        tempValue = formatter.parseRoundedFloat(weatherData.getTemperature(), false);
        apparentTemp = formatter.parseRoundedFloat(weatherData.getBaroPressure(), false);
        float dp = formatter.parseRoundedFloat(weatherData.getDewPoint(), false);
        windValue = formatter.parseRoundedFloat(weatherData.getWindSpeed(), true);
        float humidityVal = formatter.parseRoundedFloat(weatherData.getHumidity(), false);

        // Besides feels-like, the speed-of-sound and saturation-vapour-pressure texts are computed
        // from temperature only.
        summaryText = formatter.formatFeelsLike(tempValue, windValue, humidityVal, tempUnit);
        dewPointText = formatter.formatTemperature(dp, tempUnit);
        windText = formatter.formatSpeedOfSound(tempValue, windUnit);
        pressureText = formatter.formatSaturationVapourPressure(tempValue, pressureUnit);
    }

    /**
     * Fills the static settings and the prefs field used right after by onUpdate. Unlike the
     * mid-size widget, no city name or update time is read.
     */
    private static void loadPreferences(Context context) {
        prefs = BaseApplication.getSecurePreferences();

        identificator = prefs.getString("selectedIdentificatorString", "MyPos");
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);

        tempTextSize = prefs.getInt("widgetCurrentSmallSize1Int",100);
        iconSet = prefs.getString("widgetCurrentSmallIconString", "smil");
        position = prefs.getInt("widgetCurrentSmallPos1Int", 0);
        // The default -1 equals 0xFFFFFFFF, opaque white.
        textColor = prefs.getInt("widgetCurrentSmallColorTxtString", -1);
        bgColor = prefs.getInt("widgetCurrentSmallColorBgString", Color.BLACK);

        backgroundType = prefs.getInt("widgetCurrentSmallBgType", 0);
    }

    /**
     * Same index mapping as the other current-weather widget; humidity, wind direction and case 9
     * read raw cache strings.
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
            // Indices outside 0 to 9 fall back to the case 6 text.
            default:
                return windText;
        }
    }

    /**
     * Called for every widget id regardless of the weather flag, so taps work on an empty widget,
     * and it performs the actual updateAppWidget push.
     */
    private static void bindClickIntents(Context context, AppWidgetManager AppWidgetManager, int appWidgetId) {

        // Clears the download indicator that the actionDownloading branch of onReceive shows.
        views.setViewVisibility(R.id.layoutDown, View.INVISIBLE);
        Intent active = new Intent(context, Widget_Current_Small_AppWidgetProvider.class);
        active.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Intent intentActivity = new Intent(context, Menu_Fragments.class);
        // The body opens the main activity and the preferences icon opens the small widget's
        // settings screen.
        PendingIntent pendingNext = PendingIntent.getActivity(context, 0, intentActivity, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutFull, pendingNext);
        PendingIntent prefsIntent = PendingIntent.getActivity(context, 0, new Intent(context, Widget_Prefs_Current_Small_Sett.class), IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.imgPrefs, prefsIntent);

        Intent intentUpdate = new Intent(context, MyService.class);
        intentUpdate.setAction(actionDownloading);
        // Refresh taps go to MyService carrying actionDownloading.
        PendingIntent pendingIntentUpdate = PendingIntent.getService(context, 0, intentUpdate, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutRefresh, pendingIntentUpdate);

        AppWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Single RemoteViews instance shared by all methods and replaced by onUpdate and the
     * downloading branch.
     */
    static RemoteViews views;

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Cancels the registered alarm when the provider's last widget is removed.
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
            int[] remaining = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Small_AppWidgetProvider.class.getName()));
            // The alarm is cancelled only when no widget of this provider is left; a null id array
            // is treated like an empty one.
            if (remaining == null || remaining.length == 0) alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_current_small_appwidgetprovider);
    }

    /**
     * Settings are loaded first and fresh views are created before any method writes to them.
     * Weather loading and updateViews both depend on the "current"+identificator flag, while click
     * intents are always bound.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager AppWidgetManager, int[] appWidgetIds) {

        loadPreferences(context);
        views = new RemoteViews(context.getPackageName(), R.layout.widget_current_small_appwidgetprovider);
        if (prefs.getBoolean("current" + identificator, false)) loadWeather(context);

        for (int appWidgetId : appWidgetIds) {
            if (prefs.getBoolean("current" + identificator, false)) updateViews(context, AppWidgetManager, appWidgetId);
            bindClickIntents(context, AppWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        try {
            // The first-start action refreshes all widgets of this provider, but only when the
            // intent carries extras.
            if (actionFirstStart.equals(intent.getAction()) && intent.getExtras() != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Small_AppWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (actionUpdating.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Small_AppWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Every widget gets a fresh layout with only layoutDown made visible, pushed through
            // updateAppWidget. The next onUpdate rebuilds the content and hides the indicator
            // again.
            if (actionDownloading.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Small_AppWidgetProvider.class.getName()));

                for (int appWidgetId : appWidgetIds) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_current_small_appwidgetprovider);
                    views.setViewVisibility(R.id.layoutDown, View.VISIBLE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing action makes this comparison throw, which the catch prints. Update and
            // options-changed broadcasts refresh every widget of this provider.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget_Current_Small_AppWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
