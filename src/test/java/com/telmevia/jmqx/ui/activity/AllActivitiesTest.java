/*
 * Builds every activity the package manager lists for the app and drives each one through create,
 * start and resume. Each activity gets the extras chosen for it by simple class name, then one
 * second of main-looper time. A failure is recorded with its stack trace instead of stopping the
 * loop, so one run reports every screen that throws. A local AppServer runs for the whole loop,
 * and its address is published in the "adas.server" system property before any screen is built.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.AppServer;

/**
 * Every activity the manifest declares is created, started and resumed with the extras its callers
 * pass, against the app-server replacement and mounted external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AllActivitiesTest {
    /**
     * Shared by the media-info registration and the extras of both video screens. The paths must
     * match exactly, or ShadowMediaPlayer finds no info for the data source.
     */
    private static final String VIDEO = "/sdcard/a.mp4";

    @Test
    public void everyManifestActivityResumes() throws Exception {
        // Port 0 lets the server take any free port, and getAddress reports the one chosen.
        AppServer server = AppServer.start(0, new File("target/all-activities-server"));
        System.setProperty("adas.server", server.getAddress());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: a battery that reports, and the clip the video screens are given (ten hours
        // long: a looping player in the shadow spins at its end)
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // The info is keyed by this exact data source. The second MediaInfo argument is the
        // preparation delay, 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder failures = new StringBuilder();
        try {
            for (ActivityInfo info : activities) {
                Intent intent = new Intent().setComponent(new ComponentName(app, info.name));
                // Passes the part after the last dot, e.g.
                // "com.telmevia.jmqx.ui.activity.GalleryActivity" gives "GalleryActivity". A name
                // with no dot gives lastIndexOf -1, so the whole name is passed.
                extras(info.name.substring(info.name.lastIndexOf('.') + 1), intent);
                try {
                    // asSubclass throws ClassCastException for a non-Activity class, which the
                    // catch below records like any other failure.
                    Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                    ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
                    // Advances the paused main looper's clock by one second, running tasks posted
                    // with delays up to that point.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    // left for the next screen (not destroyed: some screens end the process then)
                    screen.pause().stop();
                } catch (Throwable e) {
                    StringWriter stack = new StringWriter();
                    e.printStackTrace(new PrintWriter(stack));
                    failures.append(info.name).append(": ").append(stack).append('\n');
                }
            }
        } finally {
            server.stop();
        }
        // An empty string means no screen failed; otherwise the message lists each failing class
        // name with its stack.
        assertEquals("", failures.toString());
    }

    /** The extras the activity's callers put in. */
    private static void extras(String name, Intent intent) {
        // Names that match no case get no extras.
        switch (name) {
            case "SimpleWebActivity":
                intent.putExtra("url", "about:blank").putExtra("title", "Help");
                break;
            case "LiabilityActivity":
                intent.putExtra("from", 1);
                break;
            case "DateGalleryActivity":
                intent.putExtra("type", 2);
                break;
            case "GalleryActivity":
                intent.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("/sdcard/a.jpg")))
                        .putExtra("position", 0);
                break;
            case "VideoFullActivity":
                intent.putExtra("video_path", VIDEO);
                break;
            case "VideoEditActivity":
                intent.putExtra("videoPath", VIDEO);
                break;
            case "DriveLeadHolderActivity":
                intent.putExtra("isFromBuy", true);
                break;
            // The four cases fall through to share one extra.
            case "DriveSetMainActivity":
            case "PortraitDriveSetMainActivity":
            case "DriveSetMoreSetActivity":
            case "PortraitDriveSetMoreSetActivity":
                intent.putExtra("fromDriveNavi", true);
                break;
            default:
        }
    }
}
