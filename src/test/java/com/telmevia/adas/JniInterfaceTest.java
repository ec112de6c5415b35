/*
 * Exercises the static JniInterface entry points that the native engine calls, and checks that
 * each call's effect lands in another manager. The tests cover the engine's init and uninit
 * sequence, a warning picture reaching both gallery lists, and a car rectangle stored as an Fcw
 * database row. Each test runs under the CleanStorage rule and Robolectric's application.
 */
package com.telmevia.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.telmevia.adas.bean.CarInfo;
import com.telmevia.adas.bean.Fcw;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.CleanStorage;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.manager.JniManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JniInterfaceTest {
    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final CleanStorage storage = new CleanStorage();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void engineLoadsAndInits() {
        SystemAPI.instance().load(app);
        // Init must report success before JniManager is set up, and JniManager's init and unInit
        // are called in that order.
        assertTrue(JniInterface.Init(640, 360, AppUtils.APP_EXT_PATH, AppUtils.ExtSDPATH, "0", 1));
        JniManager.getInstance().init();
        JniManager.getInstance().unInit();
    }

    @Test
    public void warningPictureFromTheEngineReachesTheGallery() throws Exception {
        // The name has the same shape as the other picture names in these tests: a prefix, a dash
        // and a 17-digit timestamp.
        File pic = new File(AppUtils.WARN_PIC_PATH, "0-20261217101010123.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A 64x36 bitmap is compressed at quality 90, so the file holds a real JPEG rather
            // than being empty.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the engine calls it, before any gallery scan or clean-up thread has started.
        JniInterface.SendWarningPicture(DeleteFileManager.MSG_WARNPICS_TYPE, pic.getAbsolutePath());
        // Takes the image list of the first group of warning pictures, which should hold only this
        // picture.
        List<String> day = GalleryManager.getInstance().getFiles(GalleryManager.MediaTypePicWarn).get(0).getImgList();
        assertEquals(pic.getAbsolutePath(), day.get(0));
        assertEquals(pic.getAbsolutePath(), GalleryManager.getInstance().getWarnPics().get(0));
    }

    @Test
    public void carRectFromTheEngineIsStoredInPreviewPixels() {
        SQLiteFactory.getInstance().init(app);
        AdasInfoManager.getInstance().init(app);
        // One millisecond is subtracted so that a row stamped in the same millisecond as this line
        // still counts as later than before.
        long before = System.currentTimeMillis() - 1;
        // One CarInfo for a count of 1. The stored row should carry the expected preview-pixel
        // size and this CarInfo's last value, 2.5, unchanged.
        JniInterface.DrawCarRect(new CarInfo[]{new CarInfo(new float[]{0.25f, 0.5f, 0.75f, 0.75f}, 10f, 2.5f)}, 1);
        Fcw row = SQLiteFactory.getInstance().getFcwDao().selectFcw(before).get(0);
        assertEquals(640, row.getW());
        assertEquals(180, row.getH());
        assertEquals(2.5f, row.getSec(), 0f);
        // Closing through the Fcw DAO releases the connection that SQLiteFactory was initialised
        // with.
        SQLiteFactory.getInstance().getFcwDao().close();
    }
}
