/*
 * Drives navigation end to end through the shared helpers of DriveAndNaviActivityTest. The drive
 * screen's map pane leads to route planning, a GPS position gives the start, a place search is
 * typed, a result is picked, and navigation is started. The app then returns to the drive screen,
 * where a moving position and a second of main-looper time must bring up the navigation panel with
 * text.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.jmqx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Navi2ActivityTest {

    @After
    public void closeScreens() {
        // Reuses the shared stack, so every screen opened here is torn down.
        new DriveAndNaviActivityTest().closeScreens();
    }

    @Test
    public void placeFoundRouteCalculatedAndNavigationShownOnTheDriveScreen() {
        Activity drive = DriveAndNaviActivityTest.openFromHome(R.id.drive_navi_home_adas_rl, DriveAndNaviActivity.class);
        // the map pane: first tap enlarges the camera view, the next asks for the big map, which
        // without a route opens route planning
        drive.findViewById(R.id.navi_part_click_view).performClick();
        drive.findViewById(R.id.navi_part_click_view).performClick();
        Activity plan = DriveAndNaviActivityTest.next(Navi2Activity.class);
        // A position at speed 0 gives the planner its start before any search.
        DriveAndNaviActivityTest.gpsFix(39.9087, 116.3975, 0);

        plan.findViewById(R.id.navi_destination_ll).performClick();
        ((EditText) plan.findViewById(R.id.et_address)).setText("火星基地"); // no such place: the search ends
        // Idling runs the search callbacks before the clear control is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plan.findViewById(R.id.iv_input_clear).isClickable());
        ((EditText) plan.findViewById(R.id.et_address)).setText("机场");
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = plan.findViewById(R.id.lv_address_list_item);
        // The second query gives exactly one place, which is then picked.
        assertEquals(1, places.getAdapter().getCount());
        places.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_start_navi).getVisibility());
        assertEquals("北京首都国际机场", ((TextView) plan.findViewById(R.id.tv_address)).getText().toString());
        plan.findViewById(R.id.btn_start_navi).performClick();
        assertTrue(MapNaviListener.getInstance().isStartingNavi());

        // Starting navigation opens the drive screen again, built from that intent.
        Activity back = DriveAndNaviActivityTest.next(DriveAndNaviActivity.class);
        // A position at 50 km/h, away from the start, moves the car along the route.
        DriveAndNaviActivityTest.gpsFix(39.9200, 116.4100, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, back.findViewById(R.id.navi_info_left_top_rl).getVisibility());
        assertTrue(((TextView) back.findViewById(R.id.navi_left_info_tv)).getText().length() > 0);
    }
}
