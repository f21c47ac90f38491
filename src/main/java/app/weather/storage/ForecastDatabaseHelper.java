/*
 * Creates the one table of a per-location forecast database file. The constructor stores the file
 * name and table name in static fields, so the most recently built helper sets the table name for
 * all instances. onCreate joins the prefix, that table name and a fixed column list into the
 * statement that makes an `_id` key plus 14 text columns. onUpgrade drops the table and recreates
 * it, which only runs if schemaVersion is raised above an existing file's version.
 */
package app.weather.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ForecastDatabaseHelper extends SQLiteOpenHelper {

    public static int schemaVersion = 1;
    public static String databaseName;
    public static String tableName;
    public static String databasePath;
    public static String createTablePrefix = "CREATE TABLE";
    public static String columnDefinitions = "(_id INTEGER PRIMARY KEY  NOT NULL ,daylight TEXT, sky_desc TEXT, sky TEXT, temp TEXT, description TEXT, temperature TEXT, wind_speed TEXT, wind_dir TEXT, wind_short TEXT, humidity TEXT, dew_point TEXT, baro_pressure TEXT, icon TEXT, iso8601 TEXT);";
    // Built before the constructor stores the new table name, so onUpgrade builds it again
    private String dropTableSql = "DROP TABLE IF EXISTS " + ForecastDatabaseHelper.tableName;

    public ForecastDatabaseHelper(Context context, String name, String tableName) {
        super(context, name, null, schemaVersion);
        databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        databaseName = name;
        ForecastDatabaseHelper.tableName = tableName;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // For table name "current7" this runs "CREATE TABLE current7 (_id INTEGER PRIMARY KEY
        // ...".
        String sql = createTablePrefix + " " + ForecastDatabaseHelper.tableName + " " + columnDefinitions;
        db.execSQL(sql);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilt from the current static table name because the field initializer ran before the
        // constructor assigned it.
        dropTableSql = "DROP TABLE IF EXISTS " + ForecastDatabaseHelper.tableName;
        db.execSQL(dropTableSql);
        this.onCreate(db);
    }
}
