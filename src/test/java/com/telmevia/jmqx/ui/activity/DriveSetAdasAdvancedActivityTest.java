/*
 * Checks the drive settings screens against the SystemAPI and GloableConfig singletons, which
 * freeUser resets before each test to level 0 with forward collision on, follow off and warning
 * level 0. Most tests change a control, read the stored value back, and build a second screen to
 * see the control restored from it. A level 1 member has follow and a lower rate refused and is
 * offered to undo them on leaving; feeding a sensor advertisement to the BLE decoder raises the
 * level to 2, after which the same follow click is accepted.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.media.SoundManager;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.ui.activity.portrait.PortraitDriveSetBuyCartTipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The drive settings' warning sound, the purchase-tip tabs, and the ADAS settings screen: free switches are saved, paid ones wait for level 2, which binding gives. */
@RunWith(RobolectricTestRunner.class)
public class DriveSetAdasAdvancedActivityTest {

    @Before
    public void freeUser() {
        AppUtils.createAppPath();
        // The level is reset both in shared preferences and in the config singleton, so neither
        // keeps a level from an earlier test.
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_level", 0);
        GloableConfig.getInstance().setUserLevel(0);
        SystemAPI.instance().setFcwSwitch(1);
        SystemAPI.instance().setFcwFollowSwitch(0);
        SystemAPI.instance().setWarningLevel(0);
    }

    @Test
    public void fcwSwitchedOffIsSavedAndShownOnReturn() {
        DriveSetAdasAdvancedActivity set = Robolectric.setupActivity(DriveSetAdasAdvancedActivity.class);
        // Toggles the switch from the on state set in freeUser, so 1 becomes 0.
        set.findViewById(R.id.set_switch_fcw).performClick();
        assertEquals(0, SystemAPI.instance().getFcwSwitch());

        // A new screen reads the stored value, so a closed switch here shows the change was saved
        // and not only held by the first screen's view.
        DriveSetAdasAdvancedActivity again = Robolectric.setupActivity(DriveSetAdasAdvancedActivity.class);
        assertFalse(((SwitchButton) again.findViewById(R.id.set_switch_fcw)).isOpened());
    }

    @Test
    public void bellAfterOffOnTheDriveSettingsReadsBackBell() {
        SoundManager.getInstance().load(RuntimeEnvironment.getApplication()); // a volume change plays a sample
        RadioGroup ring = (RadioGroup) Robolectric.setupActivity(DriveSetMainActivity.class)
                .findViewById(R.id.drive_set_main_warn_ring_type_rg);
        // Off is chosen first, so the bell is picked as a change away from off.
        ring.check(R.id.drive_set_main_warn_ring_type_0);
        ring.check(R.id.drive_set_main_warn_ring_type_1);

        RadioGroup again = (RadioGroup) Robolectric.setupActivity(DriveSetMainActivity.class)
                .findViewById(R.id.drive_set_main_warn_ring_type_rg);
        assertEquals(R.id.drive_set_main_warn_ring_type_1, again.getCheckedRadioButtonId());
        // The volume is checked as well as the button: choosing the bell after off must leave it
        // at 70, not at silence.
        assertEquals(70, GloableConfig.getInstance().getWarningVoiceVolume());
    }

    @Test
    public void followAndLowRateAreRefusedToAMemberAndBackOffersToUndoThem() {
        GloableConfig.getInstance().setUserLevel(1);
        DriveSetAdasAdvancedActivity set = Robolectric.setupActivity(DriveSetAdasAdvancedActivity.class);
        set.findViewById(R.id.set_switch_front).performClick();
        ((RadioGroup) set.findViewById(R.id.set_warn_rate_rg)).check(R.id.set_warn_rate_2);
        assertEquals(0, SystemAPI.instance().getFcwFollowSwitch());
        assertEquals(0, GloableConfig.getInstance().getWarningLevel());
        assertTrue(set.findViewById(R.id.drive_set_adas_buy_rl).isShown());

        // Leaving with refused choices pending opens a dialog instead of finishing the screen.
        set.onBackButtonClick(null);
        assertFalse(set.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button undoes both choices: follow turns off, the rate returns to 0 and the
        // prompt hides.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchButton) set.findViewById(R.id.set_switch_front)).isOpened());
        assertEquals(R.id.set_warn_rate_0, ((RadioGroup) set.findViewById(R.id.set_warn_rate_rg)).getCheckedRadioButtonId());
        assertFalse(set.findViewById(R.id.drive_set_adas_buy_rl).isShown());
    }

    @Test
    public void bindingTheSensorRaisesTheLevelAndUnlocksFollow() {
        Application app = RuntimeEnvironment.getApplication();
        // The BLE manager needs the application before its decoder is reached.
        BluetoothLeManager.getInstance().init(app);
        BleBindActivity bind = Robolectric.setupActivity(BleBindActivity.class);
        // Registered as the current screen so the sensor manager reports to it; its pager then
        // moves to page 2.
        DirectSensorManager.getInstance().setCurrentAct(bind);
        // the sensor's advertisement as the scan hands it on: vendor section, sequence 7, a calibration step (the engine answers step 1 of 3)
        BluetoothLeManager.getInstance().getmBleDirection().decodeData(new byte[]{4, (byte) 0xFF, 7, 0x5a, 0, 0, 0});
        // The decoded result is handled on the main looper, so it is drained before the level is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, GloableConfig.getInstance().getUserLevel());
        assertEquals(2, ((ViewPager) bind.findViewById(R.id.ble_view_pager)).getCurrentItem());

        DriveSetAdasAdvancedActivity set = Robolectric.setupActivity(DriveSetAdasAdvancedActivity.class);
        // At level 2 the same click a member was refused turns follow on and hides the prompt.
        set.findViewById(R.id.set_switch_front).performClick();
        assertEquals(1, SystemAPI.instance().getFcwFollowSwitch());
        assertFalse(set.findViewById(R.id.drive_set_adas_buy_rl).isShown());
    }

    @Test
    public void eachPurchaseTipTabShowsItsOwnPanel() {
        // The plain and the portrait tip screens must behave alike.
        for (Class<? extends Activity> type : Arrays.asList(DriveSetBuyCartTipActivity.class, PortraitDriveSetBuyCartTipActivity.class)) {
            Activity tips = Robolectric.setupActivity(type);
            // Each tab shows its own panel and hides the other's; isShown also needs every parent
            // visible.
            tips.findViewById(R.id.buy_tip_qixing_all_rl).performClick();
            assertTrue(tips.findViewById(R.id.buy_tip_qixing_all_sv).isShown());
            assertFalse(tips.findViewById(R.id.buy_tip_zhixing_all_sv).isShown());
            tips.findViewById(R.id.buy_tip_hold_rl).performClick();
            assertTrue(tips.findViewById(R.id.buy_tip_hold_ll).isShown());
            assertFalse(tips.findViewById(R.id.buy_tip_all_ll).isShown());
        }
    }
}
