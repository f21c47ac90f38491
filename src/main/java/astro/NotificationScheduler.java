/*
 * Runs the app's periodic update jobs: the weather notification, forecast and current warnings, a
 * simple wallpaper and the widget. Each job except the widget is switched by a flag in the shared
 * secure preferences, and each builds a fresh helper with the stored Context. The three notice
 * jobs call a refresh method before the method that shows or checks. runAllTasks and
 * runTasksWithoutWidget run the same jobs in the same order, the latter without the widget.
 */
package astro;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import alerts.CurrentWarningNotifier;
import alerts.ForecastWarningNotifier;
import alerts.WeatherNotification;
import wallpaper.WallpaperHelper;
import talravex.jan.UNIWeather.BaseApplication;
import widget.WidgetUpdater;

public class NotificationScheduler {
    private final Context context;
    private final SecurePreferences prefs;

    public NotificationScheduler(Context context) {
        this.context = context;
        this.prefs = BaseApplication.getSecurePreferences();
    }

    public void runAllTasks() {
        showNormalNotification();
        showUnlockedWarning();
        showWarningNotification();
        applySimpleWallpaper();
        updateWidget();
    }

    public void runTasksWithoutWidget() {
        showNormalNotification();
        showUnlockedWarning();
        showWarningNotification();
        applySimpleWallpaper();
    }

    public void showWarningNotification() {
        if (prefs.getBoolean("notificationWarningsBool", false)) {
            CurrentWarningNotifier warningNotifier = new CurrentWarningNotifier(context);
            warningNotifier.refreshWeatherData();
            warningNotifier.checkAndNotify();
        }
    }

    public void showNormalNotification() {
        // Unlike the other flags this one defaults to true, so the notification runs while the key
        // has never been stored.
        if (prefs.getBoolean("notificationBool", true)) {
            WeatherNotification weatherNotification = new WeatherNotification(context);
            weatherNotification.refresh();
            weatherNotification.update();
        }
    }

    public void applySimpleWallpaper() {
        if (prefs.getBoolean("simpleWallpaperBoolean", false)) {
            WallpaperHelper wallpaperHelper = new WallpaperHelper(context);
            wallpaperHelper.setWallpaper();
        }
    }

    public void showUnlockedWarning() {
        // Both warningActivate and unlockedAppBool must be true; a missing key counts as false.
        if (prefs.getBoolean("warningActivate", false) && prefs.getBoolean("unlockedAppBool", false)) {
            ForecastWarningNotifier forecastWarningNotifier = new ForecastWarningNotifier(context);
            forecastWarningNotifier.updateForecast();
            forecastWarningNotifier.checkWarnings();
        }
    }

    public void updateWidget() {
        WidgetUpdater widgetUpdater = new WidgetUpdater(context);
        widgetUpdater.update();
    }
}
