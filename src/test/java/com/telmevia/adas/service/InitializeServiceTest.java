/*
 * Starts InitializeService by hand and checks that it plays the boot sound and registers the alarm
 * dispatcher. Posted alarms must then play the lane-departure sound and be stored as events.
 * tearDown releases the listener, the sounds and the event database, since these singletons
 * outlive a test.
 */
package com.telmevia.adas.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qx.wz.TestPop;
import com.telmevia.adas.R;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.media.SoundManager;
import com.telmevia.adas.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializeServiceTest {

    @After
    public void tearDown() {
        // Unregistering first means no further alarm reaches the sound manager or the database
        // while they are being released.
        AlarmEventListener.getInstance().unRegister();
        SoundManager.getInstance().release();
        SQLiteFactory.getInstance().getEventDao().close();
    }

    @Test
    public void startLoadsSoundsAndRegistersTheAlarmDispatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database is initialised before the service runs, since the posted alarms store their
        // events there.
        SQLiteFactory.getInstance().init(app);
        InitializeService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on the test thread with the intent that
        // InitializeService.start queued.
        Robolectric.buildIntentService(InitializeService.class, intent).create().get().onHandleIntent(intent);
        // Without an external storage path the no-sdcard sound is expected instead of the boot
        // sound.
        final int boot = AppUtils.ExtSDPATH == null ? R.raw.no_sdcard : R.raw.boot;
        assertTrue(TestPop.await(() -> SoundManager.getInstance().getSoundID() == boot));

        // What the engine (RecvMessage) and the navigator post: a left lane departure, then overspeed.
        AlarmEventListener.getInstance().post(AlarmEventListener.MSG_ALARM_TYPE,
                AlarmEventListener.SUB_MSG_ALARM_LDWL);
        // Warning voice type 0 picks ldw_r, and any other type picks ldw.
        final int ldw = GloableConfig.getInstance().getWarningVoiceType() == 0 ? R.raw.ldw_r : R.raw.ldw;
        assertTrue(TestPop.await(() -> SoundManager.getInstance().getSoundID() == ldw));
        AlarmEventListener.getInstance().post(AlarmEventListener.MSG_ALARM_TYPE,
                AlarmEventListener.MSG_EVENT_OVER_SPEED);
        // Both posted alarms must end up as stored events, listed by type in posting order.
        assertTrue(TestPop.await(() -> storedTypes().equals("[1, 114]")));
    }

    /**
     * Joins the stored event types with List.toString, giving text such as "[1, 114]" for
     * comparison.
     */
    private static String storedTypes() {
        List<Integer> types = new ArrayList<>();
        for (Event e : SQLiteFactory.getInstance().getEventDao().findAllByTravelStartTime(0)) {
            types.add(e.getType());
        }
        return types.toString();
    }
}
