/*
 * Keeps one row per trip, keyed by its start time and written as an upsert. It lists the trips
 * that pass distance and time thresholds, the trips with zero distance, and the end time of the
 * latest trip.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class TravelDao extends BaseDbDao<Travel> {

    public TravelDao(Context ctx) {
        super(ctx);
    }

    /**
     * Looks up an existing row by start time, then either updates it with the whole object or
     * inserts a new one.
     */
    public void insertTravel(Travel travel) {
        Travel t = findInfo(travel.getStartTime() + "");
        if (t != null) {
            update(travel);
        } else {
            insert(travel);
        }
    }

    public Travel findTravel(long sTime) {
        Travel travel = findInfo(sTime + "");
        return travel;
    }

    public List<Travel> findAll() {
        // Keeps only trips with TOTALDISTANCE over 500 and TOTALTIME over 60, newest start first;
        // a trip at exactly 500 or 60 is left out.
        List<Travel> list = findList("SELECT * FROM travel WHERE TOTALDISTANCE > 500 and TOTALTIME > 60 ORDER BY STARTTIME DESC", null);
        return list;
    }


    public List<Travel> findAllNoDistance() {
        List<Travel> list = findList("SELECT * FROM travel WHERE TOTALDISTANCE = 0", null);
        return list;
    }

    /**
     * Picks the trip with the latest start time. It returns 0 when the table is empty or the query
     * throws, and the finally block closes the cursor even if reading it fails.
     */
    public long selectLastTravel() {

        long endTime = 0;
        try {
            String sql = "SELECT ENDTIME FROM travel ORDER BY STARTTIME DESC LIMIT 1";
            Cursor c = getDbHelper().find(sql, null);
            try {
                if (c.moveToFirst()) {
                    endTime = c.getLong(0);
                }
            } finally {
                c.close();
            }

        } catch (Exception e) {

        }

        return endTime;
    }


    public void clear() {
        execSQL("DELETE FROM travel");
    }
}
