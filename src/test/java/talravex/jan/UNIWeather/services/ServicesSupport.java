package talravex.jan.UNIWeather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.securepreferences.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.ServerWeather;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.service.MyService;

/** What the tests of this area share: the local server, the host's permissions, a refresh. */
final class ServicesSupport {
    static final float LAT = 48.1486f, LON = 17.1077f; // Bratislava

    private ServicesSupport() {
    }

    /** Points the app at the local server, grants what the host grants, puts My position at Bratislava. */
    static SecurePreferences setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.pointApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SET_WALLPAPER, Manifest.permission.POST_NOTIFICATIONS);
        SecurePreferences prefs = BaseApplication.getSecurePreferences();
        prefs.edit().putFloat("myPosLatFloat", LAT).putFloat("myPosLonFloat", LON)
                .putString("selectedIdentificatorString", "MyPos").commit();
        return prefs;
    }

    /** The weather the local server serves for My position now. */
    static ServerWeather served() {
        return ServerWeather.at(LAT, LON, System.currentTimeMillis() / 3600000L);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's background pool has finished what was handed to it. */
    static void waitForBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.executor;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The service the app started last must be MyService: runs it as the host would, until it stops itself. */
    static void runStartedRefresh() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** True when My position's weather was stored within the last minute. */
    static boolean refreshedJustNow(SecurePreferences prefs) {
        return System.currentTimeMillis() - prefs.getLong("timeUpdateIntMyPos", 0) < 60000 && prefs.getBoolean("currentMyPos", false);
    }
}
