/*
 * Turns weather results from two sources into rows in per-location SQLite files named
 * current<id>.sqlite, daily<id>.sqlite and hourly<id>.sqlite, and records flags, timestamps and
 * coordinates in secure preferences. Each public save method deletes the old file, opens a new
 * helper on that name and runs one INSERT per entry, closes the helper, then sets a boolean
 * preference keyed by the same name. Private builders turn one entry into INSERT text, escaping
 * each value through sqlValue and filling unused columns with '0' or '*'. On any exception the OWM
 * builders return "" and the yr builders return null, and the save methods skip those entries. The
 * date formats, language code and unit settings are read once in the constructor and shared by all
 * builders.
 */
package app.weather.storage;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.securepreferences.SecurePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import app.weather.ForecastSeries;
import geoweather.CityResult;
import geoweather.CurrentConditionsResult;
import geoweather.DailyForecastResult;
import app.weather.yr.ForecastSlot;
import forecast.WeatherFormatter;
import talravex.jan.UNIWeather.BaseApplication;

public class WeatherStorage {
    private Context context;
    private SecurePreferences preferences;
    /**
     * Reassigned by each write method; each write commits before returning.
     */
    private SecurePreferences.Editor editor;
    private WeatherFormatter unitConverter;
    private int temperatureUnit;
    private int windUnit;
    private String locationId;
    private String languageCode;
    /**
     * Used for every stored iso8601 value, formatted in the device's default time zone with its
     * offset.
     */
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat isoSecondsFormat;
    private SimpleDateFormat isoNoZoneFormat;
    private SimpleDateFormat weekdayFormat;
    private SimpleDateFormat dateOnlyFormat;
    private SimpleDateFormat dashDateFormat;
    /**
     * Used only to spread the yr daily high and low around a single temperature.
     */
    private Random random;

    public WeatherStorage(Context context, String id) {
        this.context = context;
        this.locationId = id;
        this.preferences = BaseApplication.getSecurePreferences();
        // Picks the string resources named "lang_<code>_<conditionId>", e.g. "lang_en_800" when
        // nothing is stored.
        this.languageCode = preferences.getString("languageOwmString", "en");
        this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        this.dashDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault());
        this.isoNoZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        this.dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.isoSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // met.no times are UTC (their trailing Z is cut off before parsing).
        this.isoSecondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        // Both settings default to -1 when the preference is absent.
        this.temperatureUnit = preferences.getInt("selectedTempInt", -1);
        this.windUnit = preferences.getInt("selectedWindInt", -1);
        this.random = new Random();
        this.unitConverter = new WeatherFormatter(context);
    }

    /**
     * Each value is rounded and kept in the base units (°C, km/h, %), which the feels-like
     * formula needs; the readers convert the stored value to the user's unit. A non-numeric
     * formatter result throws NumberFormatException, which the calling builder catches.
     */
    private String formatConditions(float temp, float wind, float humidity) {
        float convertedTemp = Float.parseFloat(unitConverter.formatTemperatureValue(unitConverter.roundValue(temp, false), -1));
        float convertedWind = Float.parseFloat(unitConverter.formatWindSpeedValue(unitConverter.roundValue(wind, false), -1));
        float convertedHumidity = unitConverter.roundValue(humidity, false);
        return unitConverter.formatFeelsLikeValue(convertedTemp, convertedWind, convertedHumidity, -1);
    }

    /**
     * String.valueOf turns numbers into text and sqlEscapeString quotes it and doubles inner
     * quotes: 3.5f becomes '3.5', and O'Hara becomes 'O''Hara'. A null value becomes the text
     * 'null'.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds the single row for the current-conditions table from an OWM result, using the
     * result's own time for day/night and the iso8601 column.
     */
    private String buildOwmCurrentSql(CityResult data, String tableName) {
        try {
            // The time arrives in seconds; the 1000L factor converts to milliseconds in long
            // arithmetic.
            Date date = new Date(data.getTime() * 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Hour of day in the device's default time zone, which decides both the daylight flag
            // and the night icon.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // getIdentifier returns 0 when no such resource exists, and getString(0) then throws,
            // which the catch turns into "".
            String description = context.getString(context.getResources().getIdentifier("lang_" + languageCode + "_" + ((CityResult.Condition) data.getConditions().get(0)).getId(), "string", context.getPackageName()));
            int condition = ((CityResult.Condition) data.getConditions().get(0)).getId();
            // Only condition ids 800 to 804 get a night variant, and only from 20:00 through
            // 06:59; e.g. 802 at 22h uses "icon_owm_802_n", while 500 at 22h uses "icon_owm_500".
            int iconResId = condition >= 800 && condition <= 804 && (hour <= 6 || hour >= 20)
                    ? context.getResources().getIdentifier("icon_owm_" + condition + "_n", "string", context.getPackageName())
                    : context.getResources().getIdentifier("icon_owm_" + condition, "string", context.getPackageName());
            String iconName = context.getString(iconResId);

            // Values follow the 14 columns of ForecastDatabaseHelper. daylight is 'D' for hours 7
            // to 19, otherwise 'N'. wind_dir holds raw degrees, and wind_short holds the
            // toCompassDirection text. sky_desc, sky, temp and dew_point are fixed '0'.
            return "INSERT INTO " + tableName + " ("
                    + "daylight" + "," + "sky_desc" + "," + "sky" + "," + "temp" + "," + "description" + ","
                    + "temperature" + "," + "wind_speed" + "," + "wind_dir" + "," + "wind_short" + ","
                    + "humidity" + "," + "dew_point" + "," + "baro_pressure" + "," + "icon" + ","
                    + "iso8601" + ") VALUES ( "
                    + "'" + (hour > 6 && hour < 20 ? "D" : "N") + "','0','0','0'," + sqlValue(description) + ","
                    + sqlValue(data.getMain().getTemperature()) + "," + sqlValue(data.getWind().getSpeed()) + "," + sqlValue(data.getWind().getDegrees()) + ","
                    + sqlValue(toCompassDirection(data.getWind().getDegrees())) + "," + sqlValue(data.getMain().getHumidity()) + ",'0',"
                    + sqlValue(data.getMain().getPressure()) + "," + sqlValue(iconName) + "," + sqlValue(isoDateFormat.format(date)) + ")";
        } catch (Exception e) {
            // An empty string marks failure; saveCurrentOwm skips executing it.
            return "";
        }
    }

    private String buildYrCurrentSql(ForecastSlot slot, String tableName) {
        try {
            // The yr current row uses the device clock, not the slot's time, for both the
            // day/night choice and the stored iso8601.
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int iconResId = hour > 6 && hour < 20
                    ? context.getResources().getIdentifier("icon_yr_" + slot.getSymbol() + "_d", "string", context.getPackageName())
                    : context.getResources().getIdentifier("icon_yr_" + slot.getSymbol() + "_n", "string", context.getPackageName());
            String iconName = context.getString(iconResId);
            int descResId = context.getResources().getIdentifier("text_yr_" + slot.getSymbol(), "string", context.getPackageName());
            String description = context.getString(descResId);

            return "INSERT INTO " + tableName + " ("
                    + "daylight" + "," + "sky_desc" + "," + "sky" + "," + "temp" + "," + "description" + ","
                    + "temperature" + "," + "wind_speed" + "," + "wind_dir" + "," + "wind_short" + ","
                    + "humidity" + "," + "dew_point" + "," + "baro_pressure" + "," + "icon" + ","
                    + "iso8601" + ") VALUES ( "
                    + "'" + (hour > 6 && hour < 20 ? "D" : "N") + "','0','0','0'," + sqlValue(description) + ","
                    + sqlValue(slot.getTemperature()) + "," + sqlValue(slot.getWindSpeed()) + "," + sqlValue(slot.getWindDirection()) + "," + sqlValue(slot.getWindDirectionShort()) + ","
                    + sqlValue(slot.getHumidity()) + "," + sqlValue(slot.getDewPoint()) + "," + sqlValue(slot.getPressure()) + "," + sqlValue(iconName) + ","
                    + sqlValue(isoDateFormat.format(now)) + ")";
        } catch (Exception e) {
            // Null marks failure; saveCurrentYr checks it before executing.
            return null;
        }
    }

    /**
     * Builds one row of the daily table from an OWM daily entry; the icon never takes a night
     * variant here.
     */
    private String buildOwmDailySql(DailyForecastResult.Entry entry, String tableName) {
        try {
            Date date = new Date(entry.getTime() * 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String description = context.getString(context.getResources().getIdentifier("lang_" + languageCode + "_" + ((DailyForecastResult.Condition) entry.getConditions().get(0)).getId(), "string", context.getPackageName()));
            int condition = ((DailyForecastResult.Condition) entry.getConditions().get(0)).getId();
            int iconResId = context.getResources().getIdentifier("icon_owm_" + condition, "string", context.getPackageName());
            String iconName = context.getString(iconResId);

            // The 26 values line up with the 26 listed columns, and comfort is '0' here. weekday
            // is the full day name in the default locale with apostrophes removed. Rain and snow
            // of "0.0" or "*" are stored as '*'; otherwise the value is divided by ten, e.g.
            // "25.0" becomes '2.5'. Any other non-numeric text throws, so the builder returns "".
            return "INSERT INTO " + tableName + " ("
                    + "weekday" + "," + "iso8601" + "," + "high_temp" + "," + "low_temp" + ",sky,precip,temp," + "description" + "," + "uv_index,uv," + "wind_speed" + "," + "wind_dir" + "," + "wind_short" + ","
                    + "humidity" + "," + "dew_point" + "," + "rainfall" + "," + "snowfall" + ",precip_prob," + "icon" + ",sky_desc,air,air_desc,comfort,beaufort,beaufort_desc,"
                    + "baro_pressure" + ") VALUES ( "
                    + sqlValue(weekdayFormat.format(calendar.getTime()).replace("'", "")) + "," + sqlValue(isoDateFormat.format(date)) + ","
                    + sqlValue(entry.getTemperature().getMax()) + "," + sqlValue(entry.getTemperature().getMin()) + ",'0',"
                    + "'0','0'," + sqlValue(description) + ",'0','0',"
                    + sqlValue(entry.getSpeed()) + "," + sqlValue(entry.getDegrees()) + "," + sqlValue(toCompassDirection(entry.getDegrees())) + ","
                    + sqlValue(entry.getHumidity()) + ",'0',"
                    + sqlValue(entry.getRain().equals("0.0") || entry.getRain().equals("*") ? "*" : Float.parseFloat(entry.getRain()) / 10.0f) + ","
                    + sqlValue(entry.getSnow().equals("0.0") || entry.getSnow().equals("*") ? "*" : Float.parseFloat(entry.getSnow()) / 10.0f) + ","
                    + "'0'," + sqlValue(iconName) + ",'0','0',"
                    + "'0','0','0','" + "0".replace("'", "") + "',"
                    + sqlValue(entry.getPressure()) + ")";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds one row of the daily table from a yr slot that carries a single temperature, so high
     * and low are synthesized below.
     */
    private String buildYrDailySql(ForecastSlot slot, String tableName) {
        try {
            Date date;
            try {
                String isoString = slot.getTime();
                // Cuts everything after the last ":00", e.g. a time ending "T12:00:00Z" becomes
                // "T12:00:00" for the UTC parser. With no ":00" only the first two characters
                // remain, and the failed parse falls back to now.
                isoString = isoString.substring(0, isoString.lastIndexOf(":00") + 3);
                date = isoSecondsFormat.parse(isoString);
            } catch (ParseException e) {
                e.printStackTrace();
                // Falls back to the current time so the row is still written with a date.
                date = new Date();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Daily yr rows always use the day icon variant.
            int iconResId = context.getResources().getIdentifier("icon_yr_" + slot.getSymbol() + "_d", "string", context.getPackageName());
            String iconName = context.getString(iconResId);
            int descResId = context.getResources().getIdentifier("text_yr_" + slot.getSymbol(), "string", context.getPackageName());
            String description = context.getString(descResId);
            // nextInt(5) yields 0 to 4, so high and low sit 2 to 6 degrees from the slot
            // temperature; e.g. temperature "10" with draws 3 and 1 gives high 15.0 and low 7.0.
            float high = Float.parseFloat(slot.getTemperature()) + (float) (random.nextInt(5) + 2);
            float low = Float.parseFloat(slot.getTemperature()) - (float) (random.nextInt(5) + 2);

            // rainfall and snowfall are fixed '*', and comfort receives the feels-like value from
            // formatConditions. A non-numeric temperature, wind speed or humidity makes the
            // builder return null.
            return "INSERT INTO " + tableName + " ("
                    + "weekday" + "," + "iso8601" + "," + "high_temp" + "," + "low_temp" + ",sky,precip,temp,"
                    + "description" + "," + "uv_index,uv," + "wind_speed" + "," + "wind_dir" + ","
                    + "wind_short" + "," + "humidity" + "," + "dew_point" + "," + "rainfall" + "," + "snowfall" + ",precip_prob,"
                    + "icon" + ",sky_desc,air,air_desc,comfort,beaufort,beaufort_desc," + "baro_pressure"
                    + ") VALUES ( "
                    + sqlValue(weekdayFormat.format(calendar.getTime()).replace("'", "")) + "," + sqlValue(isoDateFormat.format(date)) + ","
                    + sqlValue(high) + "," + sqlValue(low) + ",'0','0'," + "'0'," + sqlValue(description) + ",'0'," + "'0',"
                    + sqlValue(slot.getWindSpeed()) + "," + sqlValue(slot.getWindDirection()) + "," + sqlValue(slot.getWindDirectionShort()) + ","
                    + sqlValue(slot.getHumidity()) + "," + sqlValue(slot.getDewPoint()) + ","
                    + "'*','*','0'," + sqlValue(iconName) + ","
                    + "'0','0','0'," + sqlValue(formatConditions(Float.parseFloat(slot.getTemperature()), Float.parseFloat(slot.getWindSpeed()), Float.parseFloat(slot.getHumidity()))) + "," + "'0','"
                    + "0".replace("'", "") + "'," + sqlValue(slot.getPressure()) + ")";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one row of the hourly table from an OWM entry, with the same night-icon rule and
     * rain/snow scaling as the current and daily builders.
     */
    private String buildOwmHourlySql(CurrentConditionsResult.Entry entry, String tableName) {
        try {
            Date date = new Date(entry.getTime() * 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String description = context.getString(context.getResources().getIdentifier("lang_" + languageCode + "_" + ((CurrentConditionsResult.Condition) entry.getConditions().get(0)).getId(), "string", context.getPackageName()));
            int condition = ((CurrentConditionsResult.Condition) entry.getConditions().get(0)).getId();
            int iconResId = condition >= 800 && condition <= 804 && (hour <= 6 || hour >= 20)
                    ? context.getResources().getIdentifier("icon_owm_" + condition + "_n", "string", context.getPackageName())
                    : context.getResources().getIdentifier("icon_owm_" + condition, "string", context.getPackageName());
            String iconName = context.getString(iconResId);

            // The 22 values match the 22 columns. dew_point and visibility are '0', and comfort
            // takes the feels-like value computed from the entry's raw temperature, wind speed and
            // humidity.
            return "INSERT INTO " + tableName + " ("
                    + "weekday_local" + "," + "daylight" + "," + "sky" + "," + "temp" + "," + "description" + ","
                    + "temperature" + "," + "wind_speed" + "," + "wind_dir" + "," + "wind_short" + ","
                    + "dew_point" + "," + "humidity" + "," + "visibility" + "," + "rainfall" + "," + "snowfall" + ","
                    + "precip_prob" + "," + "icon" + "," + "iso8601" + "," + "air" + "," + "air_desc" + ","
                    + "comfort" + "," + "precip" + "," + "precip_desc" + ") VALUES ( "
                    + sqlValue(weekdayFormat.format(calendar.getTime()).replace("'", "")) + ",'" + (hour > 6 && hour < 20 ? "D" : "N") + "','0','0'," + sqlValue(description) + ","
                    + sqlValue(entry.getMain().getTemperature()) + "," + sqlValue(entry.getWind().getSpeed()) + "," + sqlValue(entry.getWind().getDegrees()) + "," + sqlValue(toCompassDirection(entry.getWind().getDegrees())) + ","
                    + "'0'," + sqlValue(entry.getMain().getHumidity()) + ",'0',"
                    + sqlValue(entry.getRain().equals("0.0") || entry.getRain().equals("*") ? "*" : Float.parseFloat(entry.getRain()) / 10.0f) + ","
                    + sqlValue(entry.getSnow().equals("0.0") || entry.getSnow().equals("*") ? "*" : Float.parseFloat(entry.getSnow()) / 10.0f) + ",'0'," + sqlValue(iconName) + ","
                    + sqlValue(isoDateFormat.format(date)) + ",'0','0'," + sqlValue(formatConditions(entry.getMain().getTemperature(), entry.getWind().getSpeed(), entry.getMain().getHumidity())) + ",'0','0')";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds one row of the hourly table from a yr slot, using the slot's parsed time rather than
     * the device clock.
     */
    private String buildYrHourlySql(ForecastSlot slot, String tableName) {
        try {
            Date date;
            try {
                String isoString = slot.getTime();
                isoString = isoString.substring(0, isoString.lastIndexOf(":00") + 3);
                date = isoSecondsFormat.parse(isoString);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The time is parsed as UTC, but Calendar reads the hour in the default zone, so
            // day/night follows the local hour.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int iconResId = hour > 6 && hour < 20
                    ? context.getResources().getIdentifier("icon_yr_" + slot.getSymbol() + "_d", "string", context.getPackageName())
                    : context.getResources().getIdentifier("icon_yr_" + slot.getSymbol() + "_n", "string", context.getPackageName());
            String iconName = context.getString(iconResId);
            int descResId = context.getResources().getIdentifier("text_yr_" + slot.getSymbol(), "string", context.getPackageName());
            String description = context.getString(descResId);

            return "INSERT INTO " + tableName + " ("
                    + "weekday_local" + "," + "daylight" + "," + "sky" + "," + "temp" + "," + "description" + ","
                    + "temperature" + "," + "wind_speed" + "," + "wind_dir" + "," + "wind_short" + ","
                    + "dew_point" + "," + "humidity" + "," + "visibility" + "," + "rainfall" + "," + "snowfall" + ","
                    + "precip_prob" + "," + "icon" + "," + "iso8601" + "," + "air" + "," + "air_desc" + ","
                    + "comfort" + "," + "precip" + "," + "precip_desc"
                    + ") VALUES ( "
                    + sqlValue(weekdayFormat.format(calendar.getTime()).replace("'", ""))
                    + ",'" + (hour > 6 && hour < 20 ? "D" : "N") + "','0','0'," + sqlValue(description) + ","
                    + sqlValue(slot.getTemperature()) + "," + sqlValue(slot.getWindSpeed()) + "," + sqlValue(slot.getWindDirection()) + "," + sqlValue(slot.getWindDirectionShort()) + ","
                    + sqlValue(slot.getDewPoint()) + "," + sqlValue(slot.getHumidity()) + ",'0','*','*','0'," + sqlValue(iconName) + ","
                    + sqlValue(isoDateFormat.format(date)) + ",'0','0'," + sqlValue(formatConditions(Float.parseFloat(slot.getTemperature()), Float.parseFloat(slot.getWindSpeed()), Float.parseFloat(slot.getHumidity()))) + ",'0',"
                    + sqlValue(slot.getPressure()) + ")";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deleting first means the helper creates a fresh table and the file holds only the newest
     * row; a failing delete is ignored.
     */
    public void saveCurrentOwm(CityResult result) {
        try {
            context.deleteDatabase("current" + locationId + ".sqlite");
        } catch (Exception e) {
        }

        // File and table names both derive from locationId, e.g. id "7" gives current7.sqlite
        // holding table current7.
        SQLiteOpenHelper helper = new ForecastDatabaseHelper(context, "current" + locationId + ".sqlite", "current" + locationId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String sql = buildOwmCurrentSql(result, "current" + locationId);
            if (!sql.isEmpty())
                db.execSQL(sql);
        } finally {
            // The helper closes even when execSQL throws; the exception still reaches the caller
            // and the flag below is not set.
            helper.close();
        }
        editor = preferences.edit();
        // The flag is written whether or not a row was inserted.
        editor.putBoolean("current" + locationId, true);
        editor.commit();
    }

    public void saveCurrentYr(ForecastSlot slot) {
        try {
            context.deleteDatabase("current" + locationId + ".sqlite");
        } catch (Exception e) {
        }

        SQLiteOpenHelper helper = new ForecastDatabaseHelper(context, "current" + locationId + ".sqlite", "current" + locationId);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The statement is built once for the check and again for execution, and each build reads
        // the clock anew.
        if (buildYrCurrentSql(slot, "current" + locationId) != null)
            db.execSQL(buildYrCurrentSql(slot, "current" + locationId));
        helper.close();
        editor = preferences.edit();
        editor.putBoolean("current" + locationId, true);
        editor.commit();
    }

    public void saveDailyOwm(DailyForecastResult result) {
        try {
            context.deleteDatabase("daily" + locationId + ".sqlite");
        } catch (Exception e) {
        }

        SQLiteOpenHelper helper = new DailyDatabaseHelper(context, "daily" + locationId + ".sqlite", "daily" + locationId);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One INSERT per entry; an entry whose builder fails is skipped, and the rest are still
        // inserted.
        for (int i = 0; i < result.getEntries().size(); i++) {
            String sql = buildOwmDailySql((DailyForecastResult.Entry) result.getEntries().get(i), "daily" + locationId);
            if (!sql.isEmpty())
                db.execSQL(sql);
        }
        helper.close();
        editor = preferences.edit();
        editor.putBoolean("daily" + locationId, true);
        editor.commit();
    }

    public void saveDailyYr(ForecastSeries series) {
        try {
            context.deleteDatabase("daily" + locationId + ".sqlite");
        } catch (Exception e) {
        }

        SQLiteOpenHelper helper = new DailyDatabaseHelper(context, "daily" + locationId + ".sqlite", "daily" + locationId);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the series' daily slots go into the daily file.
        for (int i = 0; i < series.getDaily().size(); i++) {
            String sql = buildYrDailySql((ForecastSlot) series.getDaily().get(i), "daily" + locationId);
            if (sql != null)
                db.execSQL(sql);
        }
        helper.close();
        editor = preferences.edit();
        editor.putBoolean("daily" + locationId, true);
        editor.commit();
    }

    public void saveHourlyOwm(CurrentConditionsResult result) {
        try {
            context.deleteDatabase("hourly" + locationId + ".sqlite");
        } catch (Exception e) {
        }

        SQLiteOpenHelper helper = new HourlyDatabaseHelper(context, "hourly" + locationId + ".sqlite", "hourly" + locationId);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int i = 0; i < result.getEntries().size(); i++) {
            String sql = buildOwmHourlySql((CurrentConditionsResult.Entry) result.getEntries().get(i), "hourly" + locationId);
            if (!sql.isEmpty())
                db.execSQL(sql);
        }
        helper.close();
        editor = preferences.edit();
        editor.putBoolean("hourly" + locationId, true);
        editor.commit();
    }

    public void saveHourlyYr(ForecastSeries series) {
        try {
            context.deleteDatabase("hourly" + locationId + ".sqlite");
        } catch (Exception e) {
        }

        SQLiteOpenHelper helper = new HourlyDatabaseHelper(context, "hourly" + locationId + ".sqlite", "hourly" + locationId);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Every slot of the series becomes one hourly row.
        for (int i = 0; i < series.getSlots().size(); i++) {
            String sql = buildYrHourlySql((ForecastSlot) series.getSlots().get(i), "hourly" + locationId);
            if (sql != null)
                db.execSQL(sql);
        }
        helper.close();
        editor = preferences.edit();
        editor.putBoolean("hourly" + locationId, true);
        editor.commit();
    }

    /**
     * Splits the circle into 16 sectors of 22.5 degrees centred on each point, e.g. 200 lies
     * between 191.25 and 213.75 and gives "SSW". Above 348.75 wraps back to "N", and values below
     * 0 or above 360 give "N/A". NaN passes the range test but fails every comparison, so it gives
     * "N".
     */
    public String toCompassDirection(float degrees) {
        return !(degrees < 0.0f) && !(degrees > 360.0f)
                ? (degrees <= 11.25f ? "N"
                : (degrees <= 33.75f ? "NNE"
                : (degrees <= 56.25f ? "NE"
                : (degrees <= 78.75f ? "ENE"
                : (degrees <= 101.25f ? "E"
                : (degrees <= 123.75f ? "ESE"
                : (degrees <= 146.25f ? "SE"
                : (degrees <= 168.75f ? "SSE"
                : (degrees <= 191.25f ? "S"
                : (degrees <= 213.75f ? "SSW"
                : (degrees <= 236.25f ? "SW"
                : (degrees <= 258.75f ? "WSW"
                : (degrees <= 281.25f ? "W"
                : (degrees <= 303.75f ? "WNW"
                : (degrees <= 326.25f ? "NW"
                : (degrees <= 348.75f ? "NNW" : "N"))))))))))))))))
                : "N/A";
    }

    /**
     * Keys are prefixed with locationId, e.g. "7selectedCityLatitudeString".
     */
    public void saveSelectedCoordinates(String latitude, String longitude) {
        editor = preferences.edit();
        editor.putString(locationId + "selectedCityLatitudeString", latitude);
        editor.putString(locationId + "selectedCityLongitudeString", longitude);
        editor.commit();
    }

    /**
     * Keeps a running float total under one key, starting from 0; preferences are fetched again
     * before reading the old total.
     */
    public void addDataSize(float sizeKb) {
        preferences = BaseApplication.getSecurePreferences();
        editor = preferences.edit();
        float currentSize = preferences.getFloat("dataSizeFloat", 0.0f);
        editor.putFloat("dataSizeFloat", currentSize + sizeKb);
        editor.commit();
    }

    /**
     * The given time in seconds becomes the widget timestamp in milliseconds, while both other
     * keys get the current time.
     */
    public void updateTimestamps(long seconds) {
        Date lastUpdate = new Date(seconds * 1000L);
        editor = preferences.edit();
        editor.putLong("timeUpdateWidgetInt" + locationId, lastUpdate.getTime());
        Date now = new Date();
        editor.putLong("timeUpdateInt" + locationId, now.getTime());
        editor.putLong("timeUpdate2Int" + locationId, now.getTime());
        editor.commit();
    }

    /**
     * Stores the current time under all three keys; two Date objects are taken, so the widget
     * value may differ by a millisecond.
     */
    public void updateTimestamps() {
        Date now = new Date();
        editor = preferences.edit();
        editor.putLong("timeUpdateWidgetInt" + locationId, now.getTime());
        Date now2 = new Date();
        editor.putLong("timeUpdateInt" + locationId, now2.getTime());
        editor.putLong("timeUpdate2Int" + locationId, now2.getTime());
        editor.commit();
    }
}
