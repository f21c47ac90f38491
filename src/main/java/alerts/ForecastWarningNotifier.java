/*
 * Warns about snowfall or rainfall in the next hourly forecast entry for the selected place.
 * updateForecast loads the rain and snow lists when the place is current, the app is unlocked and
 * warnings are enabled, then trims entries already in the past. checkWarnings inspects the first
 * remaining entry, snowfall before rainfall, and allows one warning per forecast day through a
 * dated preference marker before posting. Notifications use id 3 on the warnings channel id shared
 * with CurrentWarningNotifier, which this class does not create, and sendWarningNotification posts
 * fixed sample content without any forecast.
 */
package alerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.securepreferences.SecurePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import astro.IntentFlags;
import forecast.HourlyForecast;
import forecast.WeatherFormatter;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;

public class ForecastWarningNotifier {
    /**
     * Set by checkWarnings or sendWarningNotification just before showNotification uses it.
     */
    private NotificationManager notificationManager;

    private Context context;

    private SecurePreferences preferences;
    private String identifier;
    /**
     * Cached at construction, so unlocking later takes effect only in a new instance.
     */
    private boolean unlocked;
    private int tempUnit;
    private int windUnit;
    private int pressureUnit;
    private int precipUnit;
    private int visibilityUnit;
    /**
     * Master switch read by updateForecast; when false nothing loads and no warning follows.
     */
    private boolean warningActivated;
    private boolean ledEnabled;
    private boolean vibrateEnabled;
    private boolean soundEnabled;
    private String cityName;
    /**
     * Picks the drawable in getWarningIconResource; values outside 0 to 7 give warning_8.
     */
    private int iconType;
    /**
     * 0 to 2 pick one of three raw sounds; any other value sets no custom sound even with sound
     * enabled.
     */
    private int soundType;
    /**
     * Null until updateForecast passes its gate; detectPrecipitationType then throws inside its
     * catch, which leaves active false.
     */
    private HourlyForecast forecastData;
    /**
     * Flag passed along updateForecast, detectPrecipitationType and checkDailyWarning; any step
     * can clear it to stop the warning.
     */
    private boolean active;
    /**
     * 0 for snowfall, 1 for rainfall, as chosen by detectPrecipitationType.
     */
    private int precipType;
    private String descriptionText;
    /**
     * Time of the first forecast entry, used as title, ticker and textValue.
     */
    private String timeText;
    private SimpleDateFormat timeFormat;




    public ForecastWarningNotifier(Context context) {
        this.context = context;
        loadPreferences();
    }
    /**
     * "*" marks an entry with no amount. When both first entries hold values, snowfall wins. An
     * empty list throws IndexOutOfBoundsException and is caught, so no warning follows.
     */
    private void detectPrecipitationType() {
        try {
            // When both first entries are "*", there is nothing to warn of.
            if ( !this.forecastData.getSnowfalls().get(0).equals("*")) {
                this.precipType = 0;
                String firstSnow2 = this.forecastData.getSnowfalls().get(0);
                this.active = true;
            } else if ( !this.forecastData.getRainfalls().get(0).equals("*")) {
                this.precipType = 1;
                String firstRain2 = this.forecastData.getRainfalls().get(0);
                this.active = true;
            } else {
                this.active = false;
            }
        } catch (Exception e) {
            this.active = false;
        }
    }

    /**
     * Demo mode fills timeText and descriptionText with fixed text, otherwise from the first
     * forecast entry; both must be set before the builder reads them.
     */
    private void showNotification(boolean demoMode) {
        if (demoMode) {
            setDemoContent();
        } else {
            buildPrecipitationContent();
        }
        long when = System.currentTimeMillis();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, "NOTIFICATION_CHANNEL_WARNINGS_NOTIFY").setContentTitle(this.timeText).setContentText(this.descriptionText).setSmallIcon(getWarningIconResource()).setWhen(when).setTicker(this.timeText);
        // Notification defaults: lights (4), vibration (2); the sound is set explicitly
        int notificationId = 0;
        if (this.ledEnabled) {
            notificationId = 4;
        }
        if (this.soundEnabled) {
            if (this.soundType == 0) {
                notificationBuilder.setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.warning));
            } else if (this.soundType == 1) {
                notificationBuilder.setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.warning2));
            } else if (this.soundType == 2) {
                notificationBuilder.setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.warning3));
            }
        }
        if (this.vibrateEnabled) {
            if (notificationId != 0) {
                notificationId |= 2;
            } else {
                notificationId += 2;
            }
        }
        if (this.ledEnabled || this.soundEnabled || this.vibrateEnabled) {
            notificationBuilder.setDefaults(notificationId);
        }
        // Always the plain Android layout; the theme and colour settings of the current-weather
        // notifier are not used here.
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_android_layout);
        Intent notificationIntent = new Intent(this.context, Menu_Fragments.class);
        PendingIntent intent = PendingIntent.getActivity(this.context, 0, notificationIntent, IntentFlags.getDefaultFlags());
        remoteViews.setImageViewResource(R.id.image, getWarningIconResource());
        remoteViews.setTextViewText(R.id.textCity, this.cityName);
        remoteViews.setTextViewText(R.id.textDesc, this.descriptionText);
        // textValue stays visible here to show the forecast time, unlike in the current-weather
        // layout.
        remoteViews.setTextViewText(R.id.textValue, this.timeText);
        Calendar cal = Calendar.getInstance();
        remoteViews.setTextViewText(R.id.textFirstItem, this.timeFormat.format(cal.getTime()));
        remoteViews.setViewVisibility(R.id.textSecondItem, 4);
        remoteViews.setViewVisibility(R.id.textThirdItem, 8);
        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(intent);
        // Id 3 keeps forecast warnings apart from current-weather warnings, which use id 2.
        this.notificationManager.notify(3, notificationBuilder.build());
    }

    /**
     * Counts entries earlier than now and stops at one exactly equal to now or at the first time
     * that fails to parse. The pattern's Z takes offsets such as +0100.
     */
    private void removePastForecasts() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        int forecastsToRemove = 0;
        for (String forecastTime : this.forecastData.getIsoTimes()) {
            Date parseDate = null;
            try {
                parseDate = parser.parse(forecastTime);
            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
            if (cal.getTime().compareTo(parseDate) > 0) {
                forecastsToRemove++;
            } else if (cal.getTime().compareTo(parseDate) == 0) {
                break;
            }
        }
        // Example: with 5 entries and 3 in the past, 3 < 4 holds and removeFirstRain runs three
        // times; with 4 in the past, 4 < 4 fails and nothing is removed. Trimming happens only
        // when at least two entries remain afterwards.
        if (forecastsToRemove < this.forecastData.getIsoTimes().size() - 1) {
            for (int i = 0; i < forecastsToRemove; i++) {
                this.forecastData.removeFirstRain();
            }
        }
    }

    /**
     * Runs only from the constructor; all later methods use these cached values.
     */
    private void loadPreferences() {
        this.preferences = BaseApplication.getSecurePreferences();
        this.identifier = this.preferences.getString("selectedIdentificatorString", "MyPos");
        this.unlocked = this.preferences.getBoolean("unlockedAppBool", false);

        this.tempUnit = this.preferences.getInt("selectedTempInt", -1);
        this.windUnit = this.preferences.getInt("selectedWindInt", -1);
        this.precipUnit = this.preferences.getInt("selectedPrecipInt", -1);
        this.visibilityUnit = this.preferences.getInt("selectedVisibilityInt", -1);
        this.pressureUnit = this.preferences.getInt("selectedPressureInt", -1);
        this.warningActivated = this.preferences.getBoolean("warningActivate", false);
        this.ledEnabled = this.preferences.getBoolean("warningLed", true);
        this.vibrateEnabled = this.preferences.getBoolean("warningVibrate", true);
        this.soundEnabled = this.preferences.getBoolean("warningSound", true);
        Boolean leadingZero2 = Boolean.valueOf(this.preferences.getBoolean("leadingZeroBoolean", true));
        Boolean amPm = Boolean.valueOf(this.preferences.getBoolean("amPmBoolean", false));
        if (leadingZero2.booleanValue()) {
            this.timeFormat = new SimpleDateFormat("HH:mm");
        } else {
            this.timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        }
        this.cityName = this.preferences.getString("selectedCityString", "none");
        // The final pattern: with amPm on, 12-hour time with a marker, "09:05 PM" or "9:05 PM";
        // otherwise 24-hour "09:05" or "9:05".
        if (amPm.booleanValue()) {
            if (leadingZero2.booleanValue()) {
                this.timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            } else {
                this.timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
            }
        } else if (leadingZero2.booleanValue()) {
            this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            this.timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        }
        // Defaults: icon 6, which is warning_6, and sound 1, which is the warning2 resource.
        this.iconType = this.preferences.getInt("warningIconType", 6);
        this.soundType = this.preferences.getInt("warningSoundType", 1);
    }

    /**
     * Fixed sample time and rainfall, ignoring the unit settings; the null return is not used.
     */
    private String setDemoContent() {
        this.timeText = "14:00, 27.07";
        try {
            this.descriptionText = this.context.getResources().getString(R.string.current_rainfall) + ": 0.25 cm";
            this.active = true;
            return null;
        } catch (Exception e) {
            this.active = false;
            return null;
        }
    }

    /**
     * The title is the first entry's hour and full weekday name in the device locale. If that
     * parse fails, timeText keeps its earlier value. The amount goes through parseFloatOrZero and
     * formatLength in the chosen precipitation unit.
     */
    private String buildPrecipitationContent() {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        Date parseDate = null;
        SimpleDateFormat updateTimeFormat = new SimpleDateFormat("HH:mm, EEEE", Locale.getDefault());
        try {
            String forecastTime = this.forecastData.getIsoTimes().get(0);
            parseDate = parser.parse(forecastTime);
            this.timeText = updateTimeFormat.format(parseDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WeatherFormatter parser2 = new WeatherFormatter(this.context);
            if (this.precipType == 0) {
                String firstSnow = this.forecastData.getSnowfalls().get(0);
                this.descriptionText = this.context.getResources().getString(R.string.current_snowfall) + ": " + parser2.formatLength(parser2.parseFloatOrZero(firstSnow), this.precipUnit);
            } else if (this.precipType == 1) {
                String firstRain = this.forecastData.getRainfalls().get(0);
                this.descriptionText = this.context.getResources().getString(R.string.current_rainfall) + ": " + parser2.formatLength(parser2.parseFloatOrZero(firstRain), this.precipUnit);
            } else {
                this.descriptionText = "---";
            }
            this.active = true;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            this.active = false;
            return null;
        }
    }

    private int getWarningIconResource() {
        if (this.iconType == 0) {
            return R.drawable.warning_1;
        }
        if (this.iconType == 1) {
            return R.drawable.warning_2;
        }
        if (this.iconType == 2) {
            return R.drawable.warning_3;
        }
        if (this.iconType == 3) {
            return R.drawable.warning_4;
        }
        if (this.iconType == 4) {
            return R.drawable.warning_5;
        }
        if (this.iconType == 5) {
            return R.drawable.ic_launcher;
        }
        if (this.iconType == 6) {
            return R.drawable.warning_6;
        }
        if (this.iconType == 7) {
            return R.drawable.warning_7;
        }
        return R.drawable.warning_8;
    }

    /**
     * Allows one warning per forecast day. The key is built from the first entry's date, and when
     * that marker already exists active is cleared.
     */
    private void checkDailyWarning() {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        try {
            Date parseDate2 = parser.parse(this.forecastData.getIsoTimes().get(0));
            GregorianCalendar cal2 = new GregorianCalendar();
            cal2.setTime(parseDate2);
            // Field 5 is DAY_OF_MONTH, field 2 the zero-based MONTH and field 1 the YEAR, so day 5
            // of month index 2 in 2026 gives key "warningTime_5_2_2026".
            int currentDay = cal2.get(5);
            int currentMonth = cal2.get(2);
            int currentYear = cal2.get(1);
            Calendar tempCal2 = Calendar.getInstance();
            // Yesterday comes from the device clock, not from the forecast date; month and year
            // roll back on the first of a month.
            tempCal2.add(5, -1);
            int oldDay = tempCal2.get(5);
            int oldMonth = tempCal2.get(2);
            int oldYear = tempCal2.get(1);
            // Warn at most once per forecast day; drop yesterday's marker
            if (this.preferences.getBoolean("warningTime_" + currentDay + "_" + currentMonth + "_" + currentYear, false)) {
                this.active = false;
            } else {
                // The marker is committed before the notification is posted. A parse failure skips
                // this block and leaves active true, so the warning is posted without a marker.
                SecurePreferences.Editor editor = this.preferences.edit();
                editor.remove("warningTime_" + oldDay + "_" + oldMonth + "_" + oldYear);
                editor.putBoolean("warningTime_" + currentDay + "_" + currentMonth + "_" + currentYear, true);
                editor.commit();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step reads the active flag left by the one before, so the day marker is written only
     * when precipitation was found.
     */
    public void checkWarnings() {
        detectPrecipitationType();
        if (this.active) {
            checkDailyWarning();
            if (this.active) {
                this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                showNotification(false);
            }
        }
    }

    public void sendWarningNotification() {
        // "notification" is the value of Context.NOTIFICATION_SERVICE. The demo ignores active and
        // the daily marker.
        this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
        showNotification(true);
    }

    public void updateForecast() {
        this.active = false;
        // All three conditions are needed; if any is false, forecastData keeps its earlier value,
        // null on a fresh instance.
        if (this.preferences.getBoolean("current" + this.identifier, false) && this.unlocked && this.warningActivated) {
            this.forecastData = new HourlyForecast(this.context, this.identifier);
            this.forecastData.setUnits(this.tempUnit, this.windUnit, this.pressureUnit, this.precipUnit, this.visibilityUnit, "");
            this.forecastData.resetRainLists();
            this.forecastData.loadRainData();
            removePastForecasts();
            // True here only means data was loaded; checkWarnings decides whether to warn.
            this.active = true;
            return;
        }
        this.active = false;
    }
}
