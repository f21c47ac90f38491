package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.securepreferences.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.weather.storage.CityDatabaseHelper;
import forecast.HourlyForecast;
import forecast.WeatherCacheReader;
import forecast.WeatherUpdater;
import localserver.LocalServer;
import localserver.ServerWeather;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;

/** What the tests share: the local server and My position, stored places, the launcher's drawer, list dialogs, waiting. */
public final class App {
    public static final float LAT = 48.1486f, LON = 17.1077f; // Bratislava
    /** What the launcher's permission gate asks for, and notifications. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SET_WALLPAPER, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS};

    private App() {
    }

    /** Points the app at the local server and puts My position, selected, at Bratislava. */
    public static SecurePreferences bratislava() {
        LocalServer.pointApp();
        SecurePreferences prefs = BaseApplication.getSecurePreferences();
        prefs.edit().putFloat("myPosLatFloat", LAT).putFloat("myPosLonFloat", LON)
                .putString("selectedIdentificatorString", "MyPos").commit();
        return prefs;
    }

    /** The services' start: what the host grants them, and Bratislava. */
    public static SecurePreferences forServices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SET_WALLPAPER, Manifest.permission.POST_NOTIFICATIONS);
        return bratislava();
    }

    /** Grants the given permissions, points the app at the local server and puts My position at 48.15, 17.11. */
    public static SecurePreferences myPosition(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        LocalServer.pointApp();
        SecurePreferences prefs = BaseApplication.getSecurePreferences();
        prefs.edit().putFloat("myPosLatFloat", 48.15f).putFloat("myPosLonFloat", 17.11f).commit();
        return prefs;
    }

    /** The weather the local server serves for Bratislava now. */
    public static ServerWeather served() {
        return ServerWeather.at(LAT, LON, System.currentTimeMillis() / 3600000L);
    }

    /** Runs what is due on the main looper (its clock stands) until done; at most 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** Moves the main looper's clock on 50 ms at a time until done; at most 2000 times. */
    public static void idleUntil(BooleanSupplier done) {
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 2000);
            idle(50);
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the app's background pool has finished what was handed to it. */
    public static void waitForBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.executor;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The service the app started last must be MyService: runs it as the host would, until it stops itself. */
    public static void runStartedRefresh() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** True when My position's weather was stored within the last minute. */
    public static boolean refreshedJustNow(SecurePreferences prefs) {
        return System.currentTimeMillis() - prefs.getLong("timeUpdateIntMyPos", 0) < 60000 && prefs.getBoolean("currentMyPos", false);
    }

    /** Runs the given refresh trigger and waits until the refresh has finished (it counts toward the rate dialog). */
    public static void refreshBy(Runnable trigger) {
        SecurePreferences prefs = BaseApplication.getSecurePreferences();
        int finished = prefs.getInt("rateInt", 0);
        trigger.run();
        idleUntil(() -> prefs.getInt("rateInt", 0) == finished + 1);
    }

    /** Adds a saved city to the cities database the readers use; returns its id. */
    public static String addCity(String name, String lat, String lon) {
        CityDatabaseHelper.databaseName = "cities3.sqlite";
        CityDatabaseHelper.cityTableName = "cities2";
        CityDatabaseHelper cities = new CityDatabaseHelper(RuntimeEnvironment.getApplication()).setupDatabase("cities3.sqlite").open2();
        ContentValues city = new ContentValues();
        city.put("name", name);
        city.put("lat", lat);
        city.put("lon", lon);
        String id = "" + cities.insertRow("cities2", city);
        cities.close();
        return id;
    }

    /** Stores the weather of the device position ("MyPos") and adds a saved city (Helsinki) with its weather if asked; MyPos stays selected. */
    public static String storePlaces(boolean cityWeather) {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences prefs = BaseApplication.getSecurePreferences();
        assertTrue(new WeatherUpdater(app).update());
        String id = addCity("Helsinki", "60.17", "24.94");
        if (cityWeather) {
            prefs.edit().putString("selectedIdentificatorString", id).putString("selectedCityLatitudeString", "60.17")
                    .putString("selectedCityLongitudeString", "24.94").commit();
            assertTrue(new WeatherUpdater(app).update());
        }
        prefs.edit().putString("selectedIdentificatorString", "MyPos").commit();
        return id;
    }

    /** The stored current weather of the place, read as the screens read it. */
    public static WeatherCacheReader stored(String id) {
        WeatherCacheReader current = new WeatherCacheReader(RuntimeEnvironment.getApplication(), id);
        current.load();
        return current;
    }

    /** The stored hourly rows of the place, read as the hourly screen reads them. */
    public static HourlyForecast hourly(String id, float lat, float lon) {
        HourlyForecast hourly = new HourlyForecast(RuntimeEnvironment.getApplication(), id);
        hourly.setUnits(-1, -1, -1, -1, -1, "smil");
        hourly.resetLists();
        hourly.loadForecast("" + lon, "" + lat, false, true, ":");
        return hourly;
    }

    /** Hours since the epoch of a stored ISO time. */
    public static long hourOf(String iso) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(iso).getTime() / 3600000L;
    }

    /** Starts the launcher and, for a row other than 0, opens that drawer row; idles 600 ms after each. */
    public static Menu_Fragments launch(int row) {
        Menu_Fragments activity = Robolectric.buildActivity(Menu_Fragments.class).setup().get();
        idle(600);
        if (row != 0) {
            activity.drawerList.performItemClick(null, row, row);
            idle(600);
        }
        return activity;
    }

    /** Picks the second entry (the saved city) in the toolbar's city picker. */
    public static void pickSavedCity(Menu_Fragments activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.select_city));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        idle(600);
    }

    /** Taps a row of the launcher's drawer as a finger does; idles a second. */
    public static void tapDrawerRow(Menu_Fragments main, int row) {
        ListView drawer = main.findViewById(R.id.left_drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle(1000);
    }

    /** Picks entry {@code position} of the list dialog shown last; idles a second. */
    public static void pick(int position) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(1000);
    }

    /** Starts the screen the intent names (it must be of the given type); idles a second. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
