/*
 * Loads the cached current conditions of one place from a local SQLite table into public string
 * fields that the getters return. load points the static database and table names of
 * CityDatabaseHelper at "current" plus the suffix, opens the database and queries the table. It
 * then hands the cursor to readRows, which copies each row's columns and closes both cursor and
 * database. Every field stays null until a row has been read.
 */
package forecast;

import android.content.Context;
import android.database.Cursor;

import app.weather.storage.CityDatabaseHelper;

public class WeatherCacheReader {
    private final Context context;
    public String temperature;
    public String daylight;
    public String description;
    private CityDatabaseHelper database;
    public String windSpeed;
    public String windDir;
    public String windShort;
    public String humidity;
    public String dewPoint;
    public String baroPressure;
    public String icon;
    public String iso8601;
    private Cursor cursor;
    /**
     * Distinguishes cache files: a suffix of "2" gives the file current2.sqlite and the table
     * current2.
     */
    private final String dbSuffix;

    public WeatherCacheReader(Context context, String dbSuffix) {
        this.context = context;
        this.dbSuffix = dbSuffix;

    }

    public String getBaroPressure() {
        return baroPressure;
    }

    public void load() {
        try {
            // The names are static, so they stay set for any later use of CityDatabaseHelper, not
            // only for this reader.
            CityDatabaseHelper.databaseName = "current" + dbSuffix + ".sqlite";
            CityDatabaseHelper.cityTableName = "current" + dbSuffix;

            this.database = new CityDatabaseHelper(this.context);
            this.database.setupDatabase("current" + dbSuffix + ".sqlite");
            this.database.open2();
            this.cursor = this.database.queryCityTable();
            readRows();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.cursor != null && !this.cursor.isClosed()) {
                this.cursor.close();
            }
            if (this.database != null) {
                this.database.close();
            }
        }

    }

    public String getDaylight() {
        return daylight;
    }

    public String getDescription() {
        return description;
    }

    public String getDewPoint() {
        return dewPoint;
    }


    public String getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getIso8601() {
        return iso8601;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Starts at the cursor's current position. Each row overwrites all fields, so the last row's
     * values remain, and a missing column makes getColumnIndexOrThrow throw.
     */
    public void readRows() {
        while (!this.cursor.isAfterLast()) {

            daylight = this.cursor.getString(this.cursor.getColumnIndexOrThrow("daylight"));
            description = this.cursor.getString(this.cursor.getColumnIndexOrThrow("description"));
            temperature = this.cursor.getString(this.cursor.getColumnIndexOrThrow("temperature"));
            windSpeed = this.cursor.getString(this.cursor.getColumnIndexOrThrow("wind_speed"));
            windDir = this.cursor.getString(this.cursor.getColumnIndexOrThrow("wind_dir"));
            windShort = this.cursor.getString(this.cursor.getColumnIndexOrThrow("wind_short"));
            humidity = this.cursor.getString(this.cursor.getColumnIndexOrThrow("humidity"));
            dewPoint = this.cursor.getString(this.cursor.getColumnIndexOrThrow("dew_point"));
            baroPressure = this.cursor.getString(this.cursor.getColumnIndexOrThrow("baro_pressure"));
            icon = this.cursor.getString(this.cursor.getColumnIndexOrThrow("icon"));
            iso8601 = this.cursor.getString(this.cursor.getColumnIndexOrThrow("iso8601"));

            this.cursor.moveToNext();
        }

        // Closes both resources, so readRows can run only once per load.
        this.cursor.close();
        this.database.close();
    }

    public String getWindDir() {
        return windDir;
    }

    public String getWindShort() {
        return windShort;
    }

    public String getWindSpeed() {
        return windSpeed;
    }
}
