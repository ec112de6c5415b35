package com.telmevia.jmqx.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.CleanStorage;
import com.telmevia.adas.utils.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryManagerTest {
    @Rule
    public final CleanStorage storage = new CleanStorage();
    private String imei;

    @Before
    public void readImei() {
        Application app = RuntimeEnvironment.getApplication();
        imei = AppUtils.getIMEI(app);
    }

    /** A photo named as JMCameraManager names it: IMEI-yyyyMMddHHmmssSSS[-11].jpg. */
    private String photo(String time, String suffix) throws Exception {
        File f = new File(AppUtils.CAP_PIC_PATH, imei + "-" + time + suffix + ".jpg");
        assertTrue(f.createNewFile());
        return f.getAbsolutePath();
    }

    /** A loop recording named as JMediaRecorder names it. */
    private String video(String time) throws Exception {
        long ms = new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
        File f = new File(AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(ms) + ".mp4");
        assertTrue(f.createNewFile());
        return f.getAbsolutePath();
    }

    private static String days(List<ImageVideoDate> groups) {
        StringBuilder sb = new StringBuilder();
        for (ImageVideoDate d : groups) sb.append(d.getText()).append(d.getImgList().size());
        return sb.toString();
    }

    @Test
    public void scanGroupsByDayNewestDayAndNewestFileFirst() throws Exception {
        String p1 = photo("20261216080000000", "");
        String p2 = photo("20261217090000000", "-11");
        String p3 = photo("20261217100000000", "");
        String v1 = video("20261215070000");
        String v2 = video("20261217110000");
        GalleryManager gm = GalleryManager.getInstance();
        CountDownLatch done = new CountDownLatch(1);
        gm.setScanLocalFileListener(done::countDown);
        gm.scanLocalFile();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        List<ImageVideoDate> pics = gm.getFiles(GalleryManager.MediaTypePicCap);
        assertEquals("2026-12-172" + "2026-12-161", days(pics));
        assertEquals(List.of(p3, p2), pics.get(0).getImgList());
        assertEquals("2026-12-171" + "2026-12-151", days(gm.getFiles(GalleryManager.MediaTypeVideoRec)));
        assertEquals("2026-12-173" + "2026-12-161" + "2026-12-151", days(gm.getTotalData()));
        assertEquals(List.of(v2, p3, p2), gm.getTotalData().get(0).getImgList());

        // A photo taken later that day goes to the head of its day; a new day opens a new head group.
        String p4 = photo("20261217120000000", "");
        gm.addFile(p4);
        assertEquals(List.of(p4, p3, p2), pics.get(0).getImgList());
        String p5 = photo("20261218080000000", "");
        gm.addFile(p5);
        assertEquals("2026-12-181" + "2026-12-173" + "2026-12-161", days(pics));
        assertEquals(p5, gm.getCapPics().get(0));
    }
}
