/*
 * Keeps one shared SQLite helper in which every Table and CacheTable constant names a table with
 * identical columns. getInstance hands out the single helper, built on the application context.
 * onCreate builds the tables, and query and insert move CacheEntry rows in and out. Tables are
 * named by each constant's toString, so renaming a constant points the code at a new, empty table.
 * A new constant only gets its table when DB_VERSION rises: onCreate runs only for a new file, and
 * onUpgrade just reruns it.
 */
package velverix.context.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local cache: one table per Table and CacheTable constant, all with the same columns.
 */
public class CacheDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "VelverixCache.db";
    /**
     * Raising this is what makes onUpgrade run on existing installs; it then only adds missing
     * tables and leaves existing rows and columns untouched.
     */
    private static final int DB_VERSION = 1;
    private static CacheDatabase instance = null;

    public enum Table {
        ELocationCachedTbl, EEventsFrequentTbl, EGeoFrequentTbl, EUserProfileTbl, EInterestFrequentTbl
    }

    public enum CacheTable {
        ECachedApiCallsTbl
    }

    private CacheDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two first calls on different threads cannot build two helpers; keeping
     * the application context stops the singleton from holding an Activity.
     */
    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : Table.values()) {
            createTable(db, table.toString());
        }
        for (CacheTable table : CacheTable.values()) {
            createTable(db, table.toString());
        }
    }

    private void createTable(SQLiteDatabase db, String name) {
        // The table name is concatenated rather than bound, so it must come from the enums. The
        // AUTOINCREMENT id breaks ties in query's ordering when two rows share a time.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "time INTEGER, type TEXT, data TEXT, url_type INTEGER, api_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Newest rows first. A limit of 0 and a type of "" mean all rows.
     */
    public List<CacheEntry> query(Table table, int limit, String type) {
        List<CacheEntry> entries = new ArrayList<CacheEntry>();
        boolean anyType = type == null || type.isEmpty();
        // A limit of 0 or below passes null, which means no LIMIT; limit 5 returns the five newest
        // rows. A null selection selects every row rather than rows whose type is NULL.
        Cursor cursor = getReadableDatabase().query(table.toString(), null,
                anyType ? null : "type = ?", anyType ? null : new String[]{type},
                null, null, "time DESC, id DESC", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                CacheEntry entry = new CacheEntry();
                // tableName is not a column; it is filled from the argument so the entry can be
                // handed straight back to insert.
                entry.setTableName(table.toString());
                entry.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                entry.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                entry.setApiData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                entry.setUrlType(cursor.getInt(cursor.getColumnIndexOrThrow("url_type")));
                entry.setApiType(cursor.getInt(cursor.getColumnIndexOrThrow("api_type")));
                entries.add(entry);
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    //Inserts into the entry's table
    public long insert(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("time", entry.getTime());
        values.put("type", entry.getType());
        values.put("data", entry.getData());
        values.put("url_type", entry.getUrlType());
        values.put("api_type", entry.getApiType());
        // SQLite assigns id because it is left out. tableName must name an existing table;
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        return getWritableDatabase().insert(entry.getTableName(), null, values);
    }
}
