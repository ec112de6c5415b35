package com.telmevia.jmqx.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.os.Looper;

import com.qx.wz.TestPop;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.AlarmEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {

    /** Runs the 100 ms sensor loop n times (its clock is the emulated one). */
    private static void ticks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static String storedTypes() {
        List<Integer> types = new ArrayList<>();
        for (Event e : SQLiteFactory.getInstance().getEventDao().findAllByTravelStartTime(0)) {
            types.add(e.getType());
        }
        return types.toString();
    }

    @Test
    public void hardBrakeAtSpeedIsPostedOncePer30Seconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteFactory.getInstance().init(app);
        AlarmEventListener.getInstance().register(app);
        SensorManager sensors = SensorManager.getInstance();
        try {
            SystemAPI.instance().getStateInfo().setSpeed(0);
            sensors.start(app);
            // Standing still, gravity on x: the mount is calibrated from these samples.
            sensors.result(Sensor.TYPE_ACCELEROMETER, new float[]{9.8f, 0.1f, 0.1f});
            ticks(12);
            SystemAPI.instance().getStateInfo().setSpeed(50 / 3.6f);
            sensors.result(Sensor.TYPE_ACCELEROMETER, new float[]{9.8f, 0.1f, -4f});
            assertTrue(TestPop.await(() -> {
                ticks(1);
                return storedTypes().equals("[112]");
            }));
            ticks(10); // still braking, within 30 s: no second event
            assertEquals("[112]", storedTypes());
        } finally {
            sensors.result(Sensor.TYPE_ACCELEROMETER, new float[]{9.8f, 0.1f, 0.1f});
            sensors.stop();
            AlarmEventListener.getInstance().unRegister();
            SQLiteFactory.getInstance().getEventDao().close();
        }
    }
}
