package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.media.edit.ShadowProbedMediaExtractor;
import com.telmevia.adas.media.edit.ShadowRecordingMediaMuxer;
import com.telmevia.adas.net.http.Api;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.VideoCutRangeSeekBar;
import com.telmevia.jmqx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import localserver.AppServer;

/**
 * The video edit screen on a 6 s recorded clip (160x90, 10 fps, a key frame each second, with
 * sound) made by ffmpeg, opened as the gallery opens it. The host's media parts are test shadows
 * over ffprobe/ffmpeg; the player reports the clip's length and size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProbedMediaExtractor.class, ShadowRecordingMediaMuxer.class})
public class VideoEditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private Application app;
    private File clip;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity activity;

    @Before
    public void openClip() throws Exception {
        server = AppServer.start(0, tmp.newFolder("server"));
        System.setProperty("adas.server", server.getAddress());
        Api.HTTP_SERVER_URL = "http://" + server.getAddress() + AppServer.BASE; // in case the sandbox loaded Api before
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "user_name", "13800000000");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUtils.createAppPath(); // its folders were made under the first test's storage root
        clip = new File(AppUtils.VIDEO_PATH, "VID_20261217120000.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10:duration=6", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=6", "-g", "10", "-bf", "0", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", clip.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 160);
            ReflectionHelpers.setField(shadow, "videoHeight", 90);
        });
        ShadowRecordingMediaMuxer.samples.clear();
        // A fresh app process: no earlier tap (the clock starts again in each test, the field stays).
        ReflectionHelpers.setStaticField(Toolkits.class, "lastClickTime", 0L);

        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditActivity.startActivity(gallery, clip.getPath());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        activity = controller.get();
        // AppCompat 23 wraps the screen's resources in TintResources, whose class loader is the JVM's
        // own; under Robolectric that holds the plain android-all, so framework drawables (the
        // progress dialog's spinner) would not load. On a device the two are one.
        ReflectionHelpers.setField(activity.getResources(), "mClassLoader", app.getClassLoader());
        ReflectionHelpers.setField(activity.getResources(), "mDrawableInflater", null);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("adas.server");
    }

    @Test
    public void cutWithMusicAndStickerIsUploadedAndPosted() throws Exception {
        ((VideoCutRangeSeekBar) activity.findViewById(R.id.video_seek_bar)).setSelectedMinValue(1000);
        activity.findViewById(R.id.rl_music).performClick();
        clickItem(R.id.rec_music, 3); // 摇滚
        activity.findViewById(R.id.rl_edit).performClick();
        final ViewGroup touch = (ViewGroup) activity.findViewById(R.id.rl_touch_view);
        waitFor(() -> touch.getChildCount() > 0); // the overlay editor, once laid out
        clickItem(R.id.rec_edit, 1); // a sticker
        activity.findViewById(R.id.common_top_layout_right).performClick();
        final File articles = new File(server.getDataDir(), "articles");
        waitFor(() -> articles.isDirectory() || ShadowToast.getTextOfLatestToast() != null);

        // Cut: from the key frame at 1 s, each sample with its own time, to the first frame past 1 s + 4 s.
        assertEquals(1000000, ShadowRecordingMediaMuxer.samples.get(0)[1]);
        assertEquals(5100000, ShadowRecordingMediaMuxer.samples.get(ShadowRecordingMediaMuxer.samples.size() - 1)[1]);
        // Music merged over the cut (which kept no sound of its own), then the overlay drawn.
        File merge = new File(AppUtils.VIDEO_MERGE_PATH);
        File music = merge.listFiles((dir, name) -> name.startsWith("musicVideo"))[0];
        assertEquals("video\naudio", probe(music, "stream=codec_type"));
        assertEquals(4.2, Double.parseDouble(probe(music, "format=duration")), 0.15);
        File edited = merge.listFiles((dir, name) -> name.startsWith("editVideo"))[0];
        assertTrue(new File(merge, "tuya.png").exists());
        // Uploaded through the VOD replacement, then the article posted to the app server.
        File uploaded = new File(app.getFilesDir(), "vod-upload/jm-video-input/vod").listFiles()[0];
        assertTrue(Arrays.equals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(uploaded.toPath())));
        assertTrue(articles.isDirectory());
        JSONObject article = JSON.parseObject(new String(Files.readAllBytes(articles.listFiles()[0].toPath()),
                StandardCharsets.UTF_8));
        assertEquals(uploaded.getName(), article.getString("videoUrl"));
        assertEquals("13800000000", article.getString("userName"));
        assertEquals(4000, article.getIntValue("playDuration"));
        assertEquals(edited.length(), article.getLongValue("fileSize"));
    }

    @Test
    public void withoutOpenGlAFilteredExportEndsInItsFailureToast() throws Exception {
        final RecyclerView filters = (RecyclerView) activity.findViewById(R.id.rec_filter);
        waitFor(() -> filters.getAdapter().getItemCount() == 12); // thumbnails, unfiltered without GL
        clickItem(R.id.rec_filter, 1);
        activity.findViewById(R.id.common_top_layout_right).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.video_detail_edit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, new File(AppUtils.VIDEO_MERGE_PATH).list((dir, name) -> name.startsWith("filterVideo")).length);
    }

    private void clickItem(int list, int position) {
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the main looper until the condition holds; the stages work on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).trim();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
