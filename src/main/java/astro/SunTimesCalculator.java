/*
 * Computes sunrise, sunset and civil, nautical and astronomical twilight for one date and place
 * with a low-precision sun position formula. Each compute method calls computeTimes with its
 * zenith angle (90.833, 96, 102 or 108 degrees) and stores the morning and evening SunEvent pair;
 * the getters and validity checks read those fields, so the matching compute method must run
 * first. Times are built in GMT, and the month is zero-based like Calendar's.
 */
package astro;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunTimesCalculator {
    /**
     * Stored as doubles for the day-of-year arithmetic and cast back to int when the Calendar is
     * set.
     */
    private final double day;
    private final double month;
    private final double year;
    private SunEvent nauticalDawn;
    private SunEvent nauticalDusk;
    private SunEvent civilDawn;
    private SunEvent civilDusk;
    private SunEvent astroDawn;
    private SunEvent astroDusk;
    private SunEvent sunrise;
    private SunEvent sunset;
    private double longitude;
    private double latitude;

    public SunTimesCalculator(int day, int month, int year, double longitude, double latitude) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    private double tangentDeg(double degrees) {
        return Math.tan(degrees * Math.PI / 180.0);
    }

    // Returns the rising and setting events (GMT) for the given zenith angle in degrees.
    private SunEvent[] computeTimes(double zenith) {
        double tempDay = day;
        double tempMonth = month;
        double tempYear = year;
        // day of the year; the month is zero-based as in Calendar
        double a = Math.floor((tempMonth + 1.0) * 275.0 / 9.0)
                - Math.floor((tempMonth + 1.0 + 9.0) / 12.0)
                * (Math.floor((tempYear - Math.floor(tempYear / 4.0) * 4.0 + 2.0) / 3.0) + 1.0)
                + tempDay - 30.0;
        // Longitude in hours at 15 degrees per hour; t1 and t2 are day-of-year values estimated
        // for 6:00 and 18:00 local time, for the morning and evening events.
        double lngHour = longitude / 15.0;
        // For 1 March 2024 (month 2) a is 91 − 1 × (0 + 1) + 1 − 30 = 61; in 2023 the leap term
        // gives 2, so a is 60.
        double t1 = a + (6 - lngHour) / 24.0;
        double t2 = a + (18 - lngHour) / 24.0;
        double cosH1 = cosHourAngle(t1, zenith);
        double cosH2 = cosHourAngle(t2, zenith);
        // Rising events use 360 minus the arc cosine, placing the hour angle before noon. If a
        // cosine lies outside [-1, 1], Math.acos returns NaN, and (int) NaN is 0, so that time
        // becomes 00:00 GMT and only the stored cosine shows the event did not occur.
        double h1 = 360.0 - arccosDeg(cosH1);
        double h2 = arccosDeg(cosH2);
        double x1 = computeTransit(t1);
        double x2 = computeTransit(t2);
        // Java's % keeps the sign, so a negative hour stays negative and the lenient Calendar
        // moves it into the previous day; a minute rounded to 60 likewise rolls into the next
        // hour.
        double time1 = (h1 / 15.0 + x1 - t1 * 0.06571 - 6.622 - lngHour) % 24.0;
        double time2 = (h2 / 15.0 + x2 - t2 * 0.06571 - 6.622 - lngHour) % 24.0;
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(tz);
        cal.set((int) tempYear, (int) tempMonth, (int) tempDay,
                (int) Math.floor(time1),
                (int) Math.round((time1 - Math.floor(time1)) * 60.0),
                0);
        Date riseTime = cal.getTime();
        cal.set((int) tempYear, (int) tempMonth, (int) tempDay,
                (int) Math.floor(time2),
                (int) Math.round((time2 - Math.floor(time2)) * 60.0),
                0);
        Date setTime = cal.getTime();
        SunEvent[] events = new SunEvent[2];
        events[0] = new SunEvent();
        events[1] = new SunEvent();
        events[0].time = riseTime;
        events[0].cosine = cosH1;
        events[1].time = setTime;
        events[1].cosine = cosH2;
        return events;
    }

    // Cosine of the sun's local hour angle; outside [-1, 1] the event does not occur.
    private double cosHourAngle(double cdTt, double zenith) {
        // Derives the sun's mean anomaly, true longitude and sine of declination from t, then
        // applies (cos zenith − sin dec · sin lat) / (cos dec · cos lat).
        double M = cdTt * 0.9856 - 3.289;
        double sLng = sinDeg(M) * 1.916 + M + sinDeg(M * 2.0) * 0.02 + 282.634;
        double sDec = sinDeg(sLng) * 0.39782;
        double cH0Nmnt = cosDeg(zenith) - sDec * sinDeg(latitude);
        double cH0Dnmtr = cosDeg(arcsinDeg(sDec)) * cosDeg(latitude);
        return cH0Nmnt / cH0Dnmtr;
    }

    // Sun's right ascension in hours, placed in the same quadrant as its true longitude.
    private double computeTransit(double cd_t) {
        double mSun = cd_t * 0.9856 - 3.289;
        double eMSun = sinDeg(mSun) * 1.916;
        double cSun = eMSun + mSun + sinDeg(mSun * 2.0) * 0.02;
        double lSun = cSun + 282.634;
        double tan = tangentDeg(lSun);
        double alphaSun = arctanDeg(tan * 0.91764);
        // Arctan yields −90 to 90 degrees; adding the difference of the 90-degree blocks of lSun
        // and alphaSun moves it into lSun's quadrant. For lSun 200, alphaSun is about 18.5, so it
        // becomes 198.5 degrees, or 13.23 hours.
        return (alphaSun + (Math.floor(lSun / 90.0) * 90.0 - Math.floor(alphaSun / 90.0) * 90.0)) / 15.0;
    }

    private double arccosDeg(double x) {
        return Math.acos(x) * 180.0 / Math.PI;
    }

    private double arcsinDeg(double value) {
        return Math.asin(value) * 180.0 / Math.PI;
    }

    private double arctanDeg(double x) {
        return Math.atan(x) * 180.0 / Math.PI;
    }

    private double cosDeg(double degrees) {
        return Math.cos(degrees * Math.PI / 180.0);
    }

    private double sinDeg(double val) {
        return Math.sin(val * Math.PI / 180.0);
    }

    public void computeAstroTimes() {
        SunEvent[] events;
        events = computeTimes(108.0);
        astroDawn = events[0];
        astroDusk = events[1];
    }

    public void computeCivilTimes() {
        SunEvent[] events;
        events = computeTimes(96.0);
        civilDawn = events[0];
        civilDusk = events[1];
    }

    public void computeNauticalTimes() {
        SunEvent[] events = computeTimes(102.0);
        nauticalDawn = events[0];
        nauticalDusk = events[1];
    }

    public void computeOfficialTimes() {
        SunEvent[] events = computeTimes(90.83333333333333);
        sunrise = events[0];
        sunset = events[1];
    }

    /**
     * An event occurs only when its hour-angle cosine lies within [-1, 1]: above 1 the sun never
     * rises that high, below -1 it never sinks that low.
     */
    public boolean isAstroDawnValid() {
        return astroDawn.cosine >= -1.0 && astroDawn.cosine <= 1.0;
    }

    public boolean isAstroDuskValid() {
        return astroDusk.cosine >= -1.0 && astroDusk.cosine <= 1.0;
    }

    public boolean isNauticalDawnValid() {
        return nauticalDawn.cosine >= -1.0 && nauticalDawn.cosine <= 1.0;
    }

    public boolean isNauticalDuskValid() {
        return nauticalDusk.cosine >= -1.0 && nauticalDusk.cosine <= 1.0;
    }

    public boolean isSunriseValid() {
        return sunrise.cosine >= -1.0 && sunrise.cosine <= 1.0;
    }

    public boolean isSunsetValid() {
        return sunset.cosine >= -1.0 && sunset.cosine <= 1.0;
    }

    public Date getAstroDawn() {
        return astroDawn.time;
    }

    public Date getAstroDusk() {
        return astroDusk.time;
    }

    public Date getCivilDawn() {
        return civilDawn.time;
    }

    public Date getCivilDusk() {
        return civilDusk.time;
    }

    public Date getNauticalDawn() {
        return nauticalDawn.time;
    }

    public Date getNauticalDusk() {
        return nauticalDusk.time;
    }

    public Date getSunrise() {
        return sunrise.time;
    }

    public Date getSunset() {
        return sunset.time;
    }

    /**
     * Pairs an event time with the hour-angle cosine it came from; the cosine decides whether the
     * time is meaningful.
     */
    public static class SunEvent {
        Date time;
        double cosine;
    }
}
