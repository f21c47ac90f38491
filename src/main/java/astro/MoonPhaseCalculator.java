/*
 * Estimates the moon's phase for a date: setDate stores the Calendar, converts it to a day count,
 * takes the moon's age in the current cycle and maps its whole days onto eight phase numbers read
 * by getPhase, which returns 0 until setDate runs.
 */
package astro;

import java.util.Calendar;

public class MoonPhaseCalculator {
    private Calendar calendar;
    private int phase;

    // Age of the moon in days since the last new moon.
    private double computeMoonAge() {

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // century holds the year, less one for January and February; with the month shift below,
        // March becomes month 0 and February month 11.
        double century = year - Math.floor((12 - month) / 10.0);
        month += 9;
        if (month >= 12) {
            month = month - 12;
        }
        double julianDays = Math.floor((4712.0 + century) * 365.25)
                + Math.floor(month * 30.6 + 0.5)
                + day + 59.0;
        // Above the threshold, floor(0.75 × floor(century/100 + 49)) − 38 days are removed; for
        // 2024 that is floor(0.75 × 69) − 38 = 51 − 38 = 13.
        if (julianDays > 2.29916E06) {
            julianDays = julianDays
                    - (Math.floor(Math.floor(century / 100.0 + 49.0) * 0.75)
                    - 38.0);
        }
        double daysPerPeriod = 29.530588853;
        double base = 2.4515501E06;
        double lunationRatio = (julianDays - base) / daysPerPeriod;
        double phaseFraction = lunationRatio - Math.floor(lunationRatio);
        if (phaseFraction < 0) {
            phaseFraction = phaseFraction + 1;
        }
        double moonAge = phaseFraction * daysPerPeriod;
        return moonAge;
    }

    // 0 new moon, 2 first quarter, 4 full moon, 6 third quarter; odd values are the phases in between.
    public void setPhaseFromDay(int dayOfCycle) {
        if (dayOfCycle == 0) {
            phase = 0;
        } else if (dayOfCycle > 0 && dayOfCycle < 7) {
            phase = 1;
        } else if (dayOfCycle == 7) {
            phase = 2;
        } else if (dayOfCycle > 7 && dayOfCycle < 15) {
            phase = 3;
        } else if (dayOfCycle == 15) {
            phase = 4;
        } else if (dayOfCycle > 15 && dayOfCycle < 23) {
            phase = 5;
        } else if (dayOfCycle == 23) {
            phase = 6;
        } else {
            phase = 7;
        }
    }

    public int getPhase() {
        return phase;
    }

    public void setDate(Calendar calendar) {
        this.calendar = calendar;
        double moonAge = computeMoonAge();
        // The age stays below one period of about 29.53 days, so day runs 0 to 29; an age of 14.8
        // gives day 14 and phase 3.
        int day = (int) Math.floor(moonAge) % 30;
        setPhaseFromDay(day);
    }
}
