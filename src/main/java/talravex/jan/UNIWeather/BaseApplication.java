/*
 * Sets up process-wide state when the app starts: it records the application instance for lazy
 * access to encrypted preferences, creates notification channels and storage folders, and
 * registers one shared time receiver after startup. Memory callbacks are forwarded to Glide so
 * that its caches shrink along with the system's.
 */
package talravex.jan.UNIWeather;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;

import alerts.CurrentWarningNotifier;
import alerts.WeatherNotification;

import com.bumptech.glide.Glide;
import com.securepreferences.SecurePreferences;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import talravex.jan.UNIWeather.receivers.TimeReceiver;

public class BaseApplication extends Application {
    /**
     * Shared fixed pool of 20 worker threads, static so any class can submit work to it.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(20);
    private static BaseApplication instance;
    private static SecurePreferences securePreferences = null;
    private final Handler handler = new Handler();

    private void postTimeReceiverRegistration() {
        handler.post(this::registerTimeReceiver);
    }

    public static SecurePreferences getSecurePreferences() {
        // Created on first call from the instance stored in onCreate, so a call made before
        // onCreate would pass a null context.
        if (securePreferences == null) {
            securePreferences = new SecurePreferences(instance);
        }
        return securePreferences;
    }

    private void registerTimeReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_TIME_TICK);
        filters.addAction(Intent.ACTION_TIME_CHANGED);
        filters.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filters.addAction(Intent.ACTION_USER_PRESENT);
        // Registered from code with its own Handler; the time tick broadcast reaches only
        // receivers registered this way.
        registerReceiver(TimeReceiver.getInstance(), filters, null, new Handler());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WeatherNotification.createNotificationChannel(this);
        CurrentWarningNotifier.createNotificationChannel(this);

        try {
            // Both folders sit under external storage, and the parent is made first because mkdir
            // creates only one level. Any exception is printed and startup continues.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "UNIWeather_Wallpaper");
            if (!folder.exists()) {
                folder.mkdir();
            }

            File pathSat = new File(Environment.getExternalStorageDirectory() + File.separator + "UNIWeather_Wallpaper" + File.separator + "SatImg");
            if (!pathSat.exists()) {
                pathSat.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted rather than called directly, so registration runs after onCreate has returned.
        postTimeReceiverRegistration();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).onTrimMemory(level);
    }
}
