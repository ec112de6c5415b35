/*
 * Manages a single SQLite database file that every instance shares through static fields, and
 * defines its nine tables. open builds the SQLiteOpenHelper and the connection once under a
 * class-wide lock, and close tears both down for all users. Each query and write reopens lazily
 * when the connection is missing or closed. If it still is not open, the method does nothing or
 * returns null, 0 or false. Cursors from the find methods belong to the caller to close;
 * DatabaseHelper creates the schema and adds newer tables on a version change.
 */
package com.telmevia.adas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmevia.adas.utils.Toolkits;

import org.apache.log4j.Logger;

public class DBHelper {
	private static final Logger log = Logger.getLogger(DBHelper.class);

	private static final String TAG = "JIMUQX_DB";

	private static final String DATABASE_NAME = "com.telmevia.jm100.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * database file.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * Static, so all DBHelper instances and all DAOs share one connection; a close through any
	 * instance closes it for everyone.
	 */
	private static SQLiteDatabase mDb;

	private final Context mCtx;

	private static DatabaseHelper mDbHelper;

	public DBHelper(Context ctx) {
		this.mCtx = ctx;
	}

	public DBHelper open() throws SQLException {
		// Locks the class because mDb and mDbHelper are static; if the writable database cannot be
		// obtained, the read-only one is kept instead.
		synchronized (DBHelper.class) {
			if (mDb == null) {
				mDbHelper = new DatabaseHelper(mCtx);
				try {
					mDb = mDbHelper.getWritableDatabase();
				} catch (Exception e) {
					mDb = mDbHelper.getReadableDatabase();
				}
			}
		}
		return this;
	}

	public void close() {
		synchronized (DBHelper.class) {
			if (mDb != null && mDb.isOpen()) {
				mDb.close();
			}
			if (mDbHelper != null)
				mDbHelper.close();

			// Clearing both statics makes the next open build a fresh helper instead of reusing a
			// closed one.
			mDb = null;
			mDbHelper = null;
		}
	}

	/**
	 * This synchronized locks the instance, not the class, so it only serialises calls made
	 * through the same DBHelper object.
	 */
	public synchronized long insert(String tableName, ContentValues initialValues) {

		long l = 0;
		try {
			if (mDb == null || !mDb.isOpen()) {
				open();
			}
			if (mDb != null && mDb.isOpen()) {
				l = mDb.insertOrThrow(tableName, null, initialValues);
			}

		} catch (Exception e) {
			if (mDb != null) {
				// When insertOrThrow fails, e.g. on a repeated TIMESTAMP key, replace deletes the
				// conflicting row and writes the new one. The method still returns 0 here because
				// l is not reassigned.
				mDb.replace(tableName, null, initialValues);
			}
			log.error("insertDB by:" + Thread.currentThread() + " Error, e=" + e.getMessage(), e);
		}

		return l;
	}

	public boolean delete(String tableName, String deleteCondition, String[] deleteArgs) {

		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		// True only when at least one row was deleted; also false when the database could not be
		// opened.
		return mDb != null && mDb.isOpen() && mDb.delete(tableName, deleteCondition, deleteArgs) > 0;
	}

	public synchronized int update(String tableName, ContentValues initialValues, String selection,
			String[] selectArgs) {
		int returnValue = 0;

		if (mDb == null || !mDb.isOpen()) {
			open();
		}

		if (mDb != null && mDb.isOpen()) {
			returnValue = mDb.update(tableName, initialValues, selection, selectArgs);
		}
		return returnValue;
	}

	public Cursor find(String sql, String[] selectionArgs) {

		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		if (mDb != null && mDb.isOpen()) {
			// Same raw query as findList(sql, args) but without the instance lock; null means the
			// database could not be opened.
			return mDb.rawQuery(sql, selectionArgs);
		}
		return null;
	}

	public void execSQL(String sql, String[] selectionArgs) {
		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		if (mDb != null && mDb.isOpen()) {
			mDb.execSQL(sql, selectionArgs);
		}
	}

	public Cursor findList(String tableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// A null limit means no LIMIT clause.
		return this.findList(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public Cursor findList(String tableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {

		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		if (mDb != null && mDb.isOpen()) {
			return mDb.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
		return null;
	}

	public synchronized Cursor findList(String sql, String[] selectionArgs) {
		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		if (mDb != null && mDb.isOpen()) {
			return mDb.rawQuery(sql, selectionArgs);
		}
		return null;
	}

	public Cursor findInfo(String tableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit, boolean distinct) throws SQLException {
		Cursor mCursor = null;
		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		if (mDb != null && mDb.isOpen()) {
			mCursor = mDb.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
					limit);
			if (mCursor != null) {
				// Leaves the cursor on the first row so BaseDbDao can map it directly; with no
				// rows moveToFirst returns false and getCount is 0.
				mCursor.moveToFirst();
			}

		}
		return mCursor;
	}

	public void execSQL(String sql) {
		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		if (mDb != null && mDb.isOpen()) {
			mDb.execSQL(sql);
		}
	}

	public boolean isTableExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			// Counts sqlite_master entries of type table with the trimmed name; a count above 0
			// gives true.
			String sql = "SELECT COUNT(1) AS C FROM SQLITE_MASTER WHERE TYPE ='table' AND NAME = ?";
			// mDb is opened lazily here. Any failure is caught and reported as false.
			if (mDb == null || !mDb.isOpen()) {
				open();
			}
			Cursor cursor = mDb.rawQuery(sql, new String[] { tableName.trim() });

			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Every CREATE here uses IF NOT EXISTS, so running a create method on a database that already
	 * has the table is harmless.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			log.debug("onCreate db");
			// Runs only when the database file is first created, building all nine tables.
			createGpsDb(db);
			createEventDb(db);
			createTravelDb(db);
			createTrackDb(db);
			createGeoDb(db);
			createFileDb(db);
			createUploadDb(db);
			createLdwDb(db);
			createFcwDb(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			log.debug("onUpgrade newVer:" + newVer);

			// Whatever oldVer is, this only adds the upload, ldw and fcw tables when they are
			// missing; existing tables keep their rows and columns unchanged.
			createUploadDb(db);
			createLdwDb(db);
			createFcwDb(db);
		}

		private void dropTable(SQLiteDatabase db, String tableName) {
			String sql = "DROP TABLE IF EXISTS " + tableName;
			db.execSQL(sql);
			log.debug("DROP TABLE " + tableName);

		}

		private void createLdwDb(SQLiteDatabase db) {
			// TIMESTAMP is the key, so a second row with the same timestamp takes insert's replace
			// path and overwrites the first.
			String sql = "CREATE TABLE IF NOT EXISTS ldw " +
							"(TIMESTAMP INTEGER NOT NULL PRIMARY KEY," +
							"X1 REAL NOT NULL DEFAULT 0,Y1 REAL NOT NULL DEFAULT 0," +
							"X2 REAL NOT NULL DEFAULT 0,Y2 REAL NOT NULL DEFAULT 0," +
							"X3 REAL NOT NULL DEFAULT 0,Y3 REAL NOT NULL DEFAULT 0," +
							"X4 REAL NOT NULL DEFAULT 0,Y4 REAL NOT NULL DEFAULT 0," +
							"LANE_STATE INTEGER NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE ldw");

		}

		private void createFcwDb(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS fcw " +
							"(TIMESTAMP INTEGER NOT NULL PRIMARY KEY," +
							"X REAL NOT NULL DEFAULT 0,Y REAL NOT NULL DEFAULT 0," +
							"W INTEGER NOT NULL DEFAULT 0,H INTEGER NOT NULL DEFAULT 0,SEC REAL NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE fcw");

		}

		private void createGpsDb(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS gps " +
					"(TIMESTAMP INTEGER NOT NULL PRIMARY KEY," +
					"LATITUDE REAL NOT NULL DEFAULT 0,LONGITUDE REAL NOT NULL DEFAULT 0,ALTITUDE REAL NOT NULL DEFAULT 0," +
					"SPEED INTEGER NOT NULL DEFAULT 0," +
					"COURSE INTEGER NOT NULL DEFAULT 0," +
					"TRAVEL_START_TIMESTAMP INTEGER NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE gps");

		}

		private void createEventDb(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS event " +
					"(TIMESTAMP INTEGER NOT NULL PRIMARY KEY," +
					"TYPE INTEGER NOT NULL ," +
					"LATITUDE REAL NOT NULL DEFAULT 0,LONGITUDE REAL NOT NULL DEFAULT 0," +
					"SPEED INTEGER NOT NULL DEFAULT 0," +
					"TRAVEL_START_TIMESTAMP INTEGER NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE event");

		}

		private void createTrackDb(SQLiteDatabase db) {
			// AUTOINCREMENT makes SQLite assign ID and never reuse an ID from a deleted row.
			String sql = "CREATE TABLE IF NOT EXISTS track " +
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"LATITUDE REAL NOT NULL DEFAULT 0,LONGITUDE REAL NOT NULL DEFAULT 0," +
					"TRAVEL_START_TIMESTAMP INTEGER NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE track");

		}

		private void createFileDb(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS fileentity " +
							"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
							"START_TIMESTAMP INTEGER NOT NULL," +
							"END_TIMESTAMP INTEGER NOT NULL," +
							"TYPE INTEGER NOT NULL," +
							"SIZE INTEGER NOT NULL DEFAULT 0," +
							"DURATION INTEGER NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE file");
		}

		private void createGeoDb(SQLiteDatabase db) {
			// ADDRESS is NOT NULL with no default, so a row whose address is null is rejected.
			String sql = "CREATE TABLE IF NOT EXISTS geo " +
					"(KEY INTEGER NOT NULL PRIMARY KEY," +
					"ADDRESS TEXT NOT NULL" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE geo");
		}

		private void createTravelDb(SQLiteDatabase db) {
			// Keyed on STARTTIME, so only one travel row can exist for each start time.
			String sql = "CREATE TABLE IF NOT EXISTS travel " +
					"(STARTTIME INTEGER NOT NULL PRIMARY KEY," +
					"ENDTIME INTEGER NOT NULL," +
					"STARTLON REAL NOT NULL,STARTLAT REAL NOT NULL," +
					"ENDLON REAL NOT NULL,ENDLAT REAL NOT NULL," +
					"MAXSPEED INTEGER NOT NULL DEFAULT 0," +
					"AVERAGESPEED INTEGER NOT NULL DEFAULT 0," +
					"TOTALTIME INTEGER NOT NULL DEFAULT 0," +
					"TOTALDISTANCE INTEGER NOT NULL DEFAULT 0," +
					"TRAVELSCORE INTEGER NOT NULL DEFAULT 0," +
					"ACCSIDLE INTEGER NOT NULL DEFAULT 0," +
					"OVERSPEED INTEGER NOT NULL DEFAULT 0," +
					"ACCTURN INTEGER NOT NULL DEFAULT 0," +
					"ACCFRONT INTEGER NOT NULL DEFAULT 0," +
					"HMW INTEGER NOT NULL DEFAULT 0," +
					"TTC INTEGER NOT NULL DEFAULT 0," +
					"LDW INTEGER NOT NULL DEFAULT 0" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE travel");
		}

		private void createUploadDb(SQLiteDatabase db) {
            // Keyed on TRAVEL_START_TIMESTAMP, so each value has at most one upload row, and a
            // repeat is overwritten by insert's replace path.
            String sql = "CREATE TABLE IF NOT EXISTS upload " +
                    "(TRAVEL_START_TIMESTAMP INTEGER NOT NULL PRIMARY KEY," +
                    "UPLOAD_TIME INTEGER NOT NULL," +
                    "STATUS INTEGER NOT NULL DEFAULT 0," +
                    "ERROR_CODE INTEGER NOT NULL DEFAULT 0," +
                    "USER_NAME TEXT NOT NULL," +
                    "DEVICE_ID TEXT NOT NULL," +
                    "TRAVEL_ID TEXT NOT NULL" +
					");";
			db.execSQL(sql);
			Toolkits.logD(TAG, "CREATE TABLE upload");
		}
	}
}
