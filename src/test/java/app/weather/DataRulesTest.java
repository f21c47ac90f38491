/*
 * Checks two things against a single met.no document that the local server serves: what a refresh
 * stores, and how WeatherFormatter renders values. setUp loads the Bratislava preferences, selects
 * provider 1 and sets both units to -1. The feels-like test then switches both units to 2.
 * refreshFromFixedDocument runs one WeatherUpdater.update, and storedHourly then reads the first
 * row that update wrote to hourlyMyPos.sqlite. Two tests change the default time zone, and
 * tearDown restores it.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.securepreferences.SecurePreferences;

import java.util.TimeZone;

import forecast.WeatherFormatter;
import forecast.WeatherUpdater;
import localserver.LocalServer;
import localserver.MetnoForecast;
import localserver.ServerWeather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.App;

/** Parsing and storage rules of the data path (the slips mended in it). */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * The value divides evenly by 3600000, so FIXED / 3600000L is a whole hour count, which is the
     * hour index ServerWeather.at takes.
     */
    private static final long FIXED = 1710028800000L; // 2024-03-10T00:00:00Z
    private static final double LAT = 48.1486, LON = 17.1077;

    private Context context;
    private SecurePreferences prefs;
    private TimeZone zone;

    @Before
    public void setUp() {
        // Saved so tearDown can restore it, because a zone left as Asia/Kolkata would shift the
        // times seen by later tests in the same JVM.
        zone = TimeZone.getDefault();
        context = RuntimeEnvironment.getApplication();
        prefs = App.bratislava();
        // Provider 1 is the met.no path this document serves. commit() writes synchronously, so
        // the updater sees these values.
        prefs.edit().putInt("WEATHER_PROVIDER", 1).putInt("selectedTempInt", -1).putInt("selectedWindInt", -1).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Serves one fixed met.no document (forecast from 2024-03-10T00:00Z) and refreshes from it. */
    private String refreshFromFixedDocument() {
        // The XML is generated from the coordinates and the start time, so ServerWeather.at can
        // recompute any value in it for an assertion.
        String xml = MetnoForecast.xml(LAT, LON, FIXED);
        // The handler sits under the /fixed prefix, and pointApp gives the app base URL plus
        // /fixed. The app's request for locationforecast/2.0/classic therefore reaches this
        // handler.
        LocalServer.handle("/fixed/weatherapi/locationforecast/2.0/classic",
                exchange -> LocalServer.send(exchange, 200, "application/xml", xml));
        LocalServer.pointApp(LocalServer.start() + "/fixed");
        // The counter starts at zero, so after one update it equals one document's length.
        // Counting the download twice would show as twice xml.length().
        prefs.edit().putFloat("dataSizeFloat", 0f).commit();
        assertTrue(new WeatherUpdater(context).update());
        return xml;
    }

    private String storedHourly(String column) {
        // Opens, read-only, the database file the updater wrote. The finally block closes it even
        // when a read throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("hourlyMyPos.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // ORDER BY _id returns rows in insertion order, so the first row read is the first stored
        // hourly row.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM hourlyMyPos ORDER BY _id", null)) {
            // The result of moveToFirst is not checked, so an empty table makes getString throw
            // rather than return null.
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void metnoTimesAreUtcAndTheDownloadIsCountedOnce() {
        // A +05:30 offset has a half hour, so a UTC time read as local would give a visibly
        // different stored string. For example, 01:00Z is stored as 06:30+0530.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String xml = refreshFromFixedDocument();
        // The first hourly row is the 01:00Z slot, shown in the device zone.
        assertEquals("2024-03-10T06:30:00.000+0530", storedHourly("iso8601"));
        // The delta of 0.5 absorbs float rounding. One document length means one count.
        assertEquals(xml.length(), prefs.getFloat("dataSizeFloat", 0f), 0.5f);
    }

    @Test
    public void feelsLikeIsStoredInBaseUnitsWhateverTheUserUnits() {
        prefs.edit().putInt("selectedTempInt", 2).putInt("selectedWindInt", 2).commit(); // °F, another wind unit
        refreshFromFixedDocument();
        // Hour index plus one is the 01:00Z slot, which is the first hourly row.
        ServerWeather w = ServerWeather.at(LAT, LON, FIXED / 3600000L + 1);
        WeatherFormatter f = new WeatherFormatter(context);
        // The expected text is built from base units: temperature in °C rounded, and wind m/s ×
        // 3.6 rounded to km/h (5 m/s gives 18). The stored comfort must match this even though °F
        // is selected.
        String expected = f.formatFeelsLikeValue(Math.round(w.temperature), Math.round(3.6f * (float) w.windMps), w.humidity, -1);
        assertEquals(expected, storedHourly("comfort"));
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale.
        assertEquals(String.format(java.util.Locale.ROOT, "%.1f", w.temperature), storedHourly("temperature"));
    }

    @Test
    public void formatterRulesFeelsLikeInTheHeatCalmBeaufortMilesAndWeekdayCapitals() {
        WeatherFormatter f = new WeatherFormatter(context);
        // 30 °C at 70 % humidity (the humidex): the humidity scales the vapour pressure
        assertEquals("41", f.formatFeelsLikeValue(30f, 10f, 70f, -1));
        // At wind unit index 4, a speed of 0.5 formats as "0".
        assertEquals("0", f.formatWindSpeed(0.5f, 4));
        // At distance unit index 7, 10 becomes 10 × 0.621371 = 6.21 mi.
        assertEquals("6.21 mi", f.formatDistance(10f, 7));
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            // Java's Dutch weekday names are lower case, so "Dinsdag" requires the formatter to
            // capitalise the first letter.
            java.util.Locale.setDefault(new java.util.Locale("nl"));
            assertEquals("Dinsdag", f.formatWeekday("2024-03-12T12:00:00.000+0000"));
        } finally {
            // Restored in finally, so a failed assertion does not leave Dutch as the default for
            // other tests.
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void minutesSinceDoNotWrapAtAnHourNorOverflowAfterWeeks() {
        // formatMinutesSince takes the past moment as epoch seconds in a string, and now in
        // milliseconds.
        long now = System.currentTimeMillis();
        // 75 minutes must stay 75, not 15, so the hours are not dropped.
        assertEquals("75 min.", new WeatherFormatter(context).formatMinutesSince("" + (now / 1000 - 75 * 60), now));
        // 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE. The result only comes out
        // as 43200 (30 × 24 × 60) if the difference is kept beyond int range.
        assertEquals("43200 min.", new WeatherFormatter(context).formatMinutesSince("" + (now / 1000 - 30 * 24 * 3600), now));
    }
}
