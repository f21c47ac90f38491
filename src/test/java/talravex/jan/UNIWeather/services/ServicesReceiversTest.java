/*
 * Sends system broadcasts through the application and checks what the manifest receivers do with
 * them. The receivers can schedule the MyService update alarm, restore the weather notification,
 * or start a refresh. Each test shares one preferences store from App.forServices. It writes
 * switches and the last-refresh time timeUpdateIntMyPos into that store, then asks
 * App.refreshedJustNow whether a refresh happened. broadcast() idles the main looper, so receivers
 * have run before any assertion.
 */
package talravex.jan.UNIWeather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import forecast.WeatherUpdater;
import talravex.jan.UNIWeather.service.MyService;
import testsupport.App;

/** Background updates: boot, a new connection and unlocking the screen, each as Android broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        prefs = App.forServices();
    }

    private void broadcast(String action) {
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers;
        // without the idle, no receiver would have acted yet.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRestoresTheUpdateAlarmWhoseFiringRefreshes() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This stores weather first, so the boot receiver has something to put back in the
        // notification.
        assertTrue(new WeatherUpdater(app).update()); // weather stored before the restart
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull("background updates off: no alarm", shadowOf(alarms).getNextScheduledAlarm());
        assertFalse("the weather notification is back", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Zeroing the last-refresh time makes the stored data stale, so the final check can only
        // pass if the alarm's refresh writes a new time.
        prefs.edit().putLong("timeUpdateIntMyPos", 0).commit();

        // 3600000 ms is one hour.
        prefs.edit().putBoolean("allowUpdateServiceBoolean", true).putInt("selectedUpdateIntervalInt", 3600000).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A trigger time of 0 is already past, so the first firing is due at once.
        assertEquals(0, alarm.getTriggerAtMs());
        // The interval must be over one hour and at most 3720000 ms, which is one hour plus at
        // most two minutes (120000 ms).
        assertTrue(alarm.getIntervalMs() > 3600000 && alarm.getIntervalMs() <= 3720000);
        assertEquals(MyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the alarm's PendingIntent starts MyService, and App.runStartedRefresh then runs
        // that started service's refresh.
        alarm.operation.send();
        App.runStartedRefresh();
        assertTrue(App.refreshedJustNow(prefs));
    }

    @Test
    public void newConnectionRefreshesOnlyOnTheChosenTypeAndWhenStale() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        prefs.edit().putInt("autoupdateAfterConnectInt", 2).commit(); // Wi-Fi only
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile connection with a Wi-Fi-only setting, no service may be started.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The same broadcast on Wi-Fi starts a refresh, and runStartedRefresh carries it out.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        App.runStartedRefresh();
        assertTrue(App.refreshedJustNow(prefs));

        // The broadcast is repeated right after the refresh, so only the staleness rule can stop a
        // second start.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull("data under an hour old", shadowOf(app).getNextStartedService());
    }

    @Test
    public void unlockRefreshesOffTheMainThreadPastItsThreshold() throws Exception {
        // Screen-on updates are enabled, and the last refresh is set 60 minutes back.
        prefs.edit().putBoolean("updateScreenOnBoolean", true)
                .putLong("timeUpdateIntMyPos", System.currentTimeMillis() - 60 * 60000).commit();
        broadcast(Intent.ACTION_USER_PRESENT);
        // The sleep gives any background refresh time to run, and the idle delivers its
        // main-thread posts, so the no-refresh check is not just early.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("locked app: 115 minutes", App.refreshedJustNow(prefs));

        // Moving the last refresh to 120 minutes back puts it past the unlock threshold.
        prefs.edit().putLong("timeUpdateIntMyPos", System.currentTimeMillis() - 120 * 60000).commit();
        broadcast(Intent.ACTION_USER_PRESENT);
        // This check runs right after the broadcast is handled and must fail, showing the download
        // does not run inside onReceive.
        assertFalse("onReceive returns before the download", App.refreshedJustNow(prefs));
        App.waitFor(() -> App.refreshedJustNow(prefs));
        // Waiting for the background work to end keeps it from carrying over into later tests.
        App.waitForBackgroundWork();
    }
}
