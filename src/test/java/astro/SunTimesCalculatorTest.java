package astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SunTimesCalculatorTest {

    private static int utcHour(java.util.Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void londonInJuneRisesEarlyAndSetsLate() {
        // 21 June 2024 (month is zero-based), London.
        SunTimesCalculator sun = new SunTimesCalculator(21, 5, 2024, -0.1169, 51.5087);
        sun.computeOfficialTimes();
        sun.computeCivilTimes();
        assertTrue(sun.isSunriseValid());
        assertTrue(sun.isSunsetValid());
        assertEquals(3, utcHour(sun.getSunrise()));
        assertEquals(20, utcHour(sun.getSunset()));
        assertTrue(sun.getCivilDawn().before(sun.getSunrise()));
        assertTrue(sun.getCivilDusk().after(sun.getSunset()));
    }

    @Test
    public void polarNightAndMidnightSunHaveNoSunrise() {
        // 21 December at 78° N: the sun stays below the horizon.
        SunTimesCalculator sun = new SunTimesCalculator(21, 11, 2024, 15.6, 78.2);
        sun.computeOfficialTimes();
        assertFalse(sun.isSunriseValid());

        // 21 June there: the sun stays above it, so it neither rises nor sets.
        sun = new SunTimesCalculator(21, 5, 2024, 15.6, 78.2);
        sun.computeOfficialTimes();
        assertFalse(sun.isSunriseValid());
        assertFalse(sun.isSunsetValid());

        // 21 June in Stockholm: the sun never sinks 12° below the horizon, so no nautical dawn or dusk.
        sun = new SunTimesCalculator(21, 5, 2024, 18.07, 59.33);
        sun.computeNauticalTimes();
        assertFalse(sun.isNauticalDawnValid());
        assertFalse(sun.isNauticalDuskValid());
    }
}
