/*
 * Turns raw weather values and timestamp strings into display text: unit conversion with labels,
 * 12- or 24-hour time formatting, derived quantities (apparent temperature, feels-like, speed of
 * sound, vapour pressure) and icon resource lookups by name. The two clock flags are read once
 * from BaseApplication's SecurePreferences in the constructor and shared by every time-producing
 * method, so a preference change only appears in a new instance. Each unit family is chosen by an
 * integer code, and any code not listed falls to that switch's default branch. Derived quantities
 * are computed in °C, km/h or hPa and then passed to the matching formatter. Many parsing methods
 * catch failures and return a placeholder such as "-" or "--.--" instead of throwing.
 */
package forecast;

import android.content.Context;
import android.os.Environment;

import com.securepreferences.SecurePreferences;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import talravex.jan.UNIWeather.BaseApplication;

/**
 * After construction nothing here changes except through the context reference, and each
 * SimpleDateFormat is built inside the call that uses it, so calls never share a formatter
 * instance.
 */
public class WeatherFormatter {

    /**
     * True selects the hh/h patterns with an AM/PM marker; false selects HH/H. It reads false when
     * the preference is absent, so 24-hour output is the default.
     */
    private final boolean amPm;
    /**
     * True selects two-digit hours (hh/HH), so seven o'clock shows as 07:00; false gives 7:00. It
     * reads true when the preference is absent.
     */
    private final boolean leadingZero;
    /**
     * Only the three icon lookups use this, to reach the app's resources and package name.
     */
    private Context context;

    public WeatherFormatter(Context context) {
        this.context = context;
        // Both flags are copied here and never re-read, so a formatter built before the user
        // toggles a clock setting keeps the old style.
        SecurePreferences securePreferences = BaseApplication.getSecurePreferences();
        this.amPm = securePreferences.getBoolean("amPmBoolean", false);
        this.leadingZero = securePreferences.getBoolean("leadingZeroBoolean", true);
    }


    /**
     * Maps a length code to its short label: 0 mm, 1 cm, 2 m, 3 km, 4 in, 5 ft, 6 yd, -1 km, and
     * any other value such as 7 gives "mi". For -1 this returns "km" while getLengthUnitName
     * returns "cm".
     */
    public String getLengthUnitLabel(int lengthUnit) {
        String unitLabel = "km";
        switch (lengthUnit) {

            case 0:
                unitLabel = "mm";
                break;

            case 1:
                unitLabel = "cm";
                break;

            case 2:
                unitLabel = "m";
                break;

            case 3:
                unitLabel = "km";
                break;

            case 4:
                unitLabel = "in";
                break;

            case 5:
                unitLabel = "ft";
                break;

            case 6:
                unitLabel = "yd";
                break;

            // A switch dispatches by value, not by position, so this default placed before case -1
            // still leaves -1 to its own case; the same layout recurs in the later unit switches.
            default:
                unitLabel = "mi";
                break;

            case -1:
                unitLabel = "km";
                break;
        }
        return unitLabel;
    }

    //Storage
    public boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts, so a card mounted read-only reports
        // MEDIA_MOUNTED_READ_ONLY and this returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            return true;
        }
        return false;
    }

    //Time + Date
    public String formatTimeOrDate(String date, String format, boolean timeOnly) {
        // On any failure the input string is returned unchanged
        String finalDate = date;
        try {
            // The input must match this pattern including milliseconds, and Z expects a numeric
            // RFC 822 offset such as +0100. The parsed instant is later shown in the device's
            // default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                // A failed parse leaves value null; formatting null then throws inside the outer
                // try, which is how the unchanged input is returned.
                value = df.parse(date);
            } catch (Exception e) {
            }

            SimpleDateFormat formatter;
            // When timeOnly is true the format argument is ignored and only hour and minute are
            // produced.
            if (!timeOnly) {
                formatter = new SimpleDateFormat(format, Locale.getDefault());
            } else {
                // hh is the hour 1–12, so 13:05 shows as "01:05 PM" with a leading zero and as
                // "1:05 PM" without one. The AM/PM text comes from the default locale.
                if (amPm) {
                    if (leadingZero) {
                        formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                    } else {
                        formatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                    }
                } else {
                    if (leadingZero) {
                        formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else {
                        formatter = new SimpleDateFormat("H:mm", Locale.getDefault());
                    }
                }
            }

            finalDate = formatter.format(value);
        } catch (Exception e) {
        }
        return finalDate;
    }

    /**
     * Produces day and month as dd.MM from the same timestamp pattern; an unparseable input ends
     * in "--.--" because formatting the null date throws into the outer catch.
     */
    public String formatDayMonth(String date) {
        String finalDate = "--.--";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                value = df.parse(date);
            } catch (Exception e) {
            }

            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat("dd.MM", Locale.getDefault());

            finalDate = formatter.format(value);
        } catch (Exception e) {
        }
        return finalDate;
    }

    /**
     * Builds "Weekday, dd.MM" from one parsed Date, with the full weekday name in the default
     * locale; any failure gives "--.--".
     */
    public String formatWeekdayDate(String date) {
        String finalDate = "--.--";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                value = df.parse(date);
            } catch (Exception e) {
            }

            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
            String dayOfWeek = formatter.format(value);
            // Only the first character is upper-cased, using the default locale's rules, because
            // some locales give weekday names in lower case; the rest of the name is kept as the
            // formatter returned it.
            dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase(Locale.getDefault()) + dayOfWeek.substring(1);

            formatter = new SimpleDateFormat("dd.MM", Locale.getDefault());
            finalDate = dayOfWeek + ", " + formatter.format(value);
        } catch (Exception e) {
        }
        return finalDate;
    }

    /**
     * Returns only the capitalised full weekday name, or "-" when parsing fails.
     */
    public String formatWeekday(String date) {
        String finalDate = "-";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                value = df.parse(date);
            } catch (Exception e) {
            }

            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
            String dayOfWeek = formatter.format(value);
            dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase(Locale.getDefault()) + dayOfWeek.substring(1);

            finalDate = dayOfWeek;
        } catch (Exception e) {
        }
        return finalDate;
    }

    /**
     * Picks among the same four clock patterns as the time-only branch of formatTimeOrDate, driven
     * by amPm and leadingZero, and returns "-" when the input does not parse.
     */
    public String formatTimeOfDay(String date) {
        String finalDate = "-";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                value = df.parse(date);
            } catch (Exception e) {
            }

            SimpleDateFormat formatter;
            if (amPm) {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                }
            } else {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("H:mm", Locale.getDefault());
                }

            }
            finalDate = formatter.format(value);
        } catch (Exception e) {
        }
        return finalDate;
    }

    /**
     * Prefixes the time with a two-digit-year date, giving for example the pattern dd.MM.yy HH:mm
     * in 24-hour mode; returns "-" on any failure.
     */
    public String formatDateTime(String date) {
        String finalDate = "-";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                value = df.parse(date);
            } catch (Exception e) {
            }

            SimpleDateFormat formatter;
            if (amPm) {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("dd.MM.yy hh:mm aa", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("dd.MM.yy h:mm aa", Locale.getDefault());
                }
            } else {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("dd.MM.yy H:mm", Locale.getDefault());
                }
            }
            finalDate = formatter.format(value);
        } catch (Exception e) {
        }
        return finalDate;
    }

    /**
     * With fullTime true this returns only the clock time in the user's style; with false it
     * returns dd.MM.yyyy with a four-digit year. No try surrounds the formatting, so an input that
     * fails to parse leaves value null and the format call throws to the caller instead of
     * returning a placeholder.
     */
    public String formatTimeOrFullDate(String date, boolean fullTime) {
        String finalDate = "";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        Date value = null;
        try {
            value = df.parse(date);
        } catch (Exception e) {
        }

        SimpleDateFormat formatter = null;
        if (fullTime) {
            if (amPm) {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                }

            } else {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("H:mm", Locale.getDefault());
                }
            }
        } else {
            formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        }
        finalDate = formatter.format(value);
        return finalDate;
    }

    /**
     * Returns the number of whole minutes between the current time and the parsed value followed
     * by " min.", or "--" if the string is not an int.
     */
    public String formatMinutesSince(String date, long currentTimeMillis) {
        try {
            Date minutesSince = new Date(Integer.parseInt(date));
            // getTime returns the parsed number itself, and it is subtracted from the current time
            // in seconds, so the string is compared as epoch seconds. With currentTimeMillis
            // 1000000000 the current seconds are 1000000; a date of "999880" gives 120 / 60 = "2
            // min.". Integer division drops any partial minute.
            return (int) (((currentTimeMillis / 1000) - minutesSince.getTime()) / 60) + " min.";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "--";
    }

    /**
     * Resolves a drawable id in two steps: a string resource named units_weatherCode holds an icon
     * name, and that name prefixed with units is looked up as a drawable. For units "abc" and code
     * "3", string abc_3 holding "cloudy" leads to drawable abc_cloudy.
     */
    public int getWeatherIconResId(String weatherCode, String units) {
        try {
            int drawableId;
            // These three units values skip the lookup and use the rewe_10 drawable whatever the
            // weatherCode.
            if (units.equals("first_new") || units.equals("second_new") || units.equals("third_new")) {
                drawableId = context.getResources().getIdentifier("rewe_" + "10", "drawable", context.getPackageName());

            } else {
                // getIdentifier returns 0 when no such string exists, and getString(0) throws
                // Resources.NotFoundException, which the catch below turns into the "unknown"
                // drawable.
                int stringResId = context.getResources().getIdentifier(units + "_" + weatherCode, "string", context.getPackageName());
                String resourceName = context.getResources().getString(stringResId);
                // When the string resource holds "unknown", the drawable is looked up by that bare
                // name without the units prefix.
                if (!resourceName.equals("unknown")) {
                    resourceName = units + "_" + resourceName;
                    drawableId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                } else {
                    drawableId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                }

                // A name that resolves to no drawable gives 0, so rewe_10 stands in for it.
                if (drawableId == 0) {
                    drawableId = context.getResources().getIdentifier("rewe_" + "10", "drawable", context.getPackageName());
                }
            }

            return drawableId;
        } catch (Exception e) {
            // Any exception in the lookup chain, including a missing string resource or a null
            // units, lands here.
            return context.getResources().getIdentifier("unknown", "drawable", context.getPackageName());
        }
    }

    /**
     * Same two-step lookup as getWeatherIconResId but without fallbacks: a missing string resource
     * throws Resources.NotFoundException to the caller, and a missing drawable returns 0.
     */
    public int getConditionIconResId(String units, String conditionCode) {
        int stringResId = context.getResources().getIdentifier(units + "_" + conditionCode, "string", context.getPackageName());
        String resourceName = context.getResources().getString(stringResId);
        return context.getResources().getIdentifier(units + "_" + resourceName, "drawable", context.getPackageName());
    }

    /**
     * Performs the same lookup with the condition code fixed to "1", so it depends on a string
     * named units_1 existing.
     */
    public int getDefaultConditionIconResId(String units) {
        int stringResId = context.getResources().getIdentifier(units + "_" + "1", "string", context.getPackageName());
        String resourceName = context.getResources().getString(stringResId);
        return context.getResources().getIdentifier(units + "_" + resourceName, "drawable", context.getPackageName());
    }

    //Time functions
    public String formatTimeOfEpoch(String epochTime) {
        // Converts epoch seconds to a clock time in the user's style. A string that is not an int
        // is logged and leaves date null, which makes the final format call throw to the caller.
        Date date = null;
        try {
            // Multiplying by 1000L makes the product a long; as int arithmetic, 1700000000 * 1000
            // would overflow. Integer.parseInt still limits the input to the int range.
            date = new Date(Integer.parseInt(epochTime)*1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat formatter;
        if (amPm) {
            if (leadingZero) {
                formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
            }
        } else {
            if (leadingZero) {
                formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat("H:mm", Locale.getDefault());
            }
        }
        return formatter.format(date);
    }

    /**
     * Formats epoch milliseconds as a clock time using amPm and leadingZero; "--:--" is returned
     * only if an exception occurs.
     */
    public String formatTimeMillis(long millis) {
        try {
            Date date = new Date(millis);

            SimpleDateFormat formatter;
            if (amPm) {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                }
            } else {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("H:mm", Locale.getDefault());
                }
            }
            return formatter.format(date);
        } catch (Exception e) {
        }
        return "--:--";
    }

    /**
     * Puts the time before a four-digit-year date, for example the pattern HH:mm, dd.MM.yyyy in
     * 24-hour mode with leading zeros.
     */
    public String formatDateTimeMillis(long currentTimeMillis) {
        try {
            Date date = new Date(currentTimeMillis);
            SimpleDateFormat formatter;
            if (amPm) {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("hh:mm aa, dd.MM.yyyy", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("h:mm aa, dd.MM.yyyy", Locale.getDefault());
                }
            } else {
                if (leadingZero) {
                    formatter = new SimpleDateFormat("HH:mm, dd.MM.yyyy", Locale.getDefault());
                } else {
                    formatter = new SimpleDateFormat("H:mm, dd.MM.yyyy", Locale.getDefault());
                }
            }
            return formatter.format(date);
        } catch (Exception e) {
        }
        return "--:--";
    }

    /**
     * Parses a float, using 0 when the string is not a number, and passes it to roundValue; since
     * roundValue returns an int, the float result has no fractional part.
     */
    public float parseRoundedFloat(String data, boolean longValue) {
        float value = 0;

        try {
            value = Float.parseFloat(data);
        } catch (Exception e) {
        }

        return roundValue(value, longValue);
    }

    /**
     * Float.parseFloat throws on null as well as on malformed text, and both cases return 0 here,
     * so callers cannot tell a real 0 from a bad input.
     */
    public float parseFloatOrZero(String s) {
        float f = 0;
        try {
            f = Float.parseFloat(s);
        } catch (Exception e) {
        }
        return f;
    }

    public String formatApparentTemperature(float temperature, float humidity, int unitType) {
        // The humidity percent is scaled to 0..1 and raised to the power 1/8. At 100 % the factor
        // is 1 and the result equals the input temperature: 0.1·20 + (0.9·20 + 112)·1 − 112 = 20.
        // At 50 % the factor is about 0.917, so 20 °C gives 2 + 130·0.917 − 112 ≈ 9.2, shown as
        // "9°C".
        float humidityA = (float) Math.pow(humidity / 100.0f, 1.0f / 8.0f);
        return formatTemperature(0.1f * temperature + (0.9f * temperature + 112.0f) * humidityA - 112.0f, unitType);
    }

    /**
     * Runs the same calculation as formatApparentTemperature but returns the number without a unit
     * symbol.
     */
    public String apparentTemperatureValue(float temperature, float humidity, int unitType) {
        float humidityA = (float) Math.pow(humidity / 100.0f, 1.0f / 8.0f);
        return formatTemperatureValue(0.1f * temperature + (0.9f * temperature + 112.0f) * humidityA - 112.0f, unitType);
    }

    public String formatSpeedOfSound(float temperature, int unitType) {
        // The result is in knots and grows with the square root of the absolute temperature ratio;
        // at 0 °C it is exactly 643.855 knots.
        double speeds = Math.pow(((temperature + 273.15f) / 273.15f), (1.0f / 2.0f)) * 643.855f; //speed of sound in knots
        // Knots times 1.852 gives km/h, the base unit formatWindSpeed expects: 643.855 × 1.852 ≈
        // 1192.4, shown as "1192 km/h" for code 0.
        float convertSpeeds = (float) speeds * 1.852f; //speed of sound in km/h
        return formatWindSpeed(convertSpeeds, unitType);
    }

    public String formatSaturationVapourPressure(float temperature, int unitType) {
        // Temperature is in °C and the result in hPa, the base unit of formatPressure. At 0 °C the
        // exponent is 0 and the result is 6.11; at 20 °C it is 6.11 × 10^(150 / 257.7) ≈ 23.3.
        double speeds = Math.pow(10, 7.5f * temperature / (temperature + 237.7f)) * 6.11f; //saturation vapour pressure in hPa
        return formatPressure((float) (speeds), unitType);
    }

    /**
     * Takes °C, a wind value and a humidity percent, picks one of two formulas or the plain
     * temperature, then formats in the requested temperature unit.
     */
    public String formatFeelsLike(float temperature, float wind, float humidity, int unit) {
        float feelsLike;
        // The cold branch applies only from -50 to 10 °C with wind between 10 and 60 inclusive. At
        // 0 °C and wind 20, 20^0.16 ≈ 1.615, so 13.12 − 1.615·11.37 ≈ −5.24, shown as "-5°C".
        if (temperature <= 10f && temperature >= -50f && wind >= 10 && wind <= 60) {
            feelsLike = (float) (0.6215f * temperature + 13.12f - Math.pow(wind, 0.16f) * 11.37f + temperature * 0.3965f * Math.pow(wind, 0.16f));
        } else if (temperature >= 27f && temperature <= 43f && humidity >= 40f && humidity <= 100f) {
            // The warm branch covers 27 to 43 °C at 40 to 100 % humidity, which cannot overlap the
            // cold range. For 30 °C at 50 %, 6.112 × 10^(225 / 267.7) × 0.5 ≈ 21.2; (21.2 − 10) ×
            // 0.5555 ≈ 6.2 is added and Math.round gives 36.
            feelsLike = Math.round(temperature + (Math.pow(10, 7.5f * temperature / (237.7f + temperature)) * 6.112f * (humidity / 100f) - 10) * 0.5555f);
        } else {
            feelsLike = temperature;
        }
        return formatTemperature(feelsLike, unit);
    }

    /**
     * Uses the same three branches and ranges as formatFeelsLike, returning only the number
     * without a unit symbol.
     */
    public String formatFeelsLikeValue(float temperature, float wind, float humidity, int unit) {
        float feelsLike;
        if (temperature <= 10f && temperature >= -50f && wind >= 10 && wind <= 60) {
            feelsLike = (float) (0.6215f * temperature + 13.12f - Math.pow(wind, 0.16f) * 11.37f + temperature * 0.3965f * Math.pow(wind, 0.16f));
        } else if (temperature >= 27f && temperature <= 43f && humidity >= 40f && humidity <= 100f) {
            feelsLike = Math.round(temperature + (Math.pow(10, 7.5f * temperature / (237.7f + temperature)) * 6.112f * (humidity / 100f) - 10) * 0.5555f);
        } else {
            feelsLike = temperature;
        }
        return formatTemperatureValue(feelsLike, unit);
    }

    /**
     * Maps a bearing to a drawable name whose compass suffix is the point opposite the input: 90
     * gives "_w", 200 gives "_nne". Each sector spans about 22.5 degrees.
     */
    public String getWindDirectionIcon(float degrees) {
        String textualWindDirection = "ic_current_wind";
        // Bearings below 11 or above 349 both map to "_s", so 0 and 360 agree. A NaN input fails
        // every comparison and keeps the "ic_current_wind" default.
        if (degrees < 11 || degrees > 349) {
            textualWindDirection = "ic_action_direction_s";
        } else if (degrees < 34) {
            textualWindDirection = "ic_action_direction_ssw";
        } else if (degrees < 56) {
            textualWindDirection = "ic_action_direction_sw";
        } else if (degrees < 79) {
            textualWindDirection = "ic_action_direction_wsw";
        } else if (degrees < 101) {
            textualWindDirection = "ic_action_direction_w";
        } else if (degrees < 124) {
            textualWindDirection = "ic_action_direction_wnw";
        } else if (degrees < 146) {
            textualWindDirection = "ic_action_direction_nw";
        } else if (degrees < 169) {
            textualWindDirection = "ic_action_direction_nnw";
        } else if (degrees < 191) {
            textualWindDirection = "ic_action_direction_n";
        } else if (degrees < 214) {
            textualWindDirection = "ic_action_direction_nne";
        } else if (degrees < 236) {
            textualWindDirection = "ic_action_direction_ne";
        } else if (degrees < 259) {
            textualWindDirection = "ic_action_direction_ene";
        } else if (degrees < 281) {
            textualWindDirection = "ic_action_direction_e";
        } else if (degrees < 304) {
            textualWindDirection = "ic_action_direction_ese";
        } else if (degrees < 326) {
            textualWindDirection = "ic_action_direction_se";
        } else if (degrees <= 349) {
            textualWindDirection = "ic_action_direction_sse";
        }
        return textualWindDirection;
    }

    /**
     * The input is in centimetres: code 1 and -1 keep it, 0 multiplies by 10, 2 by 0.01 and 3 by
     * 0.00001. 250 cm gives "2500 mm", "2.5 m" or about "98.43 in" for code 4.
     */
    public String formatLength(float length, int lengthUnit) {
        String value = "";
        switch (lengthUnit) {
            case 0:
                value = formatDecimal(length * 10, true) + " mm";
                break;

            case 3:
                value = formatDecimal(length * 0.00001F, false) + " km";
                break;

            case 4:
                value = formatDecimal(length * 0.39370078f, false) + " in";
                break;

            case 5:
                value = formatDecimal(length * 0.0328084f, false) + " ft";
                break;

            case 6:
                value = formatDecimal(length * 0.010936133f, false) + " yd";
                break;

            default:
                value = formatDecimal(length * 6.2137e-6f, false) + " mi";
                break;

            case 2:
                value = formatDecimal(length * 0.01f, false) + " m";
                break;

            case 1:
                value = formatDecimal(length, false) + " cm";
                break;

            case -1:
                value = formatDecimal(length, false) + " cm";
                break;
        }
        return value;
    }

    /**
     * Applies the same factors as formatLength but returns a float rounded to at most two decimals
     * via roundDecimal rather than a labelled string.
     */
    public float convertLength(float length, int lengthUnit) {
        float roundedLength = 0;
        switch (lengthUnit) {
            case 0:
                roundedLength = roundDecimal(length * 10, true);
                break;

            case 3:
                roundedLength = roundDecimal(length * 0.00001F, false);
                break;

            case 4:
                roundedLength = roundDecimal(length * 0.39370078f, false);
                break;

            case 5:
                roundedLength = roundDecimal(length * 0.0328084f, false);
                break;

            case 6:
                roundedLength = roundDecimal(length * 0.010936133f, false);
                break;

            default:
                roundedLength = roundDecimal(length * 6.2137e-6f, false);
                break;

            case 2:
                roundedLength = roundDecimal(length * 0.01f, false);
                break;

            case 1:
                roundedLength = roundDecimal(length, false);
                break;

            case -1:
                roundedLength = roundDecimal(length, false);
                break;
        }
        return roundedLength;
    }

    /**
     * Returns the same digits as formatLength without the unit suffix.
     */
    public String formatLengthValue(float length, int lengthUnit) {
        String value = "";
        switch (lengthUnit) {
            case 0:
                value = "" + formatDecimal(length * 10, false);
                break;

            case 3:
                value = "" + formatDecimal(length * 0.00001F, false);
                break;

            case 4:
                value = "" + formatDecimal(length * 0.39370078f, false);
                break;

            case 5:
                value = "" + formatDecimal(length * 0.0328084f, false);
                break;

            case 6:
                value = "" + formatDecimal(length * 0.010936133f, false);
                break;

            default:
                value = "" + formatDecimal(length * 6.2137e-6f, false);
                break;

            case 1:
                value = "" + formatDecimal(length, false);
                break;

            case 2:
                value = "" + formatDecimal(length * 0.01f, false);
                break;

            case -1:
                value = "" + formatDecimal(length, false);
                break;
        }
        return value;
    }

    /**
     * The input is in hPa, which codes 1 and -1 keep; any code not listed gives psi.
     */
    public String formatPressure(float pressure, int pressureUnit) {
        String value = "";
        switch (pressureUnit) {
            case 0:
                // roundValue with forced rounding returns an int, so 1013.25 hPa becomes 101.325
                // and prints as "101 kPa".
                value = roundValue(pressure * 0.1f, true) + " kPa";
                break;

            case 2:
                value = roundValue(pressure * 100, true) + " Pa";
                break;

            case 3:
                value = roundValue(pressure * 0.029613396f, true) + " inHg";
                break;

            case 4:
                value = roundValue(pressure * 0.7500638f, true) + " mmHg";
                break;

            default:
                value = roundValue(pressure * 0.014503774f, true) + " psi";
                break;

            case 1:
                value = roundValue(pressure, true) + " hPa";
                break;

            case -1:
                value = roundValue(pressure, true) + " hPa";
                break;
        }
        return value;
    }

    /**
     * Returns the same number as formatPressure for each code, without the suffix.
     */
    public String formatPressureValue(float pressure, int pressureUnit) {
        String value = "";
        switch (pressureUnit) {
            case 0:
                value = "" + roundValue(pressure * 0.1f, true);
                break;

            case 2:
                value = "" + roundValue(pressure * 100, true);
                break;

            case 3:
                value = "" + roundValue(pressure * 0.029613396f, true);
                break;

            case 4:
                value = "" + roundValue(pressure * 0.7500638f, true);
                break;

            default:
                value = "" + roundValue(pressure * 0.014503774f, true);
                break;

            case 1:
                value = "" + roundValue(pressure, true);
                break;

            case -1:
                value = "" + roundValue(pressure, true);
                break;
        }
        return value;
    }

    /**
     * The input is in km/h; code 4 returns a bare Beaufort number with no unit, and any code not
     * listed gives knots.
     */
    public String formatWindSpeed(float windSpeed, int speedUnits) {
        String value = "";
        switch (speedUnits) {
            case 0:
                value = roundValue(windSpeed, true) + " km/h";
                break;

            case 1:
                // Math.round produces an int before roundValue, so 36 km/h gives 997.2 → 997 and
                // prints "997 cm/s".
                value = roundValue(Math.round(windSpeed * 27.7f), true) + " cm/s";
                break;

            case 2:
                // 36 km/h × 0.27 = 9.72, which roundValue turns into 972 / 100 = 9, printed "9
                // m/s".
                value = roundValue(windSpeed * 0.27f, true) + " m/s";
                break;

            case 3:
                value = roundValue(windSpeed * 0.621f, true) + " mph";
                break;

            default:
                value = roundValue(windSpeed * 0.54f, true) + " knot";
                break;

            case 4:
                // Beaufort scale from km/h
                int windAccWeatherRaw = (int) windSpeed;
                // The cast truncates, so 6.9 km/h becomes 6 and gives force 1 while 7.0 gives
                // force 2; all values of 118 and above give 12.
                if (windAccWeatherRaw < 1) {
                    value = "0";
                } else if (windAccWeatherRaw >= 1 && windAccWeatherRaw <= 6) {
                    value = "1";
                } else if (windAccWeatherRaw >= 7 && windAccWeatherRaw <= 11) {
                    value = "2";
                } else if (windAccWeatherRaw >= 12 && windAccWeatherRaw <= 19) {
                    value = "3";
                } else if (windAccWeatherRaw >= 20 && windAccWeatherRaw <= 28) {
                    value = "4";
                } else if (windAccWeatherRaw >= 29 && windAccWeatherRaw <= 38) {
                    value = "5";
                } else if (windAccWeatherRaw >= 39 && windAccWeatherRaw <= 49) {
                    value = "6";
                } else if (windAccWeatherRaw >= 50 && windAccWeatherRaw <= 61) {
                    value = "7";
                } else if (windAccWeatherRaw >= 62 && windAccWeatherRaw <= 74) {
                    value = "8";
                } else if (windAccWeatherRaw >= 75 && windAccWeatherRaw <= 88) {
                    value = "9";
                } else if (windAccWeatherRaw >= 89 && windAccWeatherRaw <= 102) {
                    value = "10";
                } else if (windAccWeatherRaw >= 103 && windAccWeatherRaw <= 117) {
                    value = "11";
                } else if (windAccWeatherRaw >= 118) {
                    value = "12";
                } else {
                    value = "-";
                }
                break;

            case -1:
                value = roundValue(windSpeed, true) + " km/h";
                break;
        }
        return value;
    }

    /**
     * Mirrors formatWindSpeed number for number, without the unit suffix.
     */
    public String formatWindSpeedValue(float windSpeed, int speedUnits) {
        String value = "";
        switch (speedUnits) {
            case 0:
                value = "" + roundValue(windSpeed, true);
                break;

            case 1:
                value = "" + roundValue(Math.round(windSpeed * 27.7f), true);
                break;

            case 2:
                value = "" + roundValue(windSpeed * 0.27f, true);
                break;

            case 3:
                value = "" + roundValue(windSpeed * 0.621f, true);
                break;

            default:
                value = "" + roundValue(windSpeed * 0.54f, true);
                break;

            case 4:
                // Beaufort scale from km/h
                int windAccWeatherRaw = (int) windSpeed;
                // Values from 0 up to but not including 1 truncate to 0 and reach the final else,
                // which also returns "0".
                if (windAccWeatherRaw < 0) {
                    value = "0";
                } else if (windAccWeatherRaw >= 1 && windAccWeatherRaw <= 6) {
                    value = "1";
                } else if (windAccWeatherRaw >= 7 && windAccWeatherRaw <= 11) {
                    value = "2";
                } else if (windAccWeatherRaw >= 12 && windAccWeatherRaw <= 19) {
                    value = "3";
                } else if (windAccWeatherRaw >= 20 && windAccWeatherRaw <= 28) {
                    value = "4";
                } else if (windAccWeatherRaw >= 29 && windAccWeatherRaw <= 38) {
                    value = "5";
                } else if (windAccWeatherRaw >= 39 && windAccWeatherRaw <= 49) {
                    value = "6";
                } else if (windAccWeatherRaw >= 50 && windAccWeatherRaw <= 61) {
                    value = "7";
                } else if (windAccWeatherRaw >= 62 && windAccWeatherRaw <= 74) {
                    value = "8";
                } else if (windAccWeatherRaw >= 75 && windAccWeatherRaw <= 88) {
                    value = "9";
                } else if (windAccWeatherRaw >= 89 && windAccWeatherRaw <= 102) {
                    value = "10";
                } else if (windAccWeatherRaw >= 103 && windAccWeatherRaw <= 117) {
                    value = "11";
                } else if (windAccWeatherRaw >= 118) {
                    value = "12";
                } else {
                    value = "0";
                }
                break;

            case -1:
                value = "" + roundValue(windSpeed, true);
                break;
        }
        return value;
    }

    /**
     * The input is in °C, and non-forced rounding gives the nearest whole number. For 20 °C: code
     * 2 gives 68°F, 3 gives 293K, 1 gives (100 − 20) × 1.5 = 120°D, 6 gives 527.67 → 528°Ra, and
     * any code not listed gives 20 × 0.525 + 7.5 = 18°Ro.
     */
    public String formatTemperature(float temperature, int temperatureUnit) {
        String value = "";
        switch (temperatureUnit) {
            case 0:
                value = roundValue(temperature, false) + "°C";
                break;

            case 1:
                // This scale runs opposite to Celsius: 100 °C maps to 0 and lower temperatures
                // give larger numbers.
                value = roundValue((100 - temperature) * 1.5F, false) + "°D";
                break;

            case 2:
                value = roundValue(temperature * 9.0f / 5.0f + 32.0f, false) + "°F";
                break;

            case 3:
                value = roundValue(temperature + 273.15F, false) + "K";
                break;

            case 4:
                value = roundValue(temperature * 0.33F, false) + "°N";
                break;

            case 5:
                value = roundValue(temperature * 0.8F, false) + "°R";
                break;

            case 6:
                value = roundValue((temperature + 273.15F) * 1.8F, false) + "°Ra";
                break;

            default:
                value = roundValue(temperature * 0.525F + 7.5F, false) + "°Ro";
                break;

            case -1:
                value = roundValue(temperature, false) + "°C";
                break;
        }
        return value;
    }

    /**
     * Applies the same conversions as formatTemperature but without the symbol.
     */
    public String formatTemperatureValue(float temperature, int temperatureUnit) {
        String value = "";
        switch (temperatureUnit) {
            case 0:
                value = "" + roundValue(temperature, false);
                break;

            case 1:
                value = "" + roundValue((100 - temperature) * 1.5F, false);
                break;

            case 2:
                value = "" + roundValue(temperature * 9.0f / 5.0f + 32.0f, false);
                break;

            case 3:
                value = "" + roundValue(temperature + 273.15F, false);
                break;

            case 4:
                value = "" + roundValue(temperature * 0.33F, false);
                break;

            case 5:
                value = "" + roundValue(temperature * 0.8F, false);
                break;

            case 6:
                value = "" + roundValue((temperature + 273.15F) * 1.8F, false);
                break;

            default:
                value = "" + roundValue(temperature * 0.525F + 7.5F, false);
                break;

            case -1:
                value = "" + roundValue(temperature, false);
                break;
        }
        return value;
    }

    /**
     * The input is in kilometres, which codes 3 and -1 keep; output keeps up to two decimals. 1.5
     * km gives "1500 m", "4921.2 ft" or "0.93 mi" for a code not listed.
     */
    public String formatDistance(float distance, int distanceUnit) {
        String value = "";
        switch (distanceUnit) {
            case 0:
                value = formatDecimal(distance * 1000000, false) + " mm";
                break;

            case 1:
                value = formatDecimal(distance * 100000, false) + " cm";
                break;

            case 2:
                value = formatDecimal(distance * 1000, false) + " m";
                break;

            case 3:
                value = formatDecimal(distance, false) + " km";
                break;

            case 4:
                value = formatDecimal(distance * 39370.08f, false) + " in";
                break;

            case 5:
                value = formatDecimal(distance * 3280.8f, false) + " ft";
                break;

            case 6:
                value = formatDecimal(distance * 1093.6133f, false) + " yd";
                break;

            default:
                value = formatDecimal(distance * 0.6213712f, false) + " mi";
                break;

            case -1:
                value = formatDecimal(distance, false) + " km";
                break;
        }
        return value;
    }

    /**
     * Returns the same digits as formatDistance without the unit suffix.
     */
    public String formatDistanceValue(float distance, int distanceUnit) {
        String value = "";
        switch (distanceUnit) {
            case 0:
                value = "" + formatDecimal(distance * 1000000, false);
                break;

            case 1:
                value = "" + formatDecimal(distance * 100000, false);
                break;

            case 2:
                value = "" + formatDecimal(distance * 1000, false);
                break;

            case 3:
                value = "" + formatDecimal(distance, false);
                break;

            case 4:
                value = "" + formatDecimal(distance * 39370.08f, false);
                break;

            case 5:
                value = "" + formatDecimal(distance * 3280.8f, false);
                break;

            case 6:
                value = "" + formatDecimal(distance * 1093.6133f, false);
                break;

            default:
                value = "" + formatDecimal(distance * 0.6213712f, false);
                break;

            case -1:
                value = "" + formatDecimal(distance, false);
                break;
        }
        return value;
    }

    /**
     * Both modes return an int, so callers concatenating the result never see a decimal point.
     */
    public int roundValue(float x, boolean forcedRounding) {
        int value;
        try {
            if (forcedRounding) {
                // The value is scaled by 100, rounded, cast to int and then integer-divided by
                // 100, which drops the remainder toward zero: 9.72 → 972 → 9, and −9.72 → −972 →
                // −9.
                value = (int) Math.round((double) (x * 100)) / 100;
                return value;
            } else {
                // Math.round on a float rounds half up toward positive infinity, so 2.5 gives 3
                // and −2.5 gives −2.
                value = Math.round(x);
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if an exception was caught above; the cast truncates toward zero.
        return (int) x;
    }

    /**
     * Formats with at most two fraction digits and no trailing zeros or grouping, so 12.3456 gives
     * "12.35" and 5.0 gives "5". DecimalFormat rounds half-even by default.
     */
    public String formatDecimal(float distance, boolean extraPrecision) {
        try {
            // The default locale may use a comma as decimal separator; replacing it keeps output
            // such as "2,5" as "2.5". With pattern #.## there are no grouping separators for this
            // to affect.
            return new DecimalFormat("#.##").format(distance).replace(",", ".");
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(distance);
        }
    }

    /**
     * Rounds to at most two decimals by formatting and parsing back, so 0.98425 becomes 0.98. The
     * comma replacement is needed because Float.parseFloat accepts only a dot.
     */
    public float roundDecimal(float distance, boolean extraPrecision) {
        try {
            return Float.parseFloat(new DecimalFormat("#.##").format(distance).replace(",", "."));
        } catch (Exception e) {
            e.printStackTrace();
            return distance;
        }
    }

    /**
     * Returns a Calendar in the default time zone and locale set to the parsed instant, or null
     * when parsing fails because setTime on the null Date throws into the outer catch. Callers
     * must check for null.
     */
    public Calendar parseDateToCalendar(String date) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date value = null;
            try {
                value = df.parse(date);
            } catch (Exception e) {
            }
            Calendar cl = Calendar.getInstance();
            cl.setTime(value);
            return cl;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches getLengthUnitLabel for codes 0 to 6 and for codes not listed ("mi"), but returns
     * "cm" for -1, the unit formatLength uses for -1.
     */
    public String getLengthUnitName(int lengthUnit) {
        String unitName = "cm";
        switch (lengthUnit) {
            case 0:
                unitName = "mm";
                break;

            case 1:
                unitName = "cm";
                break;

            case 2:
                unitName = "m";
                break;

            case 3:
                unitName = "km";
                break;

            case 4:
                unitName = "in";
                break;

            case 5:
                unitName = "ft";
                break;

            case 6:
                unitName = "yd";
                break;

            default:
                unitName = "mi";
                break;

            case -1:
                unitName = "cm";
                break;
        }
        return unitName;
    }

    /**
     * Returns the same suffixes that formatPressure appends for each code, including "hPa" for -1
     * and "psi" for codes not listed.
     */
    public String getPressureUnit(int pressureUnit) {
        String unitName = "hPa";
        switch (pressureUnit) {
            case 0:
                unitName = "kPa";
                break;

            case 2:
                unitName = "Pa";
                break;

            case 1:
                unitName = "hPa";
                break;

            case 3:
                unitName = "inHg";
                break;

            case 4:
                unitName = "mmHg";
                break;

            default:
                unitName = "psi";
                break;

            case -1:
                unitName = "hPa";
                break;
        }
        return unitName;
    }

    /**
     * Matches the suffixes in formatWindSpeed, and also gives "Bft" for code 4, where
     * formatWindSpeed returns only the bare Beaufort number.
     */
    public String getWindSpeedUnit(int windSpeedUnit) {
        String unitName = "km/h";
        switch (windSpeedUnit) {
            case 0:
                unitName = "km/h";
                break;

            case 1:
                unitName = "cm/s";
                break;

            case 2:
                unitName = "m/s";
                break;

            case 3:
                unitName = "mph";
                break;

            default:
                unitName = "knot";
                break;

            case 4:
                unitName = "Bft";
                break;

            case -1:
                unitName = "km/h";
                break;
        }
        return unitName;
    }

    /**
     * Returns the same symbols that formatTemperature appends, including "°C" for both 0 and -1
     * and "°Ro" for any code not listed.
     */
    public String getTemperatureUnit(int temperatureUnit) {
        String unitName = "°C";
        switch (temperatureUnit) {
            case 1:
                unitName = "°D";
                break;

            case 2:
                unitName = "°F";
                break;

            case 0:
                unitName = "°C";
                break;

            case 3:
                unitName = "K";
                break;

            case 4:
                unitName = "°N";
                break;

            case 5:
                unitName = "°R";
                break;

            case 6:
                unitName = "°Ra";
                break;

            default:
                unitName = "°Ro";
                break;

            case -1:
                unitName = "°C";
                break;
        }
        return unitName;
    }

}
