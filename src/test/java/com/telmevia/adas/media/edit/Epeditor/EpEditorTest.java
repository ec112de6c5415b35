/*
 * Runs EpEditor's music and overlay stages against the ffmpeg and ffprobe found on the host's
 * PATH. Before each test, a 3-second 160x90 test clip is made in a temporary folder. Each result
 * arrives through an OnEditorListener, which awaitResult waits for while running the main looper.
 * A command with a missing input must report failure.
 */
package com.telmevia.adas.media.edit.Epeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.telmevia.adas.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The music and overlay stages of the video edit screen, run through Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class EpEditorTest {
    /**
     * TemporaryFolder creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private File clip;

    @Before
    public void makeClip() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clip = new File(tmp.getRoot(), "clip.mp4");
        // lavfi's testsrc makes a 160x90, 15 fps, 3-second clip in yuv420p. run() fails the test
        // if ffmpeg exits with a non-zero code.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=15:duration=3",
                "-pix_fmt", "yuv420p", clip.getPath());
    }

    @Test
    public void musicIsTrimmedAndMergedIntoTheClip() throws Exception {
        File music = new File(tmp.getRoot(), "music3");
        try (InputStream in = context.getResources().openRawResource(R.raw.music_rock)) {
            Files.copy(in, music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File trimmed = new File(tmp.getRoot(), "compressAudio.mp4");
        File merged = new File(tmp.getRoot(), "musicVideo.mp4");
        EpEditor editor = new EpEditor(context);
        // The two commands in the form VideoEditActivity.compressAudio and music build them.
        assertEquals("success", await(editor, "-y -i " + music + " -ss 00:00:00 -t 00:00:02 -acodec copy " + trimmed));
        // The clip's video and the trimmed audio are copied into one file without re-encoding.
        assertEquals("success", await(editor, "-y -i " + clip + " -i " + trimmed + " -vcodec copy -acodec copy " + merged));
        // ffprobe prints one codec_type per stream, one per line, so the file must hold a video
        // stream followed by an audio stream.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                merged.getPath()).trim());
    }

    @Test
    public void overlayIsDrawnOverTheClip() throws Exception {
        File pic = new File(tmp.getRoot(), "tuya.png");
        // A single 40x20 red frame, saved as the overlay picture.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:size=40x20", "-frames:v", "1", pic.getPath());
        File out = new File(tmp.getRoot(), "editVideo.mp4");
        EpVideo video = new EpVideo(clip.getPath());
        video.addDraw(new EpDraw(pic.getPath(), 0, 0, 160, 90, false));
        final String[] result = new String[1];
        new EpEditor(context).exec(video, new EpEditor.OutputOption(out.getPath()), listener(result));
        assertEquals("success", awaitResult(result));
        // The red picture was scaled over the whole frame, so the middle pixel (yellow in the clip) is red.
        String pixel = run("ffmpeg", "-v", "error", "-i", out.getPath(), "-vf", "crop=2:2:80:44", "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // run() decodes with ISO-8859-1, so each char holds one byte's value: here the red byte is
        // above 200 and the green byte below 60.
        assertTrue((pixel.charAt(0) & 0xff) > 200 && (pixel.charAt(1) & 0xff) < 60);
    }

    @Test
    public void aFailingCommandReportsFailure() throws Exception {
        EpEditor editor = new EpEditor(context);
        // The input does not exist, so ffmpeg fails and the listener's onFailure is called.
        assertEquals("failure", await(editor, "-y -i " + new File(tmp.getRoot(), "missing.mp4") + " -acodec copy "
                + new File(tmp.getRoot(), "out.mp4")));
    }

    private String await(EpEditor editor, String cmd) throws InterruptedException {
        String[] result = new String[1];
        editor.execCmd(cmd, listener(result));
        return awaitResult(result);
    }

    /**
     * The listener writes its outcome into the one-element array, which awaitResult reads.
     */
    private static OnEditorListener listener(final String[] result) {
        return new OnEditorListener() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        };
    }

    /** The listener hears back on the main looper, which the test runs until it does. */
    private static String awaitResult(String[] result) throws InterruptedException {
        // Polls up to 600 times, 50 ms apart, about 30 s in all. It returns null if neither
        // callback arrived in that time.
        for (int i = 0; i < 600 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, so reading the output to its end cannot block on a full
        // error pipe. The exit code is checked only after that, and the output becomes the
        // assert's message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
