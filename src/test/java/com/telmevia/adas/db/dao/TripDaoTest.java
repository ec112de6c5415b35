/*
 * Runs the trip DAOs from SQLiteFactory on Robolectric's database. GPS and event rows are stamped
 * with the wall clock, then bound to a trip by its start and end times and read back by that start
 * time. Further tests check that a travel saved without a distance is updated in place and that
 * every track point gets a row. The shared connection is closed after each test.
 */
package com.telmevia.adas.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.db.SQLiteFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripDaoTest {

    private SQLiteFactory db;

    @Before
    public void setUp() {
        // A shared factory, re-initialised with the application before every test.
        db = SQLiteFactory.getInstance();
        db.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The connection is shared by every DAO; the next test opens its own database.
        db.getGpsDao().close();
    }

    /** The DAOs stamp rows with the wall clock and the stamp is the key, so rows need distinct ms. */
    private static void tick() {
        try {
            // Five milliseconds is enough for each insert to get a different stamp, and so a
            // different key.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tripGpsRowsMaxSpeedAndEventCountsAreReadBack() {
        GpsDao gps = db.getGpsDao();
        EventDao events = db.getEventDao();
        // From the asserts below, the last two arguments are the course and the speed. The speeds
        // 30.4, 55.9 and 42 give a maximum of 55, so the fraction is dropped.
        gps.insertGps(31.2301, 121.4701, 90f, 30.4f);
        tick();
        // The third argument is the speed and the fourth is the event type. Type 1 is inserted
        // twice, and types 5 and 111 once each.
        events.insertEvent(31.2302, 121.4702, 40, 1);
        tick();
        gps.insertGps(31.2303, 121.4703, 91f, 55.9f);
        tick();
        events.insertEvent(31.2304, 121.4704, 50, 1);
        tick();
        events.insertEvent(31.2304, 121.4704, 50, 5);
        tick();
        events.insertEvent(31.2305, 121.4705, 45, 111);
        tick();
        gps.insertGps(31.2306, 121.4706, 92f, 42f);

        // As TravelManager.checkLastTravel closes a trip after the last stored one (none here).
        long start = gps.selectMinTime(0);
        long end = gps.selectMaxTime(0);
        // Rows between start and end are marked with the trip's start time, which the finders
        // below use as their key.
        gps.updateGps(start, end);
        events.updateEvent(start, end);

        List<Gps> rows = gps.findAllByTravelStartTime(start);
        assertEquals(3, rows.size());
        // Index 1 is the second GPS row inserted, so rows come back in insertion order.
        assertEquals(31.2303, rows.get(1).getLatitude(), 1e-9);
        assertEquals(91, rows.get(1).getCourse());
        assertEquals(55, gps.selectMaxSpeed(0));
        assertEquals(4, events.findAllByTravelStartTime(start).size());
        assertEquals(40, events.findAllByTravelStartTime(start).get(0).getSpeed().intValue());
        // The count is per type within the trip: 2 for type 1, 1 each for types 5 and 111, and 0
        // for type 3, which was never inserted.
        assertEquals(2, events.selectTypecount(start, 1));
        assertEquals(1, events.selectTypecount(start, 5));
        assertEquals(1, events.selectTypecount(start, 111));
        assertEquals(0, events.selectTypecount(start, 3));
    }

    @Test
    public void tripSavedWithoutDistanceIsFoundThenUpdatedInPlace() {
        TravelDao travels = db.getTravelDao();
        Travel t = new Travel();
        t.setStartTime(1000L);
        // The trip runs from 1000 ms to 601000 ms, which is 600 s, the total time set below.
        t.setEndTime(601000L);
        t.setMaxSpeed(80);
        travels.insertTravel(t);
        assertEquals(1, travels.findAllNoDistance().size());

        Travel found = travels.findTravel(1000L);
        found.setTotalDistance(5200);
        found.setTotalTime(600);
        // Inserting a travel with the same start time replaces the row, which findAll's count of 1
        // confirms.
        travels.insertTravel(found);

        assertEquals(0, travels.findAllNoDistance().size());
        assertEquals(1, travels.findAll().size());
        assertEquals(600, travels.findTravel(1000L).getTotalTime().intValue());
        // selectLastTravel gives the end time of the latest trip, 601000.
        assertEquals(601000L, travels.selectLastTravel());
    }

    @Test
    public void everyTrackPointGetsItsOwnRow() {
        TrackDao tracks = db.getTrackDao();
        // Both points are stored under travel start time 5000.
        tracks.insertList(Arrays.asList(new LatLng(31.1, 121.1), new LatLng(31.2, 121.2)), 5000L);

        List<com.telmevia.adas.bean.Track> rows = tracks.findAllByTravelStartTime(5000L);
        assertEquals(2, rows.size());
        // Each row gets an id when it is inserted.
        assertNotNull(rows.get(0).getId());
        assertEquals(121.2, rows.get(1).getLongitude(), 1e-9);
    }
}
