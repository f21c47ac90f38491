package talravex.jan.UNIWeather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import forecast.WeatherCacheReader;
import model.City;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import testsupport.App;

/** Cities: search by name on the local server, add, rename, select; the main screen then shows the selected place. */
@RunWith(RobolectricTestRunner.class)
public class CitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        BaseApplication.getSecurePreferences().edit().clear().commit();
        prefs = App.myPosition(App.PERMISSIONS);
        prefs.edit().putBoolean("firstTimeBool", false).commit();
    }

    @After
    public void tearDown() {
        PaidBilling.uninstall();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types a name into the search dialog and confirms; returns the search dialog. */
    private static AlertDialog search(Activity_Cities cities, String name) {
        cities.findViewById(R.id.imgSelect).performClick();
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.edittxtText)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    /** Searches and picks the named place from the results. */
    private static void searchAndPick(Activity_Cities cities, String text, String place) {
        AlertDialog searchDialog = search(cities, text);
        App.idleUntil(() -> latest() != searchDialog && latest().isShowing() && latest().findViewById(R.id.list) != null);
        ListView results = latest().findViewById(R.id.list);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (place.equals(results.getAdapter().getItem(i))) {
                results.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(place + " not found for " + text);
    }

    private static ListView saved(Activity_Cities cities) {
        return cities.findViewById(R.id.listviewMyCities);
    }

    private static City savedAt(Activity_Cities cities, int i) {
        return (City) saved(cities).getAdapter().getItem(i);
    }

    private static void selectInCities(Activity_Cities cities, int position) {
        ((Toolbar) cities.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_select, 0);
        ListView list = latest().findViewById(R.id.list);
        list.performItemClick(null, position, position);
    }

    @Test
    public void searchAddRenameAndSelectCities() {
        PaidBilling.install();
        Menu_Fragments main = Robolectric.buildActivity(Menu_Fragments.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer_list);
        App.idleUntil(() -> app.getString(R.string.menu_cities).equals(drawer.getAdapter().getItem(8)));
        drawer.performItemClick(null, 8, 8);
        App.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity_Cities cities = App.start(Activity_Cities.class, intent);

        // My position's coordinates go to the clipboard.
        assertEquals("48.15, 17.11", ((TextView) cities.findViewById(R.id.txtPosition)).getText().toString());
        cities.findViewById(R.id.layoutRow).performClick();
        assertEquals("48.15, 17.11", app.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals(app.getString(R.string.copied_coordinates), ShadowToast.getTextOfLatestToast());

        // Fewer than 3 letters: refused, the dialog stays open and nothing is searched.
        AlertDialog refused = search(cities, "Ne");
        App.idle(1000);
        assertTrue(refused.isShowing());
        assertTrue(latest() == refused);
        refused.cancel();

        // A name with a space reaches the server encoded once.
        searchAndPick(cities, "New York", "New York");
        assertEquals(app.getString(R.string.city_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved(cities).getAdapter().getCount());
        int newYork = savedAt(cities, 0).id;

        // A name the server doesn't know shows no picker (not the previous search's places).
        AlertDialog unknownSearch = search(cities, "Zzz");
        AlertDialog progress = latest();
        assertTrue(progress != unknownSearch);
        App.idleUntil(() -> !progress.isShowing());
        assertTrue(latest() == progress);

        // Selecting it, then a refresh on the main screen (whose readers repoint the shared database name).
        selectInCities(cities, 1);
        assertEquals("" + newYork, prefs.getString("selectedIdentificatorString", ""));
        assertEquals("40.7128", prefs.getString("selectedCityLatitudeString", ""));
        App.refreshBy(() -> ((Toolbar) main.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.refresh, 0));
        assertEquals("New York", ((Toolbar) main.findViewById(R.id.myToolbar)).getTitle().toString());

        // A second city is added to the cities database; the same place again is not.
        searchAndPick(cities, "Berl", "Berlin");
        searchAndPick(cities, "New", "New York");
        assertEquals(2, saved(cities).getAdapter().getCount());
        int berlin = savedAt(cities, 1).id;

        // Rename.
        ListView list = saved(cities);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog edit = latest();
        ((EditText) edit.findViewById(R.id.edittxtCityName)).setText("NYC");
        edit.findViewById(R.id.btnOk).performClick();

        // Both cities and the new name are kept.
        cities.finish();
        Activity_Cities again = App.start(Activity_Cities.class, intent);
        assertEquals(2, saved(again).getAdapter().getCount());
        assertEquals("NYC", savedAt(again, 0).name);
        assertEquals(newYork, savedAt(again, 0).id);
        assertEquals("Berlin", savedAt(again, 1).name);
        assertEquals(52.52, savedAt(again, 1).latitude, 1e-6);

        // Selecting Berlin: after a refresh the main screen shows Berlin's weather.
        selectInCities(again, 2);
        App.refreshBy(() -> ((Toolbar) main.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.refresh, 0));
        assertEquals("Berlin", ((Toolbar) main.findViewById(R.id.myToolbar)).getTitle().toString());
        assertTrue(prefs.getString(berlin + "selectedCityLatitudeString", "").startsWith("52.52"));
        WeatherCacheReader stored = App.stored("" + berlin);
        String temperature = ((TextView) main.findViewById(R.id.txtTempNumber)).getText().toString();
        assertTrue(temperature, temperature.startsWith(Math.round(Float.parseFloat(stored.getTemperature())) + "°"));

        // The main screen's city picker lists My position and both cities.
        ((Toolbar) main.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.select_city, 0);
        ListView picker = latest().findViewById(R.id.list);
        assertEquals(3, picker.getAdapter().getCount());
        assertEquals("NYC", picker.getAdapter().getItem(1));
        assertEquals("Berlin", picker.getAdapter().getItem(2));

        // Selecting a city whose weather is stored refreshes the ongoing notification with it at once.
        selectInCities(again, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        App.idleUntil(() -> {
            Notification n = shadowOf(nm).getNotification(1);
            TextView city = (n.bigContentView != null ? n.bigContentView : n.contentView).apply(app, new FrameLayout(app)).findViewById(R.id.textCity);
            return "NYC".equals(city.getText().toString());
        });
    }
}
