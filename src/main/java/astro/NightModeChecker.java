package astro;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import java.util.Calendar;

import talravex.jan.UNIWeather.BaseApplication;

public class NightModeChecker {
    private final SecurePreferences prefs;

    public NightModeChecker(Context context) {
        this.prefs = BaseApplication.getSecurePreferences();
    }

    /**
     * While night mode is on, returns false from the start time until the stop time (past
     * midnight when the stop time is the earlier one). Otherwise it returns defaultValue unchanged.
     */
    public boolean applyNightMode(boolean defaultValue) {
        if (prefs.getBoolean("nightModeBool", false)) {
            Calendar currentTime = Calendar.getInstance();
            // Hours and minutes are read as ints. The defaults are 20:00 and 6:00.
            int nightStartHour = prefs.getInt("nightModeStartHourString", 20);
            int nightEndHour = prefs.getInt("nightModeStopHourString", 6);
            Calendar nightModeStart = Calendar.getInstance();
            nightModeStart.set(Calendar.HOUR_OF_DAY, nightStartHour);
            nightModeStart.set(Calendar.MINUTE, prefs.getInt("nightModeStartMinuteString", 0));
            Calendar nightModeStop = Calendar.getInstance();
            nightModeStop.set(Calendar.HOUR_OF_DAY, nightEndHour);
            nightModeStop.set(Calendar.MINUTE, prefs.getInt("nightModeStopMinuteString", 0));
            // A night that starts before its stop time lies within one day; otherwise it spans midnight.
            if (nightModeStart.before(nightModeStop)
                    ? currentTime.after(nightModeStart) && currentTime.before(nightModeStop)
                    : currentTime.after(nightModeStart) || currentTime.before(nightModeStop)) {
                return false;
            }
        }
        return defaultValue;
    }
}
