/*
 * Robolectric tests of the location manager against the local POP server. Each test starts from an
 * init and a GPS request made in setup, which waits until a GPS listener is registered. Teardown
 * removes the listener, closes the manager and waits until its worker thread is gone. The listener
 * pushes fixes and status codes into one queue, and next() drains that queue in order, looking for
 * a given type.
 */
package com.qx.wz.leone.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.qx.wz.TestPop;
import com.qx.wz.leone.datacenter.receive.QxReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class QxLocationManagerTest {
    /**
     * Holds QxLocation objects and Integer status codes in the order they arrive.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final QxLocationListener listener = new QxLocationListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            received.add(location);
        }

        @Override
        public void onStatusChanged(int event, Bundle extras) {
            received.add(event);
        }
    };
    /**
     * Unique per test instance, so a track line naming it can only come from this run.
     */
    private final String deviceId = "device-" + System.nanoTime();
    private Application app;
    private LocationManager locationManager;

    @Before
    public void initAndRequest() throws Exception {
        TestPop.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front because GPS location updates need ACCESS_FINE_LOCATION.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        QxLocationManager.getInstance().init(new Options.Builder().context(app).appKey("key")
                .appSecret("secret").deviceId(deviceId).deviceType("board").build());
        QxLocationManager.getInstance().requestLocationUpdates(listener, null);
        assertTrue(TestPop.await(() ->
                !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()));
    }

    @After
    public void close() throws Exception {
        QxLocationManager.getInstance().removeUpdates(listener);
        QxLocationManager.getInstance().close();
        // Close is confirmed by waiting until no live thread is named QxLocationManager, so the
        // next test's init does not meet a leftover worker.
        assertTrue(TestPop.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("QxLocationManager"))));
    }

    @Test
    public void initStartsTheEngineAndRequestAsksGpsEverySecond() {
        assertTrue(new File(app.getCacheDir(), "9").isFile());
        // The first GPS request recorded must ask for one update every 1000 ms.
        assertEquals(1000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER)
                .get(0).getIntervalMillis());
    }

    @Test
    public void engineFixAndStatusReachTheListener() throws Exception {
        // next() discards anything of another type that it polls. So the fix must be queued before
        // the 7003 status; otherwise the status would be dropped and the second next() would time
        // out.
        QxReceiver.receiveLocation(4, 31.23, 121.47, 12.0, 3f, 90f, 0.02f, 0L);
        QxLocation fix = (QxLocation) next(QxLocation.class);
        assertEquals(4, fix.getFlags());
        assertEquals(31.23, fix.getLatitude(), 1e-9);
        assertEquals(121.47, fix.getLongitude(), 1e-9);
        assertEquals(System.currentTimeMillis(), fix.getTime(), 60000); // wall clock, not time since boot
        assertEquals(7003, next(Integer.class)); // first fix

        QxReceiver.receiveStatus(3002);
        assertEquals(3002, next(Integer.class));
    }

    @Test
    public void networkUpUploadsTheTrackToThePopServer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network is saved so it can be restored later. Clearing it and broadcasting
        // the connectivity change makes the manager report a status.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(7000, next(Integer.class)); // no network

        // Restoring the network and broadcasting again should start the track upload.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // tid 0: no raw measurements seen
        assertTrue(TestPop.awaitStored("pop/tracks.jsonl", deviceId, "\"tid\":0"));
    }

    private Object next(Class<?> type) throws Exception {
        Object[] found = new Object[1];
        assertTrue("no " + type.getSimpleName() + " received", TestPop.await(() -> {
            // Polls until the queue is empty. The first object of the wanted type is stored in
            // found and ends the wait with true, since the assignment's value is never null; other
            // objects are discarded.
            for (Object o; (o = received.poll()) != null; ) {
                if (type.isInstance(o)) return (found[0] = o) != null;
            }
            return false;
        }));
        return found[0];
    }
}
