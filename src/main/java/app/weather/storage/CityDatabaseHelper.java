/*
 * Gives read and write access to a prebuilt SQLite file that ships in the app's assets, copying it
 * into the app's database directory when it is missing. The constructor stores that directory in
 * the static databasePath, which every other method appends a file name to. setupDatabase (through
 * ensureDatabase) must run first so the file exists. open2 must run next, because it fills the
 * instance field `database` that queryCityTable, updateRows and insertRow use. onCreate and
 * onUpgrade do nothing, since the tables arrive with the copied file.
 */
package app.weather.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so it is shared by all instances and rewritten by each construction; it ends in "/"
     * so a file name can be appended directly.
     */
    public static String databasePath;
    public static String databaseName = "cities3.sqlite";
    public static String cityTableName = "cities2";
    /**
     * Null until open2 succeeds; before that queryCityTable returns null, while updateRows and
     * insertRow throw.
     */
    public SQLiteDatabase database;
    /**
     * Static handle opened by openDatabaseFile and closed by close(), separate from the helper's
     * own handle in `database`.
     */
    public static SQLiteDatabase sharedDatabase;
    public final Context context;

    public CityDatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        // getDatabasePath gives the full file path; getParent keeps only its directory, e.g.
        // ".../databases" plus the added "/".
        databasePath = context.getDatabasePath(databaseName).getParent() + "/";
        this.context = context;
    }

    private boolean databaseExists(String databaseName) {
        File file = new File(databasePath + databaseName);
        return file.exists();
    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream inputStream = this.context.getAssets().open(databaseName);
        String outputDbPath = databasePath + databaseName;
        OutputStream outputStream = new FileOutputStream(outputDbPath);
        byte[] buffer = new byte[1024];

        int length;
        // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024 bytes
        // and only `length` bytes of it are written.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Opens the file through openDatabaseFile, closes both handles, then keeps a fresh readable
     * handle in `database`; any exception is printed and `this` is returned anyway.
     */
    public CityDatabaseHelper open2() {
        try {
            this.openDatabaseFile();
            this.close();
            this.database = getReadableDatabase();
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
    }

    public boolean openDatabaseFile() {
        // CREATE_IF_NECESSARY makes an empty file when none exists, so a null result is not the
        // usual outcome.
        sharedDatabase = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return sharedDatabase != null;
    }

    @Override
    public synchronized void close() {
        if (sharedDatabase != null)
            sharedDatabase.close();
        super.close();
    }

    /**
     * The existence check uses the name passed in, but the copy and the cleanup use the static
     * databaseName; an existing file is never copied over.
     */
    public void ensureDatabase(String databaseName) {
        if (!this.databaseExists(databaseName)) {
            // Opening once makes the helper create the directory and file, and closing releases
            // them before the asset bytes overwrite the file.
            getReadableDatabase();
            this.close();

            try {
                this.copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
                // Remove the partial or empty file so the next call copies again.
                this.context.deleteDatabase(CityDatabaseHelper.databaseName);
            }
        }
    }

    public CityDatabaseHelper setupDatabase(String databaseName) {
        ensureDatabase(databaseName);

        return this;
    }

    public Cursor queryCityTable() {
        try {
            // Reads every row of the static table "cities2" through the handle set by open2.
            String sql = "SELECT * FROM " + cityTableName;
            SQLiteDatabase db = database;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // moveToFirst puts the cursor on the first row; on an empty table it returns false
                // and the empty cursor is still returned.
                cursor.moveToFirst();
            }

            return cursor;
        } catch (Exception e) {
            // Any failure, including a null `database`, is reported to the caller as a null
            // cursor.
            return null;
        }
    }


    /**
     * Applies the update through `database` and always returns null; the row count from update is
     * not passed on.
     */
    public Cursor updateRows(ContentValues values, String table, String whereClause, String[] whereArgs) {
        database.update(table, values, whereClause, whereArgs);
        return null;
    }


    /** Returns the new row's id, or -1 on failure. */
    public long insertRow(String table, ContentValues values) {
        return database.insert(table, null, values);
    }


    /**
     * Left empty because the schema comes from the asset file copied by ensureDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
