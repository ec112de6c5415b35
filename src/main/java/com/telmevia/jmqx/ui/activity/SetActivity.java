/*
 * Settings screen for the driving-assistance app, with sections for ADAS alerts, recording, voice,
 * navigation and other options. initAction reads each setting from GloableConfig or SystemAPI,
 * shows it in its widget, and only then attaches a listener, so restoring values does not write
 * them back. Listeners write changes through SystemAPI, GloableConfig or JMediaRecorder, and most
 * also record an event with Toolkits.MobclickAgentEvent. A tab bar and the scroll view stay in
 * step through tagFlag, lastTagIndex and content2NavigateFlagInnerLock: picking a tab scrolls to
 * that section, and scrolling by touch moves the tab indicator. The storage summary is worked out
 * once, when the screen is created.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.MemorySpaceUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.adas.widget.view.JmScrollView;
import com.telmevia.adas.widget.view.StorageView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity {

    //tab切换
    private TabLayout tabContainer;

    /**
     * Scrollable body that holds the five section containers; its scroll offset is compared with
     * their tops to choose the active tab.
     */
    private JmScrollView jmScrollView;
    /**
     * Tab labels, added in this order, so index 0 to 4 here must match the section order used in
     * svScroll and scrollRefreshNavigationTag.
     */
    private String[] navigationTag = {"ADAS", "行车记录", "声音播报", "导航管理", "其他设置"};

    //tag的标志位
    private boolean tagFlag = false;
    /**
     * Section containers whose getTop() values serve as scroll targets for tab clicks and as
     * thresholds for updating the tab while scrolling.
     */
    private LinearLayout adasLL, driveLL, voiceLL, naviLL, otherLL;

    //ADAS
    private CheckBox carCb, suvCb, ldwCb, fcwCb, followCb;

    //行车记录
    private SwitchButton recordSb, recordVoiceSb;

    /**
     * Storage chart, filled once in initAction from SD card and directory sizes; it is not
     * refreshed while the screen stays open.
     */
    private StorageView storageView;
    /**
     * Reserved-space choice; each of its four buttons maps to one of 500, 1024, 2048 or 4096.
     */
    private RadioGroup spaceLeftRg;
    private TextView leftSpaceVideoTv, leftSpacePicTv, leftSpaceAvailableTv, leftSpacetotalTv, leftSpacePathTv;
    private RadioGroup adasVoiceTypeRg;

    /**
     * Index of the tab last moved to by scrolling; refreshContent2NavigationFlag compares it with
     * the new index to decide whether to update the tab again.
     */
    private int lastTagIndex = 0;

    //tag刷新锁定标志位
    private boolean content2NavigateFlagInnerLock = false;

    //adas警告频率
    private RadioGroup warnRateRg;

    //adas播报报警音量, 导航播报音量
    private SeekBar adasVoiceSeekbar, naviSeekbar;

    //adas报警测速摄像头
    private SwitchButton edogCameraSb;
    private SwitchButton naviRoadSb;

    //解绑
    private LinearLayout unbindLL, bindLedLL;

    /**
     * Rows for setting home and company; their click handlers are set in initAction.
     */
    private LinearLayout favorHomeLL, favorCompanyLL;

    //测试模式, 低功耗模式
    private SwitchButton testSb, lowEnergySb;

    /**
     * Shows the name of the bound Bluetooth sensor, and is cleared after a confirmed unbind.
     */
    private TextView sensorTv;

    @Override
    public int getLayoutId() {
        // Layout resource inflated for this screen, which holds every view id looked up in
        // initView.
        return R.layout.activity_set;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first, because initAction reads and attaches listeners to the fields
        // it fills.
        initView();
        initAction();
    }


    /**
     * Looks up every widget by id into the fields, then shows the bound sensor's name if one is
     * known.
     */
    private void initView() {
        tabContainer = (TabLayout) loadView(R.id.anchor_tagContainer);
        jmScrollView = (JmScrollView) loadView(R.id.anchor_bodyContainer);
        adasLL = (LinearLayout) loadView(R.id.set_adas_ll);
        driveLL = (LinearLayout) loadView(R.id.set_drive_ll);
        voiceLL = (LinearLayout) loadView(R.id.set_voice_ll);
        naviLL = (LinearLayout) loadView(R.id.set_navi_ll);
        adasLL = (LinearLayout) loadView(R.id.set_adas_ll);
        otherLL = (LinearLayout) loadView(R.id.set_other_ll);

        unbindLL = (LinearLayout) loadView(R.id.set_unbind_ll);
        bindLedLL = (LinearLayout) loadView(R.id.set_bind_led_ll);

        carCb = (CheckBox) loadView(R.id.set_car_cb);
        suvCb = (CheckBox) loadView(R.id.set_car_suv_cb);
        warnRateRg = (RadioGroup) loadView(R.id.set_warn_rate_rg);
        ldwCb = (CheckBox) loadView(R.id.set_alarm_switch_ldw_cb);
        fcwCb = (CheckBox) loadView(R.id.set_alarm_switch_fcw_cb);
        followCb = (CheckBox) loadView(R.id.set_alarm_switch_follow_cb);

        recordSb = (SwitchButton) loadView(R.id.set_switch_record);
        recordVoiceSb = (SwitchButton) loadView(R.id.set_switch_record_voice);

        storageView = (StorageView) loadView(R.id.storage_view);
        spaceLeftRg = (RadioGroup) loadView(R.id.set_space_left_rg);

        leftSpaceVideoTv = (TextView) loadView(R.id.set_left_space_video_tv);
        leftSpacePicTv = (TextView) loadView(R.id.set_left_space_pic_tv);
        leftSpaceAvailableTv = (TextView) loadView(R.id.set_left_space_available_tv);
        leftSpacetotalTv = (TextView) loadView(R.id.set_left_space_total_tv);
        leftSpacePathTv = (TextView) loadView(R.id.set_left_space_path_tv);

        adasVoiceSeekbar = (SeekBar) loadView(R.id.set_adas_voice_seekbar);
        adasVoiceTypeRg = (RadioGroup) loadView(R.id.set_voice_adas_type_rg);

        naviSeekbar = (SeekBar) loadView(R.id.set_navi_volum_seekbar);

        edogCameraSb = (SwitchButton) loadView(R.id.set_switch_edog);
        naviRoadSb = (SwitchButton) loadView(R.id.set_switch_navi);

        favorHomeLL = (LinearLayout) loadView(R.id.set_favor_home_ll);
        favorCompanyLL = (LinearLayout) loadView(R.id.set_favor_company_ll);

        testSb = (SwitchButton) loadView(R.id.set_switch_test);
        lowEnergySb = (SwitchButton) loadView(R.id.set_switch_low_energy);

        sensorTv = (TextView) loadView(R.id.bind_sensor_name_tv);
        // The name is set only when both the BLE direction object and its name are non-null;
        // otherwise the layout's own text stays.
        if(BluetoothLeManager.getInstance().getmBleDirection() != null){
            String name = BluetoothLeManager.getInstance().getmBleDirection().getmBleName();
            if(name != null){
                sensorTv.setText(name);
            }
        }
    }

    /**
     * Wires every control. Each block follows the same order: read the stored value, set the
     * widget, then attach the listener. Reversing this would make restoring a value fire the
     * listener, which writes the setting and logs an event.
     */
    private void initAction() {
        // Test mode lives in the static Constants.TEST_MODE, so the switch reflects whatever value
        // the process currently holds.
        testSb.setOpened(Constants.TEST_MODE);
        testSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "TestMode");
                testSb.setOpened(true);
                testMode(true);
            }

            @Override
            public void toggleToOff(View view) {
                testMode(false);
                testSb.setOpened(false);
            }
        });

        // Low-energy mode is held in Constants.LOW_ENERGY_MODE and read back here each time the
        // screen opens.
        lowEnergySb.setOpened(Constants.LOW_ENERGY_MODE);
        lowEnergySb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                lowEnergySb.setOpened(true);
                // Turning low-energy mode on also stops loop recording, both in the recording
                // switch and through SystemAPI.setRecordState(0), before the explanatory dialog is
                // shown.
                recordSb.setOpened(false);
                SystemAPI.instance().setRecordState(0);
                Constants.LOW_ENERGY_MODE = true;
                DialogManager.getInstance().showMsgConfirmDialog(mContext, getString(R.string.set_low_energy_msg));
            }

            @Override
            public void toggleToOff(View view) {
                // Turning low-energy mode off only clears the flag; recording stays off until the
                // user turns it back on.
                lowEnergySb.setOpened(false);
                Constants.LOW_ENERGY_MODE = false;
            }
        });

        //设置tab导航
        for (String item : navigationTag) {
            // One tab per label in navigationTag, so the tab position equals the array index.
            tabContainer.addTab(tabContainer.newTab().setText(item));
        }

        // Marks that the user has started a touch on the body, which lets scroll events move the
        // tab indicator; svScroll clears the mark again.
        jmScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tagFlag = true;
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });

        // Every scroll change, whether from touch or from smoothScrollTo, is passed to
        // scrollRefreshNavigationTag, which ignores it unless tagFlag is set.
        jmScrollView.setScrollViewListener(new JmScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollRefreshNavigationTag(scrollView);
            }
        });

        // Selection and reselection both scroll to the section, so tapping the current tab again
        // still returns to its top.
        tabContainer.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                svScroll(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                svScroll(tab);
            }
        });

        // Car type 0 checks the car box; any other stored value checks the SUV box.
        if(GloableConfig.getInstance().getCarType() == 0){
            carCb.setChecked(true);
        }else{
            suvCb.setChecked(true);
        }
        // A click listener is used rather than a checked-change listener, so only user clicks act.
        // CheckBox toggles its state before onClick runs, so isChecked() is already the new state.
        carCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "Car");
                if (carCb.isChecked()) {
                    suvCb.setChecked(false);
                    // The new type is stored in GloableConfig before SystemAPI.setCarType() is
                    // called, which takes no argument.
                    GloableConfig.getInstance().setCarType(0);
                    SystemAPI.instance().setCarType();
                } else {
                    // Clicking the already checked box unchecks it, so it is re-checked here. This
                    // keeps exactly one of car and SUV checked, like a radio pair.
                    carCb.setChecked(true);
                }
            }
        });

        suvCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "Suv");
                if (suvCb.isChecked()) {
                    carCb.setChecked(false);
                    GloableConfig.getInstance().setCarType(1);
                    SystemAPI.instance().setCarType();
                } else {
                    // Same re-check as for the car box: the SUV box cannot be cleared by clicking
                    // it.
                    suvCb.setChecked(true);
                }
            }
        });

        // Warning levels 0, 1 and 2 map to the high, medium and low buttons; any other stored
        // value leaves no button checked.
        switch (GloableConfig.getInstance().getWarningLevel()){
            case 0:
                warnRateRg.check(R.id.set_warn_rate_0);
                break;
            case 1:
                warnRateRg.check(R.id.set_warn_rate_1);
                break;
            case 2:
                warnRateRg.check(R.id.set_warn_rate_2);
                break;
        }

        // Attached after the check() above, so restoring the stored level does not call
        // setWarningLevel again.
        warnRateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.set_warn_rate_0:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "AlarmFrequencyHigh");
                        SystemAPI.instance().setWarningLevel(0);
                        break;
                    case R.id.set_warn_rate_1:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "AlarmFrequencyMedium");
                        SystemAPI.instance().setWarningLevel(1);
                        break;
                    case R.id.set_warn_rate_2:
                        Toolkits.MobclickAgentEvent(mContext, "Set", "AlarmFrequencyLow");
                        SystemAPI.instance().setWarningLevel(2);
                        break;
                }
            }
        });

        // Each alert switch is an int in which 0 means off and any other value means on; a value
        // such as 2 would still show as checked.
        int ldwSwitch = SystemAPI.instance().getLdwSwitch();
        int fcwSwitch = SystemAPI.instance().getFcwSwitch();
        int ffSwitch = SystemAPI.instance().getFcwFollowSwitch();

        if (ldwSwitch == 0) {
            ldwCb.setChecked(false);
        } else {
            ldwCb.setChecked(true);
        }

        if (fcwSwitch == 0) {
            fcwCb.setChecked(false);
        } else {
            fcwCb.setChecked(true);
        }

        if (ffSwitch == 0) {
            followCb.setChecked(false);
        } else {
            followCb.setChecked(true);
        }

        // Each of the three alert checkboxes writes 1 or 0 through its own SystemAPI setter. It
        // uses a checked-change listener, so a programmatic setChecked after this point would also
        // write.
        ldwCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "LDWOn");
                    SystemAPI.instance().setLdwSwitch(1);
                } else {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "LDWOff");
                    SystemAPI.instance().setLdwSwitch(0);
                }
            }
        });

        fcwCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "FCWOn");
                    SystemAPI.instance().setFcwSwitch(1);
                } else {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "FCWOff");
                    SystemAPI.instance().setFcwSwitch(0);
                }
            }
        });

        followCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "GCTXOn");
                    SystemAPI.instance().setFcwFollowSwitch(1);
                } else {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "GCTXOff");
                    SystemAPI.instance().setFcwFollowSwitch(0);
                }
            }
        });

        // Only a stored record state of exactly 1 shows the switch as on.
        int isRecord = GloableConfig.getInstance().getRecordState();
        recordSb.setOpened(isRecord == 1);
        recordSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                recordSb.setOpened(true);
                SystemAPI.instance().setRecordState(1);
                Toolkits.MobclickAgentEvent(mContext, "Set", "LoopRecordingOn");
            }

            @Override
            public void toggleToOff(View view) {
                recordSb.setOpened(false);
                Toolkits.MobclickAgentEvent(mContext, "Set", "LoopRecordingOff");
                SystemAPI.instance().setRecordState(0);
            }
        });

        // Video voice state 0 means sound recording is off; any other value shows it as on.
        // Changes go to JMediaRecorder, not GloableConfig.
        if(GloableConfig.getInstance().getVideoVoiceState() == 0){
            recordVoiceSb.setOpened(false);
        }else{
            recordVoiceSb.setOpened(true);
        }

        recordVoiceSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                recordVoiceSb.setOpened(true);
                JMediaRecorder.getInstance().setRecordVoice(true);
            }

            @Override
            public void toggleToOff(View view) {
                recordVoiceSb.setOpened(false);
                JMediaRecorder.getInstance().setRecordVoice(false);
            }
        });

        // Copies the stored reserved-space value into the static Constants.SURPLUS_SIZE. It is
        // then matched against the four radio values, and any other number leaves none checked.
        Constants.SURPLUS_SIZE = GloableConfig.getInstance().getSqaceLeft();
        switch (Constants.SURPLUS_SIZE){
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

        // New choices go through SystemAPI.setSqaceLeft; Constants.SURPLUS_SIZE is not updated in
        // this listener.
        spaceLeftRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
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

        // Sizes are read once. Video size adds the recording and captured-video directories, and
        // picture size adds the warning and captured-picture directories.
        long totalSize = MemorySpaceUtils.getSDTotalSize();
        long availableSize = MemorySpaceUtils.getSDAvailableSize();
        long videoSize = FileUtils.getDirSize(new File(AppUtils.VIDEO_PATH)) + FileUtils.getDirSize(new File(AppUtils.CAP_VIDEO_PATH));
        long picSize = FileUtils.getDirSize(new File(AppUtils.WARN_PIC_PATH)) + FileUtils.getDirSize(new File(AppUtils.CAP_PIC_PATH));
        storageView.setFreeSize(availableSize);
        // The chart total is free space plus this app's media rather than the card total. For
        // example, 2048 free, 300 of pictures and 700 of video give a chart total of 3048.
        storageView.setTotalSize(availableSize + picSize + videoSize);
        storageView.setPicSize(picSize);
        storageView.setVideoSize(videoSize);
        leftSpaceVideoTv.setText(getString(R.string.set_space_left_video) + ":" + FileUtils.formetFileSize(videoSize));
        leftSpacePicTv.setText(getString(R.string.set_space_left_pic) + ":" + FileUtils.formetFileSize(picSize));
        leftSpaceAvailableTv.setText(getString(R.string.set_space_left_available) + ":" + FileUtils.formetFileSize(availableSize));
        // The text line shows the SD card's full size, so it can differ from the chart total
        // above.
        leftSpacetotalTv.setText(getString(R.string.set_space_left_total) + ":" + FileUtils.formetFileSize(totalSize));
        leftSpacePathTv.setText(getString(R.string.set_space_left_path) + ":" + AppUtils.APP_EXT_PATH);

        // The saved volume becomes the seek bar's progress before its listener is attached.
        int adasVoiceVol = GloableConfig.getInstance().getWarningVoiceVolume();
        adasVoiceSeekbar.setProgress(adasVoiceVol);
        adasVoiceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is written only when the user lifts their finger, so one drag makes
                // one write; onProgressChanged is left empty, so intermediate positions are not
                // saved.
                SystemAPI.instance().setWarningVoiceVolume(seekBar.getProgress());
            }
        });

        // Voice type 0 selects spoken alerts; any other value selects the ringtone button.
        if(GloableConfig.getInstance().getWarningVoiceType() == 0){
            adasVoiceTypeRg.check(R.id.set_voice_adas_type_voice);
        }else{
            adasVoiceTypeRg.check(R.id.set_voice_adas_type_ring);
        }

        adasVoiceTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the voice button is treated as ringtone and stored as
                // 1, directly in GloableConfig.
                if (checkedId == R.id.set_voice_adas_type_voice) {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "AlarmTypeVoice");
                    GloableConfig.getInstance().setWarningVoiceType(0);
                } else {
                    Toolkits.MobclickAgentEvent(mContext, "Set", "AlarmTypeRingtone");
                    GloableConfig.getInstance().setWarningVoiceType(1);
                }
            }
        });

        // Navigation volume follows the same pattern as the alert volume: restored first, saved
        // only on release.
        int naviVoiceVol = GloableConfig.getInstance().getNaviVoiceVolume();
        naviSeekbar.setProgress(naviVoiceVol);
        naviSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SystemAPI.instance().setNaviVoiceVolume(seekBar.getProgress());
            }
        });

        // Traffic info is read here, before the camera switch listener exists, and is used later
        // to set the road-condition switch.
        int trafficInfo = GloableConfig.getInstance().getIntValue(ConfigEnum.TRAFFIC_INFO);

        int cameraInfo = GloableConfig.getInstance().getIntValue(ConfigEnum.CAMERA_INFO);
        // A camera info value of 0 shows the camera switch as off; any other value shows it as on.
        if (cameraInfo == 0) {
            edogCameraSb.setOpened(false);
        } else {
            edogCameraSb.setOpened(true);
        }
        edogCameraSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                edogCameraSb.setOpened(true);
                // The camera switch writes both traffic info and camera info with the same value;
                // the road-condition switch on screen is not changed by this.
                SystemAPI.instance().setTrafficInfo(1);
                SystemAPI.instance().setCameraInfo(1);
                Toolkits.MobclickAgentEvent(mContext, "Set", "CameraDogOn");
            }

            @Override
            public void toggleToOff(View view) {
                edogCameraSb.setOpened(false);
                SystemAPI.instance().setTrafficInfo(0);
                SystemAPI.instance().setCameraInfo(0);
                Toolkits.MobclickAgentEvent(mContext, "Set", "CameraDogOff");
            }
        });

        // Reflects the traffic info value read earlier: 0 is off, anything else is on.
        if(trafficInfo == 0){
            naviRoadSb.setOpened(false);
        }else{
            naviRoadSb.setOpened(true);
        }
        naviRoadSb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                naviRoadSb.setOpened(true);
                // The road-condition switch writes only traffic info and leaves camera info as it
                // is.
                SystemAPI.instance().setTrafficInfo(1);
                Toolkits.MobclickAgentEvent(mContext, "Set", "RoadConditionOn");
            }

            @Override
            public void toggleToOff(View view) {
                naviRoadSb.setOpened(false);
                SystemAPI.instance().setTrafficInfo(0);
                Toolkits.MobclickAgentEvent(mContext, "Set", "RoadConditionOff");
            }
        });

        //设置家和公司
        favorHomeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        favorCompanyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //解绑
        unbindLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "Set", "UnbindSmartnut");
                // Unbinding is offered only when a BLE direction object exists and reports itself
                // as bound; otherwise the user only gets a toast.
                boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection() != null
                        && BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
                if(bleBind){
                    DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.unbind_sensor_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only after the user confirms in the dialog. It resets the bond,
                            // reports success and clears the sensor name shown in initView.
                            BluetoothLeManager.getInstance().getmBleDirection().resetBleBind();
                            Toolkits.showToast(mContext, getString(R.string.set_unbind_sensor_ok));
                            sensorTv.setText("");
                        }
                    });
                }else {
                    Toolkits.showToast(mContext, getString(R.string.unbind_sensor));
                }
            }
        });

        // The LED binding row is hidden when the screen is created; its listener opens
        // LedBindActivity.
        bindLedLL.setVisibility(View.GONE);
        bindLedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetActivity.this.startActivity(LedBindActivity.class);
            }
        });
    }

    /**
     * Scroll target for the last tab pick. If a tab position outside 0 to 4 arrived, the previous
     * target would be reused.
     */
    private int targetY = 0;

    /**
     * Maps the tab position to its section's top and scrolls there. For example, tab 3 scrolls to
     * naviLL.getTop().
     */
    private void svScroll(TabLayout.Tab tab) {
        // Clearing tagFlag stops the scroll events caused by this programmatic scroll from moving
        // the tab indicator while it animates toward the chosen section.
        this.tagFlag = false;
        int position = tab.getPosition();
        switch (position) {
            case 0:
                targetY = adasLL.getTop();
                break;
            case 1:
                targetY = driveLL.getTop();
                break;
            case 2:
                targetY = voiceLL.getTop();
                break;
            case 3:
                targetY = naviLL.getTop();
                break;
            case 4:
                targetY = otherLL.getTop();
                break;
        }
        // smoothScrollTo animates, so onScrollChanged fires many times on the way; each call
        // reaches scrollRefreshNavigationTag with tagFlag false.
        jmScrollView.smoothScrollTo(0, targetY);
    }

    /**
     * Picks the deepest section whose top lies strictly above the scroll offset. For example, with
     * naviLL at 1000 and otherLL at 1500, a scroll offset of 1200 gives index 3. An offset equal
     * to a section's top counts as the section before it.
     */
    private void scrollRefreshNavigationTag(ScrollView scrollView) {
        if (scrollView != null) {
            //获取滚动条的坐标位置,到父LinearLayout顶部的距离
            int scrollY = scrollView.getScrollY();

            if (scrollY > otherLL.getTop()) {
                refreshContent2NavigationFlag(4);
            } else if (scrollY > naviLL.getTop()) {
                refreshContent2NavigationFlag(3);
            } else if (scrollY > voiceLL.getTop()) {
                refreshContent2NavigationFlag(2);
            } else if (scrollY > driveLL.getTop()) {
                refreshContent2NavigationFlag(1);
            } else if (scrollY > adasLL.getTop()) {
                // When the offset is not above adasLL's top, as at offset 0 if that section starts
                // at 0, no index is passed and the tab stays as it is.
                refreshContent2NavigationFlag(0);
            }
        }
    }


    /**
     * 滑动时切换显示对应的tag
     * @param currentTagIndex 当前内容对应的tag下标
     */
    private void refreshContent2NavigationFlag(int currentTagIndex) {
        // A change of section clears the lock, so the tab can be updated once for the new section.
        if (lastTagIndex != currentTagIndex) {
            content2NavigateFlagInnerLock = false;
        }

        // While the section stays the same and the lock is set, repeated scroll events skip the
        // tab update. For example, after moving to index 2, further events in section 2 do
        // nothing.
        if (!content2NavigateFlagInnerLock) {
            content2NavigateFlagInnerLock = true;
            // The tab moves only after a user touch has set tagFlag; lastTagIndex changes only on
            // that path, so a programmatic scroll leaves it alone.
            if (tagFlag) {
                tabContainer.setScrollPosition(currentTagIndex, 0f, true);
                lastTagIndex = currentTagIndex;
            }
        }
    }

    /**
     * Stores the mode in Constants.TEST_MODE and feeds a fixed speed, Constants.TEST_SPEED, or 0
     * both to the JNI layer and to the state object when one exists.
     */
    private void testMode(boolean open) {
        Constants.TEST_MODE = open;
        if (open) { //测试模式下模拟一个车速
            //这部分走的是jni层
            JniInterface.SetCurrentGps(Constants.TEST_SPEED, 0, 0);
            //修改自己位置的状态
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(Constants.TEST_SPEED);
            }
        } else {
            // Leaving test mode sends speed 0 with the same zero coordinates, and sets the state
            // object's speed to 0.0 if it is present.
            JniInterface.SetCurrentGps(0, 0, 0);
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(0.0);
            }
        }
    }

    /**
     * Closes the screen. Settings need no saving here because every listener has already written
     * its change.
     */
    public void onBackButtonClick(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause and onResume are paired so the analytics library records the time
        // this screen is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
