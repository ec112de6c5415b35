/*
 * Records position fixes stamped with the insert time. Later it tags the fixes in a time window
 * with a trip start time, so trip queries can read them back. It also offers lookups by exact or
 * nearest time and min, max and speed figures over the rows after a given time.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class GpsDao extends BaseDbDao<Gps> {

    public GpsDao(Context ctx) {
        super(ctx);
    }

    /**
     * The int casts truncate toward zero, so a bearing of 12.9 is stored as 12. Exceptions are
     * printed and dropped, so a failed insert never reaches the caller.
     */
    public void insertGps(double latitude, double longitude, float bearing, float speed) {
        try {
            Gps gps = new Gps();
            long time = System.currentTimeMillis();
            gps.setTimestamp(time);
            gps.setLatitude(latitude);
            gps.setLongitude(longitude);
            gps.setCourse((int) bearing);
            gps.setSpeed((int) speed);
            insert(gps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGps(long startTime, long endTime) {
        // The GROUP BY keeps one timestamp for each distinct latitude/longitude pair inside the
        // inclusive window. Repeated fixes at the same spot therefore stay untagged, as do fixes
        // with either coordinate exactly 0. startTime serves as both the written value and the
        // lower bound.
        String sql = "UPDATE gps SET TRAVEL_START_TIMESTAMP = ? WHERE TIMESTAMP IN (SELECT TIMESTAMP FROM gps WHERE TIMESTAMP >= ? AND TIMESTAMP <= ? AND LATITUDE != 0 AND LONGITUDE != 0 GROUP BY LATITUDE, LONGITUDE)";
        getDbHelper().execSQL(sql, new String[]{startTime + "", startTime + "", endTime + ""});
    }

    public List<Gps> findAll() {
        String sql = "SELECT * FROM gps";
        List<Gps> list = findList(sql, null);
        return list;
    }

    public List<Gps> findAllByTravelStartTime(long travelStartTime) {
        String sql = "SELECT * FROM gps WHERE TRAVEL_START_TIMESTAMP = ?";
        List<Gps> list = findList(sql, new String[]{travelStartTime + ""});
        return list;
    }


    public Gps findByTime(long time) {
        // Matches only an identical millisecond timestamp.
        Gps gps = findInfo("TIMESTAMP = ?", new String[]{time + ""});
        return gps;
    }

    public Gps findNeareastByTime(long time) {
        // Takes the first row the database returns at or after time, with no ORDER BY in the
        // clause.
        Gps gps = findInfo("TIMESTAMP >= ? LIMIT 1", new String[]{time + ""});
        return gps;
    }

    /**
     * The bound is strict, so a row stamped exactly tsMin is excluded. Any exception makes the
     * method return 0.
     */
    public long selectMinTime(long tsMin) {
        long minTime = 0;
        try {
            String sql = "SELECT min(TIMESTAMP) FROM gps WHERE TIMESTAMP > ?";
            Cursor c = getDbHelper().find(sql, new String[]{tsMin + ""});
            c.moveToFirst();
            minTime = c.getLong(0);
            c.close();
        } catch (Exception e) {

        }

        return minTime;
    }

    /**
     * tsMax is a lower bound here, so the result is the latest timestamp after it. Any exception
     * makes the method return 0.
     */
    public long selectMaxTime(long tsMax) {
        long maxTime = 0;
        try {
            String sql = "SELECT max(TIMESTAMP) FROM gps WHERE TIMESTAMP > ?";
            Cursor c = getDbHelper().find(sql, new String[]{tsMax + ""});
            c.moveToFirst();
            maxTime = c.getLong(0);
            c.close();
        } catch (Exception e) {

        }

        return maxTime;
    }

    /**
     * Returns the highest stored integer speed among rows after tsMax, or 0 if the query throws.
     */
    public int selectMaxSpeed(long tsMax) {
        int maxSpeed = 0;
        try {
            String sql = "SELECT max(SPEED) FROM gps WHERE TIMESTAMP > ?";
            Cursor c = getDbHelper().find(sql, new String[]{tsMax + ""});
            c.moveToFirst();
            maxSpeed = c.getInt(0);
            c.close();
        } catch (Exception e) {

        }

        return maxSpeed;
    }

    public void clear() {
        execSQL("DELETE FROM gps");
    }
}
