/*
 * Table helper for one location's hourly forecast: it hands the file name, table name and a fixed
 * list of 22 TEXT columns to LocationTableHelper.
 */
package app.weather.storage;

import android.content.Context;

/** One location's hourly forecast: one row per time slot. */
public class HourlyDatabaseHelper extends LocationTableHelper {

    /**
     * The temp and temperature columns are two separate TEXT columns.
     */
    public HourlyDatabaseHelper(Context context, String name, String tableName) {
        super(context, name, tableName, "weekday_local TEXT, daylight TEXT, sky TEXT, temp TEXT, description TEXT, temperature TEXT, wind_speed TEXT, wind_dir TEXT, wind_short TEXT, dew_point TEXT, humidity TEXT, visibility TEXT, rainfall TEXT, snowfall TEXT, precip_prob TEXT, icon TEXT, iso8601 TEXT, air TEXT, air_desc TEXT, comfort TEXT, precip TEXT, precip_desc TEXT");
    }
}
