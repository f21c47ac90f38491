/*
 * Builds and posts one ongoing weather notification from cached current conditions, user
 * preferences and, for the expanded style, an hourly or daily forecast strip. refresh() reads the
 * settings through loadPreferences(). Only if the "current"+locationId flag is set does it load
 * the cache, derive the numeric readings and text summaries, load the forecast the expanded layout
 * needs, and set loaded. update() does nothing until loaded is true; it then posts either the big
 * layout through showBigNotification() or the compact one through startForeground(), both under
 * NOTIFICATION_ID on the same channel. cancel() removes the notification and deletes the channel,
 * which the next post recreates.
 */
package alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.securepreferences.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import astro.IntentFlags;
import astro.SunTimesCalculator;

import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;

public class WeatherNotification {

    /**
     * Assigned in loadPreferences(), so every method that reads it needs refresh() to have run
     * first.
     */
    private SecurePreferences prefs;

    /**
     * Fetched in update() just before posting; the show methods rely on it being set there.
     */
    private NotificationManager mNotifyManager;

    /**
     * When true, update() posts the big layout and refresh() also loads a forecast; when false,
     * only the compact layout is posted.
     */
    private boolean expanded;
    /**
     * 0 selects the hourly layouts and loadHourlyForecast(); any other value selects the "_d_"
     * layouts and loadDailyForecast().
     */
    private int notifExpandType;

    /**
     * Key prefix for the per-location latitude and longitude preferences and for the cache flag
     * "current"+locationId checked in refresh().
     */
    private String locationId;
    /**
     * Kept as text; "-" means unknown and makes formatSunTimes() return "-/-" before any parsing.
     */
    private String latitude;
    private String longitude;
    private String cityName;
    private int notificationType;

    /**
     * These custom colours are applied only when notificationType is 4, by
     * applyNotificationColors() and applyDailyColors().
     */
    private int bgTopLeftColor;
    private int bgTopRightColor;
    private int bgBottomColor;

    private int textTopLeftColor;
    private int firstItemColor;
    private int secondItemColor;
    private int thirdItemColor;
    private int dateColor;
    private int tempColor;
    private int feelsColor;

    /**
     * Position into dateFormats, used by getItemText case 0; it must be smaller than the selected
     * array's length.
     */
    private int dateFormatIndex;
    /**
     * One of four resource arrays, chosen in loadPreferences() by the am/pm and leading-zero
     * settings.
     */
    private String[] dateFormats;
    /**
     * Unit indexes default to -1 when unset and are passed unchanged to the formatter and forecast
     * loaders.
     */
    private int tempIndex;
    private int windIndex;
    private int precipIndex;
    private int visibilityIndex;
    private int pressureIndex;

    // current date, used for sunrise/sunset
    private int day;
    /**
     * Filled from Calendar.MONTH, which is zero-based, so January reaches SunTimesCalculator as 0.
     */
    private int month;
    private int year;

    /**
     * Selects how the small status-bar icon is chosen in getSmallIconId() and setSmallIcon2().
     */
    private int areaIndex;

    /**
     * Each item index picks a line of text through getItemText(); the defaults are 0, 1 and 2.
     */
    private int firstItem;
    private int secondItem;
    private int thirdItem;
    /**
     * Icon set name passed to the formatter and to the forecast loaders; defaults to "rewe".
     */
    private String iconSet;

    /**
     * Text-size percentages (100 keeps the base size), paired one-to-one with visible1..visible9
     * in applyTextSizes().
     */
    private int size1, size2, size3, size4, size5, size6, size7, size8, size9;
    private boolean visible1, visible2, visible3, visible4, visible5, visible6, visible7, visible8, visible9;

    // id of the weather notification
    private int NOTIFICATION_ID = 1;

    /**
     * Loaded in refresh(); every show path reads its icon, description and other text through it.
     */
    private WeatherCacheReader weatherCache;
    private WeatherFormatter formatter;
    /**
     * Parsed once in refresh() and reused for the main text line and for the numeric small icons.
     */
    private float temperature;
    private float windSpeed;
    private float humidity;
    private float pressure;
    /**
     * Both strings are computed in refresh(); feelsLikeText is appended to the main value line,
     * and summaryText is returned for item 2.
     */
    private String feelsLikeText;
    private String summaryText;
    /**
     * Only one of these is loaded per refresh, chosen by notifExpandType, and only when expanded
     * is true.
     */
    private forecast.HourlyForecast hourlyForecast;
    private forecast.ForecastData dailyForecast;

    /**
     * Read with default 1 and passed straight to setPriority on both builders.
     */
    private int priorityFlag;

    /**
     * Gate for update(): set only after refresh() has read the cache without throwing.
     */
    private boolean loaded;

    private Context context;

    /**
     * Replaced on every post; the fill and colour helpers write into whichever layout is current.
     */
    private RemoteViews remoteViews;

    /**
     * Created in startForeground() and then extended by setSmallIcon2() and
     * showCompactNotification(), so those two must run after it.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Only stores the context; refresh() must be called before update() posts anything.
     */
    public WeatherNotification(Context context) {
        this.context = context;
    }

    /**
     * Returns "sunrise/sunset" for today at the stored coordinates, or "-/-" when the position is
     * unknown or either time is invalid.
     */
    private String formatSunTimes() {
        // Checking "-" first keeps Double.parseDouble from throwing on the default values.
        if (latitude.equals("-") || longitude.equals("-")) {
            return "-/-";
        }

        // Longitude comes before latitude in this constructor call.
        SunTimesCalculator sun = new SunTimesCalculator(day, month, year, Double.parseDouble(longitude), Double.parseDouble(latitude));

        // Times must be computed before the validity flags and getters are read.
        sun.computeOfficialTimes();
        boolean hasRise = sun.isSunriseValid();
        boolean hasSet = sun.isSunsetValid();

        // Both times are needed; a day with only one valid event still yields "-/-".
        if (hasRise && hasSet) {
            SimpleDateFormat sdf;

            // With leading zeros 7:05 becomes "07:05" ("HH:mm"); without them it stays "7:05"
            // ("H:mm").
            boolean useLeadingZero = prefs.getBoolean("leadingZeroBoolean", true);
            if (useLeadingZero) {
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
            }

            return sdf.format(sun.getSunrise()) + "/" + sdf.format(sun.getSunset());
        } else {
            return "-/-";
        }
    }

    /**
     * Shows a text view scaled by a percentage, or removes it from the layout. For example, base
     * 15 with size 80 gives 15 × 0.8 = 12.0.
     */
    private void applyTextVisibility(RemoteViews remoteViews, boolean visible, int viewId, float baseTextSize, int size) {
        if (visible) {
            remoteViews.setViewVisibility(viewId, View.VISIBLE);
            // The size is passed through RemoteViews, because the view lives in another process
            // and can only be changed by a named setter method.
            remoteViews.setFloat(viewId, "setTextSize", baseTextSize * ((float) size / 100.0F));
        } else {
            // GONE rather than INVISIBLE, so the hidden view takes up no room.
            remoteViews.setViewVisibility(viewId, View.GONE);
        }
    }

    // Show a notification to user
    private void startForeground() {
        // Posts the compact notification: it builds the NotificationCompat builder, picks the
        // small icon, then fills and posts the compact layout.
        createNotificationChannel(context);
        //new notifications builder build
        mBuilder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_FOREGROUND")
                .setContentTitle(weatherCache.getDescription())
                .setContentText(cityName)
                .setWhen(0L)
                .setLargeIcon(android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setPriority(priorityFlag)
                .setDefaults(32);

        // Must run after mBuilder exists, because it sets the small icon on that builder.
        setSmallIcon2();
        showCompactNotification(notificationType);
    }

    /**
     * Posts the expanded notification. The layout is chosen by notificationType (0–3, anything
     * else gives the custom layout) and by notifExpandType (hourly or daily). The method fills the
     * header and forecast strip and posts through a platform Notification.Builder.
     */
    private void showBigNotification() {
        // Timestamp shown on the big notification; the compact path uses setWhen(0L) instead.
        long when = System.currentTimeMillis();

        if (notificationType == 0) {
            if (notifExpandType == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_android_layout);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_d_android_layout);
            }
        } else if (notificationType == 1) {
            if (notifExpandType == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_white_layout);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_d_white_layout);
            }
        } else if (notificationType == 2) {
            if (notifExpandType == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_black_layout);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_d_black_layout);
            }
        } else if (notificationType == 3) {
            if (notifExpandType == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_transparent_layout);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_d_transparent_layout);
            }
        } else {
            if (notifExpandType == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_custom_layout);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_d_custom_layout);
            }
        }

        //intent for start activity when clicked notification
        Intent viewTentacles = new Intent(context, Menu_Fragments.class);

        // Tapping the notification opens Menu_Fragments; request code 0 is shared with the compact
        // path.
        PendingIntent broadcast = PendingIntent.getActivity(context, 0, viewTentacles, IntentFlags.getDefaultFlags());

        // The weather icon is resolved from the cached icon code and the chosen icon set.
        remoteViews.setImageViewResource(R.id.image, formatter.getWeatherIconResId((weatherCache.getIcon()), iconSet));

        remoteViews.setTextViewText(R.id.textCity, cityName);
        remoteViews.setTextViewText(R.id.textDesc, weatherCache.getDescription());

        // Produces the main line, for example "<temperature>, <feels>: <feelsLikeText>".
        String actualTemper = (formatter.formatTemperature(temperature, tempIndex));
        String feels = context.getResources().getString(R.string.feels);
        remoteViews.setTextViewText(R.id.textValue, actualTemper + ", " + feels + ": " + feelsLikeText);

        // The three configurable lines are filled the same way as in the compact layout.
        remoteViews.setTextViewText(R.id.textFirstItem, getItemText(firstItem));
        remoteViews.setTextViewText(R.id.textSecondItem, getItemText(secondItem));
        remoteViews.setTextViewText(R.id.textThirdItem, getItemText(thirdItem));

        // Both colour helpers do nothing unless notificationType is 4.
        applyNotificationColors(remoteViews);

        applyDailyColors(remoteViews);

        // Rain and snow entries use "*" as well as "0"; neither value shows the warning icon.
        String warning = "*";
        // The hourly or daily strip is filled from the forecast that refresh() loaded for the same
        // notifExpandType.
        if (notifExpandType == 0) {
            try {
                fillHourlyViews();

                // && binds tighter than ||, so this reads (rain not "*" and not "0") or (snow not
                // "0" and not "*"). For example, rain "1.2" shows the icon, while rain "*" with
                // snow "0" hides it.
                if (!hourlyForecast.getRainfalls().get(0).equals(warning) && !hourlyForecast.getRainfalls().get(0).equals("0") || (!hourlyForecast.getSnowfalls().get(0).equals("0") && !hourlyForecast.getSnowfalls().get(0).equals(warning))) {
                    remoteViews.setViewVisibility(R.id.imageWarning, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.imageWarning, View.INVISIBLE);
                }
            } catch (Exception e) {
                // A failure while filling the strip, such as fewer than six entries, skips the
                // warning step, but the notification is still posted below.
                e.printStackTrace();
            }
        } else {
            try {
                // Daily counterpart: it fills six day columns and checks the first day's rain and
                // snow entries.
                fillDailyViews();

                if (!dailyForecast.getRainfalls().get(0).equals(warning) && !dailyForecast.getRainfalls().get(0).equals("0") || (!dailyForecast.getSnowfalls().get(0).equals("0") && !dailyForecast.getSnowfalls().get(0).equals(warning))) {
                    remoteViews.setViewVisibility(R.id.imageWarning, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.imageWarning, View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // true also applies sizes and visibility to the six date, temperature and feels columns of
        // the strip.
        applyTextSizes(remoteViews, true);

        // Makes sure the channel exists before posting; cancel() may have deleted it.
        createNotificationChannel(context);
        // Built with a platform Notification.Builder, so the small icon comes from
        // getSmallIconId() rather than setSmallIcon2().
        Notification notification = new Notification.Builder(context, "NOTIFICATION_CHANNEL_FOREGROUND")
                .setContentTitle(weatherCache.getDescription())
                .setContentText(cityName)
                .setWhen(when)
                .setSmallIcon(getSmallIconId())
                .setPriority(priorityFlag)
                .setTicker(weatherCache.getDescription())
                .setDefaults(32)
                .setContentIntent(broadcast).build();

        // This assignment replaces every flag build() set, leaving only FLAG_NO_CLEAR, so the user
        // can't swipe the notification away.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // The expanded layout is attached to the built object directly, after build().
        notification.bigContentView = remoteViews;

        // Clears the default sound, vibration and light bits on the built notification.
        notification.defaults = 0;

        // Posting under the same id replaces any notification this class posted earlier.
        mNotifyManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Creates the high-importance channel once on Android O and later; the lookup by id makes
     * repeat calls do nothing, and older versions skip it entirely.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check if the notification channel has already been created
            if (nm.getNotificationChannel("NOTIFICATION_CHANNEL_FOREGROUND") == null) {
                String channelName = context.getString(R.string.notification_channel_notify);
                String description = context.getString(R.string.notification_channel_notify_desc);

                // Create the notification channel with a importance level
                NotificationChannel channel = new NotificationChannel(
                        "NOTIFICATION_CHANNEL_FOREGROUND",
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(description);
                //Sets the notification light color for notifications posted to this channel, if the device supports this feature.
                channel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
                //Sets whether notifications posted to this channel should vibrate.
                channel.enableVibration(false);
                channel.setShowBadge(true);
                //Sets whether notifications posted to this channel appear on the lockscreen or not,
                // and if so, whether they appear in a private,
                // redacted form or not.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                // Once a channel exists, later changes to its settings here have no effect until
                // cancel() deletes it.
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Maps a configured item index to its display text. Cases 0–11 are explicit; any other value,
     * including negatives, falls to the default branch.
     */
    private String getItemText(int item) {
        switch (item) {
            case 0:
                // The date/time of the cached reading, formatted with the user's chosen pattern.
                return formatter.formatTimeOrDate(weatherCache.getIso8601(), dateFormats[dateFormatIndex], true);
            case 1:
                // Raw cached humidity string, with "%" added.
                return weatherCache.getHumidity() + "%";
            case 2:
                return summaryText;
            case 3:
                return formatter.formatPressure(pressure, pressureIndex);
            case 4:
                return formatSunTimes();
            case 5:
                return formatter.formatWindSpeed(windSpeed, windIndex);
            case 6:
                return weatherCache.getWindShort();
            case 7:
                // For example, "<speed>, <direction>": the formatted speed joined to the short
                // wind text.
                return formatter.formatWindSpeed(windSpeed, windIndex) + ", " + weatherCache.getWindShort();
            case 8:
                // Cases 8 and 9 each build a fresh ForecastData for this location and read one
                // value from it, adding the "UV " or "BF " prefix.
                forecast.ForecastData data = new forecast.ForecastData(context, locationId);
                data.setUnitsWithRain(tempIndex, windIndex, pressureIndex, precipIndex, 1, "");

                return "UV " + data.fetchValue(0);
            case 9:
                forecast.ForecastData data2 = new forecast.ForecastData(context, locationId);
                data2.setUnitsWithRain(tempIndex, windIndex, pressureIndex, precipIndex, 1, "");

                return "BF " + data2.fetchValue(1);
            case 10:
                // Cases 10, 11 and default each build a fresh HourlyForecast and read current
                // value 0, 1 or 2.
                forecast.HourlyForecast hourly = new forecast.HourlyForecast(context, locationId);
                hourly.setUnits(tempIndex, windIndex, pressureIndex, precipIndex, 1, "");

                return hourly.loadCurrentValue(0);
            case 11:
                forecast.HourlyForecast hourly2 = new forecast.HourlyForecast(context, locationId);
                hourly2.setUnits(tempIndex, windIndex, pressureIndex, precipIndex, 1, "");

                return hourly2.loadCurrentValue(1);

            default:
                forecast.HourlyForecast hourly3 = new forecast.HourlyForecast(context, locationId);
                hourly3.setUnits(tempIndex, windIndex, pressureIndex, precipIndex, 1, "");

                return hourly3.loadCurrentValue(2);
        }
    }

    /**
     * Replaces dailyForecast with a freshly reset object loaded with daily summaries for
     * locationId.
     */
    private void loadDailyForecast(Context context) {
        dailyForecast = new forecast.ForecastData(context, locationId);
        dailyForecast.setUnits(tempIndex, windIndex, pressureIndex, iconSet);
        // Reset runs before loading so the lists start empty.
        dailyForecast.reset();
        dailyForecast.loadDailySummaries();
    }

    /**
     * Replaces hourlyForecast with a freshly reset object loaded with the short forecast; unlike
     * the daily loader it also receives the precipitation and visibility units.
     */
    private void loadHourlyForecast(Context context) {
        hourlyForecast = new forecast.HourlyForecast(context, locationId);
        hourlyForecast.setUnits(tempIndex, windIndex, pressureIndex, precipIndex, visibilityIndex, iconSet);
        hourlyForecast.resetLists();
        hourlyForecast.loadShortForecast();
    }

    /**
     * Reads every setting this class uses into fields and stamps today's date for the sun-time
     * calculation; refresh() calls it first.
     */
    private void loadPreferences() {
        prefs = BaseApplication.getSecurePreferences();

        // A missing unit key yields -1, which is passed on unchanged.
        tempIndex = prefs.getInt("selectedTempInt", -1);
        windIndex = prefs.getInt("selectedWindInt", -1);
        precipIndex = prefs.getInt("selectedPrecipInt", -1);
        visibilityIndex = prefs.getInt("selectedVisibilityInt", -1);
        pressureIndex = prefs.getInt("selectedPressureInt", -1);

        expanded = prefs.getBoolean("notifExpBool", false);
        notifExpandType = prefs.getInt("notifExpTypeInt", 0);

        // The location id falls back to "MyPos"; it is then used as a prefix for the coordinate
        // keys.
        locationId = prefs.getString("selectedIdentificatorString", "MyPos");
        latitude = prefs.getString(locationId + "selectedCityLatitudeString", "-");
        longitude = prefs.getString(locationId + "selectedCityLongitudeString", "-");

        // The city name is read from a single key, not one per location.
        cityName = prefs.getString("selectedCityString", context.getResources().getString(R.string.my_position));

        notificationType = prefs.getInt("notificationInt", 0);

        iconSet = prefs.getString("notificationImageString", "rewe");

        // Background defaults to black; text defaults to white or grey, as below.
        bgTopLeftColor = prefs.getInt("notificationBgTopLeftColorInt", Color.BLACK);
        bgTopRightColor = prefs.getInt("notificationBgTopRightColorInt", Color.BLACK);
        bgBottomColor = prefs.getInt("notificationBgBottomColorInt", Color.BLACK);

        textTopLeftColor = prefs.getInt("notificationTextTopLeftColorInt", Color.WHITE);
        firstItemColor = prefs.getInt("notificationTextFirstItemColorInt", 0xFFC1C1C1);
        secondItemColor = prefs.getInt("notificationTextSecondItemColorInt", 0xFFC1C1C1);
        thirdItemColor = prefs.getInt("notificationTextThirdItemColorInt", 0xFFC1C1C1);
        dateColor = prefs.getInt("notificationTextDateColorInt", Color.WHITE);
        tempColor = prefs.getInt("notificationTextTempColorInt", Color.WHITE);
        feelsColor = prefs.getInt("notificationTextFeelsColorInt", 0xFF979797);

        // Must be a valid index into whichever dateFormats array is picked below.
        dateFormatIndex = prefs.getInt("selectedDateFormatPositionInt", 0);

        boolean ampm = prefs.getBoolean("amPmBoolean", false);
        boolean leadingZero = prefs.getBoolean("leadingZeroBoolean", true);

        // Four combinations pick four arrays, for example am/pm without a leading zero gives
        // date_format_ampm_nolead_values.
        if (ampm) {
            dateFormats = leadingZero ? context.getResources().getStringArray(R.array.date_format_ampm_values) : context.getResources().getStringArray(R.array.date_format_ampm_nolead_values);
        } else {
            dateFormats = leadingZero ? context.getResources().getStringArray(R.array.date_format_values) : context.getResources().getStringArray(R.array.date_format_nolead_values);
        }

        // Item positions and the small-icon mode follow; defaults show items 0, 1 and 2 and the
        // icon mode 0.
        priorityFlag = prefs.getInt("notificationPriorityFlagInt", 1);

        firstItem = prefs.getInt("notificationFirstItemPositionInt", 0);
        secondItem = prefs.getInt("notificationSecondItemPositionInt", 1);
        thirdItem = prefs.getInt("notificationThirdItemPositionInt", 2);
        areaIndex = prefs.getInt("notificationAreaPositionInt", 0);

        // Sizes are percentages of each view's base size in applyTextSizes(); 100 leaves it
        // unchanged.
        size1 = prefs.getInt("notificationTextSize1Int", 100);
        size2 = prefs.getInt("notificationTextSize2Int", 100);
        size3 = prefs.getInt("notificationTextSize3Int", 100);
        size4 = prefs.getInt("notificationTextSize4Int", 100);
        size5 = prefs.getInt("notificationTextSize5Int", 100);
        size6 = prefs.getInt("notificationTextSize6Int", 100);
        size7 = prefs.getInt("notificationTextSize7Int", 100);
        size8 = prefs.getInt("notificationTextSize8Int", 100);
        size9 = prefs.getInt("notificationTextSize9Int", 100);

        // Every view is visible unless the user turned it off.
        visible1 = prefs.getBoolean("notificationTextVis1Int", true);
        visible2 = prefs.getBoolean("notificationTextVis2Int", true);
        visible3 = prefs.getBoolean("notificationTextVis3Int", true);
        visible4 = prefs.getBoolean("notificationTextVis4Int", true);
        visible5 = prefs.getBoolean("notificationTextVis5Int", true);
        visible6 = prefs.getBoolean("notificationTextVis6Int", true);
        visible7 = prefs.getBoolean("notificationTextVis7Int", true);
        visible8 = prefs.getBoolean("notificationTextVis8Int", true);
        visible9 = prefs.getBoolean("notificationTextVis9Int", true);

        // The date is fixed when the preferences load, so sun times refer to the day of the last
        // refresh().
        Calendar cal = Calendar.getInstance();

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Applies the custom header text and background colours only when notificationType is 4; other
     * types keep their layout's own colours.
     */
    private void applyNotificationColors(RemoteViews remoteViews) {
        if (notificationType == 4) {
            remoteViews.setTextColor(R.id.textCity, textTopLeftColor);
            remoteViews.setTextColor(R.id.textDesc, textTopLeftColor);
            remoteViews.setTextColor(R.id.textValue, textTopLeftColor);
            remoteViews.setTextColor(R.id.textFirstItem, firstItemColor);
            remoteViews.setTextColor(R.id.textSecondItem, secondItemColor);
            remoteViews.setTextColor(R.id.textThirdItem, thirdItemColor);

            // Top-left and top-right panels receive separate background colours.
            remoteViews.setInt(R.id.layoutFirst, "setBackgroundColor", bgTopLeftColor);
            remoteViews.setInt(R.id.layoutSecond, "setBackgroundColor", bgTopRightColor);
        }
    }

    /**
     * Fills one of five compact layouts by type and posts it through mBuilder. Everything runs
     * inside one try, so any failure posts nothing.
     */
    private void showCompactNotification(int type) {
        String actualTemp;

        try {
            // Types 0–3 have their own layouts; any other value uses the custom layout.
            if (type == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_android_layout);
            } else if (type == 1) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_white_layout);
            } else if (type == 2) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_black_layout);
            } else if (type == 3) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_transparent_layout);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
            }

            //intent for start activity when clicked notification
            Intent viewTentacles = new Intent(context, Menu_Fragments.class);

            PendingIntent broadcast = PendingIntent.getActivity(context, 0, viewTentacles, IntentFlags.getDefaultFlags());

            // Header filling mirrors the big path: icon, city, description and value line.
            remoteViews.setImageViewResource(R.id.image, formatter.getWeatherIconResId((weatherCache.getIcon()), iconSet));

            remoteViews.setTextViewText(R.id.textCity, cityName);
            remoteViews.setTextViewText(R.id.textDesc, weatherCache.getDescription());

            actualTemp = (formatter.formatTemperature(temperature, tempIndex));
            String feels = context.getResources().getString(R.string.feels);
            remoteViews.setTextViewText(R.id.textValue, actualTemp + ", " + feels + ": " + feelsLikeText);

            remoteViews.setTextViewText(R.id.textFirstItem, getItemText(firstItem));
            remoteViews.setTextViewText(R.id.textSecondItem, getItemText(secondItem));
            remoteViews.setTextViewText(R.id.textThirdItem, getItemText(thirdItem));

            applyNotificationColors(remoteViews);

            // false limits sizing to the six header views, which are the only ones the compact
            // layouts fill.
            applyTextSizes(remoteViews, false);

            // Here the warning comes from a fresh hourly check, not from the lists used by the big
            // layout.
            remoteViews.setViewVisibility(R.id.imageWarning, hasWarning() ? View.VISIBLE : View.INVISIBLE);

            //building and setting new notification

            mBuilder.setContent(remoteViews);
            // Ongoing and not auto-cancelled, so the notification stays until cancel() removes it.
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(false);
            mBuilder.setContentIntent(broadcast);

            Notification notification = mBuilder.build();

            // The same id as the big path, so switching style replaces the earlier notification.
            mNotifyManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the first six entries of each daily list into the six columns; lists shorter than six
     * throw, and the caller catches that.
     */
    private void fillDailyViews() {
        remoteViews.setTextViewText(R.id.txtTemp1, dailyForecast.getTempRanges().get(0));
        remoteViews.setTextViewText(R.id.txtTemp2, dailyForecast.getTempRanges().get(1));
        remoteViews.setTextViewText(R.id.txtTemp3, dailyForecast.getTempRanges().get(2));
        remoteViews.setTextViewText(R.id.txtTemp4, dailyForecast.getTempRanges().get(3));
        remoteViews.setTextViewText(R.id.txtTemp5, dailyForecast.getTempRanges().get(4));
        remoteViews.setTextViewText(R.id.txtTemp6, dailyForecast.getTempRanges().get(5));

        remoteViews.setTextViewText(R.id.txtDate1, dailyForecast.getDateLabels().get(0));
        remoteViews.setTextViewText(R.id.txtDate2, dailyForecast.getDateLabels().get(1));
        remoteViews.setTextViewText(R.id.txtDate3, dailyForecast.getDateLabels().get(2));
        remoteViews.setTextViewText(R.id.txtDate4, dailyForecast.getDateLabels().get(3));
        remoteViews.setTextViewText(R.id.txtDate5, dailyForecast.getDateLabels().get(4));
        remoteViews.setTextViewText(R.id.txtDate6, dailyForecast.getDateLabels().get(5));

        remoteViews.setTextViewText(R.id.txtFeels1, dailyForecast.getSummaries().get(0));
        remoteViews.setTextViewText(R.id.txtFeels2, dailyForecast.getSummaries().get(1));
        remoteViews.setTextViewText(R.id.txtFeels3, dailyForecast.getSummaries().get(2));
        remoteViews.setTextViewText(R.id.txtFeels4, dailyForecast.getSummaries().get(3));
        remoteViews.setTextViewText(R.id.txtFeels5, dailyForecast.getSummaries().get(4));
        remoteViews.setTextViewText(R.id.txtFeels6, dailyForecast.getSummaries().get(5));

        remoteViews.setImageViewResource(R.id.img1, dailyForecast.getIconCodes().get(0));
        remoteViews.setImageViewResource(R.id.img2, dailyForecast.getIconCodes().get(1));
        remoteViews.setImageViewResource(R.id.img3, dailyForecast.getIconCodes().get(2));
        remoteViews.setImageViewResource(R.id.img4, dailyForecast.getIconCodes().get(3));
        remoteViews.setImageViewResource(R.id.img5, dailyForecast.getIconCodes().get(4));
        remoteViews.setImageViewResource(R.id.img6, dailyForecast.getIconCodes().get(5));
    }

    /**
     * Colours the date, temperature and feels columns and the bottom panel, again only for
     * notificationType 4.
     */
    private void applyDailyColors(RemoteViews remoteViews) {
        if (notificationType == 4) {
            remoteViews.setTextColor(R.id.txtDate1, dateColor);
            remoteViews.setTextColor(R.id.txtDate2, dateColor);
            remoteViews.setTextColor(R.id.txtDate3, dateColor);
            remoteViews.setTextColor(R.id.txtDate4, dateColor);
            remoteViews.setTextColor(R.id.txtDate5, dateColor);
            remoteViews.setTextColor(R.id.txtDate6, dateColor);

            remoteViews.setTextColor(R.id.txtTemp1, tempColor);
            remoteViews.setTextColor(R.id.txtTemp2, tempColor);
            remoteViews.setTextColor(R.id.txtTemp3, tempColor);
            remoteViews.setTextColor(R.id.txtTemp4, tempColor);
            remoteViews.setTextColor(R.id.txtTemp5, tempColor);
            remoteViews.setTextColor(R.id.txtTemp6, tempColor);

            remoteViews.setTextColor(R.id.txtFeels1, feelsColor);
            remoteViews.setTextColor(R.id.txtFeels2, feelsColor);
            remoteViews.setTextColor(R.id.txtFeels3, feelsColor);
            remoteViews.setTextColor(R.id.txtFeels4, feelsColor);
            remoteViews.setTextColor(R.id.txtFeels5, feelsColor);
            remoteViews.setTextColor(R.id.txtFeels6, feelsColor);

            remoteViews.setInt(R.id.layoutContent, "setBackgroundColor", bgBottomColor);
        }
    }

    /**
     * Returns a small-icon resource for the platform builder. Modes 0 and 4 show the temperature
     * as a number, modes 1 and the rest show the feels-like value, 2 shows the weather icon, and 3
     * shows a fixed drawable.
     */
    private int getSmallIconId() {
        try {
            int iconId;

            if (areaIndex == 0) {
                // The text from the formatter must be an integer string, or parseInt throws and
                // the catch falls back to the weather icon.
                int triggerValue = Integer.parseInt(formatter.formatTemperatureValue(temperature, 0));

                // Only values from -58 to 122 have a numeric icon here; anything outside uses the
                // weather icon.
                if (triggerValue < -58 || triggerValue > 122) {
                    return formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet);
                }

                if (triggerValue < 0) {
                    // Negative values are named with "minus", for example -7 gives
                    // "ic_stat_minus7" and 23 gives "ic_stat_23"; getIdentifier returns 0 when no
                    // such drawable exists.
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }

            } else if (areaIndex == 1) {
                int triggerValue = Integer.parseInt(formatter.formatFeelsLikeValue(temperature, windSpeed, humidity, 0));

                if (triggerValue < -58 || triggerValue > 122) {
                    return formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet);
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }

            } else if (areaIndex == 2) {
                iconId = formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet);

            } else if (areaIndex == 3) {
                iconId = R.drawable.ic_action_black_ikona;

            } else if (areaIndex == 4) {
                // Same as mode 0 but asks the formatter for unit argument 2.
                int triggerValue = Integer.parseInt(formatter.formatTemperatureValue(temperature, 2));

                if (triggerValue < -58 || triggerValue > 122) {
                    return formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet);
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }
            } else {
                // Any areaIndex other than 0–4 reaches this branch and uses the feels-like value
                // with unit argument 2.
                int triggerValue = Integer.parseInt(formatter.formatFeelsLikeValue(temperature, windSpeed, humidity, 2));

                if (triggerValue < -58 || triggerValue > 122) {
                    return formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet);
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }
            }

            // Returned as found, so a name with no matching drawable gives 0.
            return iconId;

        } catch (Exception e) {
            e.printStackTrace();
            // Parsing or lookup failures fall back to the weather icon for the cached condition.
            return formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet);
        }
    }

    /**
     * Hourly counterpart of fillDailyViews(): six times, temperatures, comfort texts and icons
     * from the first six entries.
     */
    private void fillHourlyViews() {
        remoteViews.setTextViewText(R.id.txtTemp1, hourlyForecast.getTemperatures().get(0));
        remoteViews.setTextViewText(R.id.txtTemp2, hourlyForecast.getTemperatures().get(1));
        remoteViews.setTextViewText(R.id.txtTemp3, hourlyForecast.getTemperatures().get(2));
        remoteViews.setTextViewText(R.id.txtTemp4, hourlyForecast.getTemperatures().get(3));
        remoteViews.setTextViewText(R.id.txtTemp5, hourlyForecast.getTemperatures().get(4));
        remoteViews.setTextViewText(R.id.txtTemp6, hourlyForecast.getTemperatures().get(5));

        remoteViews.setTextViewText(R.id.txtDate1, hourlyForecast.getDisplayTimes().get(0));
        remoteViews.setTextViewText(R.id.txtDate2, hourlyForecast.getDisplayTimes().get(1));
        remoteViews.setTextViewText(R.id.txtDate3, hourlyForecast.getDisplayTimes().get(2));
        remoteViews.setTextViewText(R.id.txtDate4, hourlyForecast.getDisplayTimes().get(3));
        remoteViews.setTextViewText(R.id.txtDate5, hourlyForecast.getDisplayTimes().get(4));
        remoteViews.setTextViewText(R.id.txtDate6, hourlyForecast.getDisplayTimes().get(5));

        remoteViews.setTextViewText(R.id.txtFeels1, hourlyForecast.getComforts().get(0));
        remoteViews.setTextViewText(R.id.txtFeels2, hourlyForecast.getComforts().get(1));
        remoteViews.setTextViewText(R.id.txtFeels3, hourlyForecast.getComforts().get(2));
        remoteViews.setTextViewText(R.id.txtFeels4, hourlyForecast.getComforts().get(3));
        remoteViews.setTextViewText(R.id.txtFeels5, hourlyForecast.getComforts().get(4));
        remoteViews.setTextViewText(R.id.txtFeels6, hourlyForecast.getComforts().get(5));

        remoteViews.setImageViewResource(R.id.img1, hourlyForecast.getIconIds().get(0));
        remoteViews.setImageViewResource(R.id.img2, hourlyForecast.getIconIds().get(1));
        remoteViews.setImageViewResource(R.id.img3, hourlyForecast.getIconIds().get(2));
        remoteViews.setImageViewResource(R.id.img4, hourlyForecast.getIconIds().get(3));
        remoteViews.setImageViewResource(R.id.img5, hourlyForecast.getIconIds().get(4));
        remoteViews.setImageViewResource(R.id.img6, hourlyForecast.getIconIds().get(5));
    }

    /**
     * Sets the small icon on mBuilder for the compact path, with the same rules as
     * getSmallIconId() for modes 0–4. Mode 5 is handled explicitly; any other value gets the
     * launcher icon.
     */
    private void setSmallIcon2() {
        try {
            int iconId;

            if (areaIndex == 0) {
                int triggerValue = Integer.parseInt(formatter.formatTemperatureValue(temperature, 0));

                // Out-of-range values set the weather icon and return early, skipping the numeric
                // lookup.
                if (triggerValue < -58 || triggerValue > 122) {
                    mBuilder.setSmallIcon(formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet));

                    return;
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }

                // The id is set even if the lookup returned 0.
                mBuilder.setSmallIcon(iconId);
            } else if (areaIndex == 1) {
                int triggerValue = Integer.parseInt(formatter.formatFeelsLikeValue(temperature, windSpeed, humidity, 0));

                if (triggerValue < -58 || triggerValue > 122) {
                    mBuilder.setSmallIcon(formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet));

                    return;
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }

                mBuilder.setSmallIcon(iconId);
            } else if (areaIndex == 2) {
                mBuilder.setSmallIcon(formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet));
            } else if (areaIndex == 3) {
                // Fixed icon, independent of the weather data.
                mBuilder.setSmallIcon(R.drawable.ic_action_black_ikona);
            } else if (areaIndex == 4) {
                int triggerValue = Integer.parseInt(formatter.formatTemperatureValue(temperature, 2));
                if (triggerValue < -58 || triggerValue > 122) {
                    mBuilder.setSmallIcon(formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet));

                    return;
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }

                mBuilder.setSmallIcon(iconId);
            } else if (areaIndex == 5) {
                // Feels-like value with unit argument 2, range-checked like the other numeric
                // modes.
                int triggerValue = Integer.parseInt(formatter.formatFeelsLikeValue(temperature, windSpeed, humidity, 2));
                if (triggerValue < -58 || triggerValue > 122) {
                    mBuilder.setSmallIcon(formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet));

                    return;
                }

                if (triggerValue < 0) {
                    iconId = context.getResources().getIdentifier("ic_stat_minus" + Math.abs(triggerValue), "drawable", context.getPackageName());
                } else {
                    iconId = context.getResources().getIdentifier("ic_stat_" + Math.abs(triggerValue), "drawable", context.getPackageName());
                }

                mBuilder.setSmallIcon(iconId);
            } else {
                // Values above 5, or negative, use the app's launcher icon.
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception in the branches above leaves the weather icon in place instead.
            mBuilder.setSmallIcon(formatter.getWeatherIconResId(weatherCache.getIcon(), iconSet));
        }
    }

    /**
     * Sizes or hides each text view. The six header views use base sizes 15 and 11; when big is
     * true, the strip columns follow, sharing one size and visibility per row across all six
     * columns.
     */
    private void applyTextSizes(RemoteViews remoteViews, boolean big) {
        applyTextVisibility(remoteViews, visible1, R.id.textCity, 15.0f, size1);
        applyTextVisibility(remoteViews, visible2, R.id.textDesc, 15.0f, size2);
        applyTextVisibility(remoteViews, visible3, R.id.textValue, 15.0f, size3);

        applyTextVisibility(remoteViews, visible4, R.id.textFirstItem, 11.0f, size4);
        applyTextVisibility(remoteViews, visible5, R.id.textSecondItem, 11.0f, size5);
        applyTextVisibility(remoteViews, visible6, R.id.textThirdItem, 11.0f, size6);

        // The compact layouts have no strip, so these views are only touched for the big layout.
        if (big) {
            applyTextVisibility(remoteViews, visible7, R.id.txtDate1, 13.0f, size7);
            applyTextVisibility(remoteViews, visible7, R.id.txtDate2, 13.0f, size7);
            applyTextVisibility(remoteViews, visible7, R.id.txtDate3, 13.0f, size7);
            applyTextVisibility(remoteViews, visible7, R.id.txtDate4, 13.0f, size7);
            applyTextVisibility(remoteViews, visible7, R.id.txtDate5, 13.0f, size7);
            applyTextVisibility(remoteViews, visible7, R.id.txtDate6, 13.0f, size7);

            applyTextVisibility(remoteViews, visible8, R.id.txtTemp1, 13.0f, size8);
            applyTextVisibility(remoteViews, visible8, R.id.txtTemp2, 13.0f, size8);
            applyTextVisibility(remoteViews, visible8, R.id.txtTemp3, 13.0f, size8);
            applyTextVisibility(remoteViews, visible8, R.id.txtTemp4, 13.0f, size8);
            applyTextVisibility(remoteViews, visible8, R.id.txtTemp5, 13.0f, size8);
            applyTextVisibility(remoteViews, visible8, R.id.txtTemp6, 13.0f, size8);

            applyTextVisibility(remoteViews, visible9, R.id.txtFeels1, 11.0f, size9);
            applyTextVisibility(remoteViews, visible9, R.id.txtFeels2, 11.0f, size9);
            applyTextVisibility(remoteViews, visible9, R.id.txtFeels3, 11.0f, size9);
            applyTextVisibility(remoteViews, visible9, R.id.txtFeels4, 11.0f, size9);
            applyTextVisibility(remoteViews, visible9, R.id.txtFeels5, 11.0f, size9);
            applyTextVisibility(remoteViews, visible9, R.id.txtFeels6, 11.0f, size9);
        }
    }

    /**
     * Builds a fresh hourly forecast and asks it whether precipitation is expected; any exception
     * counts as no warning.
     */
    private boolean hasWarning() {
        try {
            forecast.HourlyForecast w = new forecast.HourlyForecast(context, locationId);

            w.setUnits(tempIndex, windIndex, pressureIndex, precipIndex, visibilityIndex, iconSet);
            return w.checkPrecipitation();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts or replaces the notification using the state from the last refresh(); it does nothing
     * if that refresh failed to load the cache.
     */
    public void update() {
        if (!loaded) {
            return;
        }

        // The manager is fetched here on each call, before either show method uses it.
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Chooses the style on each call, so changing expanded takes effect after the next
        // refresh() and update().
        if (expanded) {
            showBigNotification();
        } else {
            startForeground();
        }
    }

    /**
     * Removes the posted notification and, on Android O and later, deletes its channel, so the
     * next post recreates it with current settings.
     */
    public void cancel() {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(NOTIFICATION_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifManager.deleteNotificationChannel("NOTIFICATION_CHANNEL_FOREGROUND");
        }
    }

    /**
     * Reloads settings and cached data for the selected location; update() must follow to show the
     * result.
     */
    public void refresh() {
        loadPreferences();

        // Cleared first, so an exception while loading the cache leaves update() doing nothing.
        loaded = false;

        // The per-location flag must be true before the cache is read.
        if (prefs.getBoolean("current" + locationId, false)) {
            weatherCache = new forecast.WeatherCacheReader(context, locationId);
            weatherCache.load();

            formatter = new WeatherFormatter(context);
            // Cached strings become floats; only wind speed passes true as the second argument.
            temperature = formatter.parseRoundedFloat(weatherCache.getTemperature(), false);
            pressure = formatter.parseRoundedFloat(weatherCache.getBaroPressure(), false);
            humidity = formatter.parseRoundedFloat(weatherCache.getHumidity(), false);
            windSpeed = formatter.parseRoundedFloat(weatherCache.getWindSpeed(), true);

            // Both summaries are built from the parsed readings and the temperature unit.
            feelsLikeText = formatter.formatFeelsLike(temperature, windSpeed, humidity, tempIndex);
            summaryText = formatter.formatApparentTemperature(temperature, humidity, tempIndex);

            // Only the forecast the expanded layout needs is loaded, so the other forecast field
            // keeps its previous value or stays null.
            if (expanded) {
                if (notifExpandType == 0) {
                    loadHourlyForecast(context);
                } else {
                    loadDailyForecast(context);
                }
            }

            // Set only after every step above finished without throwing.
            loaded = true;
        } else {
            loaded = false;
        }
    }
}
