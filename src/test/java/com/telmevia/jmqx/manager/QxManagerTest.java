package com.telmevia.jmqx.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.qx.wz.TestPop;
import com.qx.wz.leone.datacenter.receive.QxReceiver;
import com.qx.wz.leone.location.QxLocation;
import com.qx.wz.leone.location.QxLocationManager;
import com.telmevia.adas.utils.SPUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QxManagerTest {

    @Test
    public void startsTheLibraryAndTheEngineFixReachesItsListener() throws Exception {
        TestPop.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        QxManager qx = QxManager.getInstance();
        qx.init(app);
        String deviceId = (String) SPUtils.get(app, "qx_key_id", "");
        assertTrue(deviceId.length() > 0); // made on the first init and kept
        qx.requestLocationUpdates();
        try {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            assertTrue(TestPop.await(() ->
                    !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()));
            QxReceiver.receiveLocation(4, 31.23, 121.47, 12.0, 3f, 90f, 0.02f, 0L);
            assertTrue(TestPop.await(() -> {
                QxLocation fix = deliveredTo(qx);
                return fix != null && fix.getLatitude() == 31.23 && fix.getLongitude() == 121.47;
            }));
        } finally {
            qx.close();
        }
    }

    /** The last fix the library handed to the listener (its update record's baseline). */
    @SuppressWarnings("unchecked")
    private static QxLocation deliveredTo(Object listener) throws Exception {
        Object manager = field(QxLocationManager.getInstance(), "manager");
        Map<String, List<Object>> records = (Map<String, List<Object>>) field(manager, "updateRecords");
        for (Object r : records.getOrDefault("rtd", Collections.emptyList())) {
            if (field(field(r, "listenerRecord"), "listener") == listener) {
                return (QxLocation) field(r, "lastLocation");
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
