/*
 * Tests DeleteFileManager's space check on a card that reports no free space. Files are given
 * chosen modification times in the video and capture folders, CHECK_SD_SPACE is posted, and the
 * test waits for deletions. Each kind should lose only its oldest file per check, and a stopped
 * and restarted manager should keep doing so.
 */
package com.telmevia.adas.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.wz.TestPop;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.CleanStorage;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileManagerTest {
    @Rule
    public final CleanStorage storage = new CleanStorage();

    /**
     * Creates an empty file and sets its modification time. The asserts fail if the file already
     * exists or the time cannot be set.
     */
    private static File file(String dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(modified));
        return f;
    }

    /**
     * Sorted so that the comparison does not depend on the order list() returns. list() returns
     * null for a missing folder, and the sort would then throw.
     */
    private static String names(String dir) {
        String[] list = new File(dir).list();
        Arrays.sort(list);
        return Arrays.toString(list);
    }

    @Test
    public void aFullCardLosesTheOldestFileOfEachKind() throws Exception {
        // t is an hour ago. The videos are at t and t minus 60 s; the pictures are at t minus 120
        // s and t plus 60 s. So VID_..09 and 0-..08 are the oldest of their kinds.
        long t = System.currentTimeMillis() - 3_600_000;
        file(AppUtils.VIDEO_PATH, "VID_20261217100000.mp4", t);
        file(AppUtils.VIDEO_PATH, "VID_20261217090000.mp4", t - 60_000);
        file(AppUtils.CAP_PIC_PATH, "0-20261217080000000.jpg", t - 120_000);
        file(AppUtils.CAP_PIC_PATH, "0-20261217110000000.jpg", t + 60_000);
        DeleteFileManager manager = DeleteFileManager.getInstance();
        manager.start();
        try {
            // The emulated card reports no free space, below the reserve.
            manager.post(DeleteFileManager.CHECK_SD_SPACE);
            // Waits until one video is left, then checks that the pictures also lost exactly their
            // oldest.
            assertTrue(TestPop.await(() -> new File(AppUtils.VIDEO_PATH).list().length == 1));
            assertEquals("[VID_20261217100000.mp4]", names(AppUtils.VIDEO_PATH));
            assertEquals("[0-20261217110000000.jpg]", names(AppUtils.CAP_PIC_PATH));
        } finally {
            // Stopped in finally so the manager is not left running for other tests.
            manager.stop();
        }
    }

    @Test
    public void aRestartedManagerStillFreesAFullCard() throws Exception {
        long t = System.currentTimeMillis() - 3_600_000;
        file(AppUtils.VIDEO_PATH, "VID_20261217100000.mp4", t);
        file(AppUtils.VIDEO_PATH, "VID_20261217090000.mp4", t - 60_000);
        file(AppUtils.VIDEO_PATH, "VID_20261217080000.mp4", t - 120_000);
        DeleteFileManager manager = DeleteFileManager.getInstance();
        manager.start();
        try {
            manager.post(DeleteFileManager.CHECK_SD_SPACE);
            // One check removes one of the three videos, leaving two. Stopping and starting again
            // must allow the next check to remove another.
            assertTrue(TestPop.await(() -> new File(AppUtils.VIDEO_PATH).list().length == 2));
            manager.stop();
            manager.start();
            manager.post(DeleteFileManager.CHECK_SD_SPACE);
            assertTrue(TestPop.await(() -> new File(AppUtils.VIDEO_PATH).list().length == 1));
            // The two oldest went, one per check, and only the newest video is left.
            assertEquals("[VID_20261217100000.mp4]", names(AppUtils.VIDEO_PATH));
        } finally {
            manager.stop();
        }
    }
}
