package talravex.jan.UNIWeather.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import forecast.WeatherUpdater;
import talravex.jan.UNIWeather.BaseApplication;

/**
 * The background weather download, started by the update alarm, boot, a new connection, the
 * floating icon and the widgets' refresh (action INTENT_DOWNLOADING). It runs WeatherUpdater's
 * update off the main thread, then, back on the main thread, lets the widgets (and, after a
 * successful update, the notification, warnings and wallpaper) know, and stops itself.
 */
public class MyService extends Service {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final WeatherUpdater updater = new WeatherUpdater(this);
        BaseApplication.executor.execute(() -> {
            final boolean updated = updater.update();
            mainHandler.post(() -> {
                updater.refreshForecast(updated);
                stopSelf(startId);
            });
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
