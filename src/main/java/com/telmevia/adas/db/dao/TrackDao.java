/*
 * Saves a trip's route as one row per coordinate, all carrying the trip's start time, and reads
 * the route back by that start time.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.bean.Track;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class TrackDao extends BaseDbDao<Track> {

    public TrackDao(Context ctx) {
        super(ctx);
    }

    public void insertTrack(Track t) {
        insert(t);
    }

    /**
     * Inserts each point as its own row in list order; an empty list writes nothing. No per-point
     * timestamp is set.
     */
    public void insertList(List<LatLng> list, long startTime) {
        for(LatLng ll : list) {
            Track t = new Track();
            t.setLatitude(ll.latitude);
            t.setLongitude(ll.longitude);
            t.setTravel_start_timestamp(startTime);
            insertTrack(t);
        }
    }

    /**
     * Rows are matched only on the start time shared by every point of one trip.
     */
    public List<Track> findAllByTravelStartTime(long travelStartTime) {
        String sql = "SELECT * FROM track WHERE TRAVEL_START_TIMESTAMP = ?";
        List<Track> list = findList(sql, new String[]{travelStartTime + ""});
        return list;
    }

    public void clear() {
        execSQL("DELETE FROM track");
    }
}
