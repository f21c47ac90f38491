/*
 * Robolectric tests that store weather for the current position and one saved city through
 * testsupport.App helpers. Each test launches Menu_Fragments on a drawer row and compares what the
 * screen shows with the stored WeatherCacheReader data. Tapping a strip or list row starts the
 * hourly or daily pager. The test builds that pager from the captured intent and checks that it
 * opens on the row the intent names. pickSavedCity switches the place, and each test then asserts
 * the shown values change. The last test checks each screen's hidden layout when no weather is
 * stored.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.idle;
import static testsupport.App.launch;
import static testsupport.App.pickSavedCity;
import static testsupport.App.storePlaces;
import static testsupport.App.text;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import forecast.WeatherCacheReader;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_DailyRow;
import talravex.jan.UNIWeather.activities.Activity_HourlyRow;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.views.HorizontalListView;
import testsupport.App;

/**
 * The current, hourly and daily screens (drawer rows 0, 1 and 3) from the launcher, with weather
 * stored from the local server for two places, and the hourly and daily row pagers.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {
    /**
     * Both fields are reassigned before every test.
     */
    private Application app;
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = App.myPosition(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SET_WALLPAPER,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        // commit writes synchronously, so the activity launched next reads "MyPos" as the selected
        // place.
        prefs.edit().putBoolean("firstTimeBool", false).putString("selectedIdentificatorString", "MyPos").commit();
    }

    /** The page the pager shows (the one laid out at its scroll position). */
    private static View currentPage(Activity pagerActivity) {
        ViewPager pager = pagerActivity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children. The shown page is the one whose left
            // edge equals scrollX; for example, item 2 on a 720 px pager sits at 1440.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails if no child lines up, for example while the pager is still scrolling.
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** Opens the pager the tap started; it must stand on the row the intent names. */
    private static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so a later call sees the next started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The captured intent is passed on so that extras such as rowPosition reach the pager.
        T pagerActivity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the pager lay out and move to its item before the check.
        idle(600);
        // The -1 default makes a missing extra fail, because a pager item is never negative.
        assertEquals(intent.getIntExtra("rowPosition", -1), ((ViewPager) pagerActivity.findViewById(R.id.viewpager)).getCurrentItem());
        return pagerActivity;
    }

    /** A page's element dialog shows the element with the element's own description. */
    private static void elementDialogMatches(View page) {
        page.findViewById(R.id.txtElementText).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String[] elements = page.getResources().getStringArray(R.array.about_element_value);
        // If the title is not in the array, indexOf gives -1 and the lookup below throws, which
        // fails the test.
        int element = Arrays.asList(elements).indexOf(text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(page.getResources().getStringArray(R.array.about_element_desc)[element],
                text(dialog.getWindow().getDecorView(), R.id.txtDesc));
    }

    @Test
    public void currentScreenShowsThePlaceItsStripOpensTheHourlyPagerAndCitySwitchChangesIt() {
        // The returned id is the saved city's identifier, and it is read back after the place
        // switch.
        String cityId = storePlaces(true);
        Menu_Fragments activity = launch(0);
        View root = activity.findViewById(R.id.content_frame);

        WeatherCacheReader myPos = App.stored("MyPos");
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutFull).getVisibility());
        assertEquals(myPos.getDescription(), text(root, R.id.txtTempText));
        // The expected text rounds the stored value; for example "12.6" becomes "13°C".
        assertEquals(Math.round(Float.parseFloat(myPos.getTemperature())) + "°C", text(root, R.id.txtTempNumber));
        String myPosTemp = text(root, R.id.txtTempNumber);
        // Checks that a sunrise time was shown instead of the "--:--" placeholder.
        assertNotEquals("--:--", text(root, R.id.txtSunriseValue));

        HorizontalListView strip = root.findViewById(R.id.listview);
        assertTrue(strip.getChildCount() > 2);
        // Index 2 is safe because the line above asserts more than two children.
        strip.performItemClick(strip.getChildAt(2), 2, 2);
        Activity_HourlyRow pager = openStarted(activity, Activity_HourlyRow.class);
        assertTrue(text(currentPage(pager), R.id.txtUpdate).endsWith(text(strip.getChildAt(2), R.id.txtDate)));

        pickSavedCity(activity);
        WeatherCacheReader city = App.stored(cityId);
        assertEquals(Math.round(Float.parseFloat(city.getTemperature())) + "°C", text(root, R.id.txtTempNumber));
        // This check relies on the two stored places having different rounded temperatures.
        assertNotEquals(myPosTemp, text(root, R.id.txtTempNumber));
    }

    @Test
    public void hourlyScreenListsThePlaceItsRowOpensThePagerOnThatRowAndCitySwitchChangesIt() {
        storePlaces(true);
        Menu_Fragments activity = launch(1);
        ListView list = activity.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 3);
        View row = list.getAdapter().getView(3, null, list);
        String myPosRows = rows(list, R.id.txtTemp);

        list.performItemClick(row, 3, 3);
        // peek leaves the intent in place, so openStarted can still take it.
        assertTrue(shadowOf(activity).peekNextStartedActivity().getIntExtra("rowPosition", -1) >= 3);
        Activity_HourlyRow pager = openStarted(activity, Activity_HourlyRow.class);
        View page = currentPage(pager);
        assertTrue(text(page, R.id.txtUpdate).endsWith(text(row, R.id.txtHour)));
        assertEquals(text(row, R.id.txtTemp), text(page, R.id.txtTempNumber));
        elementDialogMatches(page);

        pickSavedCity(activity);
        // Compares every row's temperature at once, as one space-joined string.
        assertNotEquals(myPosRows, rows(activity.findViewById(R.id.list), R.id.txtTemp));
    }

    @Test
    public void dailyScreenListsThePlaceItsRowOpensThePagerOnThatRowWithItsIcon() throws InterruptedException {
        storePlaces(true);
        // Set before launch so the daily screen sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Menu_Fragments activity = launch(3);
        ListView list = activity.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(1, null, list);
        String myPosRows = rows(list, R.id.txtTempMax);

        list.performItemClick(row, 1, 1);
        Activity_DailyRow pager = openStarted(activity, Activity_DailyRow.class);
        View page = currentPage(pager);
        assertEquals(text(row, R.id.txtTempMax), text(page, R.id.txtTempNumberMax));
        assertTrue(text(page, R.id.txtUpdateDay).startsWith(text(row, R.id.txtDate)));
        elementDialogMatches(page);
        // the page's picture is the stored icon's uniweather_<icon>_d drawable (no ".jpg" in the name)
        ImageView picture = page.findViewById(R.id.imgNow);
        // Polls at most 40 rounds of 600 ms looper time plus 50 ms of real sleep, so the picture
        // has time to load.
        for (int i = 0; i < 40 && picture.getDrawable() == null; i++) {
            idle(600);
            Thread.sleep(50);
        }
        assertNotNull(picture.getDrawable());

        pickSavedCity(activity);
        assertNotEquals(myPosRows, rows(activity.findViewById(R.id.list), R.id.txtTempMax));
    }

    /**
     * Builds each row with a null convertView, so every row is a fresh view.
     */
    private static String rows(ListView list, int id) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(text(list.getAdapter().getView(i, null, list), id)).append(' ');
        }
        return all.toString();
    }

    @Test
    public void aPlaceWithNoWeatherStoredShowsEachScreensEmptyState() {
        Menu_Fragments activity = launch(0);
        // No weather has been stored yet, so the current screen hides its full layout.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutFull).getVisibility());
        // Finished before relaunching, so that the next launch starts a new activity.
        activity.finish();

        // With false the saved city gets no weather, as the GONE check after the switch shows,
        // while the current position still has weather.
        storePlaces(false);
        activity = launch(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFull).getVisibility());
        pickSavedCity(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutFull).getVisibility());
        // Rows 1 and 3 are the hourly and daily screens, and each hides layoutMain for the place
        // without data.
        for (int row : new int[]{1, 3}) {
            activity.drawerList.performItemClick(null, row, row);
            idle(600);
            assertEquals(View.GONE, activity.findViewById(R.id.layoutMain).getVisibility());
        }
    }
}
