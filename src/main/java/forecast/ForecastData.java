/*
 * Loads one location's forecast rows from a per-location SQLite table and turns each row into
 * display strings held in parallel lists, where index i of every list refers to the same row. A
 * load method opens the database and a cursor into the shared db and cursor fields, then hands off
 * to one of three parse methods: hourly rows, daily rows or daily summaries. Each parse walks the
 * cursor, formats values through a WeatherFormatter using the unit settings stored earlier, and
 * closes both cursor and database when it finishes. Callers must set units and call reset() before
 * loading, because the lists start out null; results are then read through the getters. Only the
 * hourly parse also tracks the lowest and highest value of each measure across all its rows.
 */
package forecast;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.weather.storage.CityDatabaseHelper;

/**
 * One instance serves one location key. Its lists fill during a load until reset() replaces them,
 * while the min and max fields keep whatever the hourly parse last left in them.
 */
public class ForecastData {

    /**
     * Opened by each load method and by fetchValue, then closed by the parse method or getValueAt
     * that follows. It is only usable between those two steps.
     */
    private CityDatabaseHelper db;
    /**
     * Created anew at the start of each parse method and in getValueAt, from the stored context.
     */
    private WeatherFormatter formatter;
    /**
     * Each min field starts at 15000 and each max field at -5000, so the first parsed row replaces
     * both as long as its value lies between them. With no rows, the getters return these starting
     * values. Only parseHourlyRows updates these fields, and reset() does not restore them.
     */
    private int minLowTemp = 15000;
    private int maxHighTemp = -5000;
    private int minFeelsLike = 15000;
    private int maxHighFeelsLike = -5000;
    private int minHumidity = 15000;
    private int maxHumidity = -5000;
    private int minPressure = 15000;
    private int maxPressure = -5000;
    private int minWindSpeed = 15000;
    private int maxWindSpeed = -5000;
    private int minUvIndex = 15000;
    private int maxUvIndex = -5000;
    private int minDewPoint = 15000;
    private int maxDewPoint = -5000;
    /**
     * The three float pairs hold precipitation chance, snowfall and rainfall without rounding.
     * Their getters round outward: floor for a minimum and ceil for a maximum.
     */
    private float minPrecipChance = 15000;
    private float maxPrecipChance = -5000;
    private float minSnowfall = 15000;
    private float maxSnowfall = -5000;
    private float minRainfall = 15000;
    private float maxRainfall = -5000;
    private String language;
    private String locationKey;
    /**
     * The parse methods read it from its current row onward and advance it with moveToNext until
     * isAfterLast is true.
     */
    private Cursor cursor;
    private final Context context;
    /**
     * Temperature unit code passed to the temperature formatting calls. The inputs to the
     * feels-like calculations are formatted with -1 instead, and only their result uses this
     * value.
     */
    private int units;
    private int windUnit;
    private int pressureUnit;
    /**
     * Unit for both rainfall and snowfall. Only setUnitsWithRain assigns it, so after setUnits
     * alone it keeps its earlier value, which is 0 on a new instance.
     */
    private int rainUnit;
    /**
     * These lists run in parallel: within one parse, each fully handled row appends one entry to
     * every list that parse fills. They stay null until reset() creates them, so a parse before
     * reset() fails on its first add.
     */
    private ArrayList<String> dayLabels;
    private ArrayList<String> tempRanges;
    private ArrayList<String> summaries;
    private ArrayList<String> dateLabels;
    private ArrayList<String> isoDates;
    /**
     * Holds resource ids from getWeatherIconResId for the row's icon code and language. The icons
     * list keeps the raw code at the same index.
     */
    private ArrayList<Integer> iconCodes;
    private ArrayList<String> icons;
    private ArrayList<String> highTemps;
    private ArrayList<String> lowTemps;
    private ArrayList<String> feelsLikes;
    private ArrayList<String> highFeelsLikes;
    private ArrayList<String> dewPoints;
    private ArrayList<String> precipChances;
    private ArrayList<String> uvIndexes;
    private ArrayList<String> descriptions;
    private ArrayList<String> pressures;
    private ArrayList<String> humidities;
    private ArrayList<String> windSpeeds;
    private ArrayList<String> windDirections;
    private ArrayList<String> windShortNames;
    private ArrayList<String> beaufortScales;
    private ArrayList<String> rainfalls;
    private ArrayList<String> snowfalls;
    /**
     * Bands 1 to 5 derived from precip_prob by the two daily parses.
     */
    private ArrayList<Integer> precipLevels;


    /**
     * Stores only the context and the location key. No database work happens until a load method
     * or fetchValue runs, and the lists stay null until reset().
     */
    public ForecastData(Context context, String locationKey) {
        this.context = context;
        this.locationKey = locationKey;
    }

    /**
     * Reads rows from the cursor's current position until it is past the last row. Each row adds
     * to the hourly lists and updates the min and max fields. The cursor and db are closed when
     * the loop ends, whether or not an exception is thrown.
     */
    private void parseHourlyRows() {
        // The unit fields must be set before this point, because the formatting calls below read
        // units, windUnit, pressureUnit and rainUnit.
        formatter = new WeatherFormatter(context);

        // Any exception thrown while handling a row ends the loop at that row, for example a
        // NumberFormatException from a non-numeric column. The finally block still closes cursor
        // and db, and the rows handled before it stay in the lists.
        try {
        while (!cursor.isAfterLast()) {
            // dateLabels gets its entry here, before the rest of the row is parsed, so a row that
            // fails later still leaves this one entry behind.
            String date_time = formatter.formatDateTime(cursor.getString(cursor.getColumnIndexOrThrow
                    ("iso8601")));
            dateLabels.add(date_time);

            // lowTemp and highTemp must come back as whole-number strings, because
            // Integer.parseInt reads them below for the min and max tracking.
            String lowTemp = formatter.formatTemperatureValue(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("low_temp"))), false), units);

            String highTemp = formatter.formatTemperatureValue(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("high_temp"))), false), units);

            // The low feels-like value uses low_temp and the high one uses high_temp. Both take
            // the same wind speed and humidity from this row, in the stored units (°C, km/h, %);
            // only the result is converted to units.
            String feelsLike = formatter.formatFeelsLikeValue(Float.parseFloat(formatter
                            .formatTemperatureValue(formatter
                                    .roundValue(Float.parseFloat(cursor.getString(cursor
                                            .getColumnIndexOrThrow
                                                    ("low_temp"))), false), -1)),
                    Float.parseFloat(formatter.formatWindSpeedValue(formatter
                            .roundValue(Float.parseFloat(cursor.getString(cursor
                                            .getColumnIndexOrThrow("wind_speed"))),
                                    false), -1)), Float.parseFloat(formatter
                            .formatTemperatureValue(formatter
                                    .roundValue(Float.parseFloat(cursor.getString(cursor
                                            .getColumnIndexOrThrow
                                                    ("humidity"))), false), -1)), units);

            // Same calculation as feelsLike, but it starts from high_temp, giving the upper end of
            // the row's feels-like range. It feeds only maxHighFeelsLike below.
            String highFeelsLike = formatter.formatFeelsLikeValue(Float.parseFloat(formatter
                            .formatTemperatureValue(formatter
                                    .roundValue(Float.parseFloat(cursor.getString(cursor
                                            .getColumnIndexOrThrow
                                                    ("high_temp"))), false), -1)),
                    Float.parseFloat(formatter.formatWindSpeedValue(formatter
                            .roundValue(Float.parseFloat(cursor.getString(cursor
                                            .getColumnIndexOrThrow("wind_speed"))),
                                    false), -1)), Float.parseFloat(formatter
                            .formatTemperatureValue(formatter
                                    .roundValue(Float.parseFloat(cursor.getString(cursor
                                            .getColumnIndexOrThrow
                                                    ("humidity"))), false), -1)), units);


            // Formatted in pressureUnit, then read by Integer.parseInt for the pressure range, so
            // the formatted value must be a whole number.
            String baroPressure = formatter
                    .formatPressureValue(formatter.roundValue(Float.parseFloat(cursor.getString
                            (cursor
                                    .getColumnIndexOrThrow("baro_pressure"))), false), pressureUnit);

            String dewPoint = formatter
                    .formatTemperatureValue(formatter.roundValue(Float.parseFloat(cursor.getString
                            (cursor
                                    .getColumnIndexOrThrow("dew_point"))), false), units);

            // Kept as the raw column text with no '*' substitution. A non-integer value here makes
            // Integer.parseInt throw below and ends the loop at this row.
            String uvIndex = cursor.getString(cursor.getColumnIndexOrThrow("uv_index"));

            String beaufortScale = cursor.getString(cursor.getColumnIndexOrThrow("beaufort"));

            // A '*' marks a missing value in this column and is replaced with '0', so the list
            // entry is a number.
            if (beaufortScale.equalsIgnoreCase("*")) {
                beaufortScale = "0";
            }

            // Humidity is rounded only, with no unit conversion and no percent sign, and then
            // turned into a string by concatenation.
            String humidity = formatter.roundValue(Float.parseFloat(cursor.getString(cursor
                    .getColumnIndexOrThrow
                            ("humidity"))), false) + "";

            String precipChance = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob"));

            // The '*' is replaced before Float.parseFloat runs just below, which would otherwise
            // throw and end the parse.
            if (precipChance.equalsIgnoreCase("*")) {
                precipChance = "0";
            }

            // Precipitation chance is later compared as a float, so a fractional result is
            // accepted here, unlike the integer-parsed measures.
            precipChance = formatter.roundValue(Float.parseFloat(precipChance), false
            ) + "";


            String rainValue = "0";

            /**
             * Rainfall may be missing or unreadable in a row;
             * the value then stays "0".
             */
            try {
                String rainString = cursor.getString(cursor
                        .getColumnIndexOrThrow
                                ("rainfall"));
                if (rainString.equalsIgnoreCase("*")) {
                    rainString = "0";
                }
                // parseFloatOrZero converts the text, and the amount is formatted in rainUnit. The
                // result is later read with Float.parseFloat for the rainfall range.
                rainValue = formatter.formatLengthValue(formatter.parseFloatOrZero(rainString), rainUnit);
            } catch (Exception e) {

            }

            // Snowfall follows the rainfall steps: '*' becomes '0', a failure keeps '0', and the
            // amount is also formatted with rainUnit, so both amounts share one length unit.
            String snowValue = "0";
            try {
                String snowString = cursor.getString(cursor
                        .getColumnIndexOrThrow("snowfall"));
                if (snowString.equalsIgnoreCase("*")) {
                    snowString = "0";
                }
                snowValue = formatter.formatLengthValue(formatter.parseFloatOrZero(snowString), rainUnit);
            } catch (Exception e) {

            }

            String windSpeed;
            try {
                windSpeed = formatter.formatWindSpeedValue(formatter
                        .roundValue(Float.parseFloat(cursor.getString(cursor
                                .getColumnIndexOrThrow("wind_speed"))), false), windUnit);
            } catch (Exception e) {
                // If wind_speed is missing or not numeric, the row still gets an entry: zero
                // formatted in windUnit, so the wind range then includes 0.
                windSpeed = formatter.formatWindSpeedValue(0, windUnit);
            }


            // Each running extreme is checked once per row. For example, with lows of -2, 5 and
            // -4, minLowTemp goes 15000, then -2, stays -2, then becomes -4.
            if (Integer.parseInt(lowTemp) < minLowTemp) {
                minLowTemp = Integer.parseInt(lowTemp);
            }

            // maxHighTemp looks only at high_temp and minLowTemp only at low_temp, so together
            // they span the full temperature band of all rows.
            if (Integer.parseInt(highTemp) > maxHighTemp) {
                maxHighTemp = Integer.parseInt(highTemp);
            }

            // The low feels-like value sets only the minimum and the high one only the maximum, in
            // the same way as the temperature pair.
            if (Integer.parseInt(feelsLike) < minFeelsLike) {
                minFeelsLike = Integer.parseInt(feelsLike);
            }

            if (Integer.parseInt(highFeelsLike) > maxHighFeelsLike) {
                maxHighFeelsLike = Integer.parseInt(highFeelsLike);
            }

            // Humidity, wind speed, UV index, pressure and dew point each update both their
            // minimum and maximum from the same row value.
            if (Integer.parseInt(humidity) < minHumidity) {
                minHumidity = Integer.parseInt(humidity);
            }

            if (Integer.parseInt(humidity) > maxHumidity) {
                maxHumidity = Integer.parseInt(humidity);
            }

            if (Integer.parseInt(windSpeed) < minWindSpeed) {
                minWindSpeed = Integer.parseInt(windSpeed);
            }

            if (Integer.parseInt(windSpeed) > maxWindSpeed) {
                maxWindSpeed = Integer.parseInt(windSpeed);
            }

            if (Integer.parseInt(uvIndex) < minUvIndex) {
                minUvIndex = Integer.parseInt(uvIndex);
            }

            if (Integer.parseInt(uvIndex) > maxUvIndex) {
                maxUvIndex = Integer.parseInt(uvIndex);
            }

            if (Integer.parseInt(baroPressure) < minPressure) {
                minPressure = Integer.parseInt(baroPressure);
            }

            if (Integer.parseInt(baroPressure) > maxPressure) {
                maxPressure = Integer.parseInt(baroPressure);
            }

            // Rain, snow and precipitation extremes are kept as floats. For example, rainfalls of
            // 0.4 and 2.3 give getMinRainfall 0 through floor and getMaxRainfall 3 through ceil.
            if (Float.parseFloat(rainValue) < minRainfall) {
                minRainfall = Float.parseFloat(rainValue);
            }

            if (Float.parseFloat(rainValue) > maxRainfall) {
                maxRainfall = Float.parseFloat(rainValue);
            }

            if (Float.parseFloat(snowValue) < minSnowfall) {
                minSnowfall = Float.parseFloat(snowValue);
            }

            if (Float.parseFloat(snowValue) > maxSnowfall) {
                maxSnowfall = Float.parseFloat(snowValue);
            }

            if (Float.parseFloat(precipChance) < minPrecipChance) {
                minPrecipChance = Float.parseFloat(precipChance);
            }

            if (Float.parseFloat(precipChance) > maxPrecipChance) {
                maxPrecipChance = Float.parseFloat(precipChance);
            }

            if (Integer.parseInt(dewPoint) < minDewPoint) {
                minDewPoint = Integer.parseInt(dewPoint);
            }

            if (Integer.parseInt(dewPoint) > maxDewPoint) {
                maxDewPoint = Integer.parseInt(dewPoint);
            }

            // These lists are appended only after every value of the row has been computed, so a
            // row that throws earlier adds nothing to them; only dateLabels, filled above, gets an
            // entry.
            highTemps.add(highTemp);
            lowTemps.add(lowTemp);
            feelsLikes.add(feelsLike);
            highFeelsLikes.add(highFeelsLike);
            dewPoints.add(dewPoint);
            uvIndexes.add(uvIndex);
            beaufortScales.add(beaufortScale);
            humidities.add(humidity);
            precipChances.add(precipChance);
            windSpeeds.add(windSpeed);
            pressures.add(baroPressure);
            rainfalls.add(rainValue);
            snowfalls.add(snowValue);

            // Advancing comes last in the loop body; without it isAfterLast would not turn true
            // and the loop would not end.
            cursor.moveToNext();

        }
        } finally {
            // After this, the cursor and db cannot be used again; another read needs a new load
            // call, which reopens both.
            cursor.close();
            db.close();
        }
    }

    /**
     * Rounded down, so it does not exceed the smallest stored rainfall. It returns 15000 if no
     * hourly row set it.
     */
    public int getMinRainfall() {
        return (int) Math.floor(minRainfall);
    }

    /**
     * Returns the list itself, not a copy, so entries removed by removeFirstEntries also vanish
     * from a list the caller already holds.
     */
    public ArrayList<String> getRainfalls() {
        return rainfalls;
    }

    /**
     * Rounded up: a largest snowfall of 1.2 gives 2. It returns -5000 if no hourly row set it.
     */
    public int getMaxSnowfall() {
        return (int) Math.ceil(maxSnowfall);
    }

    public int getMinSnowfall() {
        return  (int) Math.floor(minSnowfall);
    }

    public ArrayList<String> getSnowfalls() {
        return snowfalls;
    }

    /**
     * Set only by parseHourlyRows; the daily loads leave it at its previous value.
     */
    public int getMaxHighTemp() {
        return maxHighTemp;
    }

    public ArrayList<String> getHighTemps() {
        return highTemps;
    }

    public int getMinLowTemp() {
        return minLowTemp;
    }

    public ArrayList<String> getLowTemps() {
        return lowTemps;
    }

    /**
     * Filled only by parseDailySummaries, with one 'low - high unit' string per day.
     */
    public ArrayList<String> getTempRanges() {
        return tempRanges;
    }

    public ArrayList<String> getUvIndexes() {
        return uvIndexes;
    }

    /**
     * Parsed from the raw uv_index text of the hourly rows; -5000 when none were read.
     */
    public int getMaxUvIndex() {
        return maxUvIndex;
    }

    /**
     * Reads one column from the cursor's current row. An index of 0 gives uv_index, 1 gives
     * beaufort, and 2 to 4 give the precipitation chance with '%' appended, for example '40%'. Any
     * other index, or a cursor already past its last row, returns '---'. It closes cursor and db
     * before returning, so it must be the last use of both.
     */
    public String getValueAt(int i) {
        formatter = new WeatherFormatter(context);
        String value = "---";

        if (!(cursor.isAfterLast())) {
            if (i == 0) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("uv_index"));
            } else if (i == 1) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("beaufort"));
            } else if (i == 2) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")) + "%";
            } else if (i == 3) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")) + "%";
            } else if (i == 4) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")) + "%";
            }
        }

        // These closes run only when no read above threw; a failing getString goes straight to the
        // catch in fetchValue.
        cursor.close();
        db.close();

        return value;
    }

    /**
     * Walks the daily rows and fills the lists with display strings, and leaves the min and max
     * fields untouched. Columns that may be absent, namely rainfall, snowfall, wind_speed,
     * wind_dir and wind_short, each have their own catch with a fallback entry. A failure in any
     * other column ends the loop, and the finally block closes cursor and db either way.
     */
    public void parseDailyRows() {
        formatter = new WeatherFormatter(context);
        try {
        while (!cursor.isAfterLast()) {

            // One iso8601 value feeds three lists: the weekday goes to dateLabels, the day-month
            // to dayLabels and the raw string to isoDates.
            String weekday = formatter.formatWeekday(cursor.getString(cursor
                    .getColumnIndexOrThrow
                            ("iso8601")));
            dateLabels.add(weekday);

            String day_month = formatter.formatDayMonth(cursor.getString(cursor
                    .getColumnIndexOrThrow
                            ("iso8601")));
            dayLabels.add(day_month);

            isoDates.add(cursor.getString(cursor
                    .getColumnIndexOrThrow
                            ("iso8601")));

            // Daily temperatures are formatted with formatTemperature and only stored; this class
            // does not parse them back into numbers.
            lowTemps.add(formatter.formatTemperature(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("low_temp"))), false), units));

            highTemps.add(formatter.formatTemperature(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("high_temp"))), false), units));
            descriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("description")));

            dewPoints.add(formatter.formatTemperature(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow("dew_point"))), false), units));

            // The icon code is resolved to a resource id using language, which setUnits or
            // setUnitsWithRain must already have set.
            iconCodes.add(formatter.getWeatherIconResId(cursor.getString(cursor
                    .getColumnIndexOrThrow("icon")), language));

            icons.add((cursor.getString(cursor
                    .getColumnIndexOrThrow("icon"))));

            uvIndexes.add(cursor.getString(cursor
                    .getColumnIndexOrThrow("uv_index")));

            pressures.add(formatter.formatPressure(formatter
                            .roundValue(Float.parseFloat(cursor.getString(cursor
                                    .getColumnIndexOrThrow("baro_pressure"))), false),
                    pressureUnit));

            // A '%' suffix is added here, so these entries are display text rather than numbers.
            humidities.add(formatter.roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow("humidity"))), false)
                    + "%");

            // Stored raw, with any '*' kept as it is.
            beaufortScales.add(cursor.getString(cursor
                    .getColumnIndexOrThrow("beaufort")));

            String precipChance = cursor.getString(cursor
                    .getColumnIndexOrThrow("precip_prob"));

            // precipChances gets the raw text, '*' included; only precipLevels receives the banded
            // value.
            precipChances.add(precipChance);

            /**This will split the forecast into 5 'ranges' based on
             * the precipitation chance.
             */
            if(precipChance.equals("*")) {
                precipLevels.add(1);
            } else {
                // Banding works like this: '*' and 0 give 1, 1–24 gives 2, 25–49 gives 3, 50–74
                // gives 4, and 75 or more gives 5. For example, 30 passes the < 25 test, stops at
                // < 50 and gives 3. A negative value also gives 2. A string such as '12.5' throws
                // here and ends the loop.
                int precipChanceInt = Integer.parseInt(precipChance);
                if (precipChanceInt == 0) {
                    precipLevels.add(1);
                } else if (precipChanceInt < 25) {
                    precipLevels.add(2);
                } else if (precipChanceInt < 50) {
                    precipLevels.add(3);
                } else if (precipChanceInt < 75) {
                    precipLevels.add(4);
                } else {
                    precipLevels.add(5);
                }
            }

            try {
                // rainfalls stores the raw column text in this parse; if the column is missing,
                // '*' is recorded so the list stays aligned with the other lists.
                rainfalls.add(cursor.getString(cursor
                        .getColumnIndexOrThrow("rainfall")));
            } catch (Exception e) {
                e.printStackTrace();
                rainfalls.add("*");
            }


            try {
                snowfalls.add(cursor.getString(cursor
                        .getColumnIndexOrThrow("snowfall")));
            } catch (Exception e) {
                e.printStackTrace();
                snowfalls.add("*");
            }

            try {
                windSpeeds.add(formatter.formatWindSpeed(formatter
                                .roundValue(Float.parseFloat(cursor.getString(cursor
                                        .getColumnIndexOrThrow("wind_speed"))), false),
                        windUnit));
            } catch (Exception e) {
                windSpeeds.add(formatter.formatWindSpeed(0, windUnit));
            }

            try {
                // The rounded wind_dir value is mapped to a direction icon and turned into a
                // string. On failure, direction 0's icon is used so the row still has an entry.
                windDirections.add("" + formatter.getWindDirectionIcon
                        (formatter
                                .roundValue(Float.parseFloat(cursor.getString
                                        (cursor
                                                .getColumnIndexOrThrow("wind_dir"))),
                                        false)));
            } catch (Exception e) {
                windDirections.add("" + formatter.getWindDirectionIcon(0));
            }

            try {
                // A missing wind_short column gives '-' for this row.
                windShortNames.add(cursor.getString(cursor
                        .getColumnIndexOrThrow
                                ("wind_short")));
            } catch (Exception e) {
                windShortNames.add("-");
            }

            // Same advance as in the hourly loop; the finally block below runs once the cursor
            // passes the last row.
            cursor.moveToNext();

        }

        } finally {
            cursor.close();
            db.close();
        }
    }


    /**
     * Fills the same lists as parseDailyRows, plus tempRanges, summaries, feelsLikes and
     * highFeelsLikes. It formats rainfall and snowfall as amounts in rainUnit instead of storing
     * the raw text. Like parseDailyRows, it leaves the min and max fields untouched and closes
     * cursor and db in its finally block.
     */
    public void parseDailySummaries() {
        formatter = new WeatherFormatter(context);

        try {
        while (!cursor.isAfterLast()) {

            String weekday = formatter
                    .formatWeekday(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("iso8601")));

            dateLabels.add(weekday);

            String day_month = formatter.formatDayMonth(cursor.getString(cursor
                    .getColumnIndexOrThrow
                            ("iso8601")));

            dayLabels.add(day_month);

            isoDates.add(cursor.getString(cursor
                    .getColumnIndexOrThrow
                            ("iso8601")));

            lowTemps.add(formatter.formatTemperature(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("low_temp"))), false), units));

            highTemps.add(formatter.formatTemperature(formatter
                    .roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow
                                    ("high_temp"))), false), units));

            // Built as low, ' - ', high, a space and the unit label. For example, a low of 12 and
            // a high of 18 give '12 - 18 ' followed by getTemperatureUnit(units).
            tempRanges.add(formatter.formatTemperatureValue
                                    (formatter
                                            .roundValue(Float.parseFloat
                                                    (cursor
                                                            .getString(cursor
                                                                    .getColumnIndexOrThrow
                                                                            ("low_temp"))),
                                                    false), units)
                            + " - " + formatter.formatTemperatureValue
                            (formatter
                                    .roundValue(Float.parseFloat(cursor
                                            .getString(cursor
                                                    .getColumnIndexOrThrow
                                                            ("high_temp"))), false), units)
                            + " " + formatter.getTemperatureUnit(units)
            );

            /**
             * Calculate feels like temperature
             * here and format it. Highest feels
             * like temperature is the feels like temperature
             * we apply maximum temperature, wind and humidity
             * values to.
             */
            summaries.add(
                    formatter.formatFeelsLikeValue(Float.parseFloat(formatter.formatTemperatureValue
                                    (formatter
                                            .roundValue(Float.parseFloat(cursor.getString
                                                    (cursor
                                                            .getColumnIndexOrThrow("low_temp"))), false),
                                            -1)),

                            Float.parseFloat(formatter.formatWindSpeedValue
                                    (formatter
                                            .roundValue(Float.parseFloat(cursor.getString(cursor
                                                    .getColumnIndexOrThrow("wind_speed"))), false),
                                            -1)),

                            Float.parseFloat(formatter.formatTemperatureValue(
                                    formatter.roundValue(Float.parseFloat(cursor
                                            .getString(cursor.getColumnIndexOrThrow("humidity"))),
                                            false), -1)),
                            units)

                            + " - " + formatter.formatFeelsLikeValue(
                            Float.parseFloat(formatter.formatTemperatureValue(
                                    formatter.roundValue(
                                            Float.parseFloat(cursor.getString
                                                    (cursor.getColumnIndexOrThrow("high_temp"))),
                                            false), -1)),
                            Float.parseFloat(formatter.formatWindSpeedValue(formatter
                                            .roundValue(Float
                                                            .parseFloat(cursor.getString(cursor
                                                                    .getColumnIndexOrThrow
                                                                            ("wind_speed")))
                                                    , false),
                                    -1)),
                            Float.parseFloat(formatter.formatTemperatureValue(formatter
                                    .roundValue(Float
                                            .parseFloat(cursor.getString(cursor
                                                    .getColumnIndexOrThrow("humidity"))), false), -1)),
                            units) + " " + formatter.getTemperatureUnit(units)
            );
            // The same low and high feels-like values, each with its unit, for the daily widgets.
            float dayWind = formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_speed"))), false);
            // dayWind and dayHumidity are computed once and shared by both feels-like calls below.
            // Unlike the summaries string, these calls pass the rounded stored values directly,
            // without the -1 formatting step.
            float dayHumidity = formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("humidity"))), false);
            // The low entry uses low_temp and the high entry uses high_temp with the same wind and
            // humidity, matching the two halves of the summaries string.
            feelsLikes.add(formatter.formatFeelsLike(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("low_temp"))), false), dayWind, dayHumidity, units));
            highFeelsLikes.add(formatter.formatFeelsLike(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("high_temp"))), false), dayWind, dayHumidity, units));
            descriptions.add(cursor.getString(cursor.getColumnIndexOrThrow
                    ("description")));
            dewPoints.add(formatter.formatTemperature(
                    formatter.roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow("dew_point"))), false),
                    units));
            iconCodes.add(formatter.getWeatherIconResId(cursor.getString(cursor
                    .getColumnIndexOrThrow("icon")), language));
            icons.add((cursor.getString(cursor
                    .getColumnIndexOrThrow("icon"))));
            uvIndexes.add(cursor.getString(cursor
                    .getColumnIndexOrThrow("uv_index")));
            pressures.add(formatter.formatPressure(formatter
                            .roundValue(Float.parseFloat(cursor.getString(cursor
                                    .getColumnIndexOrThrow("baro_pressure"))), false),
                    pressureUnit));
            humidities.add(formatter.roundValue(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndexOrThrow("humidity"))), false)
                    + "%");
            beaufortScales.add(cursor.getString(cursor
                    .getColumnIndexOrThrow("beaufort")));


            // The same precipitation banding as parseDailyRows, applied to the raw text, which is
            // also stored as it is.
            String precipChance = cursor.getString(cursor
                    .getColumnIndexOrThrow("precip_prob"));

            precipChances.add(precipChance);

            /**This will split the forecast into 5 'ranges' based on
             * the precipitation chance.
             */
            if(precipChance.equals("*")) {
                precipLevels.add(1);
            } else {
                int precipChanceInt = Integer.parseInt(precipChance);
                if (precipChanceInt == 0) {
                    precipLevels.add(1);
                } else if (precipChanceInt < 25) {
                    precipLevels.add(2);
                } else if (precipChanceInt < 50) {
                    precipLevels.add(3);
                } else if (precipChanceInt < 75) {
                    precipLevels.add(4);
                } else {
                    precipLevels.add(5);
                }
            }

            // Here '*' becomes '0' and the amount is formatted in rainUnit. A failure records '0'
            // rather than the '*' that parseDailyRows records.
            try {
                String value = cursor.getString(cursor
                        .getColumnIndexOrThrow("rainfall"));
                if (value.equalsIgnoreCase("*")) {
                    value = "0";
                }
                rainfalls.add(formatter.formatLengthValue(formatter.parseFloatOrZero(value), rainUnit));
            } catch(Exception e) {
                e.printStackTrace();
                rainfalls.add("0");
            }

            try {
                String value = cursor.getString(cursor
                        .getColumnIndexOrThrow("snowfall"));
                if (value.equalsIgnoreCase("*")) {
                    value = "0";
                }
                snowfalls.add(formatter.formatLengthValue(formatter.parseFloatOrZero(value), rainUnit));
            } catch(Exception e) {
                e.printStackTrace();
                snowfalls.add("0");
            }

            // A missing or non-numeric wind_speed gives zero formatted in windUnit, keeping the
            // list aligned with the others.
            try {
                windSpeeds.add(formatter.formatWindSpeed(formatter
                                .roundValue(Float.parseFloat(cursor.getString(cursor
                                        .getColumnIndexOrThrow("wind_speed"))), false),
                        windUnit));
            } catch (Exception e) {
                windSpeeds.add(formatter.formatWindSpeed(0, windUnit));
            }

            try {
                windDirections.add("" + formatter.getWindDirectionIcon
                        (formatter
                                .roundValue(Float.parseFloat(cursor.getString(cursor
                                                .getColumnIndexOrThrow("wind_dir"))),
                                        false)));
            } catch (Exception e) {
                windDirections.add("" + formatter.getWindDirectionIcon(0));
            }

            try {
                windShortNames.add(cursor.getString(cursor
                        .getColumnIndexOrThrow
                                ("wind_short")));
            } catch (Exception e) {
                windShortNames.add("-");
            }


            // Moves to the next day; once the cursor is past the last row, the loop ends and the
            // finally block closes cursor and db.
            cursor.moveToNext();

        }

        } finally {
            cursor.close();
            db.close();
        }
    }

    public ArrayList<String> getWindDirections() {
        return windDirections;
    }

    public ArrayList<String> getWindShortNames() {
        return windShortNames;
    }

    public ArrayList<String> getWindSpeeds() {
        return windSpeeds;
    }

    public int getMaxWindSpeed() {
        return maxWindSpeed;
    }

    public int getMinWindSpeed() {
        return minWindSpeed;
    }

    public int getMaxHighFeelsLike() {
        return maxHighFeelsLike;
    }

    public ArrayList<String> getHighFeelsLikes() {
        return highFeelsLikes;
    }

    public int getMinFeelsLike() {
        return minFeelsLike;
    }

    public ArrayList<String> getFeelsLikes() {
        return feelsLikes;
    }

    public ArrayList<String> getSummaries() {
        return summaries;
    }

    /**
     * Replaces every list with a new empty one. Lists handed out earlier by the getters keep their
     * old contents and are no longer filled. The min and max fields, the unit settings and the
     * location key are left as they are, so it has to be called before each load that should start
     * from empty lists.
     */
    public void reset() {
        dateLabels = new ArrayList<>();
        dayLabels = new ArrayList<>();
        isoDates = new ArrayList<>();
        descriptions = new ArrayList<>();
        iconCodes = new ArrayList<>();
        icons = new ArrayList<>();
        precipLevels = new ArrayList<>();

        feelsLikes = new ArrayList<>();
        highFeelsLikes = new ArrayList<>();
        dewPoints = new ArrayList<>();
        precipChances = new ArrayList<>();
        uvIndexes = new ArrayList<>();
        lowTemps = new ArrayList<>();
        highTemps = new ArrayList<>();
        tempRanges = new ArrayList<>();
        summaries = new ArrayList<>();
        pressures = new ArrayList<>();
        humidities = new ArrayList<>();
        windSpeeds = new ArrayList<>();
        windDirections = new ArrayList<>();
        windShortNames = new ArrayList<>();
        beaufortScales = new ArrayList<>();
        rainfalls = new ArrayList<>();
        snowfalls = new ArrayList<>();

        dateLabels.clear();
        dayLabels.clear();
        isoDates.clear();
        tempRanges.clear();
        summaries.clear();
        icons.clear();
        descriptions.clear();
        iconCodes.clear();
        dewPoints.clear();
        uvIndexes.clear();
        precipChances.clear();
        feelsLikes.clear();
        highFeelsLikes.clear();
        lowTemps.clear();
        highTemps.clear();
        pressures.clear();
        humidities.clear();
        windSpeeds.clear();
        windDirections.clear();
        windShortNames.clear();
        beaufortScales.clear();
        precipLevels.clear();
    }

    /**
     * Drops index 0 from the row lists. Each of these lists must have at least one entry, or
     * remove(0) throws IndexOutOfBoundsException partway through and leaves the earlier lists
     * already shortened. isoDates, icons, tempRanges, summaries, feelsLikes and highFeelsLikes are
     * not touched and keep their first entry.
     */
    public void removeFirstEntries() {

        dateLabels.remove(0);
        dayLabels.remove(0);
        lowTemps.remove(0);
        highTemps.remove(0);
        descriptions.remove(0);
        dewPoints.remove(0);
        iconCodes.remove(0);
        uvIndexes.remove(0);
        pressures.remove(0);
        humidities.remove(0);
        beaufortScales.remove(0);
        precipChances.remove(0);
        precipLevels.remove(0);

        rainfalls.remove(0);
        snowfalls.remove(0);

        windSpeeds.remove(0);
        windDirections.remove(0);
        windShortNames.remove(0);
    }

    public ArrayList<String> getBeaufortScales() {
        return beaufortScales;
    }

    /**
     * Stores the unit codes and language used by the next parse. rainUnit is left unchanged, so
     * rainfall and snowfall formatting uses whatever setUnitsWithRain last stored, or 0.
     */
    public void setUnits(int units, int windUnit, int pressureUnit, String language) {
        this.units = units;
        this.windUnit = windUnit;
        this.pressureUnit = pressureUnit;
        this.language = language;
    }

    /**
     * Opens the location's daily table, points the cursor at it and returns one value through
     * getValueAt. Any exception while opening, querying or reading yields '---'.
     */
    public String fetchValue(int queryPosition){
        String value;
        String database = "daily" + locationKey + ".sqlite";
        try {
            // databaseName and cityTableName are static, so they are shared by every
            // CityDatabaseHelper; they are assigned before the helper is created and set up. For
            // the key 'abc', the file is 'dailyabc.sqlite' and the table 'dailyabc'.
            CityDatabaseHelper.databaseName = "daily" + locationKey + ".sqlite";
            CityDatabaseHelper.cityTableName = "daily" + locationKey;
            db = new CityDatabaseHelper(context);
            db.setupDatabase(database);
            db.open2();
            cursor = db.queryCityTable();
            value = getValueAt(queryPosition);
        } catch (Exception e) {
            value = "---";
        }
        return value;
    }

    /**
     * Also stores rainUnit, which the rainfall and snowfall formatting in parseHourlyRows and
     * parseDailySummaries reads.
     */
    public void setUnitsWithRain (int units, int windUnit, int pressureUnit, int rainUnit, int listId, String language){
        this.units = units;
        this.windUnit = windUnit;
        this.pressureUnit = pressureUnit;
        this.rainUnit = rainUnit;
        this.language = language;
    }

    /**
     * Opens the daily table for this key and runs parseDailyRows. Exceptions are printed and
     * otherwise dropped, including a NullPointerException if reset() was not called first, so the
     * lists can end up only partly filled.
     */
    public void loadDailyForecast() {
        final String id = locationKey;
        final String database = "daily" + id + ".sqlite";

        try {
            CityDatabaseHelper.databaseName = "daily" + id + ".sqlite";
            CityDatabaseHelper.cityTableName = "daily" + id;
            db = new CityDatabaseHelper(context);
            db.setupDatabase(database);
            db.open2();
            cursor = db.queryCityTable();

            parseDailyRows();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same opening steps as loadDailyForecast, followed by parseDailySummaries, with the same
     * handling of exceptions.
     */
    public void loadDailySummaries() {
        final String id = locationKey;
        final String database = "daily" + id  + ".sqlite";

        try {
            CityDatabaseHelper.databaseName = "daily" + id + ".sqlite";
            CityDatabaseHelper.cityTableName = "daily" + id;
            db = new CityDatabaseHelper(context);
            db.setupDatabase(database);
            db.open2();
            cursor = db.queryCityTable();

            parseDailySummaries();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same 'daily' plus key table as the daily loaders and parses it as hourly rows.
     * Exceptions are swallowed without printing, so a failed load shows up only as shorter or
     * empty lists.
     */
    public void loadHourlyForecast() {
        final String id = locationKey;
        final String database = "daily" + id + ".sqlite";
        try {
            CityDatabaseHelper.databaseName = "daily" + id + ".sqlite";
            CityDatabaseHelper.cityTableName = "daily" + id;
            db = new CityDatabaseHelper(context);
            db.setupDatabase(database);
            db.open2();
            cursor = db.queryCityTable();
            parseHourlyRows();
        } catch (Exception e) {

        }
    }


    /**
     * Day-month labels, filled only by the two daily parses.
     */
    public ArrayList<String> getDayLabels() {
        return dayLabels;
    }

    public ArrayList<String> getIsoDates() {
        return isoDates;
    }

    /**
     * Holds weekday labels after a daily parse and formatted date-times after an hourly one.
     */
    public ArrayList<String> getDateLabels() {
        return dateLabels;
    }


    public ArrayList<String> getDescriptions() {
        return descriptions;
    }

    /**
     * Updated only by the hourly parse, from the dew point in the chosen temperature unit.
     */
    public int getMaxDewPoint() {
        return maxDewPoint;
    }

    public int getMinDewPoint() {
        return minDewPoint;
    }

    public ArrayList<String> getDewPoints() {
        return dewPoints;
    }

    public ArrayList<String> getHumidities() {
        return humidities;
    }

    public int getMaxHumidity() {
        return maxHumidity;
    }

    public int getMinHumidity() {
        return minHumidity;
    }

    /**
     * Resource ids that line up with getIcons by index.
     */
    public ArrayList<Integer> getIconCodes() {
        return iconCodes;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    /**
     * Filled only by the daily parses, with one band from 1 to 5 per row.
     */
    public ArrayList<Integer> getPrecipLevels() { return precipLevels; }

    /**
     * Rounded up: a largest chance of 72.5 gives 73. It returns -5000 if no hourly row set it.
     */
    public int getMaxPrecipChance() {
        return (int) Math.ceil(maxPrecipChance);
    }

    /**
     * Rounded down, so it does not exceed the smallest stored chance; 15000 when no hourly row set
     * it.
     */
    public int getMinPrecipChance() {
        return (int) Math.floor(minPrecipChance);
    }

    public ArrayList<String> getPressures() {
        return pressures;
    }

    public int getMaxPressure() {
        return maxPressure;
    }

    public int getMinPressure() {
        return minPressure;
    }

    public ArrayList<String> getPrecipChances() {
        return precipChances;
    }

    /**
     * Rounded up: a largest rainfall of 2.3 gives 3. It returns -5000 if no hourly row was parsed.
     */
    public int getMaxRainfall() {
        return (int) Math.ceil(maxRainfall);
    }


}
