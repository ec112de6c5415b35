/*
 * Checks that choosing a destination on the navigation screen, with no navigator alive, ends in
 * the route-planning failure toast and leaves the planning dialog closed.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.jmqx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NaviActivityTest {

    @After
    public void closeScreens() {
        // Teardown goes through DriveAndNaviActivityTest, so screens opened with its open helper
        // close the same way after each test.
        new DriveAndNaviActivityTest().closeScreens();
    }

    @Test
    public void routeRequestWithoutANavigatorEndsInTheFailureToast() {
        // leaving the drive screen destroys the shared navigator; only the drive button makes a new one
        MapNaviListener.getInstance().destroyAMapNavi();
        Activity navi = DriveAndNaviActivityTest.open(NaviActivity.class, null);
        DriveAndNaviActivityTest.gpsFix(39.9087, 116.3975, 0);

        navi.findViewById(R.id.navi_destination_iv).performClick();
        ((EditText) navi.findViewById(R.id.et_address)).setText("机场");
        // The main looper is paused, so the work queued by the typed text runs before the address
        // list's first row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) navi.findViewById(R.id.lv_address_list_item)).performItemClick(null, 0, 0);
        // This runs what the row tap queued, so the failure has reached the toast and the dialog
        // before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(navi.getString(R.string.route_plan_fail), ShadowToast.getTextOfLatestToast());
        Dialog planning = ShadowDialog.getLatestDialog();
        assertFalse(planning.isShowing());
    }
}
