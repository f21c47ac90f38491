/*
 * Raises a notification when one chosen current-weather reading falls outside a user-set range.
 * The constructor reads the settings once from the app's SecurePreferences. refreshWeatherData
 * then loads the cached readings for the selected place and turns each metric into the user's
 * units. checkAndNotify tests the chosen metric against both thresholds; if it is outside, it
 * makes sure the warnings channel exists and posts a notification built on a RemoteViews layout.
 * The fields carry state between these steps, so refreshWeatherData must run before
 * checkAndNotify, while sendDemoNotification posts fixed sample text and needs only the
 * constructor.
 */
package alerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.securepreferences.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import astro.IntentFlags;
import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;

public class CurrentWarningNotifier {
    /**
     * Fetched from the context only in checkAndNotify and sendDemoNotification, so both show
     * methods depend on one of those having set it first.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private Context context;

    /**
     * Shared store from BaseApplication. refreshWeatherData and isAppUnlocked read it again on
     * each call, so they see changes made after construction; every other setting stays as it was
     * when the constructor ran.
     */
    private SecurePreferences preferences;
    /**
     * Place key, MyPos by default. It forms the "current" flag key checked in refreshWeatherData
     * and names the place the cache reader loads.
     */
    private String identifier;
    /**
     * Unit selectors passed straight to WeatherFormatter; -1 when the setting was never stored.
     */
    private int tempUnit;
    private int windUnit;
    private int pressureUnit;
    /**
     * Selects the compared metric: 0 temperatureValue, 1 windChillText, 2 humidity, 3
     * dewPointText, 4 pressureValue, 5 windSpeedText. Any other value never warns.
     */
    private int notificationDataType;
    /**
     * Both bounds are compared strictly, so a value exactly equal to a bound does not warn. The
     * defaults of -9999 and 9999 leave almost every reading inside the range.
     */
    private float lessThreshold;
    private float greaterThreshold;
    private boolean ledEnabled;
    private boolean vibrateEnabled;
    private boolean soundEnabled;
    /**
     * Loaded from the notificationText setting and used as notification title, ticker and
     * textCity, whatever the user typed there.
     */
    private String cityName;
    /**
     * Index into getWarningIconResource; values outside 0 to 7 fall back to the last icon.
     */
    private int imageIndex;
    /**
     * Shared result flag written by refreshWeatherData, checkThreshold and buildDescription;
     * checkAndNotify acts on the value checkThreshold leaves.
     */
    private boolean warningActive;
    private RemoteViews remoteViews;
    /**
     * 0 to 3 pick fixed layouts, anything else the custom layout; only 4 also gets the user's
     * colours.
     */
    private int themeIndex;
    /**
     * Packed ARGB colour ints, read only by applyColors.
     */
    private int bgTopLeftColor;
    private int bgTopRightColor;
    private int textTopLeftColor;
    private int textFirstItemColor;
    private int textDateColor;

    /**
     * Built in buildDescription or showDemoNotification and shown both in the builder text and in
     * textDesc.
     */
    private String descriptionText;
    /**
     * Texts produced by WeatherFormatter during refreshWeatherData and parsed back to floats for
     * each comparison; null until a refresh passes its gate.
     */
    private String windChillText;
    private String dewPointText;
    private String windSpeedText;

    /**
     * Created in refreshWeatherData; buildDescription needs it for the unit suffixes.
     */
    private WeatherFormatter calculator;
    /**
     * Hold the readings in the user's units once refreshWeatherData has finished.
     */
    private float temperatureValue;
    private float pressureValue;
    /**
     * Cache reader for the selected place; stays null until refreshWeatherData passes its gate.
     */
    private WeatherCacheReader location;
    /**
     * HH:mm or H:mm depending on leadingZeroBoolean; formats the posting time shown in
     * textFirstItem.
     */
    private SimpleDateFormat timeFormat;




    /**
     * The context must be stored before loadPreferences, which needs it for a string resource
     * default.
     */
    public CurrentWarningNotifier(Context context) {
        this.context = context;
        loadPreferences();
    }

    /**
     * Sets warningActive for the chosen metric. Example: type 0, temperatureValue 36,
     * greaterThreshold 35 gives 36 > 35, so true; 20 with the default bounds gives false. Types 1,
     * 2, 3 and 5 parse text on each use; null or non-numeric text throws, and the catch turns that
     * into no warning instead of a crash.
     */
    private void checkThreshold() {
        try {

            if (this.notificationDataType == 0) {
                if (this.temperatureValue < this.lessThreshold || this.temperatureValue > this.greaterThreshold) {
                    this.warningActive = true;
                } else {
                    this.warningActive = false;
                }
            } else if (this.notificationDataType == 1) {
                if (Float.parseFloat(this.windChillText) < this.lessThreshold || Float.parseFloat(this.windChillText) > this.greaterThreshold) {
                    this.warningActive = true;
                } else {
                    this.warningActive = false;
                }
            } else if (this.notificationDataType == 2) {
                // Humidity is parsed from the cache reader's text, not from the rounded float
                // computed during refresh.
                if (Float.parseFloat(this.location.getHumidity()) < this.lessThreshold || Float.parseFloat(this.location.getHumidity()) > this.greaterThreshold) {
                    this.warningActive = true;
                } else {
                    this.warningActive = false;
                }
            } else if (this.notificationDataType == 3) {
                if (Float.parseFloat(this.dewPointText) < this.lessThreshold || Float.parseFloat(this.dewPointText) > this.greaterThreshold) {
                    this.warningActive = true;
                } else {
                    this.warningActive = false;
                }
            } else if (this.notificationDataType == 4) {
                if (this.pressureValue < this.lessThreshold || this.pressureValue > this.greaterThreshold) {
                    this.warningActive = true;
                } else {
                    this.warningActive = false;
                }
            } else if (this.notificationDataType == 5) {
                if (Float.parseFloat(this.windSpeedText) < this.lessThreshold || Float.parseFloat(this.windSpeedText) > this.greaterThreshold) {
                    this.warningActive = true;
                } else {
                    this.warningActive = false;
                }
            } else {
                this.warningActive = false;
            }
        } catch (Exception e) {
            this.warningActive = false;
        }
    }

    /**
     * buildDescription must run first because both the builder and the layout take
     * descriptionText. It uses calculator and location, so this path needs a successful
     * refreshWeatherData.
     */
    private void showWarningNotification() {
        buildDescription();
        long when = System.currentTimeMillis();

        this.notificationBuilder = new NotificationCompat.Builder(this.context, "NOTIFICATION_CHANNEL_WARNINGS_NOTIFY")
                .setContentTitle(this.cityName)
                .setContentText(this.descriptionText)
                .setSmallIcon(getWarningIconResource())
                .setWhen(when)
                .setTicker(this.cityName);

        // The builder constructor already carries this channel id; on Android O and later a post
        // needs a channel, and the id is set here again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationBuilder.setChannelId("NOTIFICATION_CHANNEL_WARNINGS_NOTIFY");
        }

        // Notification defaults: lights (4), sound (1), vibration (2)
        int notificationId = 0;
        if (this.ledEnabled) {
            notificationId = 4;
        }
        if (this.soundEnabled) {
            if (notificationId != 0) {
                notificationId = 1 | notificationId;
            } else {
                notificationId++;
            }
        }
        if (this.vibrateEnabled) {
            if (notificationId != 0) {
                notificationId = 2 | notificationId;
            } else {
                notificationId += 2;
            }
        }
        // With every flag off, setDefaults is skipped and the builder keeps its own default.
        if (this.ledEnabled || this.soundEnabled || this.vibrateEnabled) {
            this.notificationBuilder.setDefaults(notificationId);
        }
        // Any index outside 0 to 3, not only 4, selects the custom layout, though applyColors
        // colours it only for 4.
        if (this.themeIndex == 0) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_android_layout);
        } else if (this.themeIndex == 1) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_white_layout);
        } else if (this.themeIndex == 2) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_black_layout);
        } else if (this.themeIndex == 3) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_transparent_layout);
        } else {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_custom_layout);
        }
        applyColors(this.remoteViews);
        Intent notificationIntent = new Intent(this.context, Menu_Fragments.class);
        // Tapping opens Menu_Fragments. Request code 0 with the same intent means every warning
        // shares one PendingIntent, with flags taken from IntentFlags.
        PendingIntent intent = PendingIntent.getActivity(this.context, 0, notificationIntent, IntentFlags.getDefaultFlags());
        this.remoteViews.setImageViewResource(R.id.image, getWarningIconResource());
        this.remoteViews.setTextViewText(R.id.textCity, this.cityName);
        this.remoteViews.setTextViewText(R.id.textDesc, this.descriptionText);
        // 8 is View.GONE and 4 is View.INVISIBLE: textValue and textThirdItem take no space, while
        // textSecondItem is hidden but keeps its place.
        this.remoteViews.setViewVisibility(R.id.textValue, 8);
        Calendar cal = Calendar.getInstance();
        // Shows when the notification was posted, not when the reading was taken.
        this.remoteViews.setTextViewText(R.id.textFirstItem, this.timeFormat.format(cal.getTime()));
        this.remoteViews.setViewVisibility(R.id.textSecondItem, 4);
        this.remoteViews.setViewVisibility(R.id.textThirdItem, 8);
        this.notificationBuilder.setContent(this.remoteViews);
        // The warning disappears once tapped.
        this.notificationBuilder.setAutoCancel(true);
        this.notificationBuilder.setContentIntent(intent);
        // Fixed id 2, so a new warning replaces the previous one from this class instead of
        // stacking.
        this.notificationManager.notify(2, this.notificationBuilder.build());
    }

    /**
     * Creates the warnings channel only when no channel with this id exists, so calling it before
     * every post makes no duplicate. ForecastWarningNotifier posts to the same id without creating
     * it. Before Android O it only fetches the manager.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager sNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sNotificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_WARNINGS_NOTIFY") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_WARNINGS_NOTIFY",
                        context.getString(R.string.notification_channel_warnings_notify),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(context.getString(R.string.notification_channel_warnings_notify_desc));
                notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(true);
                // 1 is Notification.VISIBILITY_PUBLIC, so the full content shows on the lock
                // screen.
                notificationChannel.setLockscreenVisibility(1);
                sNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Posts a fixed sample of 42°C against a 35°C upper bound so the user can preview the icon,
     * theme and alert flags. It needs no weather data, ignores the unit settings and shares id 2,
     * so it replaces any shown warning.
     */
    private void showDemoNotification() {
        this.descriptionText = this.context.getResources().getString(R.string.temp) + " (" + 42 + "°C) ";
        this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + 35 + "°C";
        long when = System.currentTimeMillis();
        this.notificationBuilder = new NotificationCompat.Builder(this.context, "NOTIFICATION_CHANNEL_WARNINGS_NOTIFY")
                .setContentTitle(this.cityName)
                .setContentText(this.descriptionText)
                .setSmallIcon(getWarningIconResource())
                .setWhen(when)
                .setTicker(this.cityName);
        // Notification defaults: lights (4), sound (1), vibration (2)
        int notificationId = 0;
        if (this.ledEnabled) {
            notificationId = 4;
        }

        if (this.soundEnabled) {
            if (notificationId != 0) {
                notificationId = 1 | notificationId;
            } else {
                notificationId++;
            }
        }
        if (this.vibrateEnabled) {
            if (notificationId != 0) {
                notificationId = 2 | notificationId;
            } else {
                notificationId += 2;
            }
        }
        if (this.ledEnabled || this.soundEnabled || this.vibrateEnabled) {
            this.notificationBuilder.setDefaults(notificationId);
        }
        if (this.themeIndex == 0) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_android_layout);
        } else if (this.themeIndex == 1) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_white_layout);
        } else if (this.themeIndex == 2) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_black_layout);
        } else if (this.themeIndex == 3) {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_transparent_layout);
        } else {
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.warnings_custom_layout);
        }
        applyColors(this.remoteViews);
        Intent notificationIntent = new Intent(this.context, Menu_Fragments.class);
        PendingIntent intent = PendingIntent.getActivity(this.context, 0, notificationIntent, IntentFlags.getDefaultFlags());
        this.remoteViews.setImageViewResource(R.id.image, getWarningIconResource());
        this.remoteViews.setTextViewText(R.id.textCity, this.cityName);
        this.remoteViews.setTextViewText(R.id.textDesc, this.descriptionText);
        this.remoteViews.setViewVisibility(R.id.textValue, 8);
        Calendar cal = Calendar.getInstance();
        this.remoteViews.setTextViewText(R.id.textFirstItem, this.timeFormat.format(cal.getTime()));
        this.remoteViews.setViewVisibility(R.id.textSecondItem, 4);
        this.remoteViews.setViewVisibility(R.id.textThirdItem, 8);
        this.notificationBuilder.setContent(this.remoteViews);
        this.notificationBuilder.setAutoCancel(true);
        this.notificationBuilder.setContentIntent(intent);
        this.notificationManager.notify(2, this.notificationBuilder.build());
    }

    /**
     * Runs only from the constructor. Defaults: units -1, data type 0, bounds -9999 and 9999, LED,
     * vibration and sound on, theme and icon 0.
     */
    private void loadPreferences() {
        this.preferences = BaseApplication.getSecurePreferences();

        this.identifier = this.preferences.getString("selectedIdentificatorString", "MyPos");
        this.tempUnit = this.preferences.getInt("selectedTempInt", -1);
        this.windUnit = this.preferences.getInt("selectedWindInt", -1);
        this.pressureUnit = this.preferences.getInt("selectedPressureInt", -1);
        this.notificationDataType = this.preferences.getInt("notificationDataInt", 0);
        this.lessThreshold = this.preferences.getFloat("notificationLess2Int", -9999);
        this.greaterThreshold = this.preferences.getFloat("notificationGreater2Int", 9999);
        this.ledEnabled = this.preferences.getBoolean("notificationLedBool", true);
        this.vibrateEnabled = this.preferences.getBoolean("notificationVibrateBool", true);
        this.soundEnabled = this.preferences.getBoolean("notificationSoundBool", true);
        Boolean leadingZero = Boolean.valueOf(this.preferences.getBoolean("leadingZeroBoolean", true));
        // The leading-zero setting picks zero-padded 24-hour time, "09:05", over "9:05".
        if (leadingZero.booleanValue()) {
            this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            this.timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        }
        // Falls back to the custom_warnings_notif_title string when the user has stored no text.
        this.cityName = this.preferences.getString("notificationText", this.context.getResources().getString(R.string.custom_warnings_notif_title));
        this.imageIndex = this.preferences.getInt("warningNotificationImageInt", 0);
        this.themeIndex = this.preferences.getInt("notificationThemeInt", 0);
        this.bgTopLeftColor = this.preferences.getInt("warningNotificationBgTopLeftColorInt", -16777216);
        this.bgTopRightColor = this.preferences.getInt("warningNotificationBgTopRightColorInt", -16777216);
        this.textTopLeftColor = this.preferences.getInt("warningNotificationTextTopLeftColorInt", -1);
        this.textFirstItemColor = this.preferences.getInt("warningNotificationTextFirstItemColorInt", -4079167);
        this.textDateColor = this.preferences.getInt("warningNotificationTextDateColorInt", -1);
    }

    /**
     * Builds "label (value unit) less-or-greater bound unit". The lower bound is named only when
     * the value is below it; otherwise the upper bound is. Example: type 0, 36.0, bound 35, unit
     * text °C gives "<temp> (36.0°C) <greater> 35.0°C", because floats concatenate with one
     * decimal. It sets warningActive true on success and false if anything throws; the null return
     * is not used by its caller.
     */
    private String buildDescription() {
        try {
            if (this.notificationDataType == 0) {
                this.descriptionText = this.context.getResources().getString(R.string.temp) + " (" + Float.valueOf(this.temperatureValue) + this.calculator.getTemperatureUnit(this.tempUnit) + ") ";
                if (this.temperatureValue < this.lessThreshold) {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_less) + " " + this.lessThreshold;
                } else {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + this.greaterThreshold;
                }
                this.descriptionText += this.calculator.getTemperatureUnit(this.tempUnit);
            } else if (this.notificationDataType == 1) {
                this.descriptionText = this.context.getResources().getString(R.string.current_windchill) + " (" + this.windChillText + this.calculator.getTemperatureUnit(this.tempUnit) + ") ";
                if (Float.parseFloat(this.windChillText) < this.lessThreshold) {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_less) + " " + this.lessThreshold;
                } else {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + this.greaterThreshold;
                }
                this.descriptionText += this.calculator.getTemperatureUnit(this.tempUnit);
            } else if (this.notificationDataType == 2) {
                // Humidity is printed as stored in the cache, with a fixed % sign instead of a
                // unit selector.
                this.descriptionText = this.context.getResources().getString(R.string.current_humidity) + " (" + this.location.getHumidity() + "%) ";
                if (Float.parseFloat(this.location.getHumidity()) < this.lessThreshold) {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_less) + " " + this.lessThreshold;
                } else {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + this.greaterThreshold;
                }
                this.descriptionText += "%";
            } else if (this.notificationDataType == 3) {
                this.descriptionText = this.context.getResources().getString(R.string.current_dew) + " (" + this.dewPointText + this.calculator.getTemperatureUnit(this.tempUnit) + ") ";
                if (Float.parseFloat(this.dewPointText) < this.lessThreshold) {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_less) + " " + this.lessThreshold;
                } else {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + this.greaterThreshold;
                }
                this.descriptionText += this.calculator.getTemperatureUnit(this.tempUnit);
            } else if (this.notificationDataType == 4) {
                this.descriptionText = this.context.getResources().getString(R.string.current_pressure) + " (" + Float.valueOf(this.pressureValue) + this.calculator.getPressureUnit(this.pressureUnit) + ") ";
                if (this.pressureValue < this.lessThreshold) {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_less) + " " + this.lessThreshold;
                } else {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + this.greaterThreshold;
                }
                this.descriptionText += this.calculator.getPressureUnit(this.pressureUnit);
            } else if (this.notificationDataType == 5) {
                // The text is parsed and printed as a float, so "12" shows as 12.0.
                this.descriptionText = this.context.getResources().getString(R.string.wind_speed) + " (" + Float.parseFloat(this.windSpeedText) + this.calculator.getWindSpeedUnit(this.windUnit) + ") ";
                if (Float.parseFloat(this.windSpeedText) < this.lessThreshold) {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_less) + " " + this.lessThreshold;
                } else {
                    this.descriptionText += this.context.getResources().getString(R.string.custom_warnings_notif_greater) + " " + this.greaterThreshold;
                }
                this.descriptionText += this.calculator.getWindSpeedUnit(this.windUnit);
            } else {
                this.descriptionText = "---";
            }
            this.warningActive = true;
            return null;
        } catch (Exception e) {
            this.warningActive = false;
            return null;
        }
    }

    /**
     * Only theme 4 takes the user's colours; other themes keep the layout's own. Backgrounds go
     * through setInt with the method name because RemoteViews can only call view methods by name.
     */
    private void applyColors(RemoteViews remoteViews) {
        if (this.themeIndex == 4) {
            remoteViews.setTextColor(R.id.textCity, this.textTopLeftColor);
            remoteViews.setTextColor(R.id.textDesc, this.textFirstItemColor);
            remoteViews.setTextColor(R.id.textFirstItem, this.textDateColor);
            remoteViews.setInt(R.id.layoutFirst, "setBackgroundColor", this.bgTopLeftColor);
            remoteViews.setInt(R.id.layoutSecond, "setBackgroundColor", this.bgTopRightColor);
        }
    }

    /**
     * Indices 0 to 4 map to warning_1 to warning_5, 5 to the launcher icon, 6 and 7 to warning_6
     * and warning_7, so drawable numbers do not follow the index after 4.
     */
    private int getWarningIconResource() {
        if (this.imageIndex == 0) {
            return R.drawable.warning_1;
        }
        if (this.imageIndex == 1) {
            return R.drawable.warning_2;
        }
        if (this.imageIndex == 2) {
            return R.drawable.warning_3;
        }
        if (this.imageIndex == 3) {
            return R.drawable.warning_4;
        }
        if (this.imageIndex == 4) {
            return R.drawable.warning_5;
        }
        if (this.imageIndex == 5) {
            return R.drawable.ic_launcher;
        }
        if (this.imageIndex == 6) {
            return R.drawable.warning_6;
        }
        if (this.imageIndex == 7) {
            return R.drawable.warning_7;
        }
        return R.drawable.warning_8;
    }

    /**
     * checkThreshold replaces the flag left by refreshWeatherData, using the values that refresh
     * stored. The manager is fetched and the channel ensured only when a warning is due, so a
     * quiet check never touches the notification service.
     */
    public void checkAndNotify() {
        checkThreshold();
        // location stays null when refreshWeatherData loaded nothing (no data, or a locked app).
        if (this.warningActive && this.location != null) {
            this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(this.context);
            showWarningNotification();
        }
    }

    public void sendDemoNotification() {
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel(this.context);
        showDemoNotification();
    }

    /**
     * Loads readings only when both the place's "current" flag and the unlock flag are set;
     * otherwise it only clears warningActive and leaves every other field as it was.
     */
    public void refreshWeatherData() {
        this.warningActive = false;
        if (this.preferences.getBoolean("current" + this.identifier, false) && isAppUnlocked()) {
            this.location = new WeatherCacheReader(this.context, this.identifier);
            this.location.load();
            this.calculator = new WeatherFormatter(this.context);
            // Raw readings come first. The wind chill, dew point and wind speed texts are derived
            // from these unconverted values, and only after that are temperature and pressure
            // converted in place. Reordering would pass already-converted values to formatter
            // methods that also take the unit.
            this.temperatureValue = this.calculator.parseRoundedFloat(this.location.getTemperature(), false);
            this.pressureValue = this.calculator.parseRoundedFloat(this.location.getBaroPressure(), false);
            float humidityFloat = this.calculator.parseRoundedFloat(this.location.getHumidity(), false);
            float wFloat = this.calculator.parseRoundedFloat(this.location.getWindSpeed(), true);
            this.windChillText = this.calculator.formatFeelsLikeValue(this.temperatureValue, wFloat, humidityFloat, this.tempUnit);
            this.dewPointText = this.calculator.apparentTemperatureValue(this.temperatureValue, humidityFloat, this.tempUnit);
            this.windSpeedText = this.calculator.formatWindSpeedValue(wFloat, this.windUnit);
            // Temperature and pressure are then compared and shown in the user's units too.
            this.temperatureValue = Float.parseFloat(this.calculator.formatTemperatureValue(this.temperatureValue, this.tempUnit));
            this.pressureValue = Float.parseFloat(this.calculator.formatPressureValue(this.pressureValue, this.pressureUnit));
            // Provisional; checkAndNotify overwrites it through checkThreshold.
            this.warningActive = true;
            return;
        }
        this.warningActive = false;
    }

    /**
     * Read live on each refresh, unlike the settings the constructor caches; protected so a
     * subclass can change the gate.
     */
    protected boolean isAppUnlocked() {
        return this.preferences.getBoolean("unlockedAppBool", false);
    }
}
