/*
 * Tests trip history and the two replay screens against the database singleton, re-initialised for
 * each test's application. One setup stores three GPS points and a warning event, ends the trip
 * through TravelManager, waits for the home screen's reload, and follows the history list into the
 * replay. The other stores two one-minute loop files with a one-second gap and makes them the
 * current trip, so seeks can be checked against the file that plays and the offset inside it.
 * Screens opened through DriveAndNaviActivityTest's helpers are closed by its closeScreens after
 * each test.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.widget.view.RangeSeekBar;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.MapManager;
import com.telmevia.jmqx.manager.TravelManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class DriveRecordActivityTest {

    @After
    public void closeScreens() {
        // A fresh instance is enough, as the stack of open screens is static.
        new DriveAndNaviActivityTest().closeScreens();
    }

    /**
     * Turns the checked InterruptedException into an AssertionError, so callers need no throws
     * clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static SQLiteFactory database() {
        SQLiteFactory db = SQLiteFactory.getInstance();
        if (db.getGpsDao() != null) {
            db.getGpsDao().close(); // the connection is kept per process: this test's app opens its own database
        }
        // Binds the DAOs to this test's application.
        db.init(RuntimeEnvironment.getApplication());
        return db;
    }

    /** Stores a trip of two loop segments, makes it the current one and gives its start. */
    private static long currentTripOfTwoLoopSegments() {
        SQLiteFactory db = database();
        // Five minutes back, so both files, ending 121 s later, lie wholly in the past.
        long t0 = System.currentTimeMillis() - 300_000;
        // First file spans t0 to t0+60 s, second t0+61 s to t0+121 s; seek positions below are
        // measured from t0.
        db.getFileDao().insertFileEntity(t0, t0 + 60_000, 3, 60_000, 0);
        db.getFileDao().insertFileEntity(t0 + 61_000, t0 + 121_000, 3, 60_000, 0);
        Travel trip = new Travel();
        trip.setStartTime(t0);
        trip.setEndTime(t0 + 121_000);
        // Made current so the replay screens built next take their time range from it, spanning
        // both files.
        MapManager.getInstance().setCurrentTravel(trip);
        return t0;
    }

    /** Stores a trip, opens trip history from home, checks the list and opens the replay. */
    private static Activity replayOfAStoredTrip() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteFactory db = database();
        // drives of earlier tests in this process may still be stored
        db.getGpsDao().clear();
        db.getEventDao().clear();
        db.getTravelDao().clear();
        // A 1.4 km, 80 s drive with a collision warning, as the GPS listener and the engine record it.
        long t0 = System.currentTimeMillis() - 120_000;
        // Three points 40 s apart at 0, 40 and 80 s, each 0.005° further in latitude and
        // longitude.
        for (int i = 0; i < 3; i++) {
            Gps fix = new Gps();
            fix.setTimestamp(t0 + i * 40_000);
            fix.setLatitude(31.2301 + i * .005);
            fix.setLongitude(121.4701 + i * .005);
            fix.setSpeed(50);
            db.getGpsDao().insert(fix);
        }
        Event warning = new Event();
        // 300 ms after the first point, so it falls in the replay's first second.
        warning.setTimestamp(t0 + 300);
        warning.setLatitude(31.2301);
        warning.setLongitude(121.4701);
        warning.setSpeed(45);
        warning.setType(5);
        db.getEventDao().insert(warning);
        // closing the trip, as leaving the drive screen does
        TravelManager.getInstance(app).endTravel();

        Activity home = DriveAndNaviActivityTest.home();
        // the home screen reloads the trip list on a worker thread (read, closed trip checks, read again)
        sleep(500);
        // Then polls up to 50 × 100 ms until the list holds a trip; clicking earlier could open an
        // empty history.
        for (int i = 0; i < 50 && TravelManager.getInstance(app).getTravelList().isEmpty(); i++) {
            sleep(100);
        }
        home.findViewById(R.id.home_history_icon_iv).performClick();
        Activity history = DriveAndNaviActivityTest.next(DriveRecordActivity.class);
        ListView list = history.findViewById(R.id.list_view);
        // Footers are subtracted, as the count includes them when the list has any.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, history.findViewById(R.id.drive_record_empty_tv).getVisibility());

        history.findViewById(R.id.to_detail).performClick();
        return DriveAndNaviActivityTest.next(DriveRecordVideo2Activity.class);
    }

    @Test
    public void tripHistoryListsAStoredTripAndOpensItsReplay() {
        Activity replay = replayOfAStoredTrip();

        // the first replay second shows the collision warning recorded then, on the trip's GPS track
        assertEquals(View.VISIBLE, replay.findViewById(R.id.drive_record_video_event_ll).getVisibility());
        assertEquals("\u524d\u8f66\u78b0\u649e", ((TextView) replay.findViewById(R.id.drive_record_video_event_tv)).getText().toString());
        LatLng at = ((MapView) replay.findViewById(R.id.map)).getMap().getCameraPosition().target;
        assertEquals(31.2301, at.latitude, 1e-6);
    }

    @Test
    public void replayRunsAgainWhenSeekedBackAfterItsEnd() {
        Activity replay = replayOfAStoredTrip();
        // 85 s of main-looper time runs the 80 s replay past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(85));
        View bar = replay.findViewById(R.id.drv_seekbar);
        // Down and up at x = 0 on the bar seek back to the start.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first-second warning showing again proves the replay restarted after the seek.
        assertEquals(View.VISIBLE, replay.findViewById(R.id.drive_record_video_event_ll).getVisibility());
    }

    @Test
    public void olderReplaySeeksIntoThePlayingFile() {
        long t0 = currentTripOfTwoLoopSegments();
        Activity replay = Robolectric.setupActivity(DriveRecordVideoActivity.class);
        SeekBar bar = replay.findViewById(R.id.drv_seekbar);
        VideoView video = replay.findViewById(R.id.drv_vv);

        // 91 000 ms is 30 s into the second file, which starts at 61 000 ms; 101 000 ms is 10 s
        // later in the same file.
        for (int at : new int[]{91_000, 101_000}) { // into the second file, then within it
            bar.setProgress(at);
            // The listener is called directly, as the end of a drag would.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            // Each seek must load the second file, named from its start time, and position at the
            // offset from that start: 91 000 − 61 000 = 30 000 ms, then 40 000 ms.
            assertEquals(AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(t0 + 61_000) + ".mp4", shadowOf(video).getVideoPath());
            assertEquals(at - 61_000, video.getCurrentPosition());
        }
    }

    @Test
    public void pausedReplayStaysPausedWhenSeekedIntoTheNextFile() {
        long t0 = currentTripOfTwoLoopSegments();
        Activity replay = Robolectric.setupActivity(DriveRecordVideo2Activity.class);
        replay.findViewById(R.id.drive_record_play_iv).performClick(); // pause

        // The screen's private listener is taken by reflection and called by hand with the bar's
        // new range.
        RangeSeekBar.OnRangeSeekBarChangeListener seek = ReflectionHelpers.getField(replay, "rangeSeekBarChangeListener");
        RangeSeekBar bar = replay.findViewById(R.id.drv_seekbar);
        bar.setSelectedMinValue(91_000); // dragged into the second file
        seek.onRangeSeekBarValuesChanged(bar, 91_000, 121_000);

        VideoView video = replay.findViewById(R.id.drv_vv);
        assertEquals(AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(t0 + 61_000) + ".mp4", shadowOf(video).getVideoPath());
        // The second file is loaded, but playback stays off as the pause left it.
        assertFalse(video.isPlaying());
    }
}
