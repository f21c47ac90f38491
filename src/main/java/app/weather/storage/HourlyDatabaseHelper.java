package app.weather.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One location's hourly forecast: one row per time slot, in its own file and table (the columns WeatherStorage
 * inserts). Version 1, as CityDatabaseHelper opens the same files with version 1.
 */
public class HourlyDatabaseHelper extends SQLiteOpenHelper {

    private final String tableName;

    public HourlyDatabaseHelper(Context context, String name, String tableName) {
        super(context, name, null, 1);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY NOT NULL, weekday_local TEXT, daylight TEXT, sky TEXT, temp TEXT, description TEXT, temperature TEXT, wind_speed TEXT, wind_dir TEXT, wind_short TEXT, dew_point TEXT, humidity TEXT, visibility TEXT, rainfall TEXT, snowfall TEXT, precip_prob TEXT, icon TEXT, iso8601 TEXT, air TEXT, air_desc TEXT, comfort TEXT, precip TEXT, precip_desc TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
