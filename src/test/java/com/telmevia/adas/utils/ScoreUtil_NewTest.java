package com.telmevia.adas.utils;

import static org.junit.Assert.assertEquals;

import com.telmevia.adas.bean.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScoreUtil_NewTest {

    private static Event event(int type, int speed) {
        Event e = new Event();
        e.setType(type);
        e.setSpeed(speed);
        return e;
    }

    @Test
    public void tripWithoutEventsScoresFullMarks() {
        assertEquals(100, ScoreUtil_New.obtianScore(20000, new ArrayList<Event>()));
    }

    @Test
    public void eventsPerKilometreLowerTheScore() {
        // Over 1 km: two lane departures at 50 km/h (100 x 0.88^2, weight 0.225) and one
        // collision warning at 60 km/h (100 x 0.8, weight 0.3375); the one at 30 km/h is under
        // SOFT_TTC_SPEED and does not count: 17.42 + 27 + 43.75 = 88.17.
        List<Event> events = new ArrayList<Event>(Arrays.asList(
                event(1, 50), event(2, 50), event(5, 60), event(5, 30)));
        assertEquals(88, ScoreUtil_New.obtianScore(1000, events));

        // One overspeed per km scales the whole score by 0.9.
        events.add(event(114, 90));
        assertEquals(79, ScoreUtil_New.obtianScore(1000, events));
    }
}
