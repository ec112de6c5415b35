package com.telmevia.jmqx.manager;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Polyline;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    private static Gps gps(double lat, int kmh) {
        Gps g = new Gps();
        g.setLatitude(lat);
        g.setLongitude(121.47);
        g.setSpeed(kmh);
        return g;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> drawn(AMap map, String what) throws Exception {
        Method m = AMap.class.getDeclaredMethod(what); // the stand-in keeps what it was given
        m.setAccessible(true);
        return (List<T>) m.invoke(map);
    }

    @Test
    public void tripIsDrawnInSpeedColoursWithEventAndEndMarkers() throws Exception {
        List<Gps> track = new ArrayList<>();
        track.add(gps(31.200, 10));
        track.add(gps(31.201, 15));
        track.add(gps(31.202, 50));
        track.add(gps(31.203, 60));
        List<Event> events = new ArrayList<>();
        for (int type : new int[]{1, 112, 6}) {
            Event e = new Event();
            e.setLatitude(31.2015);
            e.setLongitude(121.47);
            e.setType(type);
            events.add(e);
        }
        Travel trip = new Travel();
        trip.setStartLat(31.200);
        trip.setStartLon(121.47);
        trip.setEndLat(31.203);
        trip.setEndLon(121.47);
        AMap map = new AMap(new View(RuntimeEnvironment.getApplication()));
        MapManager.getInstance().initIcon();
        MapManager.getInstance().showGpsRoute(map, track, events, trip);

        List<Polyline> lines = drawn(map, "polylines");
        assertEquals(2, lines.size());
        assertEquals(Color.rgb(230, 60, 34), lines.get(0).getColor()); // up to 20 km/h
        assertEquals(3, lines.get(0).getPoints().size());
        assertEquals(Color.rgb(36, 153, 84), lines.get(1).getColor()); // over 40 km/h
        // Lane departure and hard acceleration get markers, follow (6) none; then start and end.
        assertEquals(4, drawn(map, "markers").size());
    }
}
