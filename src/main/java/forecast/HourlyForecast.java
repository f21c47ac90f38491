/*
 * Loads the hourly rows stored for one location in an SQLite table and turns them into parallel
 * lists of display strings, one entry per row, plus running minimum and maximum values. Each
 * public load method points the shared CityDatabaseHelper names at table hourly<locationId>, opens
 * a cursor and hands it to one parse method. That method walks the rows, appends to the lists,
 * then closes the cursor and the database. resetLists (or resetRainLists) must run first so the
 * lists exist, and setUnits must run before loading so units and icon set are known. Callers read
 * the results through getters that return the lists themselves.
 */
package forecast;

import android.content.Context;
import android.database.Cursor;

import app.weather.storage.CityDatabaseHelper;

import astro.SunTimesCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class HourlyForecast {

    /**
     * Parallel lists: entry i of each list describes cursor row i, which is why every guarded
     * column still appends a fallback when it fails. They stay null until resetLists or
     * resetRainLists builds them, and each parse method fills only its own subset.
     */
    private ArrayList<String> dayLabels;
    private ArrayList<String> displayTimes;
    private ArrayList<String> isoTimes;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> iconIds;
    private ArrayList<String> icons;
    private ArrayList<Integer> precipLevels;
    private ArrayList<String> temperatures;
    private ArrayList<String> windShorts;
    private ArrayList<String> windSpeeds;
    private ArrayList<String> windDirs;
    private ArrayList<String> comforts;
    private ArrayList<String> visibilities;
    private ArrayList<String> dewPoints;
    private ArrayList<String> precipProbs;
    private ArrayList<String> humidities;
    private ArrayList<String> rainfalls;
    private ArrayList<String> snowfalls;
    private ArrayList<String> sunrises;
    private ArrayList<String> sunsets;
    private ArrayList<String> daylights;
    /**
     * Sentinels outside any plausible reading, so the first row seen by computeRanges replaces
     * both ends; a first temperature of 12 sets both min and max to 12. With no rows, the getters
     * return 15000 and -5000 unchanged. computeRanges never resets these, so a second call on the
     * same object widens the earlier ranges.
     */
    private int minTemp = 15000, maxTemp = -5000;
    private int minComfort = 15000, maxComfort = -5000;
    private int minHumidity = 15000, maxHumidity = -5000;
    private int minWind = 15000, maxWind = -5000;
    private int minVisibility = 15000, maxVisibility = -5000;
    private float minRainfall = 15000.0F, maxRainfall = -5000.0F;
    private float minSnowfall = 15000.0F, maxSnowfall = -5000.0F;
    private float minPrecipProb = 15000.0F, maxPrecipProb = -5000.0F;
    private int minDewPoint = 15000, maxDewPoint = -5000;
    /**
     * Unit codes passed through to WeatherFormatter on every row; only setUnits sets them, and
     * they stay 0 until it runs.
     */
    private int tempUnit, windUnit, rainUnit, visUnit;
    /**
     * Built only by loadForecast and read only by addSunTimes, so parseShortRows depends on
     * loadForecast having set it.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Each load method replaces db and cursor, and the parse method it calls closes both; a cursor
     * is consumed once.
     */
    private CityDatabaseHelper db;
    /**
     * Coordinates kept as text and set only by loadForecast; "-" marks an unknown position, for
     * which addSunTimes records "---".
     */
    private String longitude;
    private String latitude;
    private String iconSet;
    private WeatherFormatter formatter;
    private Cursor cursor;
    private final Context context;
    private String locationId;

    /**
     * locationId selects the per-location table; nothing is read until a load method runs.
     */
    public HourlyForecast(Context context, String locationId) {
        this.context = context;
        this.locationId = locationId;
    }

    /**
     * Fills the detail lists, including icons, but not isoTimes, dayLabels, sun times or
     * precipLevels. Unlike the other parsers it formats rainfall and snowfall as lengths, turning
     * "*" into 0, and it falls back to "-" for visibility and wind text.
     */
    public void parseDetailRows() {
        formatter = new WeatherFormatter(context);

        // keeps reading until the cursor is exhausted
        while (!cursor.isAfterLast()) {
            // The loop starts wherever the cursor already points and never rewinds, so the query
            // must leave it on the first row.
            displayTimes.add(formatter.formatTimeOrFullDate(cursor.getString(cursor.getColumnIndexOrThrow("iso8601")), true));
            descriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            daylights.add(cursor.getString(cursor.getColumnIndexOrThrow("daylight")));
            precipProbs.add(cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")));
            // iconIds gets the resource id and icons the raw code for the same column, so the two
            // lists stay in step.
            iconIds.add(formatter.getWeatherIconResId(cursor.getString(cursor.getColumnIndexOrThrow("icon")), iconSet));
            icons.add(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
            // Dew point, comfort, temperature and humidity are parsed outside try blocks. A value
            // that Float.parseFloat rejects ends the parse mid-row, so lists appended earlier in
            // that row end up one entry longer than the rest.
            dewPoints.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("dew_point"))), false), tempUnit));
            comforts.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("comfort"))), false), tempUnit));
            temperatures.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("temperature"))), false), tempUnit));
            humidities.add(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("humidity"))), false) + "%");

            try {
                visibilities.add(formatter.formatDistance(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("visibility"))), false), visUnit));
            } catch (Exception ex) {
                ex.printStackTrace();
                visibilities.add(("-"));
            }
            try {
                windShorts.add(cursor.getString(cursor.getColumnIndexOrThrow("wind_short")));
            } catch (Exception ex) {
                ex.printStackTrace();
                windShorts.add(("-"));
            }
            try {
                windSpeeds.add(formatter.formatWindSpeed(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_speed"))), false), windUnit));

            } catch (Exception ex) {
                ex.printStackTrace();
                windSpeeds.add(formatter.formatWindSpeed(0f, windUnit));
            }
            try {
                windDirs.add("" + formatter.getWindDirectionIcon(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_dir"))), false)));
            } catch (Exception ex) {
                ex.printStackTrace();
                windDirs.add(formatter.getWindDirectionIcon(0f));
            }
            try {
                String r = cursor.getString(cursor.getColumnIndexOrThrow("rainfall"));
                // A "*" rainfall becomes "0" before parsing, so rows with no rain format as a zero
                // length; any other failure, such as a missing column, also yields a formatted
                // zero.
                rainfalls.add(formatter.formatLengthValue(formatter.parseFloatOrZero(r.equalsIgnoreCase("*") ? "0" : r), rainUnit));
            } catch (Exception ex) {
                rainfalls.add(formatter.formatLengthValue(formatter.parseFloatOrZero("0"), rainUnit));
            }
            try {
                String s = cursor.getString(cursor.getColumnIndexOrThrow("snowfall"));
                // Snowfall is formatted with rainUnit, as there is no separate snow unit.
                snowfalls.add(formatter.formatLengthValue(formatter.parseFloatOrZero(s.equalsIgnoreCase("*") ? "0" : s), rainUnit));
            } catch (Exception ex) {
                snowfalls.add(formatter.formatLengthValue(formatter.parseFloatOrZero("0"), rainUnit));
            }
            // Advancing only after every append keeps the lists in step with the rows. Moving past
            // the last row makes isAfterLast true and ends the loop.
            cursor.moveToNext();
        }
        // Closing here means another parse needs a fresh load, since the cursor cannot be reused.
        cursor.close();
        db.close();
    }

    /**
     * Keeps rainfall and snowfall as raw column text, so callers can still test for "*". It uses
     * "*" or "0" as fallbacks. isoTimes, displayTimes and dayLabels all derive from the same
     * iso8601 value.
     */
    public void parseDetailRowsForecast() {
        formatter = new WeatherFormatter(context);

        // keeps reading until the cursor is exhausted
        while (!cursor.isAfterLast()) {
            isoTimes.add(cursor.getString(cursor.getColumnIndexOrThrow("iso8601")));
            displayTimes.add(formatter.formatTimeOrFullDate(cursor.getString(cursor.getColumnIndexOrThrow("iso8601")), true));
            dayLabels.add(formatter.formatWeekdayDate(cursor.getString(cursor.getColumnIndexOrThrow("iso8601"))));
            descriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            daylights.add(cursor.getString(cursor.getColumnIndexOrThrow("daylight")));
            precipProbs.add(cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")));
            iconIds.add(formatter.getWeatherIconResId(cursor.getString(cursor.getColumnIndexOrThrow("icon")), iconSet));
            dewPoints.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("dew_point"))), false), tempUnit));
            comforts.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("comfort"))), false), tempUnit));
            temperatures.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("temperature"))), false), tempUnit));
            humidities.add(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("humidity"))), false) + "%");

            try {
                // A missing rainfall column stores "*", the same marker the other methods treat as
                // no rain, so callers cannot tell the two apart.
                rainfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("rainfall")));
            } catch (Exception ex) {
                ex.printStackTrace();
                rainfalls.add(("*"));
            }
            try {
                snowfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("snowfall")));
            } catch (Exception ex) {
                ex.printStackTrace();
                snowfalls.add(("*"));
            }
            try {
                visibilities.add(formatter.formatDistance(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("visibility"))), false), visUnit));
            } catch (Exception ex) {
                ex.printStackTrace();
                visibilities.add(("0"));
            }
            try {
                windShorts.add(cursor.getString(cursor.getColumnIndexOrThrow("wind_short")));
            } catch (Exception ex) {
                ex.printStackTrace();
                windShorts.add(("0"));
            }
            try {
                windSpeeds.add(formatter.formatWindSpeed(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_speed"))), false), windUnit));

            } catch (Exception ex) {
                ex.printStackTrace();
                windSpeeds.add(formatter.formatWindSpeed(0f, windUnit));
            }
            try {
                windDirs.add("" + formatter.getWindDirectionIcon(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_dir"))), false)));
            } catch (Exception ex) {
                ex.printStackTrace();
                windDirs.add(formatter.getWindDirectionIcon(0f));
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * Reads only time, rainfall and snowfall, matching resetRainLists and removeFirstRain. The
     * three lists stay aligned because each catch appends "*".
     */
    public void parseRainRows() {
        formatter = new WeatherFormatter(context);

        while (!cursor.isAfterLast()) {
            isoTimes.add(cursor.getString(cursor.getColumnIndexOrThrow("iso8601")));
            try {
                rainfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("rainfall")));
            } catch (Exception ex) {
                ex.printStackTrace();
                rainfalls.add(("*"));
            }
            try {
                snowfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("snowfall")));
            } catch (Exception ex) {
                ex.printStackTrace();
                snowfalls.add(("*"));
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * Fills every list except icons, adding one sunrise and sunset pair and one precipitation
     * level per row. The finally block closes the cursor and database even when a row throws,
     * though the exception still reaches loadForecast.
     */
    public void parseShortRows() {
        this.formatter = new WeatherFormatter(context);

        try {
        while (!cursor.isAfterLast()) {
            String iso = cursor.getString(cursor.getColumnIndexOrThrow("iso8601"));
            displayTimes.add(formatter.formatTimeOfDay(cursor.getString(cursor.getColumnIndexOrThrow("iso8601"))));
            isoTimes.add(cursor.getString(cursor.getColumnIndexOrThrow("iso8601")));
            descriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            daylights.add(cursor.getString(cursor.getColumnIndexOrThrow("daylight")));
            dayLabels.add(formatter.formatWeekdayDate(cursor.getString(cursor.getColumnIndexOrThrow("iso8601"))));
            iconIds.add(formatter.getWeatherIconResId(cursor.getString(cursor.getColumnIndexOrThrow("icon")), iconSet));
            dewPoints.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("dew_point"))), false), tempUnit));
            comforts.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("comfort"))), false), tempUnit));
            temperatures.add(formatter.formatTemperature(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("temperature"))), false), tempUnit));
            humidities.add(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("humidity"))), false) + "%");
            // Sun times follow each row's date, so all hourly rows of one day repeat the same
            // pair. This keeps sunrises and sunsets aligned by index with the other lists.
            Calendar calendar = formatter.parseDateToCalendar(iso);
            addSunTimes(calendar);
            String prob = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob"));
            precipProbs.add(prob);
            // Maps the probability to levels 1–5: "*" or 0 gives 1, 1–24 gives 2, 25–49 gives 3,
            // 50–74 gives 4, and 75 or more gives 5. For example "30" fails < 25 but passes < 50,
            // giving 3. The "*" test must come first, because Integer.parseInt("*") throws outside
            // any try and would end the parse.
            if (prob.equals("*")) {
                precipLevels.add(1);
            } else if (Integer.parseInt(prob) == 0) {
                precipLevels.add(1);
            } else if (Integer.parseInt(prob) < 25) {
                precipLevels.add(2);
            } else if (Integer.parseInt(prob) < 50) {
                precipLevels.add(3);
            } else if (Integer.parseInt(prob) < 75) {
                precipLevels.add(4);
            } else {
                precipLevels.add(5);
            }
            try {
                rainfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("rainfall")));
            } catch (Exception ex) {
                ex.printStackTrace();
                rainfalls.add(("*"));
            }
            try {
                snowfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("snowfall")));
            } catch (Exception ex) {
                ex.printStackTrace();
                snowfalls.add(("*"));
            }
            try {
                visibilities.add(formatter.formatDistance(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("visibility"))), false), visUnit));
            } catch (Exception ex) {
                ex.printStackTrace();
                visibilities.add(("0"));
            }
            try {
                windShorts.add(cursor.getString(cursor.getColumnIndexOrThrow("wind_short")));
            } catch (Exception ex) {
                ex.printStackTrace();
                windShorts.add(("0"));
            }
            try {
                windSpeeds.add(formatter.formatWindSpeed(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_speed"))), false), windUnit));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Here a failed wind speed stores a bare "0" rather than the formatted zero the
                // other parsers use.
                windSpeeds.add(("0"));
            }
            try {
                windDirs.add("" + formatter.getWindDirectionIcon(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_dir"))), false)));
            } catch (Exception ex) {
                ex.printStackTrace();
                windDirs.add(formatter.getWindDirectionIcon(0f));
            }
            cursor.moveToNext();
        }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Builds numeric strings without unit text and folds each row into the min/max fields.
     * Temperature, comfort, dew point, humidity, wind and visibility go through Integer.parseInt,
     * so the *Value formatters must return whole numbers. Rain, snow and probability are compared
     * as floats, and the getters later floor or ceil them.
     */
    public void computeRanges() {
        formatter = new WeatherFormatter(context);

        try {
        while (!cursor.isAfterLast()) {
            String temp = formatter.formatTemperatureValue(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("temperature"))), false), tempUnit);
            String hum = formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("humidity"))), false) + "";
            // A "*" probability counts as 0, so rows without a forecast pull minPrecipProb down to
            // 0.
            String precip = formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")).equalsIgnoreCase("*") ? "0" : cursor.getString(cursor.getColumnIndexOrThrow("precip_prob"))), false) + "";
            String wind;
            try {
                wind = formatter.formatWindSpeedValue(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("wind_speed"))), false), windUnit);

            } catch (Exception ex) {
                // A missing or unparsable wind speed counts as zero, which can set minWind to 0.
                wind = formatter.formatWindSpeedValue(0f, windUnit);

            }
            String comfort = formatter.formatTemperatureValue(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("comfort"))), false), tempUnit);

            String dewPoint = formatter.formatTemperatureValue(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("dew_point"))), false), tempUnit);
            String visibility;
            try {
                visibility = formatter.formatDistanceValue(formatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("visibility"))), false), visUnit);

            } catch (Exception ex) {
                ex.printStackTrace();
                // The fallback "0" still parses as an int below, so a bad visibility drags
                // minVisibility to 0 instead of ending the loop.
                visibility = "0";
            }
            String rain;
            try {
                String r = cursor.getString(cursor.getColumnIndexOrThrow("rainfall"));
                rain = formatter.formatLengthValue(formatter.parseFloatOrZero(r.equalsIgnoreCase("*") ? "0" : r), rainUnit);
            } catch (Exception ex) {
                rain = "0";
            }
            String snow;
            try {
                String s = cursor.getString(cursor.getColumnIndexOrThrow("snowfall"));
                snow = formatter.formatLengthValue(formatter.parseFloatOrZero(s.equalsIgnoreCase("*") ? "0" : s), rainUnit);
            } catch (Exception ex) {
                snow = "0";
            }

            // Each reading is tested against both ends separately, because the first row must move
            // min and max alike off their sentinels.
            if (Integer.parseInt(temp) < minTemp)
                minTemp = Integer.parseInt(temp);

            if (Integer.parseInt(temp) > maxTemp)
                maxTemp = Integer.parseInt(temp);

            if (Integer.parseInt(comfort) < minComfort)
                minComfort = Integer.parseInt(comfort);

            if (Integer.parseInt(comfort) > maxComfort)
                maxComfort = Integer.parseInt(comfort);

            if (Integer.parseInt(hum) < minHumidity)
                minHumidity = Integer.parseInt(hum);

            if (Integer.parseInt(hum) > maxHumidity)
                maxHumidity = Integer.parseInt(hum);

            if (Integer.parseInt(wind) < minWind)
                minWind = Integer.parseInt(wind);

            if (Integer.parseInt(wind) > maxWind)
                maxWind = Integer.parseInt(wind);

            if (Integer.parseInt(visibility) < minVisibility)
                minVisibility = Integer.parseInt(visibility);

            if (Integer.parseInt(visibility) > maxVisibility)
                maxVisibility = Integer.parseInt(visibility);

            if (Float.parseFloat(rain) < minRainfall)
                minRainfall = Float.parseFloat(rain);

            if (Float.parseFloat(rain) > maxRainfall)
                maxRainfall = Float.parseFloat(rain);

            if (Float.parseFloat(snow) < minSnowfall)
                minSnowfall = Float.parseFloat(snow);

            if (Float.parseFloat(snow) > maxSnowfall)
                maxSnowfall = Float.parseFloat(snow);

            if (Float.parseFloat(precip) < minPrecipProb)
                minPrecipProb = Float.parseFloat(precip);

            if (Float.parseFloat(precip) > maxPrecipProb)
                maxPrecipProb = Float.parseFloat(precip);

            if (Integer.parseInt(dewPoint) < minDewPoint)
                minDewPoint = Integer.parseInt(dewPoint);

            if (Integer.parseInt(dewPoint) > maxDewPoint)
                maxDewPoint = Integer.parseInt(dewPoint);


            // Appends happen only after every comparison succeeds, so a parse failure above leaves
            // the lists aligned. The extremes may already include part of that row.
            displayTimes.add(formatter.formatDateTime(cursor.getString(cursor.getColumnIndexOrThrow("iso8601"))));
            temperatures.add(temp);
            humidities.add(hum);
            comforts.add(comfort);
            windSpeeds.add(wind);
            visibilities.add(visibility);
            rainfalls.add(rain);
            snowfalls.add(snow);
            precipProbs.add(precip);
            dewPoints.add(dewPoint);

            cursor.moveToNext();
        }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Fills only isoTimes, rainfalls and snowfalls. Errors are printed and swallowed, so callers
     * see whatever rows were appended before the failure.
     */
    public void loadRainData() {
        try {
            // The database and table names are static on CityDatabaseHelper and shared by every
            // instance, so each load rewrites them for this location before building the helper.
            // For locationId "42" they become "hourly42.sqlite" and "hourly42".
            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();

            parseRainRows();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The only load that sets the coordinates and timeFormat, which addSunTimes needs, so
     * parseShortRows must be reached through it.
     */
    public void loadForecast(String longitude, String latitude, boolean is12Format, boolean isPrefixZero, String separator) {
        try {

            this.longitude = longitude;
            this.latitude = latitude;

            // h is the hour from 1 to 12 and hh pads it to two digits, so half past noon renders
            // as "12:30 PM" in an English locale. H runs from 0 to 23. The AM/PM
            // marker follows the default locale.
            if (is12Format) {
                if (isPrefixZero) {
                    timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                } else {
                    timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                }
            } else {
                if (isPrefixZero) {
                    timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                }
            }

            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();
            parseShortRows();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs parseDetailRowsForecast, so rainfall and snowfall stay raw and no sun times or
     * precipitation levels are produced.
     */
    public void loadShortForecast() {
        try {
            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();
            parseDetailRowsForecast();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs parseDetailRows, the only parser that fills icons and formats rainfall and snowfall as
     * lengths.
     */
    public void loadDetailForecast() {
        try {
            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();
            parseDetailRows();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The min/max getters hold row data only after this has run computeRanges over the table.
     */
    public void loadRanges() {
        try {
            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();
            computeRanges();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "---" on any exception thrown while opening or reading, the same default
     * readCurrentValue uses.
     */
    public String loadCurrentValue(int valueType) {
        try {
            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();
            return readCurrentValue(valueType);
        } catch (Exception ex) {
            return "---";
        }
    }

    /**
     * Must run before any load, since the parsers read these fields on every row and iconSet feeds
     * getWeatherIconResId.
     */
    public void setUnits(int tempUnit, int windUnit, int pressureUnit, int rainUnit, int visUnit, String iconSet) {
        this.tempUnit = tempUnit;
        this.windUnit = windUnit;
        this.rainUnit = rainUnit;
        this.visUnit = visUnit;
        this.iconSet = iconSet;
    }

    /**
     * Examines only the first row, through hasPrecipitation; any exception counts as no
     * precipitation.
     */
    public boolean checkPrecipitation() {
        try {
            CityDatabaseHelper.databaseName = "hourly" + locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + locationId;
            db = new CityDatabaseHelper(context);
            db.setupDatabase("hourly" + locationId + ".sqlite");
            db.open2();
            cursor = db.queryCityTable();
            return hasPrecipitation();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the first row only. valueType 0 gives the probability with "%" appended ("40" gives
     * "40%"), 1 the formatted rainfall and 2 the formatted snowfall. Any other type, an empty
     * cursor or a failed formatting leaves "---". It closes the cursor and database, so it needs a
     * fresh cursor from loadCurrentValue.
     */
    public String readCurrentValue(int valueType) {
        String current = "---";
        formatter = new WeatherFormatter(context);

        if (!cursor.isAfterLast()) {

            if (valueType == 0) {
                current = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob")) + "%";
            }

            if (valueType == 1) {
                try {
                    current = formatter.formatLength(formatter.parseFloatOrZero(cursor.getString(cursor.getColumnIndexOrThrow("rainfall"))), rainUnit);
                } catch (Exception ex) {
                }
            }
            if (valueType == 2) {
                try {
                    current = formatter.formatLength(formatter.parseFloatOrZero(cursor.getString(cursor.getColumnIndexOrThrow("snowfall"))), rainUnit);
                } catch (Exception ex) {
                }
            }

        }
        cursor.close();
        db.close();
        return current;
    }

    /**
     * True when the first row's rainfall or snowfall is anything but "*". An empty cursor or
     * missing columns give false. The snowfall check can only set the result to true, never clear
     * it.
     */
    public boolean hasPrecipitation() {
        boolean precipitation = false;
        if (!cursor.isAfterLast()) {
            try {
                precipitation = !cursor.getString(cursor.getColumnIndexOrThrow("rainfall")).equals("*");
            } catch (Exception ex) {
            }
            try {
                if (!cursor.getString(cursor.getColumnIndexOrThrow("snowfall")).equals("*")) {
                    precipitation = true;
                }
            } catch (Exception ex) {
            }
        }

        cursor.close();
        db.close();
        return precipitation;
    }

    /**
     * Appends exactly one entry to both sunrises and sunsets per call, so they stay aligned with
     * the rows. Calendar.MONTH is zero-based and is passed on as read.
     */
    private void addSunTimes(Calendar date) {

        // Checked before Double.parseDouble, which would throw on "-".
        if (longitude.equals("-") || latitude.equals("-")) {
            sunrises.add("---");
            sunsets.add("---");
            return;
        }
        SunTimesCalculator calculator = new SunTimesCalculator(date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR), Double.parseDouble(latitude), Double.parseDouble(longitude));
        calculator.computeOfficialTimes();
        boolean sunriseValid = calculator.isSunriseValid();
        boolean sunsetValid = calculator.isSunsetValid();

        // If either time is reported invalid, both get "---", so a pair is never half filled.
        if (!sunriseValid || !sunsetValid) {
            sunrises.add("---");
            sunsets.add("---");
        } else {
            sunrises.add(timeFormat.format((calculator.getSunrise())));
            sunsets.add(timeFormat.format((calculator.getSunset())));
        }
    }

    /**
     * Getters return the lists themselves, not copies, so callers see later appends until
     * resetLists replaces the lists.
     */
    public ArrayList<String> getDewPoints() {
        return dewPoints;
    }

    public int getMinDewPoint() {
        return minDewPoint;
    }

    public int getMaxDewPoint() {
        return maxDewPoint;
    }

    public int getMinComfort() {
        return minComfort;
    }

    public int getMaxComfort() {
        return maxComfort;
    }

    public int getMinWind() {
        return minWind;
    }

    public int getMaxWind() {
        return maxWind;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getMinHumidity() {
        return minHumidity;
    }

    public int getMaxHumidity() {
        return maxHumidity;
    }

    public int getMinVisibility() {
        return minVisibility;
    }

    public int getMaxVisibility() {
        return maxVisibility;
    }

    /**
     * Probability, rainfall and snowfall extremes are floats. The minimum is floored and the
     * maximum ceiled so an integer axis still covers the data; rainfall from 0.4 to 2.3 gives 0
     * and 3.
     */
    public int getMinPrecipProb() {
        return (int) Math.floor(minPrecipProb);
    }

    public int getMaxPrecipProb() {
        return (int) Math.ceil(maxPrecipProb);
    }

    public int getMinRainfall() {
        return (int) Math.floor(minRainfall);
    }

    public int getMaxRainfall() {
        return (int) Math.ceil(maxRainfall);
    }

    public int getMinSnowfall() {
        return (int) Math.floor(minSnowfall);
    }

    public int getMaxSnowfall() {
        return (int) Math.ceil(maxSnowfall);
    }

    public ArrayList<String> getHumidities() {
        return humidities;
    }

    public ArrayList<String> getRainfalls() {
        return rainfalls;
    }

    public ArrayList<String> getSnowfalls() {
        return snowfalls;
    }

    public ArrayList<String> getDayLabels() {
        return dayLabels;
    }

    public ArrayList<String> getSunrises() {
        return sunrises;
    }

    public ArrayList<String> getSunsets() {
        return sunsets;
    }

    public ArrayList<String> getTemperatures() {
        return temperatures;
    }

    public ArrayList<String> getDisplayTimes() {
        return displayTimes;
    }

    public ArrayList<String> getIsoTimes() {
        return isoTimes;
    }

    public ArrayList<String> getDescriptions() {
        return descriptions;
    }

    public ArrayList<String> getComforts() {
        return comforts;
    }

    public ArrayList<String> getWindDirs() {
        return windDirs;
    }

    public ArrayList<String> getWindShorts() {
        return windShorts;
    }

    public ArrayList<String> getWindSpeeds() {
        return windSpeeds;
    }

    public ArrayList<String> getDaylights() {
        return daylights;
    }

    public ArrayList<Integer> getIconIds() {
        return iconIds;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public ArrayList<String> getVisibilities() {
        return visibilities;
    }

    public ArrayList<String> getPrecipProbs() {
        return precipProbs;
    }

    public ArrayList<Integer> getPrecipLevels() {
        return precipLevels;
    }

    /**
     * Drops the head of the seventeen lists that parseDetailRowsForecast and parseShortRows fill,
     * keeping them aligned by index, and of sunrises, sunsets, precipLevels and icons where the
     * parser filled them. Each of the seventeen must hold at least one entry, or remove(0) throws
     * IndexOutOfBoundsException partway and leaves the lists at different lengths.
     */
    public void removeFirst() {
        displayTimes.remove(0);
        isoTimes.remove(0);
        dayLabels.remove(0);
        descriptions.remove(0);
        daylights.remove(0);
        precipProbs.remove(0);
        iconIds.remove(0);
        dewPoints.remove(0);
        comforts.remove(0);
        temperatures.remove(0);
        humidities.remove(0);
        rainfalls.remove(0);
        snowfalls.remove(0);
        visibilities.remove(0);
        windShorts.remove(0);
        windSpeeds.remove(0);
        windDirs.remove(0);
        for (ArrayList<?> list : Arrays.asList(sunrises, sunsets, precipLevels, icons)) {
            if (!list.isEmpty()) {
                list.remove(0);
            }
        }
    }

    /**
     * Trims the first row from the three lists parseRainRows fills. Each must hold at least one
     * entry, or remove(0) throws.
     */
    public void removeFirstRain() {

        isoTimes.remove(0);
        rainfalls.remove(0);
        snowfalls.remove(0);
    }

    /**
     * Assigns fresh lists rather than clearing the old ones, so lists already handed out by
     * getters keep their contents. It must run before any parse that appends to them.
     */
    public void resetLists() {
        displayTimes = new ArrayList<>();
        isoTimes = new ArrayList<>();
        dayLabels = new ArrayList<>();
        sunrises = new ArrayList<>();
        sunsets = new ArrayList<>();
        descriptions = new ArrayList<>();
        iconIds = new ArrayList<>();
        precipLevels = new ArrayList<>();
        temperatures = new ArrayList<>();
        icons = new ArrayList<>();
        windDirs = new ArrayList<>();
        windShorts = new ArrayList<>();
        windSpeeds = new ArrayList<>();
        comforts = new ArrayList<>();
        daylights = new ArrayList<>();
        visibilities = new ArrayList<>();
        dewPoints = new ArrayList<>();
        precipProbs = new ArrayList<>();
        humidities = new ArrayList<>();
        rainfalls = new ArrayList<>();
        snowfalls = new ArrayList<>();

        displayTimes.clear();
        isoTimes.clear();
        dayLabels.clear();
        precipLevels.clear();
        sunrises.clear();
        sunsets.clear();
        descriptions.clear();
        iconIds.clear();
        windDirs.clear();
        windShorts.clear();
        windSpeeds.clear();
        comforts.clear();
        icons.clear();
        daylights.clear();
        temperatures.clear();
        visibilities.clear();
        dewPoints.clear();
        precipProbs.clear();
        humidities.clear();
        rainfalls.clear();
        snowfalls.clear();

    }

    /**
     * Replaces only the three lists parseRainRows uses; the other lists keep their current
     * references and contents.
     */
    public void resetRainLists() {
        isoTimes = new ArrayList<>();
        rainfalls = new ArrayList<>();
        snowfalls = new ArrayList<>();

        isoTimes.clear();
        rainfalls.clear();
        snowfalls.clear();
    }
}
