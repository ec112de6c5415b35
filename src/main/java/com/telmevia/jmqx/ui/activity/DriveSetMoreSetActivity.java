/*
 * Shows and edits extra driving settings: vehicle type, recording sound, test mode, portrait mode,
 * reserved free space, storage use and removal of a paired Bluetooth sensor. initView first reads
 * the current values from GloableConfig, Constants and BluetoothLeManager into the widgets, then
 * attaches listeners that write each change back to those globals, SystemAPI, JMediaRecorder or
 * SharedPreferences. Turning portrait mode on or off saves the choice, shuts down the native layer
 * through JniManager and relaunches the main navigation screen in a fresh task. Most user actions
 * also send an analytics event, and the analytics session follows onResume and onPause.
 */
package com.telmevia.jmqx.ui.activity;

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
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DriveSetMoreSetActivity extends CenterTitleActivity implements View.OnClickListener {
    private CheckBox carCb, suvCb;
    private SwitchButton recordVoiceSb;
    private SwitchButton testSb;
    private SwitchButton portraitSb;
    private StorageView storageView;
    private RadioGroup spaceLeftRg;
    private TextView leftSpaceVideoTv, leftSpacePicTv, leftSpaceAvailableTv, leftSpacetotalTv, leftSpacePathTv;
    private LinearLayout unbindLL;
    private LinearLayout bindLedLL;
    private TextView sensorTv;
    /**
     * Read from the launching intent in initView; it only decides which confirmation text the
     * portrait-mode dialog shows.
     */
    private boolean fromDriveNavi = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.drive_set_main_more));
        // All view lookups, initial values and listeners are set up in initView.
        initView();
    }

    /**
     * Sets the global test flag and pushes a simulated speed. When on, the native side gets
     * Constants.TEST_SPEED as the current GPS speed and the shared state object gets the same
     * value; when off, both go back to 0. The other two GPS arguments are always 0.
     */
    private void testMode(boolean open) {
        Constants.TEST_MODE = open;
        if (open) {
            JniInterface.SetCurrentGps(Constants.TEST_SPEED, 0, 0);
            // The shared state object may not exist yet; in that case only the native side is
            // updated.
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(Constants.TEST_SPEED);
            }
        } else {
            JniInterface.SetCurrentGps(0, 0, 0);
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(0);
            }
        }
    }

    /**
     * The native layer is shut down before the relaunch. NEW_TASK together with CLEAR_TASK drops
     * the whole current task, this screen included, so the main screen starts again from a clean
     * stack.
     */
    private void restartApp() {
        JniManager.getInstance().unInit();
        Intent intent = new Intent(mContext, DriveNaviMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void initView() {
        // The extra defaults to false when the launcher did not set it.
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
        // Both switches take their values from the in-memory globals before any listener is
        // attached, so these calls run no handler.
        portraitSb.setOpened(Constants.PORTRAIT_MODE);
        testSb.setOpened(Constants.TEST_MODE);
        testSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "TestMode");
                // Each handler sets the switch state itself. Analytics runs first, then the switch
                // turns on, then the simulated speed is applied.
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
            public void toggleToOn(View view) {
                // Opening from the navigation screen chooses a different warning text.
                String msg = getString(R.string.set_portrait_mode_msg);
                if (fromDriveNavi) {
                    msg = getString(R.string.set_portrait_mode_msg_dn);
                }
                // The dialog cannot be cancelled, so the user must pick a button. OK updates the
                // global flag, saves it under "is_portrait" and restarts. Cancel puts the switch
                // back to off, which keeps it matching Constants.PORTRAIT_MODE, still false at
                // that point.
                DialogManager.getInstance().showMsgDialogNotCancel(mContext, msg, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toolkits.MobclickAgentEvent(mContext, "Set", "PortraitMode");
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
                // Turning portrait mode off needs no confirmation: it saves false and restarts
                // right away.
                portraitSb.setOpened(false);
                Constants.PORTRAIT_MODE = false;
                SPUtils.put(mContext, "is_portrait", false);
                restartApp();
            }
        });
        unbindLL = (LinearLayout) loadView(R.id.set_unbind_ll);
        bindLedLL = (LinearLayout) loadView(R.id.set_bind_led_ll);
        sensorTv = (TextView) loadView(R.id.bind_sensor_name_tv);

        // The direction object and its name can each be null. In that case the label keeps the
        // text from the layout.
        if (BluetoothLeManager.getInstance().getmBleDirection() != null) {
            String name = BluetoothLeManager.getInstance().getmBleDirection().getmBleName();
            if (name != null) {
                sensorTv.setText(name);
            }
        }
        int carType = GloableConfig.getInstance().getCarType();
        // 0 selects the car box; any other stored value selects SUV.
        if (carType == 0) {
            carCb.setChecked(true);
        } else {
            suvCb.setChecked(true);
        }
        // The two boxes act as a radio pair. Clicking the checked box unchecks it, so the else
        // branch checks it again and one box always stays selected. Clicking the unchecked box
        // clears the other one, stores type 0 in GloableConfig and only then calls
        // SystemAPI.setCarType, which takes no argument. The analytics event fires in both cases.
        carCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "Car");

                if (carCb.isChecked()) {
                    suvCb.setChecked(false);
                    GloableConfig.getInstance().setCarType(0);
                    SystemAPI.instance().setCarType();
                } else {
                    carCb.setChecked(true);
                }
            }
        });

        suvCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "Suv");
                // Mirrors the car handler, but stores type 1.
                if (suvCb.isChecked()) {
                    carCb.setChecked(false);
                    GloableConfig.getInstance().setCarType(1);
                    SystemAPI.instance().setCarType();
                } else {
                    suvCb.setChecked(true);
                }
            }
        });

        //设置录像声音状态
        int voiceState = GloableConfig.getInstance().getVideoVoiceState();
        // 0 means sound is off; any other stored value turns the switch on.
        if (voiceState == 0) {
            recordVoiceSb.setOpened(false);
        } else {
            recordVoiceSb.setOpened(true);
        }

        recordVoiceSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                recordVoiceSb.setOpened(true);
                // Only the recorder receives the new state; this screen writes nothing else for
                // it.
                JMediaRecorder.getInstance().setRecordVoice(true);
            }

            @Override
            public void toggleToOff(View view) {
                recordVoiceSb.setOpened(false);
                JMediaRecorder.getInstance().setRecordVoice(false);
            }
        });
        // Copies the configured reserve into the global. Only 500, 1024, 2048 and 4096 map to a
        // button; any other value leaves the group with nothing checked.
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
        // The listener is attached after the initial check, so showing the stored value sends no
        // analytics and makes no setSqaceLeft call. For example, tapping set_space_left_2 logs
        // "Headspace2048" and calls setSqaceLeft(2048).
        spaceLeftRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.set_space_left_0:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "Headspace500");
                        SystemAPI.instance().setSqaceLeft(500);
                        break;
                    case R.id.set_space_left_1:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "Headspace1024");
                        SystemAPI.instance().setSqaceLeft(1024);
                        break;
                    case R.id.set_space_left_2:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "Headspace2048");
                        SystemAPI.instance().setSqaceLeft(2048);
                        break;
                    case R.id.set_space_left_3:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "Headspace4096");
                        SystemAPI.instance().setSqaceLeft(4096);
                        break;
                }
            }
        });

        long totalSize = MemorySpaceUtils.getSDTotalSize();
        long availableSize = MemorySpaceUtils.getSDAvailableSize();
        // Video use is the sum of the normal and captured video folders. Picture use below is
        // built the same way from the warning and captured picture folders.
        long videoSize = FileUtils.getDirSize(new File(AppUtils.VIDEO_PATH)) + FileUtils.getDirSize(new File(AppUtils.CAP_VIDEO_PATH));
        long picSize = FileUtils.getDirSize(new File(AppUtils.WARN_PIC_PATH)) + FileUtils.getDirSize(new File(AppUtils.CAP_PIC_PATH));

        storageView.setFreeSize(availableSize);
        // The bar's total is free space plus this app's pictures and videos, not the card size.
        // For example, 10 GB free, 1 GB of pictures and 5 GB of videos give a 16 GB bar, while the
        // text line below shows the real card total from getSDTotalSize.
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
            public void onClick(View view) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "UnbindSmartnut");

                // The dialog opens only when a sensor is bound; otherwise a toast reports that
                // there is nothing to unbind.
                boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
                if (bleBind) {
                    DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.unbind_sensor_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On confirm the stored binding is reset, a toast confirms it and the
                            // sensor name label is cleared.
                            BluetoothLeManager.getInstance().getmBleDirection().resetBleBind();
                            Toolkits.showToast(mContext, getString(R.string.set_unbind_sensor_ok));
                            sensorTv.setText("");

                        }
                    });
                } else {
                    Toolkits.showToast(mContext, getString(R.string.unbind_sensor));
                }
            }
        });

        //先屏蔽绑定
        bindLedLL.setVisibility(View.GONE);
        // The binding row is hidden, but its listener stays in place and opens LedBindActivity if
        // the row is shown again.
        bindLedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LedBindActivity.class);
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout for the base activity.
        return R.layout.activity_drive_set_more;
    }

    @Override
    public void onClick(View view) {
        // No view ids are handled here, because each view gets its own listener in initView.
        switch (view.getId()) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session along with the activity; onResume below resumes it, so the
        // two calls stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
