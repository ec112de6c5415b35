/*
 * Single SQLite helper for the database "wz.db" at schema version 2, holding one writable
 * connection opened when the instance is first created. It creates three tables, each with an
 * AUTOINCREMENT id; waypoint and cloudLog store one JSON text value per row. Only cloudLog has
 * data methods here: rows are inserted one at a time, read oldest first in batches, then deleted
 * by the id range of a batch. Each data method and close is synchronized on the helper, so calls
 * on one instance do not interleave.
 */
package com.qx.wz.cloudlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class WzDatabaseHelper extends SQLiteOpenHelper {
    private static volatile WzDatabaseHelper instance;
    private SQLiteDatabase database;

    private WzDatabaseHelper(Context context) {
        super(context, "wz.db", null, 2);
    }

    /**
     * Builds the helper and opens the writable database on the first call only. Later calls return
     * that same instance and ignore their Context until close() clears it.
     */
    public static synchronized WzDatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new WzDatabaseHelper(ctx);
            instance.database = instance.getWritableDatabase();
        }

        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String waypointTable =
                "CREATE TABLE IF NOT EXISTS waypoint ( id INTEGER PRIMARY KEY AUTOINCREMENT, json_value TEXT);";
        db.execSQL(waypointTable);
        String cloudLogTable =
                "CREATE TABLE IF NOT EXISTS cloudLog ( id INTEGER PRIMARY KEY AUTOINCREMENT, json_value TEXT);";
        db.execSQL(cloudLogTable);
        String networkFlowTable =
                "CREATE TABLE IF NOT EXISTS networkFlow ( id INTEGER PRIMARY KEY AUTOINCREMENT, appKey TEXT, " +
                        "device_id TEXT, ntrip_user_id INTEGER, track_id INTEGER, category TEXT, flow_size INTEGER, " +
                        "extra TEXT );";
        db.execSQL(networkFlowTable);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops all three tables and recreates them through onCreate, so
        // every stored row is lost on upgrade.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "waypoint");
            db.execSQL("DROP TABLE IF EXISTS " + "cloudLog");
            db.execSQL("DROP TABLE IF EXISTS " + "networkFlow");
            this.onCreate(db);
        }

    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public final synchronized long insertCloudLog(String logJson) {
        ContentValues value = new ContentValues();
        value.put("json_value", logJson);
        return database.insert("cloudLog", null, value);
    }

    /**
     * Returns at most batchSize rows in ascending id order. A batchSize of 0 returns an empty
     * list; a negative one removes the limit, as SQLite treats a negative LIMIT as unbounded. "ID"
     * and "id" name the same column because SQLite column names ignore case.
     */
    public final synchronized List<CloudLogDO> queryCloudLogs(int batchSize) {
        List<CloudLogDO> cloudLogs = new ArrayList<>();
        String querySql = "SELECT * FROM cloudLog ORDER BY " + "ID" + " LIMIT ?";
        Cursor cursor = database.rawQuery(querySql, new String[]{String.valueOf(batchSize)});

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String jsonValue = cursor.getString(cursor.getColumnIndex("json_value"));
            cloudLogs.add(new CloudLogDO(id, jsonValue));
        }

        cursor.close();
        return cloudLogs;
    }

    /**
     * Deletes every row whose id lies between the first and last ids of the list, so the list must
     * be sorted by ascending id, as queryCloudLogs returns it. For example, a batch with ids 5, 6
     * and 7 deletes ids 5 to 7, giving 3. A null or empty list deletes nothing and returns -1.
     */
    public final synchronized long deleteCloudLogs(List<CloudLogDO> cloudLogs) {
        long effectedRows = -1L;
        if (null != cloudLogs && !cloudLogs.isEmpty()) {
            String where = "id >= ? and id <= ?";
            long minId = (cloudLogs.get(0)).getId();
            long maxId = (cloudLogs.get(cloudLogs.size() - 1)).getId();
            effectedRows = database.delete("cloudLog", where, new String[]{String.valueOf(minId), String.valueOf(maxId)});
        }

        return effectedRows;
    }

    /**
     * Closes the connection if it is open and clears the singleton, so the next getInstance builds
     * a new helper with a fresh connection.
     */
    @Override
    public final synchronized void close() {
        if (database.isOpen()) {
            database.close();
        }

        instance = null;
    }
}
