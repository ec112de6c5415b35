/*
 * Settings screen that shows and edits several device options: test mode, portrait layout, car
 * body type, sound in recordings, reserved storage headroom and the bound sensor. initView reads
 * each current value from Constants, GloableConfig and BluetoothLeManager into its widget, then
 * attaches listeners that write changes back through those singletons and SystemAPI, logging an
 * analytics event for most of them. Portrait changes are also saved with SPUtils and relaunch the
 * app from DriveNaviMainActivity through restartApp. Storage figures are computed once while the
 * screen is built and are not refreshed while it stays open.
 */
package com.telmevia.jmqx.ui.activity.portrait;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.MemorySpaceUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.adas.widget.view.StorageView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.JniManager;
import com.telmevia.jmqx.ui.activity.DriveNaviMainActivity;
import com.telmevia.jmqx.ui.activity.LedBindActivity;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 更多设置
 */

public class PortraitDriveSetMoreSetActivity extends CenterTitleActivity implements View.OnClickListener {

    private SwitchButton testSb;
    private SwitchButton portraitSb;
    private CheckBox carCb;
    private CheckBox suvCb;
    private SwitchButton recordVoiceSb;
    private StorageView storageView;
    private RadioGroup spaceLeftRg;
    private TextView leftSpaceVideoTv;
    private TextView leftSpacePicTv;
    private TextView leftSpaceAvailableTv;
    private TextView leftSpacetotalTv;
    private TextView leftSpacePathTv;

    private LinearLayout unbindLL;
    private LinearLayout bindLedLL;

    private TextView sensorTv;
    /**
     * Set from the "fromDriveNavi" intent extra in initView; its only use is choosing which
     * confirmation message the portrait dialog shows.
     */
    private boolean fromDriveNavi = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_set_more_portrait;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.drive_set_main_more));
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Sets the global Constants.TEST_MODE flag and feeds a speed to the native layer: on,
     * Constants.TEST_SPEED is passed as the current GPS speed with the other two arguments zero;
     * off, the speed goes back to 0. The matching update of the state info's speed is skipped
     * while SystemAPI has no state info, but the native call is made either way.
     */
    private void testMode(boolean open) {
        Constants.TEST_MODE = open;
        if (open) {
            JniInterface.SetCurrentGps(Constants.TEST_SPEED, 0, 0);
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(Constants.TEST_SPEED);
            }
        } else {
            JniInterface.SetCurrentGps((float) 0, 0, 0);
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(0 );
            }
        }

    }

    /**
     * Calls JniManager unInit first, then starts DriveNaviMainActivity with NEW_TASK and
     * CLEAR_TASK, which clears every activity in the current task, this one included, so the main
     * screen is rebuilt under the new Constants.PORTRAIT_MODE.
     */
    private void restartApp() {
        JniManager.getInstance().unInit();
        Intent intent = new Intent(mContext, DriveNaviMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void initView() {
        fromDriveNavi = getIntent().getBooleanExtra("fromDriveNavi", false);
        carCb = (CheckBox) loadView(R.id.set_car_cb);
        suvCb = (CheckBox) loadView(R.id.set_car_suv_cb);
        recordVoiceSb = (SwitchButton) loadView(R.id.set_switch_record_voice);
        storageView = (StorageView) loadView(R.id.storage_view);
        spaceLeftRg = (RadioGroup) loadView(R.id.set_space_left_rg);
        leftSpaceVideoTv = (TextView) loadView(R.id.set_left_space_video_tv);
        leftSpacePicTv = (TextView) loadView(R.id.set_left_space_pic_tv);
        leftSpaceAvailableTv = (TextView) loadView(R.id.set_left_space_available_tv);
        leftSpacetotalTv = (TextView) loadView(R.id.set_left_space_total_tv);
        leftSpacePathTv = (TextView) loadView(R.id.set_left_space_path_tv);

        testSb = (SwitchButton) loadView(R.id.set_switch_test);
        portraitSb = (SwitchButton) loadView(R.id.set_switch_portrait_mode);
        // Both switches take their state from the global flags before any listener is attached, so
        // these initial calls cannot reach the toggle callbacks below.
        portraitSb.setOpened(Constants.PORTRAIT_MODE);
        testSb.setOpened(Constants.TEST_MODE);
        testSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                Toolkits.MobclickAgentEvent(mContext,"Set","TestMode");
                // The callbacks set the switch state themselves; turning on logs an event and
                // opens the switch before changing the mode, turning off changes the mode first.
                testSb.setOpened(true);
                testMode(true);
            }

            @Override
            public void toggleToOff(View view) {
                testMode(false);
                testSb.setOpened(false);
            }
        });

        portraitSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                String msg = getString(R.string.set_portrait_mode_msg);
                // Opened from the drive navigation screen, the dialog uses a different message
                // text.
                if (fromDriveNavi)
                    msg = getString(R.string.set_portrait_mode_msg_dn);
                // Turning portrait on takes effect only after confirmation: OK sets the flag in
                // memory and under "is_portrait" in SPUtils, then relaunches; Cancel puts the
                // switch back off and stores nothing.
                DialogManager.getInstance().showMsgDialog(mContext, msg, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toolkits.MobclickAgentEvent(mContext,"Set","PortraitMode");
                        portraitSb.setOpened(true);
                        Constants.PORTRAIT_MODE = true;
                        SPUtils.put(mContext, "is_portrait", true);
                        restartApp();
                    }
                }, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        portraitSb.setOpened(false);
                    }
                });
            }

            @Override
            public void toggleToOff(View view) {
                // Turning portrait off needs no confirmation: the flag is cleared, saved and the
                // app relaunched at once.
                portraitSb.setOpened(false);
                Constants.PORTRAIT_MODE = false;
                SPUtils.put(mContext, "is_portrait", false);
                restartApp();
            }
        });

        unbindLL = (LinearLayout) loadView(R.id.set_unbind_ll);
        bindLedLL = (LinearLayout) loadView(R.id.set_bind_led_ll);
        sensorTv = (TextView) loadView(R.id.bind_sensor_name_tv);
        // The sensor name is shown only when a direction device object exists and reports a
        // non-null name; otherwise the text view keeps its layout text.
        if (BluetoothLeManager.getInstance().getmBleDirection() != null) {
            String name = BluetoothLeManager.getInstance().getmBleDirection().getmBleName();
            if(name != null)
                sensorTv.setText(name);
        }

        //车型设置
        int carType = GloableConfig.getInstance().getCarType();
        // Type 0 selects the car box; any other stored value selects the SUV box.
        if (carType == 0)
            carCb.setChecked(true);
        else
            suvCb.setChecked(true);

        // The two boxes behave as one exclusive choice. A click that leaves this box checked
        // unchecks the other, stores type 0 for car or 1 for SUV and applies it through
        // SystemAPI.setCarType. A click on the box already selected unchecks it, so it is
        // re-checked and nothing is stored; for example, with car selected, clicking car leaves
        // car selected and the type at 0. The event is logged in both cases.
        carCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext,"Set","Car");
                if (carCb.isChecked()) {
                    suvCb.setChecked(false);
                    GloableConfig.getInstance().setCarType(0);
                    SystemAPI.instance().setCarType();
                } else carCb.setChecked(true);
            }
        });

        suvCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext,"Set","Suv");
                if (suvCb.isChecked()) {
                    carCb.setChecked(false);
                    GloableConfig.getInstance().setCarType(1);
                    SystemAPI.instance().setCarType();
                } else suvCb.setChecked(true);
            }
        });

        // Stored state 0 shows the switch off and any other value shows it on; toggling only calls
        // JMediaRecorder.setRecordVoice, with no write to GloableConfig here.
        int voiceState = GloableConfig.getInstance().getVideoVoiceState();
        if (voiceState == 0)
            recordVoiceSb.setOpened(false);
        else
            recordVoiceSb.setOpened(true);
        recordVoiceSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                recordVoiceSb.setOpened(true);
                JMediaRecorder.getInstance().setRecordVoice(true);
            }

            @Override
            public void toggleToOff(View view) {
                recordVoiceSb.setOpened(false);
                JMediaRecorder.getInstance().setRecordVoice(false);
            }

        });


        // The stored headroom is copied into Constants.SURPLUS_SIZE; only 500, 1024, 2048 and 4096
        // map to a radio button, and any other value leaves none checked.
        Constants.SURPLUS_SIZE = GloableConfig.getInstance().getSqaceLeft();
        switch (Constants.SURPLUS_SIZE) {
            case 500:
                spaceLeftRg.check(R.id.set_space_left_0);
                break;
            case 1024:
                spaceLeftRg.check(R.id.set_space_left_1);
                break;
            case 2048:
                spaceLeftRg.check(R.id.set_space_left_2);
                break;
            case 4096:
                spaceLeftRg.check(R.id.set_space_left_3);
                break;
        }

        // Attached after the initial check, so preselecting the stored value neither calls
        // setSqaceLeft nor logs an event. Each option passes its value to SystemAPI.setSqaceLeft;
        // this listener does not update Constants.SURPLUS_SIZE itself, and any other id is
        // ignored.
        spaceLeftRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.set_space_left_0:
                        Toolkits.MobclickAgentEvent(mContext,"Set","Headspace500");
                        SystemAPI.instance().setSqaceLeft(500);
                        break;
                    case R.id.set_space_left_1:
                        Toolkits.MobclickAgentEvent(mContext,"Set","Headspace1024");
                        SystemAPI.instance().setSqaceLeft(1024);
                        break;
                    case R.id.set_space_left_2:
                        Toolkits.MobclickAgentEvent(mContext,"Set","Headspace2048");
                        SystemAPI.instance().setSqaceLeft(2048);
                        break;
                    case R.id.set_space_left_3:
                        Toolkits.MobclickAgentEvent(mContext,"Set","Headspace4096");
                        SystemAPI.instance().setSqaceLeft(4096);
                        break;
                }

            }
        });


        long totalSize = MemorySpaceUtils.getSDTotalSize();
        long availableSize = MemorySpaceUtils.getSDAvailableSize();
        // Video usage is the sum of the recording and captured video folders; pictures below
        // likewise add the warning and captured picture folders.
        long videoSize = FileUtils.getDirSize(new File(AppUtils.VIDEO_PATH)) + FileUtils.getDirSize(new File(AppUtils.CAP_VIDEO_PATH));
        long picSize = FileUtils.getDirSize(new File(AppUtils.WARN_PIC_PATH)) + FileUtils.getDirSize(new File(AppUtils.CAP_PIC_PATH));
        storageView.setFreeSize(availableSize);
        // The total given to the storage view is free plus picture plus video size, not the card
        // total: 10 GB free, 2 GB pictures and 3 GB video give 15 GB, split into those three
        // parts. The card total appears only in the text line below.
        storageView.setTotalSize(availableSize + picSize + videoSize);
        storageView.setPicSize(picSize);
        storageView.setVideoSize(videoSize);

        leftSpaceVideoTv.setText(getString(R.string.set_space_left_video) + ":" + FileUtils.formetFileSize(videoSize));
        leftSpacePicTv.setText(getString(R.string.set_space_left_pic) + ":" + FileUtils.formetFileSize(picSize));
        leftSpaceAvailableTv.setText(getString(R.string.set_space_left_available) + ":" + FileUtils.formetFileSize(availableSize));
        leftSpacetotalTv.setText(getString(R.string.set_space_left_total) + ":" + FileUtils.formetFileSize(totalSize));
        leftSpacePathTv.setText(getString(R.string.set_space_left_path) + ":" + AppUtils.APP_EXT_PATH);
        unbindLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext,"Set","UnbindSmartnut");
                // Unbinding asks for confirmation only when a sensor is currently bound; on OK the
                // stored bind is reset, a toast confirms and the shown name is cleared. When
                // nothing is bound, a toast says so and no dialog appears.
                boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
                if(bleBind){
                    //清除绑定数据
                    DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.unbind_sensor_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            BluetoothLeManager.getInstance().getmBleDirection().resetBleBind();
                            Toolkits.showToast(mContext, getString(R.string.set_unbind_sensor_ok));
                            sensorTv.setText("");
                        }
                    });
                }else{
                    Toolkits.showToast(mContext, getString(R.string.unbind_sensor));
                }
            }
        });
        // The LED binding row is hidden, while its listener that opens LedBindActivity is still
        // attached.
        bindLedLL.setVisibility(View.GONE);
        bindLedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LedBindActivity.class);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so the analytics agent sees when this screen leaves
        // and returns to the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
