/*
 * Exercises the JMCameraManager instance under Robolectric. One test sends a capture message
 * through JniInterface.RecvMessage and expects a non-empty photo in the capture folder and the
 * gallery. Another records with JMediaRecorder through a shadow AVC encoder and expects one mp4,
 * one file row and the gallery path. The last blocks the camera's background handler to show that
 * a second takePictureAsync is refused while the first is pending. Every test closes the camera in
 * finally.
 */
package com.telmevia.adas.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;

import com.qx.wz.TestPop;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.CleanStorage;
import com.telmevia.jmqx.gallery.GalleryManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class JMCameraManagerTest {
    @Rule
    public final CleanStorage storage = new CleanStorage();

    @Test
    public void theSensorsCaptureKeyTakesAPhotoIntoTheCapturePictures() throws Exception {
        SystemAPI.instance().load(RuntimeEnvironment.getApplication());
        SoundManager.getInstance().load(RuntimeEnvironment.getApplication());
        // Sound and the alarm listener are set up before the message is sent, so the capture
        // message has a receiver.
        AlarmEventListener.getInstance().register(RuntimeEnvironment.getApplication());
        JMCameraManager camera = JMCameraManager.getInstance();
        assertTrue(camera.openCamera());
        try {
            assertTrue(camera.isCameraOpen());
            // The capture message and its photo sub-message, sent as the engine would send them.
            JniInterface.RecvMessage(AlarmEventListener.MSG_MEDIA_CAP, AlarmEventListener.SUB_MSG_MEDIA_CAP_PIC);
            // The card is under its reserve here, which the camera also speaks through TTS.
            assertTrue(TestPop.await(() -> GalleryManager.getInstance().getCapPics().size() == 1));
            String photo = GalleryManager.getInstance().getCapPics().get(0);
            // The photo's folder must be exactly CAP_PIC_PATH as a string.
            assertEquals(AppUtils.CAP_PIC_PATH, new File(photo).getParent());
            // A separate wait, because the file may appear in the gallery before its bytes are
            // written.
            assertTrue(TestPop.await(() -> new File(photo).length() > 0));
        } finally {
            camera.closeCamera();
        }
    }

    @Test
    public void recordingWritesTheLoopFileAndItsRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemAPI.instance().load(app);
        SQLiteFactory.getInstance().init(app);
        // A shadow encoder for video/avc with 2 << 20 = 2097152-byte input and output buffers. It
        // copies each input unchanged to the output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(2 << 20, 2 << 20,
                (in, out) -> out.put(in)));
        // The record state is saved here and restored in finally, because GloableConfig is shared.
        int recordState = GloableConfig.getInstance().getRecordState();
        GloableConfig.getInstance().setRecordState(1);
        JMCameraManager camera = JMCameraManager.getInstance();
        assertTrue(camera.openCamera());
        JMediaRecorder recorder = JMediaRecorder.getInstance();
        try {
            recorder.init(app);
            recorder.start();
            assertTrue(recorder.isRecording());
            // A YUV 4:2:0 frame holds 12 bits per pixel, so its size is width times height times 3
            // / 2.
            byte[] frame = new byte[MediaInfo.PRIVIEW_WIDTH * MediaInfo.PRIVIEW_HEIGHT * 3 / 2];
            // Ten zero-filled frames, 40 ms apart, give the encoder about 400 ms of input.
            for (int i = 0; i < 10; i++) {
                VideoEncoder.onPreviewCallbackWithBuffer(frame, 0);
                Thread.sleep(40);
            }
            recorder.stop();
            assertFalse(recorder.isRecording());
            File[] videos = new File(AppUtils.VIDEO_PATH).listFiles((d, n) -> n.endsWith(".mp4"));
            assertEquals(1, videos.length);
            assertTrue(videos[0].length() > 0);
            // Exactly one file row of type 3 is expected for the recording.
            assertEquals(1, SQLiteFactory.getInstance().getFileDao().selectByType(3).size());
            assertEquals(videos[0].getPath(), GalleryManager.getInstance().getVideoPaths().get(0));
        } finally {
            // The recorder is released before the camera is closed; then the config is restored
            // and the database closed.
            recorder.release();
            camera.closeCamera();
            GloableConfig.getInstance().setRecordState(recordState);
            SQLiteFactory.getInstance().getFileDao().close();
        }
    }

    @Test
    public void aSecondPhotoAskedBeforeTheFirstIsTakenIsRefused() throws Exception {
        SystemAPI.instance().load(RuntimeEnvironment.getApplication());
        JMCameraManager camera = JMCameraManager.getInstance();
        assertTrue(camera.openCamera());
        // The latch holds the camera's background thread until countDown is called.
        CountDownLatch busy = new CountDownLatch(1);
        try {
            // The camera thread is held, so both requests come before it takes the first photo.
            ((Handler) camera.getmBackgroundHandler()).post(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            File first = new File(AppUtils.CAP_PIC_PATH, "first.jpg");
            // The first request is accepted while the thread is held.
            assertTrue(camera.takePictureAsync(first.getPath(), 85, false, null, null));
            // The second request is refused because the first has not been taken yet.
            assertFalse(camera.takePictureAsync(AppUtils.CAP_PIC_PATH + "/second.jpg", 85, false, null, null));
            busy.countDown();
            // Once the thread is released, the first photo must still be written.
            assertTrue(TestPop.await(() -> first.length() > 0));
        } finally {
            busy.countDown();
            camera.closeCamera();
        }
    }
}
