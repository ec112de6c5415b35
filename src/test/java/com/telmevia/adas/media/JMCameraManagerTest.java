package com.telmevia.adas.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.wz.TestPop;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.CleanStorage;
import com.telmevia.jmqx.gallery.GalleryManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JMCameraManagerTest {
    @Rule
    public final CleanStorage storage = new CleanStorage();

    @Test
    public void opensThePreviewAndTakesAPhotoIntoTheCapturePictures() throws Exception {
        SystemAPI.instance().load(RuntimeEnvironment.getApplication());
        JMCameraManager camera = JMCameraManager.getInstance();
        assertTrue(camera.openCamera());
        try {
            assertTrue(camera.isCameraOpen());
            assertTrue(camera.takeSingalPicture());
            // The card is under its reserve here, which the camera also speaks through TTS.
            String photo = GalleryManager.getInstance().getCapPics().get(0);
            assertEquals(AppUtils.CAP_PIC_PATH, new File(photo).getParent());
            assertTrue(TestPop.await(() -> new File(photo).length() > 0));
        } finally {
            camera.closeCamera();
        }
    }
}
