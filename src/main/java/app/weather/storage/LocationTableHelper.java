package app.weather.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One location's forecast table, in its own file, with the given columns after _id (the ones
 * WeatherStorage inserts). Version 1, as CityDatabaseHelper opens the same files with version 1.
 */
public class LocationTableHelper extends SQLiteOpenHelper {

    private final String tableName, columns;

    LocationTableHelper(Context context, String name, String tableName, String columns) {
        super(context, name, null, 1);
        this.tableName = tableName;
        this.columns = columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY NOT NULL, " + columns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
