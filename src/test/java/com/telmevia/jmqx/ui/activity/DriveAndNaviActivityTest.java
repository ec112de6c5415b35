/*
 * Provides shared helpers and tests for the drive screen. Screens are built through Robolectric
 * controllers kept on one static stack, reached from home by clicking a button and following the
 * intent it started, and torn down newest first after each test. A GPS position is delivered by
 * first running any queued GpsService start, so it registers for location updates, then simulating
 * a location through the LocationManager shadow and advancing the main looper. Other test classes
 * call these static helpers and reuse closeScreens from their own @After methods.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.telmevia.adas.JniInterface;
import com.telmevia.adas.service.GpsService;
import com.telmevia.adas.widget.view.LDWLane;
import com.telmevia.jmqx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
public class DriveAndNaviActivityTest {

    /**
     * Static, so helpers called from other test classes push onto the same stack that closeScreens
     * empties.
     */
    private static final Deque<ActivityController<?>> opened = new ArrayDeque<>();

    static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept so it can be destroyed later.
        opened.push(Robolectric.buildActivity(screen, intent).setup());
        return (Activity) opened.peek().get();
    }

    /** The home screen, which does the app's start-up. */
    static Activity home() {
        // A null intent lets Robolectric build a default one for the class.
        return open(DriveNaviMainActivity.class, null);
    }

    /**
     * Closing the screens releases what they hold in process-wide singletons for the next test
     * (camera and its threads, GPS receiver, navigator).
     */
    @After
    public void closeScreens() {
        // Pops newest first, so a screen opened from another is torn down before its opener.
        while (!opened.isEmpty()) {
            ActivityController<?> screen = opened.pop();
            if (!screen.get().isFinishing()) {
                screen.pause().stop();
            }
            screen.destroy();
        }
    }

    /** A home button opens the screen the intent names. */
    static Activity openFromHome(int buttonId, Class<? extends Activity> screen) {
        home().findViewById(buttonId).performClick();
        return next(screen);
    }

    static Activity next(Class<? extends Activity> screen) {
        // Takes and consumes the oldest intent the application was asked to start; a different
        // screen fails the assertion, and nothing started gives a null intent and a
        // NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** A fix through the location shadow, as the GPS would give it, to the services the app started. */
    static void gpsFix(double lat, double lon, float kmh) {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Drains every queued service start and runs only the GpsService ones, so location updates
        // are requested before the position is simulated and a listener exists to receive it.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (GpsService.class.getName().equals(service.getComponent().getClassName())) {
                try {
                    Robolectric.buildService(GpsService.class, service).create().startCommand(0, 1);
                } catch (UnsupportedOperationException gpsStatusGoneOnSdk35) {
                    // thrown after the location updates were requested
                }
            }
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Location speed is in m/s: 60 km/h becomes 60 / 3.6 ≈ 16.67 m/s.
        fix.setSpeed(kmh / 3.6f);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Both clocks are stamped with now, so the position carries a current time in both bases.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // "location" is the Context.LOCATION_SERVICE name.
        shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(fix);
        // 100 ms of main-looper time lets the listeners and any UI updates they post run before
        // callers check the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void laneFromTheEngineReachesTheLaneOverlay() {
        Activity drive = openFromHome(R.id.drive_navi_home_adas_rl, DriveAndNaviActivity.class);
        // A one-element array, so the lambda can write back the turn state it receives.
        int[] state = {0};
        ((LDWLane) drive.findViewById(R.id.ldw)).setTurnChange(s -> state[0] = s);

        // Eight lane coordinates and a final 2, which must arrive unchanged as the overlay's turn
        // state.
        JniInterface.DrawLane(.3f, .9f, .45f, .6f, .7f, .9f, .55f, .6f, 2);

        assertEquals(2, state[0]);
    }

    @Test
    public void gpsFixShowsTheSpeed() {
        Activity drive = openFromHome(R.id.drive_navi_home_adas_rl, DriveAndNaviActivity.class);

        // gpsFix hands 60 km/h over as m/s; the screen shows it back in km/h.
        gpsFix(39.9, 116.4, 60);

        // above 10 km/h the app adds 3 km/h to the GPS speed
        assertEquals("63", ((TextView) drive.findViewById(R.id.dr_rotate_speed_tv)).getText().toString());
    }

    @Test
    public void hudSpeedDialSpinsAgainAfterAStop() {
        home();
        // home() first, for the start-up the HUD screen relies on.
        Activity hud = open(DriveModeActivity.class, null);
        View dial = hud.findViewById(R.id.dr_rotate_speed_iv);

        // Moving, stopped, then moving again; each position steps 0.0001° north, and the stop must
        // clear the dial's animation before the restart sets a new one.
        gpsFix(39.9000, 116.4000, 30);
        gpsFix(39.9001, 116.4000, 0);
        assertNull(dial.getAnimation());
        gpsFix(39.9002, 116.4000, 30);

        assertNotNull(dial.getAnimation());
    }
}
