/*
 * Table helper for one location's daily forecast: it hands the file name, table name and a fixed
 * list of 26 TEXT columns to LocationTableHelper.
 */
package app.weather.storage;

import android.content.Context;

/** One location's daily forecast: one row per day. */
public class DailyDatabaseHelper extends LocationTableHelper {

    /**
     * Every column is TEXT, so numbers go in and come back out as strings.
     */
    public DailyDatabaseHelper(Context context, String name, String tableName) {
        super(context, name, tableName, "weekday TEXT, iso8601 TEXT, high_temp TEXT, low_temp TEXT, sky TEXT, precip TEXT, temp TEXT, description TEXT, uv_index TEXT, uv TEXT, wind_speed TEXT, wind_dir TEXT, wind_short TEXT, humidity TEXT, dew_point TEXT, rainfall TEXT, snowfall TEXT, precip_prob TEXT, icon TEXT, sky_desc TEXT, air TEXT, air_desc TEXT, comfort TEXT, beaufort TEXT, beaufort_desc TEXT, baro_pressure TEXT");
    }
}
