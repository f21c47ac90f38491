package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.text;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;



import com.android.billingclient.api.PaidBilling;
import com.securepreferences.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import astro.NotificationScheduler;
import localserver.LocalServer;
import localserver.ServerWeather;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Notification_Warnings;
import talravex.jan.UNIWeather.activities.Activity_Notifications;
import talravex.jan.UNIWeather.activities.Menu_Fragments;

/** The ongoing notification, the current-value warnings and their two settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(BaseApplication.class, "securePreferences", null);
        LocalServer.pointApp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SET_WALLPAPER, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        prefs = BaseApplication.getSecurePreferences();
    }

    @After
    public void tearDown() {
        PaidBilling.uninstall();
    }

    /** Starts the launcher and waits for its first refresh from the local server to post the notification. */
    private Menu_Fragments startApp() {
        Menu_Fragments main = Robolectric.buildActivity(Menu_Fragments.class).setup().get();
        waitFor(() -> shadowOf(nm).getNotification(1) != null);
        return main;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The notification's custom view, as the status bar would show it. */
    private View shown(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n);
        return (n.bigContentView != null ? n.bigContentView : n.contentView).apply(app, new FrameLayout(app));
    }

    private static void pick(Activity screen, int row, int position) {
        screen.findViewById(row).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon pack of the weather icon a view shows, e.g. "rewe" for drawable rewe_10. */
    private String iconPack(View root) {
        int res = shadowOf(((ImageView) root.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
        return app.getResources().getResourceEntryName(res).split("_")[0];
    }

    private ServerWeather served() {
        double lat = Double.parseDouble(prefs.getString("MyPosselectedCityLatitudeString", "0"));
        double lon = Double.parseDouble(prefs.getString("MyPosselectedCityLongitudeString", "0"));
        return ServerWeather.at(lat, lon, System.currentTimeMillis() / 3600000L);
    }

    @Test
    public void ongoingNotificationShowsSelectedPlaceAndFollowsItsScreen() {
        Menu_Fragments main = startApp();
        ServerWeather w = served();
        View view = shown(1);
        assertEquals(prefs.getString("selectedCityString", null), text(view, R.id.textCity));
        assertTrue(text(view, R.id.textValue), text(view, R.id.textValue).startsWith(Math.round(w.temperature) + "°C"));
        assertEquals("NOTIFICATION_CHANNEL_FOREGROUND", shadowOf(nm).getNotification(1).getChannelId());

        // Drawer row 10 opens the notification settings; the first item becomes the pressure.
        ListView drawer = main.findViewById(R.id.left_drawer_list);
        drawer.performItemClick(null, 10, 10);
        Activity_Notifications screen = next(main, Activity_Notifications.class);
        // A fresh install shows the same icon pack in the screen's sample and in the notification.
        assertEquals(iconPack(view), iconPack(screen.getWindow().getDecorView()));
        pick(screen, R.id.layoutSettFirst, 3);
        assertEquals(String.format(Locale.ROOT, "%d hPa", Math.round(w.pressure)), text(shown(1), R.id.textFirstItem));

        // Custom theme: a colour picked on the screen (picker, then its hex dialog) colours the notification.
        pick(screen, R.id.layoutList, 4);
        screen.findViewById(R.id.layoutTxtTopLeft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHex).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittxtInput)).setText("FF0000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(0xFFFF0000, ((TextView) shown(1).findViewById(R.id.textCity)).getCurrentTextColor());

        // The priority chosen on the screen is the one the next notification carries.
        pick(screen, R.id.layoutPriority, 4);
        assertEquals(-2, shadowOf(nm).getNotification(1).priority);

        // The expanded notification keeps the channel, so Android 8+ shows it.
        screen.findViewById(R.id.layoutExp).performClick();
        Notification big = shadowOf(nm).getNotification(1);
        assertNotNull(big.bigContentView);
        assertEquals("NOTIFICATION_CHANNEL_FOREGROUND", big.getChannelId());
        assertEquals(-2, big.priority);
        assertTrue(text(shown(1), R.id.txtTemp1).endsWith("°C"));
        pick(screen, R.id.layoutExpType, 1);
        assertTrue(text(shown(1), R.id.txtTemp1), text(shown(1), R.id.txtTemp1).contains(" - "));

        // Switching it off removes it.
        screen.findViewById(R.id.layoutAllow).performClick();
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** Drawer row 7 is Settings, whose row opens the warnings screen. */
    private void openSettings(Menu_Fragments main) {
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, 7, 7);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void lockedAppKeepsWarningsOffWhileTheScreensSaySo() {
        Menu_Fragments main = startApp();
        openSettings(main);
        assertFalse(main.findViewById(R.id.layoutNotifWarning).isEnabled());

        // Warnings set up on the screen (as before the licence was lost) stay off.
        Activity_Notification_Warnings screen = Robolectric.buildActivity(Activity_Notification_Warnings.class).setup().get();
        assertEquals(app.getString(R.string.custom_warnings_unlock_desc), text(screen.getWindow().getDecorView(), R.id.txtActivateDesc));
        screen.findViewById(R.id.layoutActivate).performClick();
        ((EditText) screen.findViewById(R.id.edittextGreater)).setText("-60");
        pick(screen, R.id.layoutList, 2);
        new NotificationScheduler(main).runAllTasks();
        assertNull(shadowOf(nm).getNotification(2));

        // Reopened, the screen shows what was set: a theme change does not overwrite the limit.
        Activity_Notification_Warnings again = Robolectric.buildActivity(Activity_Notification_Warnings.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxActivate)).isChecked());
        assertEquals("-60.0", ((EditText) again.findViewById(R.id.edittextGreater)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.notif_theme)[2], text(again.getWindow().getDecorView(), R.id.textList));

        // The test button posts the sample warning even when locked.
        ((Toolbar) again.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_test, 0);
        assertEquals("NOTIFICATION_CHANNEL_WARNINGS_NOTIFY", shadowOf(nm).getNotification(2).getChannelId());
    }

    @Test
    public void paidAppWarnsWhenServedTemperatureCrossesTheLimit() {
        prefs.edit().putInt("selectedTempInt", 2).commit(); // °F: the limit is compared and shown in the user's unit
        PaidBilling.install();
        Menu_Fragments main = startApp();
        long fahrenheit = Math.round(Math.round(served().temperature) * 9f / 5f + 32f);
        openSettings(main);
        main.findViewById(R.id.layoutNotifWarning).performClick();
        Activity_Notification_Warnings screen = next(main, Activity_Notification_Warnings.class);
        screen.findViewById(R.id.layoutActivate).performClick();
        ((EditText) screen.findViewById(R.id.edittextGreater)).setText("" + (fahrenheit - 1));

        main.refreshData();
        waitFor(() -> shadowOf(nm).getNotification(2) != null);
        String desc = text(shown(2), R.id.textDesc);
        assertTrue(desc, desc.startsWith(app.getString(R.string.temp) + " (" + (float) fahrenheit + "°F) "
                + app.getString(R.string.custom_warnings_notif_greater) + " " + (float) (fahrenheit - 1) + "°F"));
    }

    /** Settings' warning dialog: off on a fresh install, one tap switches the forecast warnings on. */
    private void switchForecastWarningsOn(Menu_Fragments main) {
        openSettings(main);
        main.findViewById(R.id.layoutWarning).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxActivate)).isChecked());
        dialog.findViewById(R.id.layoutActivate).performClick();
    }

    @Test
    public void paidAppPostsNoForecastWarningWithoutRainOrSnow() {
        // The default provider's hourly rows hold no rain or snow amount: nothing to warn of.
        PaidBilling.install();
        Menu_Fragments main = startApp();
        switchForecastWarningsOn(main);
        new NotificationScheduler(main).runAllTasks();
        assertNull(shadowOf(nm).getNotification(3));
    }

    @Test
    public void paidAppWarnsOnceADayOfRainInTheServedForecast() {
        // A place whose next three-hour forecast entries (OpenWeatherMap-style provider) bring rain.
        long first = (System.currentTimeMillis() / 3600000L / 3 + 1) * 3;
        float lat = 40f;
        while (ServerWeather.at(lat, 10.0, first).rainMm == 0 || ServerWeather.at(lat, 10.0, first + 3).rainMm == 0) {
            lat += 0.5f;
        }
        prefs.edit().putBoolean("firstTimeProviderBool", false).putInt("WEATHER_PROVIDER", 0)
                .putFloat("myPosLatFloat", lat).putFloat("myPosLonFloat", 10f).commit();
        // Markers left from these dates a year ago do not hold this year's warning back.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 2; i++, day.add(Calendar.DATE, 1)) {
            String marker = "warningTime_" + day.get(Calendar.DATE) + "_" + day.get(Calendar.MONTH);
            prefs.edit().putBoolean(marker, true).putBoolean(marker + "_" + (day.get(Calendar.YEAR) - 1), true).commit();
        }
        PaidBilling.install();
        Menu_Fragments main = startApp();
        assertNull(shadowOf(nm).getNotification(3));

        switchForecastWarningsOn(main);
        new NotificationScheduler(main).runAllTasks();
        Notification warning = shadowOf(nm).getNotification(3);
        assertEquals("NOTIFICATION_CHANNEL_WARNINGS_NOTIFY", warning.getChannelId());
        assertTrue(text(shown(3), R.id.textDesc).startsWith(app.getString(R.string.current_rainfall) + ": "));

        // The same forecast day does not warn twice.
        nm.cancel(3);
        new NotificationScheduler(main).runAllTasks();
        assertNull(shadowOf(nm).getNotification(3));
    }
}
