/*
 * Runs a portrait driving screen that stacks a live camera feed, with lane and forward-distance
 * overlays, above a navigation map, and switches between a camera-large and a map-large layout.
 * onCreate binds the views, starts a one-shot location fix and registers this activity with
 * several singletons: Bluetooth direction, the navigation callback, the event bus and the ADAS
 * listener. It also starts a one-second status ticker, and onDestroy undoes these registrations.
 * Speed, limit-speed, camera and CPU readings arrive as event-bus events, while route guidance
 * comes through the navigation callback and fills the turn text, arrow and lane panels.
 * currentMode, shared by changeMode and skyline, records the active layout.
 */
package com.telmevia.jmqx.ui.activity.portrait;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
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
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.CpuStateListener;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.media.VideoPlayer;
import com.telmevia.adas.utils.BrightnessUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.EventUtils;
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/**
 * Implements four listener interfaces, so the activity itself receives direction changes,
 * navigation guidance, navi-view events and location fixes.
 */
public class PortraitDriveAndNaviActivity extends Activity implements BluetoothLeManager.DirectionListener, MapNaviListener.MapNaviCallback, AMapNaviViewListener, AMapLocationListener {
    private static final String TAG = PortraitDriveAndNaviActivity.class.getSimpleName();
    /**
     * 竖屏模式
     **/
    private static final int NAVI_BIG_MODE = 0;
    /**
     * changeMode handles only NAVI_BIG_MODE and DRIVE_BIG_MODE. currentMode starts at -1, so the
     * first changeMode call in onCreate always applies the full DRIVE_BIG_MODE layout.
     */
    private static final int DRIVE_BIG_MODE = 1;
    private static final int DRIVE_ONLY_MODE = 2;

    /**
     * 控件
     **/
    private TextView mTemperature;
    private TextView mCpuUsage;
    private TextView mFps;
    private TextView imgCross;
    private VideoPlayer mPlayer;
    private LDWLane mLane;
    private FCWView mDistance;
    private RelativeLayout rightStateRl;
    private RelativeLayout rotateSpeedRl;
    private AMapNaviView mAMapNaviView;
    private RelativeLayout naviInfoRl;
    private RelativeLayout naviInfoMapRl;
    private NaviArrowView naviArrowView;
    private NextTurnTipView nextTurnTipView;
    private DriveWayView driveWayView;
    private TextView topRightTv;
    private RelativeLayout topRl;
    private TextView topTitleTv;
    private TextView timeTv;
    private ImageView stateIv;
    private AMap aMap;
    private ImageView cameraIv;
    private LinearLayout carSpeedLL;
    private LinearLayout limitSpeedLL;
    private LinearLayout naviBigSpeedCameraLL;
    private LinearLayout driveBigSpeedCameraLL;
    private ImageView naviBackIv;
    private TextView speedTv;
    private TextView naviCarSpeedTv;
    private TextView naviLimitSpeedTv;
    private TextView naviCarSpeedMapTv;
    private TextView naviLimitSpeedMapTv;
    private TextView naviInfoNextRoadDisTv;
    private TextView naviInfoNextRoadDisUnitTv;
    private TextView naviInfoNextRoadNameTv;
    private TextView naviInfoLeftTv;
    private TextView naviInfoNextRoadDisMapTv;
    private TextView naviInfoNextRoadNameMapTv;
    private TextView naviInfoLeftMapTv;
    private RelativeLayout naviInfoLeftRl;
    private ImageView leftIv, rightIv;
    private ImageView naviInfoNextTurnIv;
    private ImageView stopNaviIv;
    private ImageView goOnNaviIv;
    private View naviPartClickView;
    private ImageView lowEnergyIv;
    private RelativeLayout naviRl;
    private RelativeLayout driveRl;
    private LinearLayout testParaLL;
    private RotateTextView rotateSpeedTv;
    private RotateTextView rotateSpeedUnitTv;
    private ImageView speedRotateIv;
    private ImageView speedRotateIvBg;
    private RotateAnimation rotateAnimation;
    private Context mContext;
    private AMapLocationClient mlocationClient;
    private boolean hasLocation = false;
    private CalibrationHolder calibrationHolder;

    /**
     * 参数
     **/
    private int currentMode = -1;
    /**
     * These four layout params are built once in onCreate from the screen size. changeMode swaps
     * them between the map pane, the camera pane and the tap-catching view.
     */
    private LayoutParams naviBigLP;
    private LayoutParams naviSmallLP;
    private LayoutParams driveBigLP;
    private LayoutParams driveSmallLP;
    /**
     * Holds the display size in pixels, filled in onCreate. Its width drives the 16:9 camera frame
     * height and the arrow view height.
     */
    private Point point;
    /**
     * Eighteen drawables are passed to the next-turn tip view as its custom icon set.
     */
    private int[] customIconTypes = new int[]{R.drawable.sou2, R.drawable.sou3, R.drawable.sou4, R.drawable.sou5, R.drawable.sou6, R.drawable.sou7, R.drawable.sou8, R.drawable.sou9,
            R.drawable.sou10, R.drawable.sou11, R.drawable.sou12, R.drawable.sou13, R.drawable.sou14, R.drawable.sou15, R.drawable.sou16, R.drawable.sou17, R.drawable.sou18, R.drawable.sou19};

    /**
     * Counts ticker seconds while low-energy mode is on. Past 120 the ticker dims the window to
     * brightness 26. A background tap rewinds it to 90, so dimming returns 31 ticks later.
     */
    private int lowEnergyBrightnessCount = 0;
    /**
     * Cycle position of the status ticker, from 0 to 12. It selects what the top-right status slot
     * shows.
     */
    private int count = 0;
    /**
     * Counts every ticker run, about one per second on screen. onDestroy reports it as the value
     * of an analytics event.
     */
    private int PortraitCount = 0;

    /**
     * Bound to the looper of the thread that constructs the activity, so stateRunnable touches
     * views on that thread.
     */
    private Handler stateHandler = new Handler();
    /**
     * Runs once a second and re-posts itself, cycling through 13 ticks. Ticks 0-2 show the clock.
     * Tick 3 sets the Bluetooth sensor icon, tick 6 may set the weak-GPS icon, and tick 9 sets the
     * battery icon. Every other tick keeps the last image.
     */
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts each tick with the icon shown and the clock hidden. This is what keeps the
            // previous image visible on ticks 4-5, 7-8 and 10-12.
            stateIv.setVisibility(VISIBLE);
            timeTv.setVisibility(GONE);
            if (count < 3) {
                stateIv.setVisibility(GONE);
                timeTv.setVisibility(VISIBLE);
                timeTv.setText(DateUtils.nowTime4HHmm());
            } else if (count == 3) {
                // When a sensor is bound, its power level picks the colour: below 30 is red, 30-59
                // is yellow, 60 and above is green. For example, 45 gives yellow.
                boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
                if (bleBind) {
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
                if (SystemAPI.instance().getStateInfo() != null) {
                    int gps = SystemAPI.instance().getStateInfo().getGpsState();
                    // Only a GPS state of 0 changes the image. Otherwise the Bluetooth icon from
                    // tick 3 stays through ticks 6-8.
                    if (gps == 0) {
                        stateIv.setImageResource(R.drawable.gps_weak);
                    }
                }
            } else if (count == 9) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky battery broadcast only returns its
                // last intent; nothing stays registered.
                Intent batteryStatus = PortraitDriveAndNaviActivity.this.registerReceiver(null, ifilter);
                // If no battery intent comes back, level 0 and status -1 produce the non-charging
                // lowest-band icon.
                int level = batteryStatus == null ? 0 : batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging, so it gets the charging variant of the icon.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                // The raw level is matched against bands up to 20, 40, 60 and 80, with everything
                // above in the top band. For example, level 55 not charging shows battery_60.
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
            count++;
            // After tick 12, count becomes 13 and is reset here, so the cycle restarts at the
            // clock.
            if (count > 12) {
                count = 0;
            }

            // The low-energy flag is read on every tick, so the dimming counter only advances
            // while that mode is on.
            if (Constants.LOW_ENERGY_MODE) {
                lowEnergyBrightnessCount++;
                if (lowEnergyBrightnessCount > 120) {
                    BrightnessUtils.setCurWindowBrightness(mContext, 26);
                }
            }
            PortraitCount++;
            // The ticker re-posts itself indefinitely until onDestroy removes the callback.
            stateHandler.postDelayed(this, 1000);
        }
    };

    private void viewAnimation(View view, int settingOut) {
        Animation animation = AnimationUtils.loadAnimation(this, settingOut);
        view.startAnimation(animation);
    }

    /**
     * Follows only the first child at each level until it reaches a non-group view. If that view
     * is a SurfaceView, it is marked as a media overlay, so the map's surface layers above
     * non-overlay surfaces in the window.
     */
    private void showSurfaceMap(ViewGroup view) {
        View childView = view.getChildAt(0);
        if (childView instanceof ViewGroup) {
            showSurfaceMap((ViewGroup) childView);
        } else if (childView instanceof SurfaceView) {
            ((SurfaceView) childView).setZOrderMediaOverlay(true);
        }
    }

    /**
     * Leaves through the same confirmation path as the hardware back key.
     */
    public void onBackButtonClick(View view) {
        finishThis();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_navi_portrait);
        // The context is kept for the listeners and the ticker, which run outside this method.
        mContext = this;
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.drive_navi_bg_rl);
        // A tap anywhere on the background restores full brightness. If dimming had started, it
        // also rewinds the counter, so the screen stays bright for about 30 more ticks.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lowEnergyBrightnessCount > 120) {
                    lowEnergyBrightnessCount = 90;
                }
                BrightnessUtils.setCurWindowBrightness(mContext, 100);
            }
        });
        naviRl = (RelativeLayout) findViewById(R.id.navi_part_rl);
        driveRl = (RelativeLayout) findViewById(R.id.drive_part_rl);

        point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The navi view is given the activity's saved state here. onResume, onPause and onDestroy
        // below forward their lifecycle calls to it the same way.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setViewOptions(MapUtils.getAmapNaviViewOptions(this, mAMapNaviView, true));
        mAMapNaviView.setNaviMode(0);//设置车头向上模式
        mAMapNaviView.setTrafficLine(true);//设置实时交通
        mAMapNaviView.recoverLockMode();
        mAMapNaviView.setAMapNaviViewListener(this);
        aMap = mAMapNaviView.getMap();
        // Starts at zoom 17 before any location is known. onLocationChanged then only recentres
        // without changing zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.getUiSettings().setLogoBottomMargin(-50);
        // Requests a location so the map centres on the car once, before any route exists.
        initLocation();

        naviPartClickView = loadView(R.id.navi_part_click_view);

        testParaLL = (LinearLayout) loadView(R.id.dr_test_para_ll);
        mCpuUsage = (TextView) loadView(R.id.cpu_usage);
        mTemperature = (TextView) loadView(R.id.temperature);
        mFps = (TextView) loadView(R.id.fps);
        // The stored user name "test" reveals the debug panel, which the CpuEvent handler keeps
        // updated with CPU, temperature and frame rate.
        if (((String) SPUtils.get(this, "user_name", "")).equals("test")) {
            testParaLL.setVisibility(VISIBLE);
        }

        /** 画出左下角天际线 **/
        imgCross = (TextView) loadView(R.id.img_skyline);

        /** 播放实时录像 **/
        mPlayer = (VideoPlayer) loadView(R.id.surface_view);

        /** 画出视觉识别出的车道线 **/
        mLane = (LDWLane) loadView(R.id.ldw);

        /** 画出车前界面，车距 **/
        mDistance = (FCWView) loadView(R.id.fcw);

        topRl = (RelativeLayout) loadView(R.id.set_top_rl);
        speedTv = (TextView) loadView(R.id.drive_mode_speed_tv);
        leftIv = (ImageView) loadView(R.id.drive_mode_arrow_left);
        rightIv = (ImageView) loadView(R.id.drive_mode_arrow_right);
        topTitleTv = (TextView) loadView(R.id.common_top_layout_title);
        topRightTv = (TextView) loadView(R.id.common_top_layout_right);
        topTitleTv.setText(getString(R.string.app_name));
        topRightTv.setText(getString(R.string.set_title));
        // Opens settings, marks the launch as coming from this screen, and finishes this activity.
        // It bypasses finishThis, so no dialog is shown and the ADAS switches and navigation are
        // left as they are.
        topRightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortraitDriveAndNaviActivity.this, PortraitDriveSetMainActivity.class);
                intent.putExtra("fromDriveNavi", true);
                startActivity(intent);
                Toolkits.MobclickAgentEvent(mContext, "DriveADAS", "Settings");
                Toolkits.MobclickAgentEvent(mContext, "DriveNavigation", "Settings");
                finish();
            }
        });

        rightStateRl = (RelativeLayout) loadView(R.id.drive_navi_right_state_rl);

        timeTv = (TextView) loadView(R.id.dr_current_time_tv);
        stateIv = (ImageView) loadView(R.id.dr_state_iv);

        lowEnergyIv = (ImageView) loadView(R.id.low_energy_icon_iv);
        if (Constants.LOW_ENERGY_MODE) {
            lowEnergyIv.setVisibility(VISIBLE);
        }


        naviInfoMapRl = (RelativeLayout) loadView(R.id.navi_info_left_top_map_rl);
        /** 导航箭头UI **/
        nextTurnTipView = (NextTurnTipView) loadView(R.id.navi_nextturn_view_map);
        // The tip view gets the custom icon set and is then attached to the navi view, which
        // drives it during guidance.
        nextTurnTipView.setCustomIconTypes(getResources(), customIconTypes);
        mAMapNaviView.setLazyNextTurnTipView(nextTurnTipView);
        driveWayView = (DriveWayView) loadView(R.id.navi_driveway_view);

        naviInfoRl = (RelativeLayout) loadView(R.id.navi_info_left_top_rl);
        naviArrowView = (NaviArrowView) loadView(R.id.drive_navi_arrow_view);
        naviArrowView.scale();
        cameraIv = (ImageView) loadView(R.id.navi_camera_iv);
        carSpeedLL = (LinearLayout) loadView(R.id.drive_big_car_speed_ll);
        naviCarSpeedTv = (TextView) loadView(R.id.navi_car_speed_iv);
        naviLimitSpeedTv = (TextView) loadView(R.id.navi_limit_speed_iv);
        naviInfoNextRoadDisTv = (TextView) loadView(R.id.navi_left_next_road_distance_tv);
        naviInfoNextRoadDisUnitTv = (TextView) loadView(R.id.navi_left_next_road_distance_unit_tv);
        naviInfoNextRoadNameTv = (TextView) loadView(R.id.navi_left_next_road_name_tv);
        naviInfoLeftTv = (TextView) loadView(R.id.navi_left_info_tv);
        limitSpeedLL = (LinearLayout) loadView(R.id.navi_limit_speed_ll);
        driveBigSpeedCameraLL = (LinearLayout) loadView(R.id.drive_big_speed_camera_ll);
        naviBigSpeedCameraLL = (LinearLayout) loadView(R.id.navi_big_speed_camera_ll);

        naviInfoNextTurnIv = (ImageView) loadView(R.id.navi_nextturn_view);
        stopNaviIv = (ImageView) loadView(R.id.navi_out_iv);
        goOnNaviIv = (ImageView) loadView(R.id.navi_go_on_btn);

        // Relocks the map on the car. onLockMap shows this button only while the map is unlocked.
        goOnNaviIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAMapNaviView.recoverLockMode();
            }
        });
        // Stopping navigation is confirmed through a dialog first. See stopNavi.
        stopNaviIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNavi();
            }
        });
        // This back arrow is visible only in map-large mode and returns to the camera-large
        // layout.
        naviBackIv = (ImageView) loadView(R.id.navi_back_left_iv);
        naviBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(DRIVE_BIG_MODE);
            }
        });
        // Layers the map's surface before the layout modes start resizing the panes.
        showSurfaceMap(mAMapNaviView);

        naviInfoLeftRl = (RelativeLayout) loadView(R.id.navi_info_left_rl);
        naviInfoNextRoadDisMapTv = (TextView) loadView(R.id.navi_left_next_road_distance_map_tv);
        naviInfoNextRoadNameMapTv = (TextView) loadView(R.id.navi_left_next_road_name_map_tv);
        naviInfoLeftMapTv = (TextView) loadView(R.id.navi_left_info_map_tv);
        naviCarSpeedMapTv = (TextView) loadView(R.id.navi_car_speed_map_iv);
        naviLimitSpeedMapTv = (TextView) loadView(R.id.navi_limit_speed_map_iv);

        rotateSpeedTv = (RotateTextView) loadView(R.id.dr_rotate_speed_tv);
        rotateSpeedUnitTv = (RotateTextView) loadView(R.id.dr_rotate_speed_unit_tv);

        // The speed number and its unit are tilted 15 degrees to sit on the rotating dial.
        rotateSpeedTv.setDegrees(15);
        rotateSpeedUnitTv.setDegrees(15);

        rotateSpeedRl = (RelativeLayout) loadView(R.id.drive_navi_speed_rotate_rl);
        speedRotateIvBg = (ImageView) loadView(R.id.dr_rotate_speed_iv_bg);
        speedRotateIv = (ImageView) loadView(R.id.dr_rotate_speed_iv);
        // Sets a fixed 55-degree rotation as the dial image's matrix. The spinning itself comes
        // from rotateAnimation.
        Matrix matrix = new Matrix();
        matrix.setRotate(55);
        speedRotateIv.setImageMatrix(matrix);
        // One full turn about a pivot at half the view's width and 51.5% of its height, with
        // linear timing and endless repeats. rotateIv later changes the turn time with speed.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.515f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000); //设置一个circle转动时间= GPS速度（<40km:3s,40-80km:2s,>80km:1s）
        rotateAnimation.setRepeatCount(Animation.INFINITE); //设置循环
        // Seeds the dial and overlays with the current speed so they are not blank before the
        // first speed event. currentMode is still -1 here, so at speed 0 skyline leaves the
        // horizon hidden.
        if (SystemAPI.instance().getStateInfo() != null) {
            int speed = SystemAPI.instance().getStateInfo().getSpeedKm();
            rotateSpeedTv.setText(speed + "");
            mLane.setSpeed(speed);
            mDistance.setSpeed(speed);
            rotateIv(speed);
            skyline(speed);
        }
        // Each registration from here down is reversed in onDestroy.
        BluetoothLeManager.getInstance().setDirectionListener(this);

        EventUtils.register(this);
        CpuStateListener.getInstance(this).startBackgroundThread();
        DirectSensorManager.getInstance().setCurrentAct(this);
        MapNaviListener.getInstance().setMapNaviCallback(this);

        // Switch channel 0 is set from the LDW setting and channel 1 from the FCW setting.
        // finishThis sets both channels to 0 on exit.
        JniInterface.SetAdasSwitch(0, GloableConfig.getInstance().getIntValue(ConfigEnum.LDW_SWITCH));
        JniInterface.SetAdasSwitch(1, GloableConfig.getInstance().getIntValue(ConfigEnum.FCW_SWITCH));

        JMCameraManager.getInstance().setDisplayWindow(mPlayer);

        stateHandler.postDelayed(stateRunnable, 1000);

        // Vehicle rectangles go to the distance view, and the eight lane-line values plus the
        // error code go unchanged to the lane view. The first callback is ignored.
        AdasInfoManager.getInstance().setFcwLdwListener(new AdasInfoManager.FcwLdwListener() {
            @Override
            public void onFcwListener(float forwardTime, float leftTime, int distance, int speed, float aveTime) {
            }

            @Override
            public void onFcwRectListener(CarInfo[] carInfos, int size) {
                mDistance.drawDistance(carInfos, size);
            }

            @Override
            public void onLdwListener(float l1_k, float l1_b, float l2_k, float l2_b, float r1_k, float r1_b, float r2_k, float r2_b, int ldw_err) {
                mLane.drawLane(l1_k, l1_b, l2_k, l2_b, r1_k, r1_b, r2_k, r2_b, ldw_err);
            }
        });

        // The map pane fills the space below the camera pane whenever the camera is large.
        naviSmallLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The large camera frame is 16:9 across the full width, and its top margin ends it at the
        // screen's vertical middle. For example, at 1080x1920 the height is 607 and the margin is
        // 960 - 607 = 353.
        driveBigLP = new LayoutParams(LayoutParams.MATCH_PARENT, point.x * 9 / 16);
        driveBigLP.setMargins(0, point.y / 2 - point.x * 9 / 16, 0, 0);

        naviSmallLP.addRule(RelativeLayout.BELOW, R.id.drive_part_rl);

        naviBigLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The small camera pane is a third of the width at 16:9. For example, on a 1080-wide
        // screen that is 360 x 202.
        driveSmallLP = new LayoutParams(point.x / 3, point.x / 3 * 9 / 16);

        Log.e("pdan", "point.x=" + point.x + " point.y=" + point.y);
        // The arrow view is two thirds of the width tall and also ends at the vertical middle. For
        // example, at 1080x1920 that is 720 high with a 240 top margin.
        LayoutParams naviArrowLP = new LayoutParams(LayoutParams.MATCH_PARENT, point.x * 2 / 3);
        naviArrowLP.setMargins(0, point.y / 2 - point.x * 2 / 3, 0, 0);
        naviArrowView.setLayoutParams(naviArrowLP);

        /** 整体上移1/4 **/
        ObjectAnimator translationmPlayerAnimator = ObjectAnimator.ofFloat(mPlayer, "translationY", -9f * point.x / 32);
        translationmPlayerAnimator.start();

        // Because currentMode is still -1, this applies every DRIVE_BIG_MODE view and layout
        // change.
        changeMode(DRIVE_BIG_MODE);

        // The click view always takes the layout of the smaller pane, so tapping that pane swaps
        // the two layouts.
        naviPartClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMode == DRIVE_BIG_MODE) {
                    changeMode(NAVI_BIG_MODE);
                } else {
                    changeMode(DRIVE_BIG_MODE);
                }
            }
        });

        // When navigation is already running, such as on a return to this screen, the guidance
        // panel is shown. With AR state 1, the arrow view also replaces the lane overlay.
        if (MapNaviListener.getInstance().isStartingNavi()) {
            mAMapNaviView.recoverLockMode();
            naviInfoRl.setVisibility(VISIBLE);
            int isAR = GloableConfig.getInstance().getArState();
            if (isAR == 1) {
                naviArrowView.setVisibility(VISIBLE);
                mLane.setVisibility(View.GONE);
            }
        }
        // The calibration overlay shows on every start, and isBackToHere dismisses it at once.
        // While it is showing, the back key and a map switch only dismiss it.
        calibrationHolder = new CalibrationHolder(this);

        boolean isFromDriveLead = getIntent().getBooleanExtra("isFromDriveLead", false);
        boolean isBackToHere = getIntent().getBooleanExtra("isBackToHere", false);

        calibrationHolder.fromDriveLead(isFromDriveLead);
        calibrationHolder.show();

        calibrationHolder.setDismissListener(new CalibrationHolder.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        if (isBackToHere) {
            calibrationHolder.dismiss();
        }
    }

    /**
     * Unchecked cast. A wrong view type fails with ClassCastException at the caller's explicit
     * cast, not here.
     */
    public <V extends View> V loadView(int viewId) {
        return (V) findViewById(viewId);
    }

    /**
     * The listener given to the dialog stops the navigation session and then restores the
     * camera-large layout without guidance views.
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
     * Creates and starts the location client only once. Repeated calls do nothing while the field
     * is set.
     */
    private void initLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption mLocationOption = MapUtils.getDefaultOption();
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Failed fixes, with a non-zero error code, are ignored and the client keeps running. The
        // first successful fix recentres the map once, and any success stops location updates, so
        // this gives a single fix.
        if (amapLocation.getErrorCode() == 0) {
            if (!hasLocation) {
                hasLocation = true;
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
            }
            mlocationClient.stopLocation();
        }
    }

    /**
     * Records an analytics event on every call, even when nothing changes. Layout changes are
     * applied only when the requested mode differs from currentMode.
     */
    private void changeMode(int mode) {

        switch (mode) {
            case NAVI_BIG_MODE:
                Toolkits.MobclickAgentEvent(mContext, "DriveADAS", "Map");
                // Without active navigation there is no map-large layout. A showing calibration
                // overlay is just dismissed; otherwise the standalone navigation screen opens and
                // this one finishes.
                if (!MapNaviListener.getInstance().isStartingNavi()) {
                    if (calibrationHolder.isShow()) {
                        calibrationHolder.dismiss();
                    } else {
                        Intent intent = new Intent(PortraitDriveAndNaviActivity.this, PortraitNaviActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (currentMode != NAVI_BIG_MODE) {
                        currentMode = mode;
                        topRl.setVisibility(GONE);
                        imgCross.setVisibility(GONE);
                        naviArrowView.setVisibility(GONE);
                        if (MapNaviListener.getInstance().isStartingNavi()) {
                            naviInfoRl.setVisibility(GONE);
                            naviInfoLeftRl.setVisibility(VISIBLE);
                        }
                        lowEnergyIv.setVisibility(GONE);
                        rightStateRl.setVisibility(GONE);
                        rotateSpeedRl.setVisibility(GONE);
                        carSpeedLL.setVisibility(VISIBLE);
                        naviBackIv.setVisibility(VISIBLE);
                        naviInfoMapRl.setVisibility(VISIBLE);
                        // Swaps the panes. The map fills the parent, the camera shrinks to a third
                        // of the width, and the tap catcher now covers the small camera pane.
                        naviRl.setLayoutParams(naviBigLP);
                        driveRl.setLayoutParams(driveSmallLP);
                        naviPartClickView.setLayoutParams(driveSmallLP);
                        // Map gestures are enabled only in map-large mode. DRIVE_BIG_MODE turns
                        // them off and relocks the car position.
                        aMap.getUiSettings().setAllGesturesEnabled(true);
                    }
                }
                break;
            case DRIVE_BIG_MODE:
                Toolkits.MobclickAgentEvent(mContext, "DriveNavigation", "ADAS");

                if (currentMode != DRIVE_BIG_MODE) {
                    currentMode = mode;
                    if (MapNaviListener.getInstance().isStartingNavi()) {
                        naviInfoRl.setVisibility(VISIBLE);
                        int isAR = GloableConfig.getInstance().getArState();
                        if (isAR == 1) {
                            naviArrowView.setVisibility(VISIBLE);
                        }
                    }
                    if (Constants.LOW_ENERGY_MODE) {
                        lowEnergyIv.setVisibility(VISIBLE);
                    }
                    topRl.setVisibility(VISIBLE);
                    rightStateRl.setVisibility(VISIBLE);
                    rotateSpeedRl.setVisibility(VISIBLE);
                    naviInfoLeftRl.setVisibility(GONE);
                    carSpeedLL.setVisibility(GONE);
                    naviBackIv.setVisibility(GONE);
                    naviInfoMapRl.setVisibility(GONE);
                    naviPartClickView.setLayoutParams(naviSmallLP);
                    naviRl.setLayoutParams(naviSmallLP);
                    driveRl.setLayoutParams(driveBigLP);
                    aMap.getUiSettings().setAllGesturesEnabled(false);
                    mAMapNaviView.recoverLockMode();
                }

                break;
        }
    }

    /**
     * Speed 0 stops the spin and zeroes lastAnimationDuration, so any later speed restarts it.
     * Below 40 one turn takes 3 s, below 80 it takes 2 s, otherwise 1 s. The animation restarts
     * only when the turn time changes: going from 35 to 45 restarts it, while 45 to 70 does not.
     */
    private void rotateIv(int speed) {
        if (speed == 0) {
            speedRotateIv.clearAnimation();
            lastAnimationDuration = 0;
        } else {
            if (speed < 40) {
                rotateAnimation.setDuration(3000); //设置一个circle转动时间
            } else if (speed < 80) {
                rotateAnimation.setDuration(2000); //设置一个circle转动时间
            } else {
                rotateAnimation.setDuration(1000); //设置一个circle转动时间
            }
            if (lastAnimationDuration != rotateAnimation.getDuration()) {
                lastAnimationDuration = rotateAnimation.getDuration();
                speedRotateIv.startAnimation(rotateAnimation); //开始转动
            }
        }
    }

    /**
     * The horizon image hides whenever the car moves. At a standstill it reappears only in
     * camera-large mode, because map-large mode has hidden it.
     */
    private void skyline(int speed) {
        if (speed > 0) {
            imgCross.setVisibility(GONE);
        } else {
            if (currentMode == DRIVE_BIG_MODE) {
                imgCross.setVisibility(VISIBLE);
            }
        }
    }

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
    }

    /**
     * Zero means no spin is running. rotateIv compares each new turn time against this value.
     */
    long lastAnimationDuration = 0;
    /**
     * Shared by the limit-speed event and updateCameraInfo, so limit signs from either source
     * appear at most once per 10 s.
     */
    long lastLimitSpeedTime = 0;
    long lastUpdateCameraTime = 0;

    @Subscribe
    public void onEvent(UpdateLimitSpeedEvent event) {
        long nowTime = System.currentTimeMillis();

        if (nowTime - lastLimitSpeedTime >= 10000) {
            int limit = event.limitSpeed;
            if (limit > 0) {
                lastLimitSpeedTime = nowTime;
                limitSpeedLL.setVisibility(VISIBLE);
                naviLimitSpeedTv.setText(limit + "");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitSpeedLL.setVisibility(INVISIBLE);
                    }
                }, 5000);
            }
        }
    }

    @Subscribe
    public void onEvent(UpdateCameraEvent event) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastUpdateCameraTime >= 10000) {
            lastUpdateCameraTime = nowTime;
            cameraIv.setVisibility(VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraIv.setVisibility(INVISIBLE);
                }
            }, 5000);
        }
    }

    @Subscribe
    public void onEvent(CpuEvent event) {
        // Feeds the debug panel, which is visible only for the test user.
        mCpuUsage.setText("CPU使用率：" + event.cpu);
        mTemperature.setText("温度：" + event.temp);
        mFps.setText("Fps:" + event.fps);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishThis();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        MobclickAgent.onPause(this);

        if (JMCameraManager.getInstance().getmCamera() != null)
            JMCameraManager.getInstance().closeCamera();
        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        MobclickAgent.onResume(this);

        boolean result = JMCameraManager.getInstance().openCamera();
        if (!result) {
            Toolkits.showToast(this, getString(R.string.camera_fail));
            finish();
        } else {
            if (mPlayer != null) {
                mPlayer.onResume();
            }

            /* 短暂关闭摄像头后重新打开并开始录像 */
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
     * A showing calibration overlay is dismissed first. Only after that does back ask whether to
     * leave.
     */
    public void finishThis() {
        if (calibrationHolder != null && calibrationHolder.isShow()) {
            calibrationHolder.dismiss();
        } else {
            DialogManager.getInstance().showMsgDialog(this, getString(R.string.drive_mode_out), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirmation, the activity finishes, the navigation instance is
                    // destroyed, both ADAS channels are switched to 0, the trip database is
                    // checked, and any navigation still flagged as running is stopped.
                    finish();
                    MapNaviListener.getInstance().destroyAMapNavi();
                    JniInterface.SetAdasSwitch(0, 0);
                    JniInterface.SetAdasSwitch(1, 0);
                    TravelManager.getInstance(mContext).checkDb();
                    if (MapNaviListener.getInstance().isStartingNavi()) {
                        MapNaviListener.getInstance().stopNavi();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy unregisters everything onCreate registered and stops the background CPU
        // thread. It also releases the player and nulls it, so the null checks elsewhere skip it.
        super.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mAMapNaviView.onDestroy();
        stateHandler.removeCallbacks(stateRunnable);
        CpuStateListener.getInstance(this).stopBackgroundThread();
        EventUtils.unregister(this);
        BluetoothLeManager.getInstance().setDirectionListener(null);
        // PortraitNaviActivity, when opened on the way out, has already set its own callback.
        if (MapNaviListener.getInstance().getMapNaviCallback() == this) {
            MapNaviListener.getInstance().setMapNaviCallback(null);
        }
        AdasInfoManager.getInstance().setFcwLdwListener(null);
        if (null != mPlayer) {
            mPlayer.onDestroy();
            mPlayer = null;
        }

        // The tick count is sent as the event value only when positive, which is roughly the
        // seconds spent on this screen.
        Map<String, String> PortraitMp = new HashMap<String, String>();
        PortraitMp.put("Portrait", "Time");
        if (PortraitCount > 0) {
            MobclickAgent.onEventValue(this, "DriveModePortrait", PortraitMp, PortraitCount);
        }
    }

    @Override
    public void onDirectionChange(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1:
                        leftIv.setVisibility(VISIBLE);
                        rightIv.setVisibility(GONE);
                        break;
                    case 2:
                        leftIv.setVisibility(GONE);
                        rightIv.setVisibility(GONE);
                        break;
                    case 3:
                        leftIv.setVisibility(GONE);
                        rightIv.setVisibility(VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Hides guidance and restores the lane overlay before switching layouts. changeMode relocks
     * only when the mode actually changes, while the delayed call relocks after 1 s in either
     * case.
     */
    private void stopNaviChangeView() {
        naviInfoRl.setVisibility(GONE);
        naviArrowView.setVisibility(GONE);
        mLane.setVisibility(VISIBLE);
        changeMode(DRIVE_BIG_MODE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAMapNaviView.recoverLockMode();
            }
        }, 1000);
    }

    @Override
    public void onArriveDestination() {
        stopNaviChangeView();
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        String dis;
        String unit;
        int retainDistance = naviinfo.getCurStepRetainDistance();
        String nextRoadName = naviinfo.getNextRoadName();
        int pathLeftDis = naviinfo.getPathRetainDistance();
        int pathLeftTime = naviinfo.getPathRetainTime();

        if (retainDistance < 1000) {
            dis = retainDistance + "";
            naviInfoNextRoadDisUnitTv.setText("米后");
            unit = "米后";
        } else {
            dis = new DecimalFormat("0.0").format((float) retainDistance / 1000);
            naviInfoNextRoadDisUnitTv.setText("公里后");
            unit = "公里后";
        }
        naviInfoNextRoadDisTv.setText(dis);
        naviInfoNextRoadNameTv.setText(nextRoadName);
        naviInfoLeftTv.setText(TimeDisUtil.getRestDis(pathLeftDis) + TimeDisUtil.getRestTime(pathLeftTime));
        naviInfoNextRoadDisMapTv.setText(dis + unit);
        naviInfoNextRoadNameMapTv.setText(nextRoadName);
        naviInfoLeftMapTv.setText("剩余  " + TimeDisUtil.getRestDis(pathLeftDis) + TimeDisUtil.getRestTime(pathLeftTime));

        // The turn icon is looked up by name from the icon type. If no matching drawable exists,
        // the id is 0 and the previous icon stays.
        int iconType = naviinfo.getIconType();
        String iconName = "default_navi_hud_" + iconType;
        int iconId = getResourceId(iconName);
        if (iconId != 0) {
            naviInfoNextTurnIv.setImageResource(iconId);
        }
        // The arrow type is reset to 1 on every update. Within 50 m of the turn, icon types 3 and
        // 7 select arrow type 2, and types 2, 6 and 8 select type 0.
        naviArrowView.setArrowType(1);
        //到达路口
        if (retainDistance < 50) {
            switch (iconType) {
                case 3:
                case 7:
                    naviArrowView.setArrowType(2);
                    break;
                case 2:
                case 6:
                case 8:
                    naviArrowView.setArrowType(0);
                    break;
            }
        }

    }

    /**
     * Looks up the name among this package's drawables and returns 0 when none matches.
     */
    private int getResourceId(String resName) {
        Context ctx = getBaseContext();
        int resId = getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
        return resId;
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
        // Loads the lane images from the two byte arrays and shows the view. hideLaneInfo makes it
        // invisible, so its space is kept.
        driveWayView.loadDriveWayBitmap(bytes, bytes1);
        driveWayView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
        driveWayView.setVisibility(INVISIBLE);
    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
            AMapNaviCameraInfo aMapNaviCameraInfo = aMapNaviCameraInfos[0];
            if (aMapNaviCameraInfo != null) {
                if (aMapNaviCameraInfo.getCameraDistance() < 50) {
                    cameraIv.setVisibility(GONE);
                } else {
                    cameraIv.setVisibility(VISIBLE);
                }

                long nowTime = System.currentTimeMillis();
                if (aMapNaviCameraInfo.getCameraType() == 0 && aMapNaviCameraInfo.getCameraSpeed() > 0) {
                    if (nowTime - lastLimitSpeedTime > 10000) {
                        lastLimitSpeedTime = nowTime;
                        limitSpeedLL.setVisibility(VISIBLE);
                        naviLimitSpeedTv.setText(aMapNaviCameraInfo.getCameraSpeed() + "");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                limitSpeedLL.setVisibility(INVISIBLE);
                            }
                        }, 5000);
                    }
                }
            }
        } else {
            // A null or empty camera list hides both the camera icon and the limit sign.
            cameraIv.setVisibility(INVISIBLE);
            limitSpeedLL.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onNaviSetting() {

    }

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

    @Override
    public void onLockMap(boolean isLock) {
        if (isLock) {
            goOnNaviIv.setVisibility(GONE);
        } else {
            goOnNaviIv.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int mapType) {

    }

    @Override
    public void onNaviViewShowMode(int naviMode) {

    }
}
