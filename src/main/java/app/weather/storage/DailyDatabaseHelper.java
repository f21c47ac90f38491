package app.weather.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One location's daily forecast: one row per day, in its own file and table (the columns WeatherStorage
 * inserts). Version 1, as CityDatabaseHelper opens the same files with version 1.
 */
public class DailyDatabaseHelper extends SQLiteOpenHelper {

    private final String tableName;

    public DailyDatabaseHelper(Context context, String name, String tableName) {
        super(context, name, null, 1);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY NOT NULL, weekday TEXT, iso8601 TEXT, high_temp TEXT, low_temp TEXT, sky TEXT, precip TEXT, temp TEXT, description TEXT, uv_index TEXT, uv TEXT, wind_speed TEXT, wind_dir TEXT, wind_short TEXT, humidity TEXT, dew_point TEXT, rainfall TEXT, snowfall TEXT, precip_prob TEXT, icon TEXT, sky_desc TEXT, air TEXT, air_desc TEXT, comfort TEXT, beaufort TEXT, beaufort_desc TEXT, baro_pressure TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
