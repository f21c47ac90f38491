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
     * While night mode is on, returns false once the current time is past today's start marker.
     * Otherwise it returns defaultValue unchanged.
     */
    public boolean applyNightMode(boolean defaultValue) {
        if (prefs.getBoolean("nightModeBool", false)) {
            Calendar currentTime = Calendar.getInstance();
            // Both hours are read as ints. The defaults are 20 and 6.
            int nightStartHour = prefs.getInt("nightModeStartHourString", 20);
            int nightEndHour = prefs.getInt("nightModeStopHourString", 6);
            Calendar nightModeStart = Calendar.getInstance();
            nightModeStart.set(Calendar.HOUR_OF_DAY, nightStartHour);
            nightModeStart.set(Calendar.MINUTE, nightEndHour);
            if (currentTime.after(nightModeStart)) {
                return false;
            }
        }
        return defaultValue;
    }
}
