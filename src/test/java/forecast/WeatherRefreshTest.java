/*
 * Runs refreshes through WeatherLoader, MyService and WeatherUpdater against the local server,
 * then reads back the stored current, hourly and daily data. ServerWeather.at recomputes what the
 * server served for a pair of coordinates and an hour, so each stored value can be compared with
 * it. setUp uses the Bratislava preferences, provider 1, English text and units -1, and sets an
 * Asia/Kolkata default zone that tearDown restores. select writes a saved city as the current
 * choice, so the next refresh targets that city's id. The last test moves the app to an address
 * where downloads fail, and checks that earlier data survives.
 */
package forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.securepreferences.SecurePreferences;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import localserver.LocalServer;
import localserver.ServerWeather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talravex.jan.UNIWeather.service.MyService;
import testsupport.App;

/** The weather data path: refresh through the app's classes against the local server, read back. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

    /**
     * Bratislava's coordinates come from App, so they match what App.bratislava() stores as My
     * position.
     */
    static final float[] BRATISLAVA = {App.LAT, App.LON};
    static final float[] OSLO = {59.9139f, 10.7522f};

    private Context context;
    private SecurePreferences prefs;
    private TimeZone zone;

    @Before
    public void setUp() {
        // Saved for tearDown, because the line below changes a JVM-wide default.
        zone = TimeZone.getDefault();
        // UTC+05:30: met.no's UTC times must not be read as local ones.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        context = RuntimeEnvironment.getApplication();
        prefs = App.bratislava();
        // English is selected so the OpenWeatherMap descriptions match the lang_en_ resources used
        // in the expected values.
        prefs.edit().putInt("WEATHER_PROVIDER", 1).putString("languageOwmString", "en")
                .putInt("selectedTempInt", -1).putInt("selectedWindInt", -1).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** A refresh as the main screen runs it; returns what the loader reported. */
    private boolean refresh() {
        // A one-element array lets the lambda store the result. It stays null until the loader
        // reports, which is the condition waitFor polls.
        Boolean[] result = new Boolean[1];
        WeatherLoader loader = new WeatherLoader(context);
        // The loader reports success or failure through its view callback, as it does for the main
        // screen.
        loader.view = ok -> result[0] = ok;
        loader.refresh();
        App.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** What the Cities screen writes when a saved city is selected. */
    private void select(String id, float[] place) {
        // Coordinates are stored as the text of the float values, for example "59.9139".
        prefs.edit().putString("selectedIdentificatorString", id).putString("selectedCityLatitudeString", "" + place[0])
                .putString("selectedCityLongitudeString", "" + place[1]).commit();
    }

    private String text(String name) {
        // Resolves a resource name assembled at run time, such as text_yr_ plus a symbol. An
        // unknown name yields id 0, and getString then throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private ForecastData daily(String id) {
        ForecastData daily = new ForecastData(context, id);
        daily.setUnits(-1, -1, -1, "smil");
        daily.reset();
        daily.loadDailySummaries();
        return daily;
    }

    private void assertMetnoServed(String id, float[] place) throws Exception {
        HourlyForecast hourly = App.hourly(id, place[0], place[1]);
        List<String> times = hourly.getIsoTimes();
        // More than 40 rows tells met.no data apart from OpenWeatherMap's, which holds exactly 40
        // rows (see the test below).
        assertTrue(times.size() > 40);
        // The first three rows are each compared with the server's value for the hour parsed from
        // that row's time.
        for (int i = 0; i < 3; i++) {
            ServerWeather w = ServerWeather.at(place[0], place[1], App.hourOf(times.get(i)));
            // With units -1 the temperature is shown rounded with °C, so a server value of 7.6 is
            // expected as "8°C".
            assertEquals(Math.round(w.temperature) + "°C", hourly.getTemperatures().get(i));
            assertEquals(w.windName, hourly.getWindShorts().get(i));
            assertEquals(text("text_yr_" + w.symbol), hourly.getDescriptions().get(i));
        }
        // The current slot is the hour before the first hourly row.
        ServerWeather now = ServerWeather.at(place[0], place[1], App.hourOf(times.get(0)) - 1);
        WeatherCacheReader current = App.stored(id);
        // The expected values use Locale.ROOT with one decimal, because the stored text uses '.'
        // as the separator.
        assertEquals(String.format(Locale.ROOT, "%.1f", now.temperature), current.getTemperature());
        assertEquals(String.format(Locale.ROOT, "%.1f", now.pressure), current.getBaroPressure());
        assertEquals(text("text_yr_" + now.symbol), current.getDescription());

        ForecastData daily = daily(id);
        // The first daily row is checked at the hour of its own time stamp.
        ServerWeather day = ServerWeather.at(place[0], place[1], App.hourOf(daily.getIsoDates().get(0)));
        assertEquals(day.humidity + "%", daily.getHumidities().get(0));
        assertEquals(text("text_yr_" + day.symbol), daily.getDescriptions().get(0));
    }

    @Test
    public void metnoRefreshForTwoPlacesStoresWhatTheServerComputed() throws Exception {
        // The first refresh has no city selected, so it goes to My position and takes the place
        // name from the server.
        assertTrue(refresh());
        assertEquals("Bratislava", prefs.getString("selectedCityString", ""));
        // Selecting Oslo makes the second refresh store under id "7". Both ids' data must still be
        // present afterwards.
        select("7", OSLO);
        assertTrue(refresh());

        assertMetnoServed("MyPos", BRATISLAVA);
        assertMetnoServed("7", OSLO);
        // Sun times of the saved city use its own coordinates, not the device's.
        assertEquals("" + OSLO[0], prefs.getString("7selectedCityLatitudeString", ""));
        assertEquals("" + BRATISLAVA[0], prefs.getString("MyPosselectedCityLatitudeString", ""));
    }

    @Test
    public void openWeatherMapRefreshForTwoPlacesStoresRealValues() throws Exception {
        // Provider 0 switches to the OpenWeatherMap path on the same local server.
        prefs.edit().putInt("WEATHER_PROVIDER", 0).commit();
        assertTrue(refresh());
        assertEquals("Bratislava", prefs.getString("selectedCityString", ""));
        select("7", OSLO);
        assertTrue(refresh());

        for (Object[] p : new Object[][]{{"MyPos", BRATISLAVA}, {"7", OSLO}}) {
            String id = (String) p[0];
            float[] place = (float[]) p[1];
            WeatherCacheReader current = App.stored(id);
            ServerWeather now = ServerWeather.at(place[0], place[1], App.hourOf(current.getIso8601()));
            // This path stores the temperature as the plain text of a float, not in the
            // one-decimal format the met.no path uses.
            assertEquals(String.valueOf((float) now.temperature), current.getTemperature());
            assertEquals(text("lang_en_" + now.owmId), current.getDescription());

            HourlyForecast hourly = App.hourly(id, place[0], place[1]);
            // Exactly 40 hourly slots are expected from this provider.
            assertEquals(40, hourly.getIsoTimes().size());
            ServerWeather slot = ServerWeather.at(place[0], place[1], App.hourOf(hourly.getIsoTimes().get(0)));
            assertEquals(Math.round(slot.temperature) + "°C", hourly.getTemperatures().get(0));
            assertEquals(text("lang_en_" + slot.owmId), hourly.getDescriptions().get(0));

            ForecastData daily = daily(id);
            ServerWeather noon = ServerWeather.at(place[0], place[1], App.hourOf(daily.getIsoDates().get(0)));
            assertEquals(noon.humidity + "%", daily.getHumidities().get(0));
            assertEquals(text("lang_en_" + noon.owmId), daily.getDescriptions().get(0));
        }
    }

    @Test
    public void myServiceStartedByTheWidgetRefreshStoresRowsAndStops() throws Exception {
        // Starts the service with INTENT_DOWNLOADING, the action the widget sends.
        Intent intent = new Intent(context, MyService.class).setAction("INTENT_DOWNLOADING");
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        // The service stops itself once the download is done, so its data can be read only after
        // this wait.
        App.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(prefs.getBoolean("hourlyMyPos", false));
        assertMetnoServed("MyPos", BRATISLAVA);
    }

    @Test
    public void unreachableHostKeepsTheOldDataAndReportsFailure() {
        // Both providers run, met.no first, each beginning with a successful refresh so there is
        // data to keep.
        for (int provider : new int[]{1, 0}) {
            LocalServer.pointApp();
            prefs.edit().putInt("WEATHER_PROVIDER", provider).commit();
            assertTrue(refresh());
            String stored = App.stored("MyPos").getIso8601();
            int rows = App.hourly("MyPos", BRATISLAVA[0], BRATISLAVA[1]).getIsoTimes().size();

            // At this address the refresh fails, as the two assertFalse lines that follow require.
            LocalServer.pointApp("http://127.0.0.1:1");
            assertFalse(refresh());
            // The updater fails on its own too, not only when called through the loader.
            assertFalse(new WeatherUpdater(context).update());
            // The stored time stamp and the number of hourly rows must match the values from
            // before the failed attempts.
            assertEquals(stored, App.stored("MyPos").getIso8601());
            assertEquals(rows, App.hourly("MyPos", BRATISLAVA[0], BRATISLAVA[1]).getIsoTimes().size());
        }
    }
}
