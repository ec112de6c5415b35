/*
 * Walks the first-run guide screen by screen with tap(), which clicks a control, checks that the
 * current screen finished and started the expected next one, and builds that one from the started
 * intent. The car type is reset to 0 first so the SUV choice is seen to change it to 1. The last
 * screen must start the drive screen with isFromDriveLead set and store has_lead_ok as true.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.jmqx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run guide, walked with a sensor: every step, the car type saved, the guide marked done. */
@RunWith(RobolectricTestRunner.class)
public class DriveLeadGuideTest {

    @Test
    public void guideWithSensorWalksEveryStepAndEndsOnTheDriveScreen() {
        AppUtils.createAppPath();
        GloableConfig.getInstance().setCarType(0);
        // setupActivity builds, creates and resumes the first guide screen.
        Activity step = Robolectric.setupActivity(DriveLeadMainActivity.class);
        step = tap(step, R.id.drive_lead_main_start_tv, DriveLeadPrepareActivity.class);
        step = tap(step, R.id.drive_lead_prepare_sensor_tv, DriveLeadCarTypeActivity.class);
        step = tap(step, R.id.set_car_type_suv_ll, DriveLeadBleInstallActivity.class);
        assertEquals(1, GloableConfig.getInstance().getCarType());
        step = tap(step, R.id.drive_install_ok_tv, DriveLeadBleCaliActivity.class);
        step = tap(step, R.id.drive_ignore_tv, DriveLeadHolderActivity.class);
        // The last click is not passed to tap(): the drive screen it starts is checked through its
        // intent but never built.
        step.findViewById(R.id.drive_install_ok_tv).performClick();

        Intent drive = shadowOf(step).getNextStartedActivity();
        assertEquals(DriveAndNaviActivity.class.getName(), drive.getComponent().getClassName());
        assertTrue(drive.getBooleanExtra("isFromDriveLead", false));
        assertTrue((Boolean) SPUtils.get(step, "has_lead_ok", false));
    }

    /** Taps the view, checks the step left for the expected next one and opens it. */
    private static Activity tap(Activity step, int id, Class<? extends Activity> next) {
        step.findViewById(id).performClick();
        assertTrue(step.isFinishing());
        Intent intent = shadowOf(step).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so any extras the step passed carry over.
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
