package com.telmevia.adas.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telmevia.adas.bean.StateInfo;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.GpsListener;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsListener.getInstance().register(app);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setSpeed(10f);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        StateInfo state = SystemAPI.instance().getStateInfo();
        assertEquals(31.23, state.getLatitude(), 1e-9);
        assertEquals(121.47, state.getLongitude(), 1e-9);
        assertEquals(1, state.getGpsState());
        // Above 2.78 m/s the shown speed is 3 km/h higher.
        assertEquals(39, state.getSpeedKm());

        // No fix for over 10 s: the next satellite status event reports the loss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(lm).simulateGnssStatusStarted();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state.getGpsState());
        assertEquals(0, state.getSpeedKm());
        GpsListener.getInstance().unregister();
    }

    @Test
    public void stopsWhenOnlyTheNetworkGaveFixes() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1).destroy();
    }
}
