/*
 * Drives Menu_Fragments, the launcher activity, through Robolectric: the permission gate, drawer,
 * refresh, city picker, location, ads, rating and unlock. setUp points the app at the local
 * server, marks the start as not the first one, and picks category 1 (the hourly list) as the
 * start screen. It also reads the manifest's requested permissions. launch grants those
 * permissions before building the activity, so the gate passes; the first two tests build the
 * activity without them. Refresh results are compared with ServerWeather values and preference
 * keys. PaidBilling replaces the billing client where a test installs it, and tearDown uninstalls
 * it so later tests see an unpaid account again.
 */
package talravex.jan.UNIWeather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.idle;
import static testsupport.App.refreshBy;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.PaidBilling;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.securepreferences.SecurePreferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.fragments.HourlyWeatherFragment;
import forecast.HourlyForecast;
import localserver.LocalServer;
import localserver.ServerWeather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import testsupport.App;

/** The app's start: the launcher Menu_Fragments with its drawer, refresh, city picker, location, ads and unlock. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private SecurePreferences prefs;
    /**
     * Every permission the manifest requests. Granting all of them is what lets the start gate
     * pass.
     */
    private String[] asked;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called without an argument, this points the app at the local server's default address.
        LocalServer.pointApp();
        prefs = BaseApplication.getSecurePreferences();
        // not the first start (that refreshes by itself); start screen: hourly list
        prefs.edit().putBoolean("firstTimeBool", false).putInt("categoryInt", 1).commit();
        // GET_PERMISSIONS is needed, or requestedPermissions is null.
        asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    }

    @After
    public void tearDown() {
        PaidBilling.uninstall();
    }

    /** Launches the launcher activity as the host does, with the permissions granted. */
    private Menu_Fragments launch() {
        // The grant must come before buildActivity, because the gate checks permissions during
        // creation.
        shadowOf(app).grantPermissions(asked);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Menu_Fragments activity = Robolectric.buildActivity(Menu_Fragments.class, intent).setup().get();
        // Lets the work the screen posts at start run before any assertion looks at it.
        idle(350);
        return activity;
    }

    private static ListView drawer(Menu_Fragments activity) {
        return activity.findViewById(R.id.left_drawer_list);
    }

    private static Toolbar toolbar(Menu_Fragments activity) {
        return activity.findViewById(R.id.myToolbar);
    }

    /** The stored hourly rows of the place are the ones the local server computed for its coordinates. */
    private void assertServed(String id, float lat, float lon) throws Exception {
        HourlyForecast hourly = App.hourly(id, lat, lon);
        List<String> times = hourly.getIsoTimes();
        // More than 40 rows means the met.no provider wrote them.
        assertTrue(times.size() > 40);
        // Only the first row is compared, using the hour parsed from its time.
        ServerWeather first = ServerWeather.at(lat, lon, App.hourOf(times.get(0)));
        assertEquals(Math.round(first.temperature) + "°C", hourly.getTemperatures().get(0));
    }

    private static String title(AlertDialog dialog) {
        // The app's dialogs carry their title in a txtTitle view, not in the AlertDialog title.
        return ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void startPassesThePermissionGateThenShowsTheDrawerAndTheStartScreen() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built without a permission grant, so the gate must ask and must show no fragment.
        Menu_Fragments activity = Robolectric.buildActivity(Menu_Fragments.class, intent).setup().get();
        idle(350);
        assertEquals(70, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // the user allows everything
        shadowOf(app).grantPermissions(asked);
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission counts as allowed.
        int[] granted = new int[requested.length];
        // Calls the result callback directly, as the system would after the user answers.
        activity.onRequestPermissionsResult(70, requested, granted);
        idle(350);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof HourlyWeatherFragment);
        ListView drawer = drawer(activity);
        // 12 drawer rows. Row 8 shows Unlock while the app is locked; the paid tests below show it
        // becoming Cities.
        assertEquals(12, drawer.getAdapter().getCount());
        assertEquals(app.getString(R.string.menu_current), drawer.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.menu_unlock), drawer.getAdapter().getItem(8));
        assertEquals(app.getString(R.string.menu_icons), drawer.getAdapter().getItem(11));
        // Row 1 is selected because setUp sets categoryInt to 1.
        assertEquals(1, Menu_Fragments.drawerAdapter.getSelected());
        assertEquals(app.getString(R.string.my_position), toolbar(activity).getTitle().toString());
    }

    @Test
    public void onAndroid13AndLaterTheGateDoesNotWaitForTheOldStoragePermission() {
        // such a device never grants READ_EXTERNAL_STORAGE to an app that targets 33 or later
        shadowOf(app).grantPermissions(java.util.Arrays.stream(asked)
                .filter(p -> !p.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)).toArray(String[]::new));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Menu_Fragments activity = Robolectric.buildActivity(Menu_Fragments.class, intent).setup().get();
        idle(350);
        // No request was recorded, so the gate let the start through without asking.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HourlyWeatherFragment);
    }

    @Test
    public void refreshFromTheToolbarTheBottomBarAndAShakeReachesTheLocalServer() throws Exception {
        shadowOf(app).grantPermissions(asked);
        // Only create() runs here. This leaves room to add the accelerometer before start and
        // resume, while the screen has not yet looked for sensors.
        ActivityController<Menu_Fragments> controller = Robolectric.buildActivity(Menu_Fragments.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        Menu_Fragments activity = controller.get();
        // the device has an accelerometer
        ShadowSensorManager shadowSensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        // The remaining lifecycle steps, after the sensor exists.
        controller.start().postCreate(null).resume().visible();
        idle(350);

        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        assertEquals(app.getString(R.string.update_data_success), ShadowToast.getTextOfLatestToast());
        // The hourly rows must be the server's values for these coordinates, whose place name the
        // server gives as London.
        assertServed("MyPos", 51.508743f, -0.116944f);
        // the server's place name for My position becomes the title; the bottom bar shows the update time
        assertEquals("London", toolbar(activity).getTitle().toString());
        // timeUpdate2IntMyPos holds the update time in milliseconds. The bottom bar text must
        // start with that time as HH:mm in the default locale, followed by ", ".
        String updated = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(prefs.getLong("timeUpdate2IntMyPos", 0)));
        assertTrue(((TextView) activity.findViewById(R.id.txtUpdateTime)).getText().toString().startsWith(updated + ", "));

        // Clearing the flag means only a refresh started by the next action can set it again.
        prefs.edit().putBoolean("hourlyMyPos", false).commit();
        refreshBy(() -> activity.findViewById(R.id.layoutUpdateBottom).performClick());
        assertTrue(prefs.getBoolean("hourlyMyPos", false));

        prefs.edit().putBoolean("hourlyMyPos", false).commit();
        refreshBy(() -> {
            // Three readings on the z axis (20, 0, 20) alternate between strong and none, which
            // counts as a shake.
            for (int i = 0; i < 3; i++) {
                shadowSensors.sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, i % 2 == 0 ? 20f : 0f}).build());
            }
            // The idle runs inside refreshBy, so the refresh the shake triggers has time to start.
            idle(2600);
        });
        assertTrue(prefs.getBoolean("hourlyMyPos", false));
    }

    @Test
    public void cityPickerListsMyPositionAndTheSavedCitiesAndThePickedCityIsRefreshed() throws Exception {
        // addCity returns the saved city's id, which the selection must store.
        String id = App.addCity("Prague", "50.0755", "14.4378");
        Menu_Fragments activity = launch();

        toolbar(activity).getMenu().performIdentifierAction(R.id.select_city, 0);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cities_select_city_header), title(picker));
        ListView list = picker.findViewById(R.id.list);
        // Two entries: My position first, then the single saved city.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.my_position), list.getAdapter().getItem(0));
        assertEquals("Prague", list.getAdapter().getItem(1));

        // Picking closes the picker, stores the city's id and sets the title straight away, before
        // any refresh.
        list.performItemClick(null, 1, 1);
        assertFalse(picker.isShowing());
        assertEquals(id, prefs.getString("selectedIdentificatorString", ""));
        assertEquals("Prague", toolbar(activity).getTitle().toString());

        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        assertServed(id, 50.0755f, 14.4378f);
    }

    @Test
    public void myPositionIsTakenFromTheFusedLocationClient() throws Exception {
        Menu_Fragments activity = launch();
        // locationCallback is a private field, so it is read by reflection. It must be non-null
        // after launch, meaning it was registered at start.
        Field field = Menu_Fragments.class.getDeclaredField("locationCallback");
        field.setAccessible(true);
        LocationCallback callback = (LocationCallback) field.get(activity);
        assertNotNull(callback);

        // the fused provider delivers a fix to the callback the screen registered
        Location fix = new Location("fused");
        fix.setLatitude(48.14861);
        fix.setLongitude(17.10771);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // The fix is stored rounded to three decimals: 48.14861 becomes 48.149 and 17.10771
        // becomes 17.108.
        assertEquals(48.149f, prefs.getFloat("myPosLatFloat", 0), 1e-6);
        assertEquals(17.108f, prefs.getFloat("myPosLonFloat", 0), 1e-6);

        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        // The refresh uses the rounded stored coordinates, so the expected rows are computed for
        // 48.149 and 17.108.
        assertServed("MyPos", 48.149f, 17.108f);
    }

    @Test
    public void refreshWithTheNetworkOffShowsNoConnectionAndTheNextRefreshStillRuns() {
        Menu_Fragments activity = launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means offline. The refresh shows no_connection and stores nothing,
        // so hourlyMyPos stays false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0);
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("hourlyMyPos", false));

        // With the network back, the next refresh must run, so the offline attempt did not leave a
        // refresh marked as running.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        assertTrue(prefs.getBoolean("hourlyMyPos", false));
    }

    @Test
    public void refreshWhileSettingsIsShownUpdatesItsDataSize() {
        // Category 7 opens Settings at start. A zero counter shows as "0.0 B".
        prefs.edit().putInt("categoryInt", 7).putFloat("dataSizeFloat", 0f).commit();
        Menu_Fragments activity = launch();
        TextView usage = activity.findViewById(R.id.txtUsage);
        assertEquals("0.0 B", usage.getText().toString());
        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        // After one download the usage shown in Settings has reached kilobytes.
        assertTrue(usage.getText().toString().endsWith(" kB"));
    }

    @Test
    public void freshOpenWeatherMapDataFinishesWithoutADownloadAndLetsTheNextRefreshRun() {
        Menu_Fragments activity = launch();
        // OpenWeatherMap chosen in Settings, its data downloaded a minute ago
        prefs.edit().putInt("WEATHER_PROVIDER", 0).putLong("timeUpdateIntMyPos", System.currentTimeMillis() - 60000).commit();
        toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0);
        idle(3100);
        assertEquals(app.getString(R.string.update_data_success), ShadowToast.getTextOfLatestToast());
        // The refresh item's action view is cleared when the refresh finishes.
        assertNull(toolbar(activity).getMenu().findItem(R.id.refresh).getActionView());

        toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0);
        // A new refresh sets the action view again, so the finished one did not block the next.
        assertNotNull(toolbar(activity).getMenu().findItem(R.id.refresh).getActionView());
    }

    @Test
    public void lockedAppShowsTheBannerSlot() {
        Menu_Fragments activity = launch();
        ViewGroup slot = activity.findViewById(R.id.ltAdView);
        // With unlockedAppBool false, the slot holds exactly one AdView.
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertFalse(prefs.getBoolean("unlockedAppBool", false));
    }

    @Test
    public void everyTenthRefreshAsksForARating() {
        // Starting the counter at 8 makes the first refresh here the ninth and the second the
        // tenth.
        prefs.edit().putInt("rateInt", 8).commit();
        Menu_Fragments activity = launch();
        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        AlertDialog ninth = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // After the ninth refresh, either no dialog exists or the latest one is not the rating
        // dialog.
        assertTrue(ninth == null || !app.getString(R.string.rate_header).equals(title(ninth)));

        refreshBy(() -> toolbar(activity).getMenu().performIdentifierAction(R.id.refresh, 0));
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_header), title(rate));
        // The rating dialog offers Cancel, and pressing it sets rateBool.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.btnCancel).getVisibility());
        rate.findViewById(R.id.btnCancel).performClick();
        assertTrue(prefs.getBoolean("rateBool", false));
    }

    @Test
    public void unlockReportsUnpaidAndTheDrawerStillShowsUnlock() {
        Menu_Fragments activity = launch();
        // While the app is locked, row 8 starts Activity_Unlock instead of switching the category.
        drawer(activity).performItemClick(null, 8, 8);
        idle(350);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Unlock.class.getName(), started.getComponent().getClassName());

        Activity_Unlock unlock = Robolectric.buildActivity(Activity_Unlock.class, started).setup().get();
        idle(10);
        View buy = unlock.findViewById(R.id.btnBuy);
        assertTrue(buy.isEnabled());
        // PaidBilling is not installed, so the purchase does not complete. Buy stays enabled and
        // the app stays locked.
        buy.performClick();
        idle(10);
        assertTrue(buy.isEnabled());
        assertFalse(prefs.getBoolean("unlockedAppBool", false));

        // row 8 opens a screen, it is not a category: tapping it again opens Unlock again
        drawer(activity).performItemClick(null, 8, 8);
        idle(350);
        assertEquals(Activity_Unlock.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.menu_unlock), drawer(activity).getAdapter().getItem(8));
    }

    @Test
    public void aPaidAccountUnlocksOnTheUnlockScreenAndIsRestoredAtTheNextStart() {
        // The account has not bought yet. launchBillingFlow marks the item owned and reports an
        // unacknowledged purchase.
        PaidBilling.install(false);
        Activity_Unlock unlock = Robolectric.buildActivity(Activity_Unlock.class).setup().get();
        idle(10);
        unlock.findViewById(R.id.btnBuy).performClick();
        idle(10);
        assertTrue(prefs.getBoolean("unlockedAppBool", false));
        // Once unlocked, the Buy button is disabled.
        assertFalse(unlock.findViewById(R.id.btnBuy).isEnabled());

        // a fresh install: the start finds the purchase again
        prefs.edit().putBoolean("unlockedAppBool", false).commit();
        Menu_Fragments activity = launch();
        assertTrue(prefs.getBoolean("unlockedAppBool", false));
        assertEquals(app.getString(R.string.menu_cities), drawer(activity).getAdapter().getItem(8));
    }

    @Test
    public void aPurchaseMadeOutsideTheAppIsAcknowledgedByTheMainScreenAndKept() {
        PaidBilling.install(false);
        Menu_Fragments activity = launch();
        assertEquals(app.getString(R.string.menu_unlock), drawer(activity).getAdapter().getItem(8));
        // The purchase is reported to every client created since install, by posting to the main
        // thread. idle(10) lets that posted work run.
        PaidBilling.buyOutsideTheApp();
        idle(10);
        assertEquals(app.getString(R.string.menu_cities), drawer(activity).getAdapter().getItem(8));

        // a fresh install: the next start finds the purchase again (it was acknowledged, not consumed)
        prefs.edit().putBoolean("unlockedAppBool", false).commit();
        launch();
        assertTrue(prefs.getBoolean("unlockedAppBool", false));
    }

    @Test
    public void pausingTheMainScreenLeavesItsScreenStarted() {
        shadowOf(app).grantPermissions(asked);
        // setup() runs the activity's full lifecycle up to resumed.
        ActivityController<Menu_Fragments> controller = Robolectric.buildActivity(Menu_Fragments.class).setup();
        idle(350);
        // After pause, the fragment shown must still be STARTED; pausing must not stop it.
        controller.pause();
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(Lifecycle.State.STARTED, shown.getLifecycle().getCurrentState());
    }

    @Test
    public void settingsAskingForRefreshFragmentsShowsTheNewCityInTheTitle() {
        Menu_Fragments activity = launch();
        // Changes the stored city name, then asks the running screen to refresh through the static
        // call. The title must pick up the new name.
        prefs.edit().putString("selectedCityString", "Vienna").commit();
        Menu_Fragments.refreshFragments();
        assertEquals("Vienna", toolbar(activity).getTitle().toString());
    }
}
