/*
 * Drives GpsService through Robolectric's shadow LocationManager and checks what reaches the
 * StateInfo held by SystemAPI. The tests that register the shared GpsListener with the app before
 * starting the service also unregister it at their end. The main looper is idled after each
 * simulated event so the posted callbacks run before the asserts.
 */
package com.telmevia.adas.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telmevia.adas.bean.GpsStatusInfo;
import com.telmevia.adas.bean.StateInfo;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.GpsListener;
import com.telmevia.adas.utils.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {

    @Test
    public void fixReachesTheLiveStateAndItsLossIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first, so the service can use the location provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsListener.getInstance().register(app);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // 10 m/s is 36 km/h, so adding 3 gives the 39 expected below.
        fix.setSpeed(10f);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The same StateInfo object is read again after the loss, so the service updates this
        // instance rather than replacing it.
        StateInfo state = SystemAPI.instance().getStateInfo();
        assertEquals(31.23, state.getLatitude(), 1e-9);
        assertEquals(121.47, state.getLongitude(), 1e-9);
        assertEquals(1, state.getGpsState());
        // Above 2.78 m/s the shown speed is 3 km/h higher.
        assertEquals(39, state.getSpeedKm());

        // No fix for over 10 s: the next satellite status event reports the loss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The status event after 11 quiet seconds is what reports the loss; the time passing alone
        // is not.
        shadowOf(lm).simulateGnssStatusStarted();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the GPS state and the speed drop to 0.
        assertEquals(0, state.getGpsState());
        assertEquals(0, state.getSpeedKm());
        GpsListener.getInstance().unregister();
    }

    @Test
    public void askedSatellitesAreBroadcastOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsListener.getInstance().register(app);
        // Setting the flag asks the service for one satellite broadcast.
        SPUtils.put(app, "IsSatellite", true);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // 3200 ms is the first-position time, and each info is expected to carry it.
        shadowOf(lm).simulateGnssStatusFirstFix(3200);
        // Satellite 7 has a 38 dB-Hz signal and is used in the solution; satellite 12 is not used.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 38f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 21f, 10f, 300f, false, true, false, false, 0f, false, 0f)
                .build());
        shadowOf(Looper.getMainLooper()).idle();

        GpsStatusInfo[] infos = SystemAPI.instance().getStateInfo().getInfos();
        assertEquals(2, infos.length);
        assertEquals(3200, infos[0].getmTimeToFirstFix());
        assertEquals(7, infos[0].getmPrn());
        assertEquals(38f, infos[0].getmSnr(), 0f);
        assertTrue(infos[0].getUsedInFix());
        assertEquals(12, infos[1].getmPrn());
        assertFalse(infos[1].getUsedInFix());
        // The default passed to get is true, so false here means the service wrote false, making
        // the broadcast happen only once.
        assertFalse((Boolean) SPUtils.get(app, "IsSatellite", true));
        GpsListener.getInstance().unregister();
    }

    @Test
    public void stopsWhenOnlyTheNetworkGaveFixes() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With only the network provider enabled, creating, starting and destroying the service
        // must complete without throwing; this test has no asserts.
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1).destroy();
    }
}
