/*
 * Robolectric test of the cloud log path. An event logged through the manager must first appear as
 * a row in the local database. Once the clock passes the upload period, it must reach the local
 * POP server's cloudlogs file and then leave the database.
 */
package com.qx.wz.cloudlog;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;

import com.qx.wz.TestPop;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.db.WzDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CloudLogManagerTest {

    /**
     * Robolectric empties background loopers between tests, so a manager an earlier test started
     * has lost its upload schedule: release it (message 14) and start a fresh one.
     */
    @Before
    public void releaseEarlierManager() throws Exception {
        Handler handler = CloudLogManager.getInstance().handler;
        CountDownLatch notReleased = new CountDownLatch(1);
        // The countdown is queued after the release message, so it runs only if the handler is
        // still processing messages. If the release ends the looper thread, the wait ends on the
        // dead thread instead.
        handler.sendEmptyMessage(14);
        handler.post(notReleased::countDown);
        assertTrue(TestPop.await(() ->
                notReleased.getCount() == 0 || !handler.getLooper().getThread().isAlive()));
    }

    @Test
    public void eventIsStoredInWzDbThenUploadedAndDeleted() throws Exception {
        TestPop.start();
        Application app = RuntimeEnvironment.getApplication();
        CloudLogManager.getInstance().init(app, "key", "secret", "device-log");
        // The nanosecond suffix makes the value unique, so rows or lines left by earlier runs
        // cannot satisfy the checks.
        String value = "event-" + System.nanoTime();
        CloudLogManager.getInstance().logEvent("event-code", value);

        WzDatabaseHelper db = WzDatabaseHelper.getInstance(app);
        assertTrue(TestPop.await(() -> stored(db, value)));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61)); // the upload period the config gives
        assertTrue(TestPop.awaitStored("pop/cloudlogs.jsonl", value, "event-code"));
        assertTrue(TestPop.await(() -> !stored(db, value)));
    }

    /**
     * True when any of the rows returned by queryCloudLogs(100) holds the value in its JSON.
     */
    private static boolean stored(WzDatabaseHelper db, String value) {
        for (CloudLogDO row : db.queryCloudLogs(100)) {
            if (row.getJsonValue().contains(value)) return true;
        }
        return false;
    }
}
