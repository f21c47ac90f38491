/*
 * Drives the Settings screen inside the launcher activity and checks that each setting takes
 * effect where it is read: on the current-weather screen, in the next refresh, in the next launch,
 * in scheduled alarms, started activities and services, broadcast receivers, pager screens and the
 * wallpaper. The helpers launch the activity, open a drawer row, tap a settings row and pick or
 * confirm in the latest dialog, always idling the looper so posted work finishes. The activity
 * field holds the most recent launch, so openRow and view lookups act on that instance and a test
 * must launch before opening rows. Preferences are read back from the same store the app writes.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.idle;
import static testsupport.App.pick;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;


import astro.NotificationScheduler;

import forecast.WeatherUpdater;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.*;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.*;
import testsupport.App;

/** The Settings screen, opened from the launcher's drawer row 7; settings grouped by what reads them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;
    private SecurePreferences prefs;
    /**
     * Replaced by every launch; openRow and the back-button checks act on whichever activity was
     * launched last.
     */
    private Menu_Fragments activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = App.myPosition(App.PERMISSIONS);
    }

    private Menu_Fragments launch(Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle lets startup
        // refreshes and posted work run before assertions.
        activity = Robolectric.buildActivity(Menu_Fragments.class, intent).setup().get();
        idle(1000);
        return activity;
    }

    private Fragment openRow(int row) {
        App.tapDrawerRow(activity, row);
        // The fragment now in the content frame is the screen that drawer row opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private SettingsFragment openSettings() {
        launch(null);
        return (SettingsFragment) openRow(7);
    }

    private <T extends View> T view(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    private void tap(Fragment f, int rowId) {
        // performClick returns true only when a click listener handled the tap, so a row without a
        // listener fails here.
        assertTrue(view(f, rowId).performClick());
        idle(1000);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        // Each call removes one intent from the started-activities queue, so repeated calls check
        // launches in the order they happened.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unitsFormatsSizeAndColourShowOnTheCurrentScreen() {
        // Stores weather first so the current screen has a temperature and update time to show
        // later.
        assertTrue(new WeatherUpdater(app).update());
        // Starts the text size at 150 so the seek bar's initial position can be checked.
        prefs.edit().putInt("sizeCurrentInt", 150).commit();
        SettingsFragment settings = openSettings();

        tap(settings, R.id.layoutTemp);
        pick(2);
        assertEquals("Fahrenheit (°F)", ((TextView) view(settings, R.id.txtTemp)).getText().toString());

        tap(settings, R.id.layoutAmPm);
        tap(settings, R.id.layoutDateFormat);
        pick(3);
        tap(settings, R.id.layoutImgTransparency);
        pick(5);

        tap(settings, R.id.layoutTextSize);
        AlertDialog size = dialog();
        android.widget.SeekBar bar = size.findViewById(R.id.seekbarCurrent);
        assertEquals(150, bar.getProgress());
        // The preference is expected to change as the bar moves, before any dialog is confirmed.
        bar.setProgress(120);
        assertEquals(120, prefs.getInt("sizeCurrentInt", 0));
        size.findViewById(R.id.viewColorCurrent).performClick();
        idle(1000);
        ((ColorPickerView) dialog().findViewById(R.id.color_picker_view)).setColor(Color.RED, true);
        dialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Color.RED, ((ColorDrawable) size.findViewById(R.id.viewColorCurrent).getBackground()).getColor());

        Fragment current = openRow(0);
        TextView temp = view(current, R.id.txtTempNumber);
        assertTrue(temp.getText().toString(), temp.getText().toString().endsWith("°F"));
        assertEquals(Color.RED, temp.getCurrentTextColor());
        String updated = ((TextView) view(current, R.id.txtUpdate)).getText().toString();
        // The chosen date format plus the am/pm toggle give text like "2024-01-31 09:05 PM".
        assertTrue(updated, updated.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d [AP]M"));
        // Transparency row 5 is expected to give a half-transparent image.
        assertEquals(0.5f, view(current, R.id.imgTransparent).getAlpha(), 0.001f);
    }

    @Test
    public void providerChoiceIsUsedByTheNextRefresh() {
        SettingsFragment settings = openSettings();
        tap(settings, R.id.layoutProvider);
        pick(0);
        assertEquals("OpenWeatherMap", ((TextView) view(settings, R.id.txtProvider)).getText().toString());
        // Picking the provider opens a language dialog whose first row stores "en".
        pick(0); // the OpenWeatherMap language dialog follows
        assertEquals(0, prefs.getInt("WEATHER_PROVIDER", 1));
        assertEquals("en", prefs.getString("languageOwmString", ""));

        // met.no unreachable: the next refresh still stores fresh data, so it came from the OpenWeatherMap-style service
        prefs.edit().putString("metnoHostString", "http://127.0.0.1:1").commit();
        // Removes the stamp so a value above zero can only come from the refresh below.
        prefs.edit().remove("timeUpdateIntMyPos").commit(); // the launch already refreshed once
        new WeatherUpdater(app).update();
        assertTrue(prefs.getLong("timeUpdateIntMyPos", 0) > 0);
    }

    @Test
    public void themeAndStartScreenAreReadByTheNextLaunch() {
        SettingsFragment settings = openSettings();
        tap(settings, R.id.layoutDefaultItem);
        pick(3);
        tap(settings, R.id.layoutTheme);
        // Confirming the theme finishes the activity and starts it again, which the next lines
        // check.
        dialog().findViewById(R.id.btnOk).performClick();
        idle(1000);

        assertTrue(activity.isFinishing());
        Intent relaunch = nextStarted();
        assertEquals(Menu_Fragments.class.getName(), relaunch.getComponent().getClassName());
        // Launching with the captured intent stands in for the system restart, so the start screen
        // and theme are read fresh.
        launch(relaunch);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DailyWeatherFragment);
        SettingsFragment light = (SettingsFragment) openRow(7);
        assertEquals(Color.WHITE, ((ColorDrawable) light.requireView().getBackground()).getColor());
        assertTrue(((android.widget.CheckBox) view(light, R.id.checkBoxTheme)).isChecked());
    }

    @Test
    public void backgroundUpdateAndIntervalSetTheAlarmForMyService() {
        // Background updates need the unlocked state; the locked case is checked separately.
        prefs.edit().putBoolean("unlockedAppBool", true).commit();
        SettingsFragment settings = openSettings();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        tap(settings, R.id.layoutBgUpdate);
        assertTrue(prefs.getBoolean("allowUpdateServiceBoolean", false));
        tap(settings, R.id.layoutInterval);
        pick(8);
        assertEquals("24 hours", ((TextView) view(settings, R.id.txtInterval)).getText().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 24 hours is 86,400,000 ms; the scheduled interval must exceed that and stay within two
        // more minutes (86,520,000 ms).
        assertTrue(alarm.interval > 86400000L && alarm.interval <= 86520000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(app, MyService.class), fired.getComponent());
        // The alarm must fire a service intent for MyService, not an activity or broadcast.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());

        tap(settings, R.id.layoutBgUpdate);
        // Tapping the background row again turns updates off and cancels the alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void lockedAppIsAskedToUnlock() {
        SettingsFragment settings = openSettings();
        // a locked app keeps at least the third interval (2 hours)
        tap(settings, R.id.layoutInterval);
        // Row 0 is picked, yet the stored position is 2, showing that a locked app raises shorter
        // intervals to 2 hours (7,200,000 ms).
        pick(0);
        assertEquals(2, prefs.getInt("selectedUpdateIntervalPositionInt", -1));
        assertEquals(7200000, prefs.getInt("selectedUpdateIntervalInt", -1));
        assertEquals("2 hours", ((TextView) view(settings, R.id.txtInterval)).getText().toString());
        // forecast warnings, current warnings and update-on-connection can't be used
        assertFalse(view(settings, R.id.layoutWarning).isEnabled());
        assertFalse(view(settings, R.id.layoutNotifWarning).isEnabled());
        assertFalse(view(settings, R.id.layoutAutoConnection).isEnabled());
        // the Unlock row opens the purchase screen
        assertEquals(View.VISIBLE, view(settings, R.id.layoutUnlock).getVisibility());
        tap(settings, R.id.layoutUnlock);
        assertEquals(Activity_Unlock.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsFragment settings = openSettings();
        // Each pair is a settings row id and the activity its tap must start.
        Object[][] rows = {{R.id.layoutList, Activity_Cities.class}, {R.id.layoutUnitConverter, Activity_UnitConverter.class},
                {R.id.layoutNotif, Activity_Notifications.class}, {R.id.layoutBonus, Activity_Bonus.class},
                {R.id.layoutIcons, Activity_Icons.class}};
        for (Object[] row : rows) {
            tap(settings, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
        Class<?>[] widgets = {Widget_Prefs_Current_Small_Sett.class, Widget_Prefs_Current_Middle_Sett.class,
                Widget_Prefs_Current_Large_Sett.class, Widget_Prefs_Daily_Small_Sett.class, Widget_Prefs_Daily_Large_Sett.class,
                Widget_Prefs_Hourly_Small_Sett.class, Widget_Prefs_Hourly_Large_Sett.class};
        // The widget dialog rows 0 to 6 map in order to the seven widget settings screens.
        for (int i = 0; i < widgets.length; i++) {
            tap(settings, R.id.layoutWidget);
            pick(i);
            assertEquals(widgets[i].getName(), nextStarted().getComponent().getClassName());
        }
        tap(settings, R.id.layoutHelp);
        pick(0);
        Intent help = nextStarted();
        assertEquals(Activity_Help.class.getName(), help.getComponent().getClassName());
        // Throws NumberFormatException, failing the test, unless the help extra is a numeric
        // string.
        Integer.parseInt(help.getStringExtra("helpIdentificatorInt"));
    }

    @Test
    public void openingSettingsKeepsShakeOnAndNightModeEndsAtTheStopTime() {
        prefs.edit().putBoolean("lightThemeBool", true).commit();
        SettingsFragment settings = openSettings();
        // Opening settings alone must leave shake-to-update on.
        assertTrue(prefs.getBoolean("shakeUpdateBoolean", false));
        assertTrue(((android.widget.CheckBox) view(settings, R.id.checkBoxShake)).isChecked());

        // night from two hours ago until two hours from now: now is night, the dark layout shows
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.HOUR_OF_DAY, -2);
        tap(settings, R.id.layoutNightModeActivate);
        setTime(settings, R.id.layoutStartTime, at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE));
        at.add(java.util.Calendar.HOUR_OF_DAY, 4);
        setTime(settings, R.id.layoutStopTime, at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE));
        // Moving to another row and back rebuilds the settings fragment, so the theme is applied
        // again for the new times.
        openRow(0);
        SettingsFragment dark = (SettingsFragment) openRow(7);
        assertNotEquals(Color.WHITE, ((ColorDrawable) dark.requireView().getBackground()).getColor());

        // the same night stopping an hour ago: now is day again, the light theme stays
        at.add(java.util.Calendar.HOUR_OF_DAY, -3);
        setTime(dark, R.id.layoutStopTime, at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE));
        openRow(0);
        SettingsFragment light = (SettingsFragment) openRow(7);
        assertEquals(Color.WHITE, ((ColorDrawable) light.requireView().getBackground()).getColor());
    }

    @Test
    public void mainScreenFollowsFullScreenDoubleBackToastAutoUpdateAndCityPickerRows() {
        prefs.edit().putBoolean("firstTimeBool", false).commit();
        SettingsFragment settings = openSettings();
        for (int row : new int[] {R.id.layoutFull, R.id.layoutDouble, R.id.layoutToast, R.id.layoutAutoupdate, R.id.layoutShowSelectCity}) {
            tap(settings, row);
        }
        // The city picker row hides the select-city toolbar item at once, without a relaunch.
        assertFalse(((Toolbar) activity.findViewById(R.id.myToolbar)).getMenu().findItem(R.id.select_city).isVisible());

        // rateInt counts refreshes; the relaunch is expected to add exactly one.
        int refreshes = prefs.getInt("rateInt", 0);
        int toasts = ShadowToast.shownToastCount();
        launch(null);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Waits for the automatic refresh; the unchanged toast count then shows it ran without a
        // toast.
        App.idleUntil(() -> prefs.getInt("rateInt", 0) == refreshes + 1); // refreshed by itself, without the toast
        assertEquals(toasts, ShadowToast.shownToastCount());
        activity.onBackPressed();
        // With double-back on, the first back press only shows the close prompt and keeps the
        // activity.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.close_app), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOnAndConnectionRowsLetTheReceiversRefresh() {
        prefs.edit().putBoolean("unlockedAppBool", true).putBoolean("firstTimeBool", false).commit();
        SettingsFragment settings = openSettings();
        tap(settings, R.id.layoutAutoupdateScreenOn);
        tap(settings, R.id.layoutAutoConnection);
        pick(3);
        assertEquals(app.getResources().getStringArray(R.array.connection_array)[3],
                ((TextView) view(settings, R.id.txtAutoconnection)).getText().toString());

        // A tiny timestamp marks the data as old, so any later refresh leaves a value above 100.
        prefs.edit().putLong("timeUpdateIntMyPos", 100).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Drains services already started by the launch, so the next check sees only the one
        // started by the broadcast.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
        // A connectivity change on Wi-Fi must start MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Unlocking the screen must trigger a refresh that replaces the stamp.
        App.idleUntil(() -> prefs.getLong("timeUpdateIntMyPos", 100) > 100);
    }

    @Test
    public void detailPagersUseTheChosenAnimation() {
        assertTrue(new WeatherUpdater(app).update());
        SettingsFragment settings = openSettings();
        // The effect list stays disabled until animations are turned on.
        assertFalse(view(settings, R.id.layoutAnimationList).isEnabled());
        tap(settings, R.id.layoutAnimation);
        assertTrue(view(settings, R.id.layoutAnimationList).isEnabled());
        tap(settings, R.id.layoutAnimationList);
        // Picks the last effect in the list.
        pick(app.getResources().getStringArray(R.array.jazzy_effects).length - 1);
        for (Class<? extends android.app.Activity> pager : java.util.Arrays.asList(Activity_HourlyRow.class, Activity_DailyRow.class)) {
            // Both pagers are opened at row 1 and must use the jazzy pager once an effect is
            // chosen.
            android.app.Activity shown = Robolectric.buildActivity(pager, new Intent(app, pager).putExtra("rowPosition", 1)).setup().get();
            assertTrue(shown.findViewById(R.id.jazzy_pager) instanceof com.jfeinstein.jazzyviewpager.JazzyViewPager);
        }
    }

    @Test
    public void dataSizeIsShownAndDeletedAndSimpleWallpaperIsSetAndRemoved() {
        prefs.edit().putBoolean("firstTimeBool", false).commit();
        assertTrue(new WeatherUpdater(app).update());
        prefs.edit().putFloat("dataSizeFloat", 2500000f).commit();
        SettingsFragment settings = openSettings();
        // 2,500,000 bytes shown in decimal units: 2,500,000 / 1,000,000 = "2.5 MB".
        assertEquals("2.5 MB", ((TextView) view(settings, R.id.txtUsage)).getText().toString());
        tap(settings, R.id.layoutUsage);
        dialog().findViewById(R.id.btnOk).performClick();
        // Confirming the delete dialog resets both the label and the stored size to zero.
        assertEquals("0.0 B", ((TextView) view(settings, R.id.txtUsage)).getText().toString());
        assertEquals(0f, prefs.getFloat("dataSizeFloat", -1f), 0f);

        // on: set at once and redrawn after each refresh; off: a refresh leaves it alone
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
        tap(settings, R.id.layoutSimpleWallpaper);
        Bitmap set = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        new NotificationScheduler(app).runAllTasks();
        // Running the scheduled tasks must replace the wallpaper with a new bitmap while the
        // simple wallpaper is on.
        assertNotSame(set, wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
        tap(settings, R.id.layoutSimpleWallpaper);
        set = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
        new NotificationScheduler(app).runAllTasks();
        // With the option off the same bitmap instance stays after the tasks run.
        assertSame(set, wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aCityPickedInSettingsIsTheNextRefreshedAndDeletingTheDatabaseGoesBackToMyPosition() {
        String id = App.addCity("Prague", "50.0755", "14.4378");
        SettingsFragment settings = openSettings();
        tap(settings, R.id.layoutCitySelect);
        // Row 1 selects the city added above; the next refresh must store data for its id.
        pick(1);
        assertEquals("Prague", ((TextView) view(settings, R.id.txtSelectedCity)).getText().toString());
        assertTrue(new WeatherUpdater(app).update());
        assertTrue(prefs.getBoolean("current" + id, false));
        assertEquals("50.0755", prefs.getString(id + "selectedCityLatitudeString", ""));

        tap(settings, R.id.layoutDatabase);
        // Deleting the database clears the city's data flag and switches the selection back to
        // "MyPos".
        dialog().findViewById(R.id.btnOk).performClick();
        idle(1000);
        assertEquals("MyPos", prefs.getString("selectedIdentificatorString", ""));
        assertFalse(prefs.getBoolean("current" + id, true));
        assertEquals(app.getString(R.string.my_position), ((TextView) view(settings, R.id.txtSelectedCity)).getText().toString());
    }

    private void setTime(Fragment f, int rowId, int hour, int minute) {
        tap(f, rowId);
        TimePicker picker = dialog().findViewById(R.id.timePicker);
        // Hours are 0 to 23, as Calendar.HOUR_OF_DAY supplies them.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Confirming closes the picker and saves the time for the tapped row.
        dialog().findViewById(R.id.btnOk).performClick();
    }
}
