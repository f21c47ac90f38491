/*
 * Renders the large current-weather home-screen widget from stored preferences and cached weather
 * data, and reacts to broadcasts that rebuild it, show a downloading indicator or refresh the
 * clock. onReceive checks each action in its own guarded block. Full rebuilds go through onUpdate,
 * which calls loadPreferences, then loadWeatherData, then updateViews for each widget, then
 * updateWidget to attach click handlers and push the views. All state lives in static fields
 * shared by every instance and widget id, so each step reads what the previous one wrote and the
 * call order matters. setAlarm stores the alarm that onDeleted and onDisabled cancel.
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

import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Current_Large_Sett;

public class Widget_Current_Large_AppWidgetProvider extends BaseWidgetProvider {
    /**
     * Held statically so the deletion callbacks can cancel the alarm. Both fields stay null until
     * setAlarm runs; calling cancel on the null manager then throws, and the callers only print
     * the exception.
     */
    static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;
    /**
     * Action strings matched in onReceive. The refresh click sends INTENT_DOWNLOADING to MyService
     * rather than to this provider. They are public and not final, so any code can reassign them.
     */
    public static String INTENT_FIRST_START = "INTENT_FIRST_START";
    public static String INTENT_UPDATING = "INTENT_UPDATING";
    public static String INTENT_DOWNLOADING = "INTENT_DOWNLOADING";
    public static String UPDATE_TIME = "UPDATE_TIME";

    /**
     * Unit selectors passed unchanged to WeatherFormatter; -1 is stored when the preference is
     * absent.
     */
    private static int tempUnit;
    private static int windUnit;
    private static int pressureUnit;

    /**
     * One RemoteViews is shared by every widget id during onUpdate, so all widgets of this type
     * receive identical content. The DOWNLOADING and UPDATE_TIME branches replace it with a fresh
     * instance for each id.
     */
    static RemoteViews remoteViews;
    /**
     * Cache key for the chosen location. It is appended to the update-time and current-data
     * preference keys and handed to WeatherCacheReader, so it must be loaded before
     * loadWeatherData.
     */
    private static String selectedId;

    // Ikonky
    private static int position1;
    /**
     * Together with position1 and position3, holds a value index chosen for each of the three data
     * slots; getValueText and getIconResource both switch on it. The defaults put dew point,
     * humidity and pressure in slots one to three.
     */
    private static int position2;
    private static int position3;
    /**
     * Icon set name handed to getWeatherIconResId for the main weather image.
     */
    private static String iconSet;

    // Velkosti fontu
    private static int citySize;
    /**
     * Size values with a default of 100, each paired in updateViews with a fixed base size for its
     * text view through setScaledTextSize.
     */
    private static int clockSize;
    private static int updateSize;
    private static int tempSize;
    private static int tempDescSize;
    private static int valueSize;

    // Barva
    private static int textColor;
    /**
     * Colors are packed ARGB ints. The background default -16777216 is 0xFF000000, opaque black,
     * and the text default -1 is opaque white. backgroundType picks one of four background modes
     * in updateViews.
     */
    private static int backgroundColor;
    private static int backgroundType;

    private static String cityName;
    private static String updateText;
    private static WeatherCacheReader weatherData;


    /**
     * Refreshes the static settings from the secure preferences; onUpdate runs it first because
     * selectedId, the units and the sizes feed every later step. Missing keys fall back to the
     * "MyPos" location with the localized my-position name and the defaults shown.
     */
    private static void loadPreferences(Context context) {
        prefs = BaseApplication.getSecurePreferences();

        // loads city name and cityid, if cityid is null, then load default city
        selectedId = prefs.getString("selectedIdentificatorString", "MyPos");
        cityName = prefs.getString("selectedCityString", context.getString(R.string.my_position));
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);
        iconSet = prefs.getString("widgetCurrentLargeIconString", "smil");
        position1 = prefs.getInt("widgetCurrentLargePos1Int", 2);
        position2 = prefs.getInt("widgetCurrentLargePos2Int", 1);
        position3 = prefs.getInt("widgetCurrentLargePos3Int", 3);
        citySize = prefs.getInt("widgetCurrentLargeSize1Int", 100);
        clockSize = prefs.getInt("widgetCurrentLargeSize2Int", 100);
        updateSize = prefs.getInt("widgetCurrentLargeSize3Int", 100);
        tempSize = prefs.getInt("widgetCurrentLargeSize4Int", 100);
        tempDescSize = prefs.getInt("widgetCurrentLargeSize5Int", 100);
        valueSize = prefs.getInt("widgetCurrentLargeSize6Int", 100);
        textColor = prefs.getInt("widgetCurrentLargeColorTxtString", -1);
        backgroundColor = prefs.getInt("widgetCurrentLargeColorBgString", -16777216);
        backgroundType = prefs.getInt("widgetCurrentLargeBgType", 0);

        context.getResources().getStringArray(R.array.widget_current_large_values);

        // Read when were the data load, date stores in location string selectedId
        Long date = prefs.getLong("timeUpdateWidgetInt" + selectedId, 100);

        WeatherFormatter helperTemp = new WeatherFormatter(context);
        updateText = helperTemp.formatDateTimeMillis(date);
    }

    private static WeatherFormatter weatherHelper;
    private static float temperature;
    private static float pressure;
    private static float windSpeed;

    private static String windChillText;
    private static String dewPointText;
    private static String windText;
    private static String vaporPressureText;

    private static SimpleDateFormat timeFormat;
    private static Date currentDate;

    /**
     * Reads the cached weather for selectedId and precomputes the derived texts. Each raw string
     * is parsed and rounded once. Feels-like uses temperature, wind speed and humidity, while
     * speed of sound and saturation vapour pressure depend on temperature alone. onUpdate only
     * calls this when the location's current-data flag is set, and updateViews relies on the
     * weatherData and weatherHelper it assigns.
     */
    private static void loadWeatherData(Context context) {
        weatherData = new WeatherCacheReader(context, selectedId);
        weatherData.load();

        WeatherFormatter helper = new WeatherFormatter(context);
        weatherHelper = helper;

        temperature = helper.parseRoundedFloat(weatherData.getTemperature(), false);
        pressure = helper.parseRoundedFloat(weatherData.getBaroPressure(), false);
        float dewPointRounded = helper.parseRoundedFloat(weatherData.getDewPoint(), false);
        windSpeed = helper.parseRoundedFloat(weatherData.getWindSpeed(), true);
        float humidity = helper.parseRoundedFloat(weatherData.getHumidity(), false);

        windChillText = helper.formatFeelsLike(temperature, windSpeed, humidity, tempUnit);
        dewPointText = helper.formatTemperature(dewPointRounded, tempUnit);
        // windText holds the speed of sound computed from temperature, not the wind; slot index 5
        // and the fallback show it.
        windText = helper.formatSpeedOfSound(temperature, windUnit);
        vaporPressureText = helper.formatSaturationVapourPressure(temperature, pressureUnit);
    }

    /**
     * Maps a slot's value index to display text. Indices 6 to 8 show wind speed, wind direction,
     * or both joined by a comma and space. Humidity is the raw cached string with a percent sign
     * appended. Any index outside 0 to 8 falls back to the speed-of-sound text.
     */
    private static String getValueText(int valueIndex) {
        switch (valueIndex) {
            case 0:
                return windChillText;
            case 1:
                return weatherData.getHumidity() + "%";
            case 2:
                return dewPointText;
            case 3:
                return weatherHelper.formatPressure(pressure, pressureUnit);
            case 4:
                return vaporPressureText;
            case 5:
                return windText;
            case 6:
                return weatherHelper.formatWindSpeed(windSpeed, windUnit);
            case 7:
                return weatherData.getWindShort();
            case 8:
                return weatherHelper.formatWindSpeed(windSpeed, windUnit) + ", " + weatherData.getWindShort();
            default:
                return windText;
        }
    }
    /**
     * Returns the icon for each value index; indices 6, 7, 8 and any other value all get the wind
     * icon.
     */
    private static int getIconResource(int valueIndex) {
        switch (valueIndex) {
            case 0:
                return R.drawable.ic_current_windchill;
            case 1:
                return R.drawable.ic_current_humidity;
            case 2:
                return R.drawable.ic_current_dewpoint;
            case 3:
                return R.drawable.ic_current_pressure;
            case 4:
                return R.drawable.ic_current_vapor_pressure;
            case 5:
                return R.drawable.ic_current_speed_sound;
            default:
                return R.drawable.ic_current_wind;
        }
    }

    /**
     * Fills the shared remoteViews with sizes, texts, icons, colors and background. appWidgetId is
     * not read, so the result is the same for every id. It needs loadPreferences, loadWeatherData
     * and the clock fields set first. Any exception thrown while filling is printed and leaves the
     * views partly filled, and updateWidget then pushes them as they are.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            // Base sizes are fixed per view, from 82 for the clock down to 14 for the city and the
            // values; all three value slots share valueSize.
            setScaledTextSize(remoteViews, R.id.txtCity, 14, citySize);
            setScaledTextSize(remoteViews, R.id.txtClock, 82, clockSize);
            setScaledTextSize(remoteViews, R.id.txtUpdate, 18, updateSize);
            setScaledTextSize(remoteViews, R.id.txtTemp, 22, tempSize);
            setScaledTextSize(remoteViews, R.id.txtTempDesc, 15, tempDescSize);

            setScaledTextSize(remoteViews, R.id.txtValue1, 14, valueSize);
            setScaledTextSize(remoteViews, R.id.txtValue2, 14, valueSize);
            setScaledTextSize(remoteViews, R.id.txtValue3, 14, valueSize);

            // Uses the time captured in onUpdate, formatted as 24-hour HH:mm, for example 14:05.
            remoteViews.setTextViewText(R.id.txtClock, timeFormat.format(currentDate));

            remoteViews.setTextViewText(R.id.txtValue1, getValueText(position1));
            remoteViews.setTextViewText(R.id.txtValue2, getValueText(position2));
            remoteViews.setTextViewText(R.id.txtValue3, getValueText(position3));

            remoteViews.setImageViewResource(R.id.imgWeatherData1, getIconResource(position1));
            remoteViews.setImageViewResource(R.id.imgWeatherData2, getIconResource(position2));
            remoteViews.setImageViewResource(R.id.imgWeatherData3, getIconResource(position3));

            // Icons are tinted with the text color and given alpha 255 so they match the text and
            // stay fully opaque.
            remoteViews.setInt(R.id.imgWeatherData1, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgWeatherData1, "setAlpha", 255);
            remoteViews.setInt(R.id.imgWeatherData2, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgWeatherData2, "setAlpha", 255);
            remoteViews.setInt(R.id.imgWeatherData3, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgWeatherData3, "setAlpha", 255);

            remoteViews.setTextViewText(R.id.txtTempDesc, weatherData.getDescription());

            remoteViews.setTextViewText(R.id.txtUpdate, updateText);

            remoteViews.setTextViewText(R.id.txtTemp, weatherHelper.formatTemperatureValue(temperature, tempUnit) + weatherHelper.getTemperatureUnit(tempUnit));

            remoteViews.setTextViewText(R.id.txtCity, cityName);
            remoteViews.setImageViewResource(R.id.imgWeather, weatherHelper.getWeatherIconResId(weatherData.getIcon(), iconSet));

            remoteViews.setTextColor(R.id.txtValue1, textColor);
            remoteViews.setTextColor(R.id.txtValue2, textColor);
            remoteViews.setTextColor(R.id.txtValue3, textColor);
            remoteViews.setTextColor(R.id.txtUpdate, textColor);
            remoteViews.setTextColor(R.id.txtTemp, textColor);
            remoteViews.setTextColor(R.id.txtCity, textColor);
            remoteViews.setTextColor(R.id.txtClock, textColor);
            remoteViews.setTextColor(R.id.txtTempDesc, textColor);

            remoteViews.setInt(R.id.imgUpdate, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgUpdate, "setAlpha", 255);
            remoteViews.setInt(R.id.imgPrefs, "setColorFilter", textColor);
            remoteViews.setInt(R.id.imgPrefs, "setAlpha", 255);

            // Modes 0 and 1 tint a rounded or square shape. The color filter gets the RGB with
            // alpha forced to 255, and the stored alpha goes to setAlpha instead, so 0x80FF0000
            // draws pure red at alpha 128. Modes 2 and 3 show a weather picture, mode 3 with the
            // transparent layer visible. Any other value leaves the layout's own visibility.
            if (backgroundType == 0) {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_rounded);
                remoteViews.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                remoteViews.setInt(R.id.ltMain, "setAlpha", Color.alpha(backgroundColor));
            } else if (backgroundType == 1) {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_square);
                remoteViews.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                remoteViews.setInt(R.id.ltMain, "setAlpha", Color.alpha(backgroundColor));
            } else if (backgroundType == 2) {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.VISIBLE);
                // The drawable name is built from the cached icon code and the lowercased daylight
                // value. getIdentifier returns 0 when no such drawable exists. A null daylight
                // value throws here and is caught below.
                remoteViews.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" + weatherData.getIcon() + "_" + weatherData.getDaylight().toLowerCase(), "drawable", context.getPackageName()));
            } else if (backgroundType == 3) {
                remoteViews.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ltMain, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ltImg, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.ltImg, context.getResources().getIdentifier("uniweather_" + weatherData.getIcon() + "_" + weatherData.getDaylight().toLowerCase(), "drawable", context.getPackageName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the downloading indicator shown by the DOWNLOADING branch, wires the click targets and
     * pushes the views. It runs for every id even when no weather was loaded, so a widget without
     * data still gets working clicks.
     */
    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Skryt stranu pri update
        remoteViews.setViewVisibility(R.id.layoutDown, View.INVISIBLE);

        // Kliknutie na layout FULL -> otvori aplikaciu
        Intent widgetIntent = new Intent(context, Widget_Current_Large_AppWidgetProvider.class);
        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // All three PendingIntents use request code 0 but stay distinct, because each targets a
        // different component.
        PendingIntent runAppIntent = PendingIntent.getActivity(context, 0, new Intent(context, Menu_Fragments.class), IntentFlags.getFallbackFlags());
        remoteViews.setOnClickPendingIntent(R.id.layoutFull, runAppIntent);

        // Kliknutie na layout nastaveni -> otvori nastavenia
        PendingIntent configIntent = PendingIntent.getActivity(context, 0, new Intent(context, Widget_Prefs_Current_Large_Sett.class), IntentFlags.getFallbackFlags());
        remoteViews.setOnClickPendingIntent(R.id.imgPrefs, configIntent);

        // Kliknutie na layout refresh -> spusti update widgetu
        Intent refresh = new Intent(context, MyService.class);
        refresh.setAction(INTENT_DOWNLOADING);
        PendingIntent updateWidget = PendingIntent.getService(context, 0, refresh, IntentFlags.getFallbackFlags());
        remoteViews.setOnClickPendingIntent(R.id.layoutRefresh, updateWidget);

        // Update appwidget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Called from outside this class to hand over the alarm and its PendingIntent, which are kept
     * for later cancelling.
     */
    public static void setAlarm(AlarmManager prmAlarmManager, PendingIntent prmPendingIntent) {
        alarmManager = prmAlarmManager;
        pendingIntent = prmPendingIntent;
    }

    @Override
    public RemoteViews buildRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_current_large_appwidgetprovider);
    }

    /**
     * Cancels the alarm only when no widget of this type remains; while others exist, it keeps
     * running.
     */
    @Override
    public void onDeleted(Context prmContext, int[] appWidgetIds) {
        try {
            int[] remainingIds = AppWidgetManager.getInstance(prmContext).getAppWidgetIds(new ComponentName(prmContext, Widget_Current_Large_AppWidgetProvider.class));
            if (remainingIds == null || remainingIds.length == 0) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the last instance goes away and cancels the alarm again; any failure, such as an
     * alarm never set, is printed.
     */
    @Override
    public void onDisabled(Context prmContext) {
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context prmContext) {
    }

    /**
     * super.onReceive runs first so the standard provider dispatch still happens. Each custom
     * action is then checked in its own try block, so a failure in one does not skip the others.
     * Every branch looks up all ids for this provider instead of reading ids from the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        try {
            // The first-start action is only honored when the intent carries extras.
            if ((INTENT_FIRST_START.equals(intent.getAction())) && intent.getExtras() != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), Widget_Current_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (INTENT_UPDATING.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), Widget_Current_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Shows the downloading indicator on every widget using a fresh RemoteViews. Because
            // updateAppWidget replaces the whole content, each widget shows the bare layout with
            // the indicator until the next full update, where updateWidget hides it again.
            if (INTENT_DOWNLOADING.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), Widget_Current_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
                for (int appWidgetId : appWidgetIds) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_current_large_appwidgetprovider);
                    remoteViews.setViewVisibility(R.id.layoutDown, View.VISIBLE);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The clock tick uses partiallyUpdateAppWidget, so the other content already on screen
            // stays as it was.
            if (UPDATE_TIME.equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), Widget_Current_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
                // This path refreshes only the clock text, as a partial update. It does not
                // reload preferences or weather data.
                timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                currentDate = new Date();

                for (int appWidgetId : appWidgetIds) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_current_large_appwidgetprovider);
                    remoteViews.setTextViewText(R.id.txtClock, timeFormat.format(currentDate));
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Option changes, such as a resize, trigger the same full rebuild as an update. An
            // intent without an action throws here and the exception is printed.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), Widget_Current_Large_AppWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every widget of this type. The flag "current" + selectedId gates both loading and
     * filling, so when it is false the widgets get the bare layout plus click handlers. A fresh
     * RemoteViews here discards anything left by the partial-update branches.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        loadPreferences(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_current_large_appwidgetprovider);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        currentDate = new Date();

        if (prefs.getBoolean("current" + selectedId, false)) {
            loadWeatherData(context);
        }

        for (int appWidgetId : appWidgetIds) {
            // The flag is read again for each id with the same key, so every widget gets the same
            // choice.
            if (prefs.getBoolean("current" + selectedId, false)) {
                updateViews(context, appWidgetManager, appWidgetId);
            }
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
