/*
 * Shows a live camera view with lane and forward-distance overlays next to an AMap navigation
 * panel, in one of three layouts: drive large with a small map, map large with a small camera
 * view, or camera only. onCreate wires every view and registers the activity with the Bluetooth
 * direction source, the EventBus, the navigation callback and the FCW/LDW listener. It then shows
 * a calibration screen whose dismissal slides the map panel in. A one-second runnable cycles a
 * status icon and counts seconds spent in each layout, and onDestroy reports those counts to Umeng
 * analytics. A background thread samples temperature, frame rate and memory into a shared list,
 * which onPause appends to a text file and onResume clears.
 */
package com.telmevia.jmqx.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.CarInfo;
import com.telmevia.adas.bean.Data;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.CpuStateListener;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.media.VideoPlayer;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.IOUtils;
import com.telmevia.adas.utils.MapUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.FCWView;
import com.telmevia.adas.widget.view.LDWLane;
import com.telmevia.adas.widget.view.NaviArrowView;
import com.telmevia.adas.widget.view.RotateTextView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.CpuEvent;
import com.telmevia.jmqx.eventbus.UpdateCameraEvent;
import com.telmevia.jmqx.eventbus.UpdateLimitSpeedEvent;
import com.telmevia.jmqx.eventbus.UpdateSpeedEvent;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.viewholder.CalibrationHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Each of the four interfaces is served by this activity itself. onCreate registers it for the
 * direction and navigation callbacks, and onDestroy unregisters it. The map view listener is set
 * on mAMapNaviView, and the location listener is set through initLocation.
 */
public class DriveAndNaviActivity extends Activity implements BluetoothLeManager.DirectionListener,
        MapNaviListener.MapNaviCallback, AMapNaviViewListener, AMapLocationListener {
    private static final String TAG = DriveAndNaviActivity.class.getSimpleName();
    /**
     * The three layout modes. changeMode sets the large layouts and their layout params, while
     * naviClose and naviOpen switch between DRIVE_ONLY_MODE and DRIVE_BIG_MODE by setting
     * currentMode directly.
     */
    private static final int NAVI_BIG_MODE = 0;
    private static final int DRIVE_BIG_MODE = 1;
    private static final int DRIVE_ONLY_MODE = 2;
    /**
     * Starts at -1 so that the first changeMode(DRIVE_BIG_MODE) call in onCreate passes its "not
     * already in this mode" guard and applies the layout.
     */
    private int currentMode = -1;
    private AMapNaviView mAMapNaviView;
    private AMap aMap;
    /**
     * Scratch fields for showSurfaceMap: they hold the view reached while descending the map view
     * and the SurfaceView it finds.
     */
    private View childView;
    private SurfaceView sView;
    /**
     * Set on the first successful location fix, so the map camera is moved to the car's position
     * only once.
     */
    private boolean hasLocation = false;
    private TextView imgCross, speedTv;
    private LDWLane mLane = null;
    private VideoPlayer mPlayer;
    private FCWView mDistance = null;
    private Point point;
    private Context mContext;
    private ImageView leftIv;
    private ImageView rightIv;
    private ImageView toAdasSetIv;
    private ImageView toHomeIv;
    private CalibrationHolder calibrationHolder;
    //导航小图层（面）
    private RelativeLayout naviInfoRl;
    private NaviArrowView naviArrowView;
    private ImageView cameraIv;
    private LinearLayout carSpeedLL;
    private TextView naviCarSpeedTv;
    private TextView naviLimitSpeedTv;
    private TextView naviInfoNextRoadDisTv;
    private TextView naviInfoNextRoadDisUnitTv;
    private TextView naviInfoNextRoadNameTv;
    private TextView naviInfoLeftTv;
    private LinearLayout limitSpeedLL;
    private LinearLayout driveBigSpeedCameraLL;
    private LinearLayout naviBigSpeedCameraLL;
    //导航大图层（点、线、面）
    private RelativeLayout naviInfoLeftRl;
    private ImageView naviInfoNextTurnIv;
    private TextView naviInfoNextRoadDisMapTv;
    private TextView naviInfoNextRoadNameMapTv;
    private TextView naviInfoLeftMapTv;
    private TextView naviCarSpeedMapTv;
    private TextView naviLimitSpeedMapTv;

    private RelativeLayout rotateSpeedRl;
    private RotateTextView rotateSpeedTv;
    private RotateTextView rotateSpeedUnitTv;
    private ImageView speedRotateIvBg;
    private ImageView speedRotateIv;
    private RelativeLayout naviInfoMapRl;
    private NextTurnTipView nextTurnTipView;
    private DriveWayView driveWayView;
    private ImageView stopNaviIv;
    private ImageView goOnNaviIv;
    private ImageView naviCloseIv;
    private ImageView naviOpenIv;
    private View naviPartClickView;
    private RelativeLayout rightStateRl;
    private TextView timeTv;
    private ImageView stateIv;
    private ImageView lowEnergyIv;
    private RotateAnimation rotateAnimation;
    private LinearLayout testParaLL;
    private TextView mCpuUsage, mTemperature, mFps, mMemory;

    //控制布局的RelativeLayout
    private RelativeLayout driveRl, naviRl;
    /**
     * Built in onCreate from the screen width and shared between views. naviSmallLP, for example,
     * is applied to naviPartClickView, naviRl and naviInfoMapRl.
     */
    private RelativeLayout.LayoutParams naviSmallLP, driveBigLP, naviBigLP, driveSmallLP;

    private ImageView guideIv;//操作指引

    /**
     * Timing state used only by DataThread to space its samples at least 1000 ms apart.
     */
    private long currentTime = 0;
    private long lastTime = 0;
    /**
     * Latest temperature, frame rate and memory-use percent, written by the CpuEvent handler and
     * copied into each sample by DataThread.
     */
    private int mTemp;
    private int fps;
    private int percent;
    private DateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
    private DateFormat format2 = new SimpleDateFormat("HH:mm:ss:SSS");
    /**
     * Holds one sample per second. All access synchronizes on the list itself because DataThread
     * adds to it while onPause reads it and onResume clears it.
     */
    private List<com.telmevia.adas.bean.Data> list = new ArrayList<>();
    private FileWriter fileWriter;
    private ActivityManager manager;
    private ActivityManager.MemoryInfo info;
    private long availMen;
    private long totalMen;
    private StringBuilder sb;

    /**
     * Eighteen drawables handed to nextTurnTipView in onCreate, replacing the next-turn icons it
     * draws.
     */
    private int[] customIconTypes = new int[]{
            R.drawable.sou2,
            R.drawable.sou3,
            R.drawable.sou4,
            R.drawable.sou5,
            R.drawable.sou6,
            R.drawable.sou7,
            R.drawable.sou8,
            R.drawable.sou9,
            R.drawable.sou10,
            R.drawable.sou11,
            R.drawable.sou12,
            R.drawable.sou13,
            R.drawable.sou14,
            R.drawable.sou15,
            R.drawable.sou16,
            R.drawable.sou17,
            R.drawable.sou18,
            R.drawable.sou19};

    private int lowEnergyBrightnessCount = 0;
    /**
     * Step counter of stateRunnable. It runs from 0 to 12 and is advanced once per one-second
     * tick.
     */
    private int count = 0;
    /**
     * Number of consecutive status ticks in which the camera frame rate was below 10. onDestroy
     * also reads it to decide whether to report low-energy mode.
     */
    private int fpsCount = 0;
    /**
     * Trip count taken at the end of onCreate. finishThis compares it with the count three seconds
     * after exit to detect a newly saved trip.
     */
    private int travelSize = 0;
    /**
     * Seconds spent in DRIVE_ONLY_MODE, DRIVE_BIG_MODE and NAVI_BIG_MODE, incremented by
     * stateRunnable and sent to analytics in onDestroy only when above zero.
     */
    private int ADASFullCount = 0;
    private int ADASMajorCount = 0;
    private int NavigationMajorCount = 0;

    private DataThread dataThread = new DataThread();

    /**
     * Polls every 100 ms and adds a sample once at least 1000 ms have passed since the last one. A
     * new instance is created in onResume whenever the previous thread has ended.
     */
    public class DataThread extends Thread {
        /**
         * Volatile, because the UI thread sets the flag while this thread reads it in its loop.
         */
        public volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                currentTime = System.currentTimeMillis();
                if (currentTime - lastTime >= 1000) {
                    // Free memory is converted from bytes to whole megabytes. For example,
                    // 1,572,864,000 bytes / 1024 / 1024 gives 1500.
                    com.telmevia.adas.bean.Data data = new com.telmevia.adas.bean.Data(mTemp, fps, (int) (availMen / 1024 / 1024), percent);
                    synchronized (list) {
                        list.add(data);
                    }
                    lastTime = currentTime;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread immediately instead of
                    // finishing the loop.
                    return;
                }
            }
        }
    }

    private Handler stateHandler = new Handler();
    /**
     * Runs on the main looper every second from one second after onCreate until onDestroy removes
     * it. Over a 13-step cycle of count, steps 0 to 2 show the clock, step 3 the direction-sensor
     * battery or unbound icon, step 6 a weak-GPS icon, and step 9 the phone battery icon. The
     * other steps keep whatever image stateIv last had.
     */
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // Icon view is the default on every tick. Only steps below 3 switch back to the clock
            // text.
            stateIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.GONE);
            if (count < 3) {
                stateIv.setVisibility(View.GONE);
                timeTv.setVisibility(View.VISIBLE);
                timeTv.setText(DateUtils.nowTime4HHmm());
            } else if (count == 3) {
                boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
                if (bleBind) {
                    // Sensor power bands: below 30 gives red, 30 to 59 gives yellow, and 60 or
                    // above gives green. A reading of 45 shows the yellow icon.
                    int directPower = JniInterface.GetBlePower();
                    if (directPower < 30) {
                        stateIv.setImageResource(R.drawable.direct_sensor_icon_red);
                    } else if (directPower < 60) {
                        stateIv.setImageResource(R.drawable.direct_sensor_icon_yellow);
                    } else {
                        stateIv.setImageResource(R.drawable.direct_sensor_icon_green);
                    }
                } else {
                    stateIv.setImageResource(R.drawable.ble_unbind);
                }
            } else if (count == 6) {
                // When the state info is missing or the GPS state is not 0, the icon from step 3
                // stays on screen for this step.
                if (SystemAPI.instance().getStateInfo() != null) {
                    int gps = SystemAPI.instance().getStateInfo().getGpsState();
                    if (gps == 0) {
                        stateIv.setImageResource(R.drawable.gps_weak);
                    }
                }
            } else if (count == 9) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky battery broadcast returns its last
                // intent without registering anything.
                Intent batteryStatus = registerReceiver(null, ifilter);
                // With no intent, level stays 0 and status stays 0, so the non-charging
                // lowest-battery icon is chosen.
                int level = 0;
                int status = 0;
                if (batteryStatus != null) {
                    level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                }
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
                // Each band takes the first bound it does not exceed. A level of 55 lands in the
                // 60 band, and 85 falls through to the 100 icon. The charging variant is used for
                // both the charging and full statuses.
                if (level <= 20) {
                    if (isCharging) {
                        stateIv.setImageResource(R.drawable.battery_20_charging);
                    } else {
                        stateIv.setImageResource(R.drawable.battery_20);
                    }
                } else if (level <= 40) {
                    if (isCharging) {
                        stateIv.setImageResource(R.drawable.battery_40_charging);
                    } else {
                        stateIv.setImageResource(R.drawable.battery_40);
                    }
                } else if (level <= 60) {
                    if (isCharging) {
                        stateIv.setImageResource(R.drawable.battery_60_charging);
                    } else {
                        stateIv.setImageResource(R.drawable.battery_60);
                    }
                } else if (level <= 80) {
                    if (isCharging) {
                        stateIv.setImageResource(R.drawable.battery_80_charging);
                    } else {
                        stateIv.setImageResource(R.drawable.battery_80);
                    }
                } else {
                    if (isCharging) {
                        stateIv.setImageResource(R.drawable.battery_100_charging);
                    } else {
                        stateIv.setImageResource(R.drawable.battery_100);
                    }
                }
            }
            // Wrapping after 12 makes the full icon cycle 13 seconds long.
            count++;
            if (count > 12) {
                count = 0;
            }
            // Low-energy icon is forced visible only in the drive-large layout. changeMode hides
            // it when the map is enlarged.
            if (Constants.LOW_ENERGY_MODE && currentMode == DRIVE_BIG_MODE) {
                lowEnergyIv.setVisibility(View.VISIBLE);
            }
            // More than 10 ticks in a row below 10 fps switches on the global low-energy mode.
            // This runnable only ever sets the flag to true, and any tick at 10 fps or more resets
            // the run.
            if (JMCameraManager.CameraFPS < 10) {
                fpsCount++;
                if (fpsCount > 10) {
                    Constants.LOW_ENERGY_MODE = true;
                }
            } else {
                fpsCount = 0;
            }
            // One second is added to the counter of the current layout. Ticks before any mode is
            // set, while currentMode is -1, are not counted.
            switch (currentMode) {
                case NAVI_BIG_MODE:
                    NavigationMajorCount++;
                    break;
                case DRIVE_BIG_MODE:
                    ADASMajorCount++;
                    break;
                case DRIVE_ONLY_MODE:
                    ADASFullCount++;
                    break;
            }
            // Reposting itself keeps the cycle going. onDestroy removes the pending callback to
            // stop it.
            stateHandler.postDelayed(this, 1000);//每一秒执行一次runnable.
        }
    };

    private void viewAnimation(View view, int animationId) {
        view.startAnimation(AnimationUtils.loadAnimation(this, animationId));
    }

    /**
     * Slides the drive panel back to offset 0 and moves the map panel 1000 px to the left,
     * starting from 0 whatever its current offset. It swaps the home and settings icons to their
     * drive-only variants. The layout params are left untouched, so changeMode has to run before
     * any switch to a large layout.
     */
    private void naviClose() {
        ObjectAnimator translationmPlayerAnimator = ObjectAnimator.ofFloat(driveRl, "translationX", 0);
        translationmPlayerAnimator.start();
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(naviRl, "translationX", 0, -1000);
        translationXAnimator.start();
        currentMode = DRIVE_ONLY_MODE;
        naviPartClickView.setVisibility(View.GONE);
        naviOpenIv.setVisibility(View.VISIBLE);
        naviCloseIv.setVisibility(View.GONE);
        toHomeIv.setImageResource(R.drawable.drive_mode_back_icon);
        toAdasSetIv.setImageResource(R.drawable.drive_navi_set_black);
    }

    /**
     * Shifts the drive panel right by a fifth of the screen width, 256 px on a 1280 px screen, and
     * brings the map panel back to offset 0. It shows the tap area over the map and marks the
     * layout as DRIVE_BIG_MODE.
     */
    private void naviOpen() {
        ObjectAnimator translationmPlayerAnimator = ObjectAnimator.ofFloat(driveRl, "translationX", 0, point.x / 5);
        translationmPlayerAnimator.start();
        toHomeIv.setImageResource(R.drawable.navi_back_icon);
        toAdasSetIv.setImageResource(R.drawable.drive_navi_set_white);
        naviOpenIv.setVisibility(View.GONE);
        naviCloseIv.setVisibility(View.VISIBLE);
        naviPartClickView.setVisibility(View.VISIBLE);
        currentMode = DRIVE_BIG_MODE;
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(naviRl, "translationX", 0);
        translationXAnimator.start();
    }

    /**
     * Follows the first child of each nested ViewGroup down from the map view until it reaches a
     * SurfaceView. That surface is then set as a media overlay so it is layered above other
     * surfaces in the window. If a first child is neither a group nor a SurfaceView, the search
     * stops without a change.
     */
    private void showSurfaceMap(ViewGroup viewGroup) {
        childView = viewGroup.getChildAt(0);
        if (childView instanceof ViewGroup) {
            showSurfaceMap((ViewGroup) childView);
        } else if (childView instanceof SurfaceView) {
            sView = (SurfaceView) childView;
            sView.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Setup runs in order: map view, views and click handlers, initial speed, listener
     * registrations, ADAS switches and camera display, layout params, then the calibration screen.
     * changeMode(DRIVE_BIG_MODE) applies the large-drive layout first, then naviClose hides the
     * map so the activity opens camera-only until calibration is dismissed.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_navi);
        Log.e(TAG, "start DriveAndNavi");
        manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mContext = this;
        sb = new StringBuilder();
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.drive_navi_bg_rl);
        naviRl = (RelativeLayout) findViewById(R.id.navi_part_rl);
        driveRl = (RelativeLayout) findViewById(R.id.drive_part_rl);
        point = new Point();
        // Screen size in pixels. It drives the layout params and the slide offsets used by
        // naviOpen and changeMode.
        getWindowManager().getDefaultDisplay().getSize(point);

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // Any exception while setting up the map view is only printed, and the rest of onCreate
        // still runs.
        try {
            mAMapNaviView.onCreate(savedInstanceState);
            mAMapNaviView.setViewOptions(MapUtils.getAmapNaviViewOptions(this, mAMapNaviView, true));
            mAMapNaviView.setNaviMode(0);
            mAMapNaviView.setTrafficLine(true);
            mAMapNaviView.recoverLockMode();//开启跟随模式
            mAMapNaviView.setAMapNaviViewListener(this);// 地图底部按钮点击回调
            aMap = mAMapNaviView.getMap();
            initLocation();
            aMap.getUiSettings().setLogoBottomMargin(-50);//隐藏logo
            // Zoom level 17 here matches the lock zoom that stopNaviChangeView restores after
            // navigation ends.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));//设置定位完成后地图的缩放级别
        } catch (Exception e) {
            e.printStackTrace();
        }
        naviPartClickView = loadView(R.id.navi_part_click_view);
        testParaLL = loadView(R.id.dr_test_para_ll);
        mCpuUsage = loadView(R.id.cpu_usage);
        mTemperature = loadView(R.id.temperature);
        mFps = loadView(R.id.fps);
        mMemory = loadView(R.id.memory);
        // Diagnostics panel for CPU, temperature, fps and memory is shown only when the stored
        // user name is exactly "test".
        String userName = (String) SPUtils.get(this, "user_name", "");
        if (userName.equals("test")) {
            testParaLL.setVisibility(View.VISIBLE);
        }
        imgCross = loadView(R.id.img_skyline);
        mPlayer = loadView(R.id.surface_view);
        mLane = loadView(R.id.ldw);
        mDistance = loadView(R.id.fcw);
        speedTv = loadView(R.id.drive_mode_speed_tv);
        leftIv = loadView(R.id.drive_mode_arrow_left);
        rightIv = loadView(R.id.drive_mode_arrow_right);
        toAdasSetIv = loadView(R.id.btn_to_adas_set);
        toHomeIv = loadView(R.id.btn_to_home);
        // Home goes through finishThis, which either dismisses calibration or asks before leaving.
        toHomeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
        // Settings opens DriveSetMainActivity with the fromDriveNavi flag, logs the event under
        // both drive categories, then finishes this activity.
        toAdasSetIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DriveAndNaviActivity.this, DriveSetMainActivity.class);
                intent.putExtra("fromDriveNavi", true);
                startActivity(intent);
                Toolkits.MobclickAgentEvent(mContext, "DriveADAS", "Settings");
                Toolkits.MobclickAgentEvent(mContext, "DriveNavigation", "Settings");
                finish();
            }
        });
        guideIv = loadView(R.id.drive_navi_guide_bg);
        // Guide overlay is dismissed by a tap. The stored flag stops the calibration dismiss
        // listener from showing it again.
        guideIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideIv.setVisibility(View.GONE);
                SPUtils.put(mContext, "has_dn_guide_show", true);
            }
        });
        rightStateRl = loadView(R.id.drive_navi_right_state_rl);
        timeTv = loadView(R.id.dr_current_time_tv);
        stateIv = loadView(R.id.dr_state_iv);
        lowEnergyIv = loadView(R.id.low_energy_icon_iv);
        if (Constants.LOW_ENERGY_MODE) {
            lowEnergyIv.setVisibility(View.VISIBLE);
        }
        naviInfoMapRl = loadView(R.id.navi_info_left_top_map_rl);
        nextTurnTipView = loadView(R.id.navi_nextturn_view_map);
        nextTurnTipView.setCustomIconTypes(getResources(), customIconTypes);
        // Map view draws its next-turn guidance into this tip view instead of its own.
        mAMapNaviView.setLazyNextTurnTipView(nextTurnTipView);
        driveWayView = loadView(R.id.navi_driveway_view);
        naviInfoRl = loadView(R.id.navi_info_left_top_rl);
        naviArrowView = loadView(R.id.drive_navi_arrow_view);
        cameraIv = loadView(R.id.navi_camera_iv);
        carSpeedLL = loadView(R.id.drive_big_car_speed_ll);
        naviCarSpeedTv = loadView(R.id.navi_car_speed_iv);
        naviLimitSpeedTv = loadView(R.id.navi_limit_speed_iv);
        naviInfoNextRoadDisTv = loadView(R.id.navi_left_next_road_distance_tv);
        naviInfoNextRoadDisUnitTv = loadView(R.id.navi_left_next_road_distance_unit_tv);
        naviInfoNextRoadNameTv = loadView(R.id.navi_left_next_road_name_tv);
        naviInfoLeftTv = loadView(R.id.navi_left_info_tv);
        limitSpeedLL = loadView(R.id.navi_limit_speed_ll);
        driveBigSpeedCameraLL = loadView(R.id.drive_big_speed_camera_ll);
        naviBigSpeedCameraLL = loadView(R.id.navi_big_speed_camera_ll);
        naviInfoNextTurnIv = loadView(R.id.navi_nextturn_view);
        naviCloseIv = loadView(R.id.drive_navi_close_iv);
        naviOpenIv = loadView(R.id.drive_navi_open_iv);
        stopNaviIv = loadView(R.id.navi_out_iv);
        goOnNaviIv = loadView(R.id.navi_go_on_btn);
        goOnNaviIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //继续导航
                mAMapNaviView.recoverLockMode();
            }
        });
        stopNaviIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束导航
                stopNavi();
            }
        });
        naviCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviClose();
            }
        });
        // Runs after the map view is created in onCreate so its SurfaceView can be found and
        // layered.
        showSurfaceMap(mAMapNaviView);
        naviOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviOpen();
            }
        });
        naviInfoLeftRl = loadView(R.id.navi_info_left_rl);
        naviInfoNextRoadDisMapTv = loadView(R.id.navi_left_next_road_distance_map_tv);
        naviInfoNextRoadNameMapTv = loadView(R.id.navi_left_next_road_name_map_tv);
        naviInfoLeftMapTv = loadView(R.id.navi_left_info_map_tv);
        naviCarSpeedMapTv = loadView(R.id.navi_car_speed_map_iv);
        naviLimitSpeedMapTv = loadView(R.id.navi_limit_speed_map_iv);
        rotateSpeedTv = loadView(R.id.dr_rotate_speed_tv);
        rotateSpeedUnitTv = loadView(R.id.dr_rotate_speed_unit_tv);
        // Speed number and unit are drawn tilted by 15 degrees. The static image under them is
        // rotated by 55 degrees through an image matrix.
        rotateSpeedTv.setDegrees(15);
        rotateSpeedUnitTv.setDegrees(15);
        rotateSpeedRl = loadView(R.id.drive_navi_speed_rotate_rl);
        speedRotateIvBg = loadView(R.id.dr_rotate_speed_iv_bg);
        speedRotateIv = loadView(R.id.dr_rotate_speed_iv);
        Matrix matrix = new Matrix();
        matrix.setRotate(55);
        speedRotateIv.setImageMatrix(matrix);
        // Full turn around a pivot at 50% of the view's width and 51.5% of its height, linear and
        // repeating forever. rotateIv picks its duration from the speed.
        rotateAnimation = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .515f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // When no state info is available yet, the speed widgets keep their layout defaults until
        // the first UpdateSpeedEvent.
        if (SystemAPI.instance().getStateInfo() != null) {
            int speed = SystemAPI.instance().getStateInfo().getSpeedKm();
            rotateSpeedTv.setText(speed + "");
            mLane.setSpeed(speed);
            mDistance.setSpeed(speed);
            rotateIv(speed);
            skyline(speed);
        }
        // Each registration here is undone in onDestroy, except DirectSensorManager.setCurrentAct.
        BluetoothLeManager.getInstance().setDirectionListener(this);
        EventUtils.register(this);
        CpuStateListener.getInstance(this).startBackgroundThread();
        DirectSensorManager.getInstance().setCurrentAct(this);
        MapNaviListener.getInstance().setMapNaviCallback(this);

        //初始化ADAS底层
        JniInterface.SetAdasSwitch(0, GloableConfig.getInstance().getIntValue(ConfigEnum.LDW_SWITCH));
        // Switch index 0 takes the LDW setting and index 1 the FCW setting. finishThis sets both
        // indexes to 0 when the user confirms leaving.
        JniInterface.SetAdasSwitch(1, GloableConfig.getInstance().getIntValue(ConfigEnum.FCW_SWITCH));
        // Camera preview frames are rendered into mPlayer.
        JMCameraManager.getInstance().setDisplayWindow(mPlayer);

        // First status tick comes one second after creation.
        stateHandler.postDelayed(stateRunnable, 1000);

        // Forwards detected vehicle rectangles to the distance overlay and lane lines with a
        // colour to the lane overlay. The combined FCW callback is ignored.
        AdasInfoManager.getInstance().setFcwLdwListener(new AdasInfoManager.FcwLdwListener() {
            @Override
            public void onFcwListener(float a, float b, int vLane, int hLane, float speed) {
            }

            @Override
            public void onFcwRectListener(CarInfo[] ino, int size) {
                mDistance.drawDistance(ino, size);
            }

            @Override
            public void onLdwListener(float left_x0, float left_y0, float left_x1, float left_y1, float right_x0, float right_y0, float right_x1, float right_y1, int mColor) {
                mLane.drawLane(left_x0, left_y0, left_x1, left_y1, right_x0, right_y0, right_x1, right_y1, mColor);
            }
        });

        // On a 1920 px wide screen, naviSmallLP is 640 px wide and full height. driveSmallLP is
        // 640 x 360 px (640 * 9 / 16), aligned to the bottom with a 20 px bottom margin.
        naviSmallLP = new RelativeLayout.LayoutParams(point.x / 3, RelativeLayout.LayoutParams.MATCH_PARENT);
        driveBigLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        naviBigLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Large map is placed right of the drive panel, so the small camera view keeps its column
        // on the left.
        naviBigLP.addRule(RelativeLayout.RIGHT_OF, R.id.drive_part_rl);
        driveSmallLP = new RelativeLayout.LayoutParams(point.x / 3, point.x / 3 * 9 / 16);
        driveSmallLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        driveSmallLP.setMargins(0, 0, 0, 20);

        // Sets the layout params and the large-drive state. naviClose below then changes
        // currentMode to DRIVE_ONLY_MODE.
        changeMode(DRIVE_BIG_MODE);
        // Toggles between the two large layouts. In DRIVE_ONLY_MODE naviClose hides this view, so
        // no tap can arrive there.
        naviPartClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode == DRIVE_BIG_MODE) {
                    changeMode(NAVI_BIG_MODE);
                } else {
                    changeMode(DRIVE_BIG_MODE);
                }
            }
        });
        // If navigation was already running when the activity opened, the small guidance panel is
        // shown. With AR state 1, the arrow view replaces the lane overlay.
        if (MapNaviListener.getInstance().isStartingNavi()) {
            mAMapNaviView.recoverLockMode();
            naviInfoRl.setVisibility(View.VISIBLE);
            int isAr = GloableConfig.getInstance().getArState();
            if (isAr == 1) {
                naviArrowView.setVisibility(View.VISIBLE);
                mLane.setVisibility(View.GONE);
            }
        }
        naviClose();
        calibrationHolder = new CalibrationHolder(DriveAndNaviActivity.this);
        // isFromDriveLead is passed to the calibration screen. isBackToHere decides below whether
        // calibration is skipped.
        boolean isFromDriveLead = getIntent().getBooleanExtra("isFromDriveLead", false);
        boolean isBackToHere = getIntent().getBooleanExtra("isBackToHere", false);
        calibrationHolder.fromDriveLead(isFromDriveLead);
        calibrationHolder.show();
        // Once calibration closes, the map panel slides in and the settings button appears. The
        // guide overlay is shown only if it was never dismissed before.
        calibrationHolder.setDismissListener(new CalibrationHolder.OnDismissListener() {
            @Override
            public void onDismiss() {
                naviOpen();
                toAdasSetIv.setVisibility(View.VISIBLE);
                boolean hasGuideShow = (boolean) SPUtils.get(mContext, "has_dn_guide_show", false);
                if (!hasGuideShow) {
                    guideIv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Returning to this screen dismisses calibration at once. Otherwise the settings and
        // open-map buttons stay hidden while it is shown.
        if (isBackToHere) {
            calibrationHolder.dismiss();
        } else {
            toAdasSetIv.setVisibility(View.GONE);
            naviOpenIv.setVisibility(View.GONE);
        }
        // Baseline trip count for the statistics check in finishThis.
        travelSize = TravelManager.getInstance(this).getTravelList().size();
        dataThread.start();
        Log.e(TAG, "flag0000");
    }

    /**
     * Unchecked cast to whatever type the caller assigns to. A mismatch with the layout's actual
     * view class surfaces as a ClassCastException at the call site.
     */
    public <V extends View> V loadView(int resid) {
        return (V) findViewById(resid);
    }

    /**
     * Navigation stops only after the confirm button in the dialog is pressed. The view then
     * returns to the drive-large layout through stopNaviChangeView.
     */
    private void stopNavi() {
        DialogManager.getInstance().showMsgDialog(this, getString(R.string.navi_mode_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MapNaviListener.getInstance().stopNavi();

                stopNaviChangeView();
            }
        });
    }

    /**
     * Created once by initLocation and released in onDestroy.
     */
    private AMapLocationClient mlocationClient;

    //初始化定位
    private void initLocation() {
        // The null check makes repeated calls harmless: only the first creates, configures and
        // starts the client.
        if (mlocationClient == null) {
            //初始化client
            mlocationClient = new AMapLocationClient(this.getApplicationContext());
            //设置定位参数
            mlocationClient.setLocationOption(MapUtils.getDefaultOption());
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * Error code 0 marks a successful fix. The first success centres the map once, and any success
     * stops further location updates. Failed or null fixes leave the client running so it keeps
     * trying.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            Log.e("drive", "onLocationChanged amapLocation.getLatitude()=" + amapLocation.getLatitude() + " amapLocation.getErrorCode()=" + amapLocation.getErrorCode());
        }
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            if (!hasLocation) {
                hasLocation = true;
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
            }
            mlocationClient.stopLocation();
        }
    }

    /**
     * DRIVE_BIG_MODE always logs an analytics event but changes views only when not already in
     * that mode. NAVI_BIG_MODE without an active navigation hands over to Navi2Activity and
     * finishes this one. With navigation active, it always resets the drive panel offset, then
     * applies the large-map layout once.
     */
    private void changeMode(int mode) {
        switch (mode) {
            case DRIVE_BIG_MODE://ADAS大图
                Toolkits.MobclickAgentEvent(mContext, "DriveNavigation", "ADAS");
                if (currentMode != DRIVE_BIG_MODE) {
                    currentMode = DRIVE_BIG_MODE;
                    mLane.setScaleSmall(false);
                    // Same offset as naviOpen: a fifth of the screen width, which leaves room for
                    // the small map on the left.
                    ObjectAnimator translationmPlayerAnimator = ObjectAnimator.ofFloat(driveRl, "translationX", 0, point.x / 5);
                    translationmPlayerAnimator.start();
                    // AR arrow is shown again only while navigation runs and the AR state is 1.
                    if (MapNaviListener.getInstance().isStartingNavi()) {//导航中
                        naviInfoRl.setVisibility(View.VISIBLE);
                        int isAr = GloableConfig.getInstance().getArState();
                        if (isAr == 1) {
                            naviArrowView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (Constants.LOW_ENERGY_MODE) {
                        lowEnergyIv.setVisibility(View.VISIBLE);
                    }
                    toAdasSetIv.setVisibility(View.VISIBLE);
                    naviCloseIv.setVisibility(View.VISIBLE);
                    rightStateRl.setVisibility(View.VISIBLE);
                    rotateSpeedRl.setVisibility(View.VISIBLE);
                    naviInfoLeftRl.setVisibility(View.GONE);
                    carSpeedLL.setVisibility(View.GONE);
                    // Tap area and map panel share naviSmallLP, so a tap anywhere on the small map
                    // toggles the layout.
                    naviPartClickView.setLayoutParams(naviSmallLP);
                    naviRl.setLayoutParams(naviSmallLP);
                    driveRl.setLayoutParams(driveBigLP);
                    // Gestures are off in the small map, and lock mode makes it follow the car
                    // again.
                    aMap.getUiSettings().setAllGesturesEnabled(false);
                    mAMapNaviView.recoverLockMode();
                }
                break;
            case NAVI_BIG_MODE://导航大图
                // Logged before the navigation check, so the event is also recorded when control
                // passes to Navi2Activity.
                Toolkits.MobclickAgentEvent(mContext, "DriveADAS", "Map");
                // Without a running navigation there is no guidance to enlarge. Navigation is
                // stopped and Navi2Activity takes over, and the return skips the layout changes
                // below.
                if (!MapNaviListener.getInstance().isStartingNavi()) {
                    MapNaviListener.getInstance().stopNavi();
                    Intent intent = new Intent(DriveAndNaviActivity.this, Navi2Activity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // Runs on every call, even when already in NAVI_BIG_MODE, so the drive panel
                // slides back to offset 0.
                ObjectAnimator translationmPlayerAnimator = ObjectAnimator.ofFloat(driveRl, "translationX", 0);
                translationmPlayerAnimator.start();
                if (currentMode != NAVI_BIG_MODE) {
                    currentMode = NAVI_BIG_MODE;
                    // Lane overlay is drawn at reduced scale to fit the small camera view. The
                    // skyline text is hidden because skyline keeps it off in this mode.
                    mLane.setScaleSmall(true);
                    imgCross.setVisibility(View.GONE);
                    if (MapNaviListener.getInstance().isStartingNavi()) {
                        naviInfoRl.setVisibility(View.GONE);
                        naviInfoLeftRl.setVisibility(View.VISIBLE);
                    }
                    lowEnergyIv.setVisibility(View.GONE);
                    toAdasSetIv.setVisibility(View.GONE);
                    naviCloseIv.setVisibility(View.GONE);
                    rightStateRl.setVisibility(View.GONE);
                    rotateSpeedRl.setVisibility(View.GONE);
                    carSpeedLL.setVisibility(View.VISIBLE);
                    // Panels swap sides: the map gets the full-size params right of the drive
                    // panel, and the camera view and its tap area take the small bottom-aligned
                    // params.
                    naviInfoMapRl.setLayoutParams(naviSmallLP);
                    naviRl.setLayoutParams(naviBigLP);
                    driveRl.setLayoutParams(driveSmallLP);
                    naviPartClickView.setLayoutParams(driveSmallLP);
                    // Panning and zooming are enabled only while the map is large.
                    aMap.getUiSettings().setAllGesturesEnabled(true);
                }
                break;
        }
    }

    /**
     * Duration of the rotation currently running, or 0 when stopped. It keeps rotateIv from
     * restarting the animation on every speed update within the same band.
     */
    long lastAnimationDuration = 0;

    /**
     * Below 40 km/h a turn takes 3000 ms, below 80 km/h it takes 2000 ms, and from 80 km/h it
     * takes 1000 ms. Zero speed or low-energy mode stops the rotation. Going from 50 to 70 keeps
     * 2000 ms and does not restart, while going from 70 to 85 restarts at 1000 ms.
     */
    private void rotateIv(int speed) {
        if (Constants.LOW_ENERGY_MODE) {
            speedRotateIv.clearAnimation();
            lastAnimationDuration = 0;
        } else {
            if (speed == 0) {
                speedRotateIv.clearAnimation();
                lastAnimationDuration = 0;
            } else {
                if (speed < 40) {
                    rotateAnimation.setDuration(3000);
                } else if (speed < 80) {
                    rotateAnimation.setDuration(2000);
                } else {
                    rotateAnimation.setDuration(1000);
                }
                if (lastAnimationDuration != rotateAnimation.getDuration()) {
                    lastAnimationDuration = rotateAnimation.getDuration();
                    speedRotateIv.startAnimation(rotateAnimation);
                }
            }
        }
    }

    /**
     * Skyline text shows only while the car is stopped and the map is not the large view. Any
     * positive speed hides it.
     */
    private void skyline(int speed) {
        if (speed > 0) {
            imgCross.setVisibility(View.GONE);
        } else {
            if (currentMode != NAVI_BIG_MODE) {
                imgCross.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The event carries no value used here: speed is read from SystemAPI and falls back to 0 when
     * state is missing. Arrow animation levels are 1 below 20 km/h, 2 below 60 km/h and 3 from 60
     * km/h.
     */
    @Subscribe
    public void onEvent(UpdateSpeedEvent event) {
        int speed = 0;
        if (SystemAPI.instance().getStateInfo() != null) {
            speed = SystemAPI.instance().getStateInfo().getSpeedKm();
        }
        skyline(speed);
        naviCarSpeedTv.setText(speed + "");
        rotateSpeedTv.setText(speed + "");
        mLane.setSpeed(speed);
        mDistance.setSpeed(speed);
        rotateIv(speed);
        if (speed < 20) {
            naviArrowView.animSpeed(1);
        } else if (speed < 60) {
            naviArrowView.animSpeed(2);
        } else {
            naviArrowView.animSpeed(3);
        }
    }

    /**
     * lastLimitSpeedTime is shared by the limit-speed event and updateCameraInfo, so both sources
     * are throttled together. Each camera-icon source keeps its own timing: the UpdateCameraEvent
     * handler uses lastUpdateCameraTime.
     */
    long lastLimitSpeedTime = 0;
    long lastUpdateCameraTime = 0;

    /**
     * Shows the limit for 5 seconds at most once every 10 seconds. With events at 0 s, 8 s and 10
     * s, the first and third are shown and the one at 8 s is dropped. A limit of 0 or less neither
     * shows nor resets the timer.
     */
    @Subscribe
    public void onEvent(UpdateLimitSpeedEvent event) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastLimitSpeedTime >= 10 * 1000) {
            int limit = event.limitSpeed;
            if (limit > 0) {
                lastLimitSpeedTime = nowTime;
                limitSpeedLL.setVisibility(View.VISIBLE);
                naviLimitSpeedTv.setText(limit + "");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitSpeedLL.setVisibility(View.INVISIBLE);
                    }
                }, 5 * 1000);
            }
        }
    }

    /**
     * Shows the camera icon for 5 seconds, at most once per 10 seconds. Events inside that window
     * are dropped.
     */
    @Subscribe
    public void onEvent(UpdateCameraEvent event) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastUpdateCameraTime >= 10 * 1000) {
            lastUpdateCameraTime = nowTime;
            cameraIv.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraIv.setVisibility(View.INVISIBLE);
                }
            }, 5 * 1000);
        }
    }

    /**
     * Stores temperature and fps for DataThread and updates the diagnostics texts. Memory use is
     * (total - available) / total * 100, truncated to an int: with 4000 MB total and 1000 MB free
     * this gives 75.
     */
    @Subscribe
    public void onEvent(CpuEvent event) {
        mTemp = event.temp;
        fps = event.fps;
        mCpuUsage.setText("CPU使用率：" + event.cpu);
        mTemperature.setText("温度：" + mTemp);
        mFps.setText("Fps:" + fps);
        info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        availMen = info.availMem;
        totalMen = info.totalMem;
        percent = (int) (((float) (totalMen - availMen) / ((float) totalMen)) * 100);
        mMemory.setText("Memory:" + percent);
        Log.e(TAG, "availableMemory:" + availMen + "   totalMemory:" + totalMen + "   memoryPercent:" + percent);
    }

    /**
     * Back is consumed and routed through finishThis, so leaving always needs calibration
     * dismissal or dialog confirmation. Other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishThis();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Signals the sampling thread to stop, appends every buffered sample to data.txt under
     * AppUtils.TEMP_PATH, then closes the camera and pauses playback. The buffer is not cleared
     * here; onResume clears it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        //write into txt
        dataThread.exit = true;
        // Opened in append mode, so each pause adds to the lines already in the file.
        try {
            fileWriter = new FileWriter(AppUtils.TEMP_PATH + "/data.txt", true);
            synchronized (list) {
                for (com.telmevia.adas.bean.Data data : list) {
                    // Each line is stamped with the time of writing, so all samples from one pause
                    // share nearly the same date and time.
                    Date currentDate = new Date();
                    fileWriter.write(format1.format(currentDate) + "\t" + format2.format(currentDate) + "\t" +
                            "temp:" + "\t" + data.getTemp() + "\t" + "fps:" + "\t" + data.getFps() + "\t" + "freeMem:" + "\t" + data.getMemory() + "M" + "\t"
                            + "memoryPercent:" + "\t" + data.getMemoryPercent() + "%" + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Writer is closed in every case, including after a failed write.
            IOUtils.closeQuietly(fileWriter);
        }
        //umeng  CalculateSession
        MobclickAgent.onPause(this);
        // Camera is closed only when one is open.
        if (JMCameraManager.getInstance().getmCamera() != null) {
            JMCameraManager.getInstance().closeCamera();
        }
        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    /**
     * Clears old samples and starts a fresh sampling thread if the previous one ended. It then
     * opens the camera and finishes with a toast if that fails. On success, the two posted
     * runnables run in order on the main looper: the camera is closed at 10 ms and reopened at 20
     * ms, when recording starts and playback resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        if (list != null) {
            synchronized (list) {
                list.clear();
            }
        }
        // Clearing the flag before the liveness check lets a thread that has not yet seen the flag
        // from onPause keep running, so no second thread is started.
        dataThread.exit = false;
        // a thread stopped in onPause cannot be restarted, so start a new one
        if (!dataThread.isAlive()) {
            dataThread = new DataThread();
            dataThread.start();
        }
        //umeng CalculateSession
        MobclickAgent.onResume(this);

        boolean openRs = JMCameraManager.getInstance().openCamera();
        if (!openRs) {
            Toolkits.showToast(this, getString(R.string.camera_fail));
            finish();
        } else {
            if (mPlayer != null) {
                mPlayer.onResume();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JMCameraManager.getInstance().closeCamera();
                    if (mPlayer != null) {
                        mPlayer.onPause();
                    }
                }
            }, 10);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JMCameraManager.getInstance().openCamera();
                    JMediaRecorder.getInstance().start();
                    if (mPlayer != null) {
                        mPlayer.onResume();
                    }
                }
            }, 20);
        }
    }

    /**
     * While calibration is shown, leaving only dismisses it. Otherwise a dialog asks for
     * confirmation, and confirming finishes the activity, releases navigation, switches both ADAS
     * functions off and checks the trip database.
     */
    public void finishThis() {
        if (calibrationHolder != null && calibrationHolder.isShow()) {
            calibrationHolder.dismiss();
        } else {
            DialogManager.getInstance().showMsgDialog(DriveAndNaviActivity.this, getString(R.string.drive_mode_out), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DriveAndNaviActivity.this.finish();
                    MapNaviListener.getInstance().destroyAMapNavi();

                    JniInterface.SetAdasSwitch(0, 0);
                    JniInterface.SetAdasSwitch(1, 0);
                    TravelManager.getInstance(mContext).checkDb();
                    if (MapNaviListener.getInstance().isStartingNavi()) {
                        MapNaviListener.getInstance().stopNavi();
                    }
                    // Three seconds later, statistics open only if exactly one trip was added
                    // since onCreate. With travelSize 4, a count of 5 opens them, while 4 or 6
                    // does not.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int tSize = TravelManager.getInstance(mContext).getTravelList().size();
                            if (tSize == travelSize + 1) {
                                startActivity(new Intent(mContext, DriveStatisticActivity.class));
                                Toolkits.MobclickAgentEvent(mContext, "TripShare", "Show");
                            }
                        }
                    }, 3 * 1000);
                }
            });
        }
    }

    /**
     * Releases location, map view, status timer, CPU monitor, trip tracking and every listener
     * registered in onCreate. It then reports seconds per layout, and low-energy use, to Umeng
     * analytics.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mAMapNaviView.onDestroy();
        stateHandler.removeCallbacks(stateRunnable);
        CpuStateListener.getInstance(this).stopBackgroundThread();
        TravelManager.getInstance(this).endTravel();
        EventUtils.unregister(this);
        BluetoothLeManager.getInstance().setDirectionListener(null);
        // Navi2Activity, when opened on the way out, has already set its own callback.
        if (MapNaviListener.getInstance().getMapNaviCallback() == this) {
            MapNaviListener.getInstance().setMapNaviCallback(null);
        }
        AdasInfoManager.getInstance().setFcwLdwListener(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
            mPlayer = null;
        }
        Map<String, String> ADASFullMp = new HashMap<>();
        Map<String, String> ADASMajorMp = new HashMap<>();
        Map<String, String> NavigationMajorMp = new HashMap<>();
        ADASFullMp.put("ADASFull", "Time");
        ADASMajorMp.put("ADASMajor", "Time");
        NavigationMajorMp.put("NavigationMajor", "Time");
        // Each layout time is sent only when at least one second was counted in it.
        if (ADASFullCount > 0) {
            MobclickAgent.onEventValue(this, "DriveModeADASFull", ADASFullMp, ADASFullCount);
        }
        if (ADASMajorCount > 0) {
            MobclickAgent.onEventValue(this, "DriveModeADASMajor", ADASMajorMp, ADASMajorCount);
        }
        if (NavigationMajorCount > 0) {
            MobclickAgent.onEventValue(this, "DriveModeNavigationMajor", NavigationMajorMp, NavigationMajorCount);
        }

        //低功耗   要判断fps
        if (fpsCount > 10 && Constants.LOW_ENERGY_MODE) {
            // Reported only when the low-frame-rate run was still going at destroy time. The value
            // sent is the current camera frame rate.
            Map<String, String> lowEnergyMp = new HashMap<>();
            lowEnergyMp.put("AutoEOC", "FPS");
            MobclickAgent.onEventValue(this, "Function", lowEnergyMp, JMCameraManager.CameraFPS);
        }
        dataThread.exit = true;
    }

    /**
     * The callback can arrive off the main thread, so view changes are posted with runOnUiThread.
     * Flag 1 shows the left arrow, 3 the right arrow and 2 hides both. Any other value leaves the
     * arrows as they were.
     */
    @Override
    public void onDirectionChange(final int flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    case 1:
                        leftIv.setVisibility(View.VISIBLE);
                        rightIv.setVisibility(View.GONE);
                        break;
                    case 2:
                        leftIv.setVisibility(View.GONE);
                        rightIv.setVisibility(View.GONE);
                        break;
                    case 3:
                        leftIv.setVisibility(View.GONE);
                        rightIv.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Hides the guidance panel and AR arrow and restores the lane overlay, returns to the
     * drive-large layout with the map slid in, then after one second relocks the map at zoom 17 in
     * follow mode.
     */
    private void stopNaviChangeView() {
        naviInfoRl.setVisibility(View.GONE);
        naviArrowView.setVisibility(View.GONE);
        mLane.setVisibility(View.VISIBLE);
        changeMode(DRIVE_BIG_MODE);
        naviOpen();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAMapNaviView.setLockZoom(17);
                mAMapNaviView.recoverLockMode();
            }
        }, 1000);
    }

    // MapNaviCallback
    @Override
    public void onArriveDestination() {
        // After the reset, the map panel is given the small params again. changeMode skips its
        // layout step when the mode is already DRIVE_BIG_MODE.
        stopNaviChangeView();
        naviRl.setLayoutParams(naviSmallLP);
    }

    /**
     * Route calculation results are not handled here.
     */
    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    /**
     * Fills both the small guidance panel and the large-map panel. Below 1000 m, the distance is
     * shown in whole metres with the metre unit, so 850 gives "850". From 1000 m it is shown in
     * kilometres with one decimal, so 1260 gives "1.3". The turn icon and arrow type are then
     * chosen from the step's icon type and distance.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        String nextRoadDis = naviinfo.getCurStepRetainDistance() + "";
        String nextRoadDisUnit = "米后";
        float distance = (float) Integer.parseInt(nextRoadDis);
        String nextRoadName = naviinfo.getNextRoadName();
        int pathLeftDis = naviinfo.getPathRetainDistance();
        int pathLeftTime = naviinfo.getPathRetainTime();
        if (distance < 1000) {
            nextRoadDis = "" + (int) distance;
            naviInfoNextRoadDisUnitTv.setText("米后");
            nextRoadDisUnit = "米后";
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            nextRoadDis = df.format(distance / 1000);
            naviInfoNextRoadDisUnitTv.setText("公里后");
            nextRoadDisUnit = "公里后";
        }
        naviInfoNextRoadDisTv.setText(nextRoadDis);
        naviInfoNextRoadNameTv.setText(nextRoadName);
        naviInfoLeftTv.setText(TimeDisUtil.getRestDis(pathLeftDis) + TimeDisUtil.getRestTime(pathLeftTime));

        naviInfoNextRoadDisMapTv.setText(nextRoadDis + nextRoadDisUnit);
        naviInfoNextRoadNameMapTv.setText(nextRoadName);
        naviInfoLeftMapTv.setText("剩余" + "  " + TimeDisUtil.getRestDis(pathLeftDis) + TimeDisUtil.getRestTime(pathLeftTime));
        int t = naviinfo.getIconType();
        // Farther than 500 m ahead, icon type 9 is used instead of the step's own type. The arrow
        // rules below then also see 9.
        if (distance > 500) {
            t = 9;
        }
        // Drawable names are built from the type number. When no drawable has that name, the
        // previous icon stays.
        String mIcon = "default_navi_hud_" + t;
        int resId = getResourceId(mIcon);
        if (resId != 0) {
            naviInfoNextTurnIv.setImageResource(resId);
        }
        // Arrow type defaults to 1. Only within 50 m do icon types 2, 6 and 8 give 0, and types 3
        // and 7 give 2. A type 7 at 30 m sets arrow 2, while the same type at 60 m keeps 1.
        naviArrowView.setArrowType(1);
        if (distance < 50) {
            if (t == 2 || t == 6 || t == 8) {
                naviArrowView.setArrowType(0);
            } else if (t == 3 || t == 7) {
                naviArrowView.setArrowType(2);
            }
        }
    }

    /**
     * Looks up a drawable by name in this app's package and returns 0 when none exists.
     */
    private int getResourceId(String imgName) {
        Context ctx = getBaseContext();
        int resId = getResources().getIdentifier(imgName, "drawable", ctx.getPackageName());
        return resId;
    }

    /**
     * Lane bitmaps are built from the two byte arrays, and the lane view is shown. hideLaneInfo
     * makes it invisible again without giving up its layout space.
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
        driveWayView.loadDriveWayBitmap(bytes, bytes1);
        driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
        driveWayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Junction callbacks are ignored. The skyline text is controlled only by skyline.
     */
    @Override
    public void hideCross() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    /**
     * Only the first camera in the array is used. Within 50 m its icon is hidden, otherwise shown.
     * A type 0 camera with a positive speed shows that limit for 5 seconds, sharing the limit
     * throttle with the limit-speed event but requiring strictly more than 10 seconds. A null or
     * empty array hides both the icon and the limit.
     */
    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
            AMapNaviCameraInfo aMapNaviCameraInfo = aMapNaviCameraInfos[0];
            if (aMapNaviCameraInfo != null) {
                if (aMapNaviCameraInfo.getCameraDistance() < 50) {
                    cameraIv.setVisibility(View.GONE);
                } else {
                    cameraIv.setVisibility(View.VISIBLE);
                }
                long nowTime = System.currentTimeMillis();
                if (aMapNaviCameraInfo.getCameraType() == 0 && aMapNaviCameraInfo.getCameraSpeed() > 0 && nowTime - lastLimitSpeedTime > 10 * 1000) {
                    lastLimitSpeedTime = nowTime;
                    limitSpeedLL.setVisibility(View.VISIBLE);
                    naviLimitSpeedTv.setText("" + aMapNaviCameraInfo.getCameraSpeed());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            limitSpeedLL.setVisibility(View.INVISIBLE);
                        }
                    }, 5 * 1000);
                }
            }
        } else {
            cameraIv.setVisibility(View.INVISIBLE);
            limitSpeedLL.setVisibility(View.INVISIBLE);
        }
    }

    // AMapNaviViewListener
    @Override
    public void onNaviSetting() {

    }

    /**
     * All the map view callbacks in this group do nothing, except onNaviBackClick, which always
     * returns false, and onLockMap.
     */
    @Override
    public void onNaviCancel() {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    /**
     * The continue-navigation button appears only while the map is unlocked. Tapping it calls
     * recoverLockMode, which locks the map again and hides the button through this callback.
     */
    @Override
    public void onLockMap(boolean b) {
        if (b) {
            goOnNaviIv.setVisibility(View.GONE);
        } else {
            goOnNaviIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }
}
