/*
 * Logs events with their position, speed and type, stamped with the current time, and later ties
 * them to a trip by writing that trip's start time into travel_start_timestamp. Per-trip reads and
 * counts filter on that column, so updateEvent must run for a window before those reads can return
 * its events.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.telmevia.adas.bean.Event;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class EventDao extends BaseDbDao<Event> {

    public EventDao(Context ctx) {
        super(ctx);
    }

    /**
     * The timestamp is read at call time in milliseconds, so it records when the event was stored,
     * not when it was detected.
     */
    public void insertEvent(double latitude, double longitude, int speed, int type) {
        Event e = new Event();
        long time = System.currentTimeMillis();
        e.setTimestamp(time);
        e.setLatitude(latitude);
        e.setLongitude(longitude);
        e.setSpeed(speed);
        e.setType(type);
        insert(e);
    }

    /**
     * timeStampStart is passed twice, once as the value to write and once as the inclusive lower
     * bound; for example, start 1000 and end 5000 tag rows stamped 1000 to 5000 with 1000. Rows
     * whose latitude or longitude is exactly 0 are left untagged.
     */
    public void updateEvent(long timeStampStart, long timeStampEnd) {
        String sql = "UPDATE event SET travel_start_timestamp = ? WHERE timestamp >= ? AND timestamp <= ? AND latitude != 0 AND longitude != 0";
        getDbHelper().execSQL(sql, new String[]{timeStampStart + "", timeStampStart + "", timeStampEnd + ""});
    }

    public List<Event> findAllByTravelStartTime(long travelStartTime) {
        String sql = "SELECT * FROM event WHERE TRAVEL_START_TIMESTAMP = ?";
        List<Event> list = findList(sql, new String[]{travelStartTime + ""});
        return list;
    }

    /**
     * Any exception is caught and dropped, so the method returns 0, which reads the same as a trip
     * with no events of that type.
     */
    public int selectTypecount(long travelStartTime, int type) {
        int count = 0;
        try {
            String sql = "SELECT count(*) FROM event WHERE travel_start_timestamp = ?  and type = ?";
            Cursor c = getDbHelper().find(sql, new String[]{travelStartTime + "", type + ""});
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
        } catch (Exception e) {

        }

        return count;
    }

    public void clear() {
        execSQL("DELETE FROM event");
    }
}
