/*
 * Checks the switch into low-energy mode. The test builds CpuStateListener's private static nested
 * JmCpuTracker by reflection, sets its private mLastCpuTemp and calls onLoadChanged once per
 * sample. It registers itself on the event bus to capture the CpuEvent posted on each change. 180
 * hot samples followed by a cool one leave the mode off, and only the 181st hot sample in a row
 * turns it on.
 */
package com.telmevia.adas.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telmevia.adas.Constants;
import com.telmevia.adas.device.JmProcessCpuTracker;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.jmqx.eventbus.CpuEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuStateListenerTest {
    /**
     * Holds the latest CpuEvent received through the event bus.
     */
    private CpuEvent last;

    @Subscribe
    public void onCpu(CpuEvent event) {
        last = event;
    }

    @Test
    public void lowEnergyModeAfterMoreThan180HotSamplesInARow() throws Exception {
        CpuStateListener.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // The listener's own tracker, fed the temperatures a hot phone reports.
        Constructor<?> k = Class.forName(CpuStateListener.class.getName() + "$JmCpuTracker").getDeclaredConstructor();
        k.setAccessible(true);
        JmProcessCpuTracker tracker = (JmProcessCpuTracker) k.newInstance();
        Field temp = JmProcessCpuTracker.class.getDeclaredField("mLastCpuTemp");
        temp.setAccessible(true);
        // LOW_ENERGY_MODE is static and global, so it is cleared before the run and again in
        // finally.
        Constants.LOW_ENERGY_MODE = false;
        EventUtils.register(this);
        try {
            temp.setFloat(tracker, 70f);
            for (int i = 0; i < 180; i++) tracker.onLoadChanged();
            temp.setFloat(tracker, 60f); // one cool sample starts the count again
            tracker.onLoadChanged();
            // The event carries the cool sample's temperature, 60.
            assertEquals(60, last.temp);
            temp.setFloat(tracker, 70f);
            for (int i = 0; i < 180; i++) tracker.onLoadChanged();
            // After exactly 180 hot samples the mode is still off; the next sample switches it on.
            assertFalse(Constants.LOW_ENERGY_MODE);
            tracker.onLoadChanged();
            assertTrue(Constants.LOW_ENERGY_MODE);
        } finally {
            EventUtils.unregister(this);
            Constants.LOW_ENERGY_MODE = false;
        }
    }
}
