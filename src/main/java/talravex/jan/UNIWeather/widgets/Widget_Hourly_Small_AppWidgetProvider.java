/*
 * Drives the small hourly-forecast widget. onReceive turns custom and system actions into onUpdate
 * calls. onUpdate loads preferences into static fields, builds a fresh shared RemoteViews, and
 * loads the hourly forecast once if that location has hourly data. It then fills and wires the
 * views for each widget id. That order matters, because each step reads static state left by the
 * one before. The download action shows a download indicator, and the alarm handle passed to
 * setAlarm is cancelled when the last instance goes.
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

import forecast.HourlyForecast;

import astro.IntentFlags;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Hourly_Small_Sett;

public class Widget_Hourly_Small_AppWidgetProvider extends BaseWidgetProvider {
    /**
     * One RemoteViews shared by all instances. It is replaced at each onUpdate and download
     * action, and fillViews and attachClickIntents write into whichever copy is current.
     */
    static RemoteViews views;
    /**
     * Passed in from outside through setAlarm; this class only ever cancels it.
     */
    static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    /**
     * Null until loadWeatherData runs. fillViews reads it inside a try, so missing data just stops
     * filling.
     */
    private static HourlyForecast weatherData;

    private static String identifier;

    /**
     * Unit choices read from the app-wide preferences with a default of -1, then handed to
     * HourlyForecast.setUnits.
     */
    private static int selectedTemp;
    private static int selectedWind;
    private static int selectedPrecip;
    private static int selectedVisibility;
    private static int selectedPressure;

    private static String iconSet;
    private static int textColor;
    private static int backgroundColor;
    /**
     * 0 is a tinted rounded background, 1 a tinted square one, 2 a weather image, and 3 a weather
     * image over the transparent layer. Any other value leaves the background views as the layout
     * defines them.
     */
    private static int backgroundType;
    /**
     * Percent for the temperature texts (textSize1) and the date texts (textSize2); the default is
     * 100.
     */
    private static int textSize1;
    private static int textSize2;
    /**
     * Chooses which hourly series getHourlyText shows, from 0 to 10; other values show "-".
     */
    private static int position;

    /**
     * Compared against incoming actions in onReceive. actionDownloading is also the action sent to
     * MyService when the download area is tapped.
     */
    public static String actionFirstStart = "INTENT_FIRST_START";
    public static String actionUpdating = "INTENT_UPDATING";
    public static String actionDownloading = "INTENT_DOWNLOADING";

    /**
     * Stores the references only. Until this runs, the cancel calls in onDeleted and onDisabled
     * have no alarm to work on.
     */
    public static void setAlarm(AlarmManager newAlarm, PendingIntent newIntent) {
        alarmManager = newAlarm;
        alarmIntent = newIntent;
    }

    public static void fillViews(Context context, AppWidgetManager appWidgetManager ,int appWidgetId) {
        // Any failure, such as null data or fewer than five entries in a list, skips the rest of
        // the filling silently. attachClickIntents still pushes whatever was set before the
        // failure.
        try {
            // Dates use an 11-unit base and temperatures a 14-unit base, both scaled by a percent
            // preference: textSize2 = 150 gives 16.5.
            setScaledTextSize(views, R.id.txtDate1, 11, textSize2);
            setScaledTextSize(views, R.id.txtDate2, 11, textSize2);
            setScaledTextSize(views, R.id.txtDate3, 11, textSize2);
            setScaledTextSize(views, R.id.txtDate4, 11, textSize2);
            setScaledTextSize(views, R.id.txtDate5, 11, textSize2);

            setScaledTextSize(views, R.id.txtTemp1, 14, textSize1);
            setScaledTextSize(views, R.id.txtTemp2, 14, textSize1);
            setScaledTextSize(views, R.id.txtTemp3, 14, textSize1);
            setScaledTextSize(views, R.id.txtTemp4, 14, textSize1);
            setScaledTextSize(views, R.id.txtTemp5, 14, textSize1);

            // Slots 1 to 5 show entries 0 to 4 of the chosen series, which are the first five
            // forecast hours.
            views.setTextViewText(R.id.txtTemp1, getHourlyText(position, 0));
            views.setTextViewText(R.id.txtTemp2, getHourlyText(position, 1));
            views.setTextViewText(R.id.txtTemp3, getHourlyText(position, 2));
            views.setTextViewText(R.id.txtTemp4, getHourlyText(position, 3));
            views.setTextViewText(R.id.txtTemp5, getHourlyText(position, 4));

            views.setTextViewText(R.id.txtDate1, weatherData.getDisplayTimes().get(0));
            views.setTextViewText(R.id.txtDate2, weatherData.getDisplayTimes().get(1));
            views.setTextViewText(R.id.txtDate3, weatherData.getDisplayTimes().get(2));
            views.setTextViewText(R.id.txtDate4, weatherData.getDisplayTimes().get(3));
            views.setTextViewText(R.id.txtDate5, weatherData.getDisplayTimes().get(4));

            views.setTextColor(R.id.txtTemp1, textColor);
            views.setTextColor(R.id.txtTemp2, textColor);
            views.setTextColor(R.id.txtTemp3, textColor);
            views.setTextColor(R.id.txtTemp4, textColor);
            views.setTextColor(R.id.txtTemp5, textColor);

            views.setTextColor(R.id.txtDate1, textColor);
            views.setTextColor(R.id.txtDate2, textColor);
            views.setTextColor(R.id.txtDate3, textColor);
            views.setTextColor(R.id.txtDate4, textColor);
            views.setTextColor(R.id.txtDate5, textColor);

            // Icon ids from the forecast are used directly as drawable resource ids.
            views.setImageViewResource(R.id.img1, weatherData.getIconIds().get(0));
            views.setImageViewResource(R.id.img2, weatherData.getIconIds().get(1));
            views.setImageViewResource(R.id.img3, weatherData.getIconIds().get(2));
            views.setImageViewResource(R.id.img4, weatherData.getIconIds().get(3));
            views.setImageViewResource(R.id.img5, weatherData.getIconIds().get(4));

            // The settings icon follows the text colour and is drawn fully opaque.
            views.setInt(R.id.imgPrefs, "setColorFilter", textColor);
            views.setInt(R.id.imgPrefs, "setAlpha", 255);

            if (backgroundType == 0) {
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_rounded);
                // The tint takes only the RGB of backgroundColor with alpha forced to 255, and the
                // colour's own alpha goes to setAlpha. A colour with alpha 128 therefore draws a
                // solid tint at half opacity.
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(backgroundColor));
            } else if (backgroundType == 1) {
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.VISIBLE);
                views.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_square);
                views.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                views.setInt(R.id.ltMain, "setAlpha", Color.alpha(backgroundColor));
            } else if (backgroundType == 2) {
                views.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                // The drawable name comes from the first hour's icon and lowercased daylight text,
                // as uniweather_<icon>_<daylight>. getIdentifier returns 0 when no drawable has
                // that name.
                int id = context.getResources().getIdentifier("uniweather_" + weatherData.getIcons().get(0) + "_" + weatherData.getDaylights().get(0).toLowerCase(), "drawable", context.getPackageName());
                views.setImageViewResource(R.id.ltImg, id);
            } else if (backgroundType == 3) {
                // Same weather image as type 2, but with the transparent background layer shown
                // behind it.
                views.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                views.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                views.setViewVisibility(R.id.ltImg, View.VISIBLE);
                int id = context.getResources().getIdentifier("uniweather_" + weatherData.getIcons().get(0) + "_" + weatherData.getDaylights().get(0).toLowerCase(), "drawable", context.getPackageName());
                views.setImageViewResource(R.id.ltImg, id);
            }
        } catch (Exception e) { }
    }

    /**
     * Must run after loadPreferences, because it uses identifier, the unit choices and iconSet.
     * The lists are reset before the detail forecast is loaded into them.
     */
    private static void loadWeatherData(Context context) {
        weatherData = new HourlyForecast(context, identifier);
        weatherData.setUnits(selectedTemp, selectedWind, selectedPressure, selectedPrecip, selectedVisibility, iconSet);
        weatherData.resetLists();
        weatherData.loadDetailForecast();
    }

    /**
     * Maps a series number to the string at index num. Case 6 joins wind speed and the short wind
     * text with a comma.
     */
    private static String getHourlyText(int type, int num) {
        String str;
        switch(type) {
            case 0:
                str = weatherData.getTemperatures().get(num);
                break;
            case 1:
                str = weatherData.getComforts().get(num);
                break;
            case 2:
                str = weatherData.getHumidities().get(num);
                break;
            case 3:
                str = weatherData.getDewPoints().get(num);
                break;
            case 4:
                str = weatherData.getWindSpeeds().get(num);
                break;
            case 5:
                str = weatherData.getWindShorts().get(num);
                break;
            case 6:
                str = weatherData.getWindSpeeds().get(num) + ", " +weatherData.getWindShorts().get(num);
                break;
            case 7:
                str = weatherData.getPrecipProbs().get(num);
                break;
            case 8:
                str = weatherData.getVisibilities().get(num);
                break;
            case 9:
                str = weatherData.getRainfalls().get(num);
                break;
            case 10:
                str = weatherData.getSnowfalls().get(num);
                break;
            default:
                str = "-";
                break;
        }
        return str;
    }

    /**
     * Sets prefs and every field the other steps read. Without saved values the widget uses the
     * location "MyPos", 100 percent text, temperatures (position 0) and background type 0.
     */
    private static void loadPreferences(Context context) {
        prefs = BaseApplication.getSecurePreferences();

        identifier = prefs.getString("selectedIdentificatorString", "MyPos");

        selectedTemp = prefs.getInt("selectedTempInt", -1);
        selectedWind = prefs.getInt("selectedWindInt", -1);
        selectedPrecip = prefs.getInt("selectedPrecipInt", -1);
        selectedVisibility = prefs.getInt("selectedVisibilityInt", -1);
        selectedPressure = prefs.getInt("selectedPressureInt", -1);

        iconSet = prefs.getString("widgetHourlySmallIconString", "smil");
        textColor = prefs.getInt("widgetHourlySmallColorTxtString", -1);
        backgroundColor = prefs.getInt("widgetHourlySmallColorBgString", -16777216);
        backgroundType = prefs.getInt("widgetHourlySmallBgType", 0);
        textSize1 = prefs.getInt("widgetHourlySmallSize1Int", 100);
        textSize2 = prefs.getInt("widgetHourlySmallSize2Int", 100);
        position = prefs.getInt("widgetHourlySmallPos1Int", 0);
    }

    /**
     * Hides the download indicator and sets three taps. The full layout opens Menu_Fragments, the
     * settings icon opens the widget settings, and layout5 starts MyService with the download
     * action. It then pushes the views for this id.
     */
    private static void attachClickIntents(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        views.setViewVisibility(R.id.layoutDown, View.INVISIBLE);
        Intent updateIntent = new Intent(context, Widget_Hourly_Small_AppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        PendingIntent intentOpen = PendingIntent.getActivity(context, 0, new Intent(context, Menu_Fragments.class), IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layoutFull, intentOpen);
        PendingIntent pedIntentSettings = PendingIntent.getActivity(context, 0, new Intent(context, Widget_Prefs_Hourly_Small_Sett.class), IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.imgPrefs, pedIntentSettings);
        Intent downloadIntent = new Intent(context, MyService.class);
        downloadIntent.setAction(actionDownloading);
        PendingIntent downloadPendingIntent = PendingIntent.getService(context, 0, downloadIntent, IntentFlags.getFallbackFlags());
        views.setOnClickPendingIntent(R.id.layout5, downloadPendingIntent);
        // Only here in onUpdate do the filled views reach the widget, so fillViews alone shows
        // nothing.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        // Get the layout for the App Widget
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_small_appwidgetprovider);

        return remoteViews;
    }

    /**
     * Cancels the shared alarm only when no other instance remains. If
     * setAlarm was never called, the null alarmManager throws here; the exception is caught and
     * logged.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        try {
            // All current ids of this provider; those not in appWidgetIds count as instances that
            // will stay.
            int[] remaining = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Hourly_Small_AppWidgetProvider.class));
            boolean othersRemain = false;
            for (int id : remaining) {
                boolean deleted = false;
                for (int d : appWidgetIds) {
                    if (d == id) {
                        deleted = true;
                    }
                }
                if (!deleted) {
                    othersRemain = true;
                }
            }
            // The alarm is shared, so it is cancelled only once no surviving instance remains.
            if (!othersRemain) {
                alarmManager.cancel(alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Called when the last instance is removed, so the alarm is cancelled without checking
            // ids.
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
        // super.onReceive already sends system update and resize broadcasts to onUpdate or
        // onAppWidgetOptionsChanged. The blocks below then refresh every instance as well.
        super.onReceive(context, intent);
        // Each action sits in its own try, so an exception in one block is logged and the later
        // checks still run.
        try {
            if(actionFirstStart.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The first-start action is ignored unless it carries extras; the extras are not
                // otherwise read.
                if(extras!=null) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Small_AppWidgetProvider.class.getName());
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
                    onUpdate(context, appWidgetManager, appWidgetIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (actionUpdating.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Small_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (actionDownloading.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Small_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
                // Each instance gets a fresh bare layout with the download indicator visible. That
                // replaces its content until the next onUpdate, where attachClickIntents hides the
                // indicator again.
                for (int i=0; i<appWidgetIds.length; ++i) {
                    int appWidgetId = appWidgetIds[i];
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_small_appwidgetprovider);
                    views.setViewVisibility(R.id.layoutDown, View.VISIBLE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // For resizes this comes after the base class has pushed a bare layout, so onUpdate
            // puts the data back. A null action throws here, and the exception is caught and
            // logged.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                    intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context.getPackageName(), Widget_Hourly_Small_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Must come first, because it sets prefs and identifier, which are read just below.
        loadPreferences(context);

        views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_small_appwidgetprovider);

        // The flag key is "hourly" plus the location, for example "hourlyMyPos". The forecast is
        // loaded once and shared by all ids.
        if (prefs.getBoolean("hourly" + identifier, false)){
            // only load data here, not for all widgets
            loadWeatherData(context);
        }

        // All ids share the one views object, so every instance shows the same content.
        for (int i=0; i<appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];
            // Without hourly data the views stay bare and only the click actions are attached.
            if (prefs.getBoolean("hourly" + identifier, false)){
                fillViews(context, appWidgetManager, appWidgetId);
            }
            attachClickIntents(context, appWidgetManager, appWidgetId);
        }
    }
}
