/*
 * Runs a full-screen driving display that combines lane and forward-distance overlays, a speed
 * readout with a spinning wheel image, turn-direction arrows, navigation guidance and a rotating
 * status slot. onCreate binds the views, seeds speed and battery state from SystemAPI and
 * JniInterface, and then registers the activity as direction listener, EventBus subscriber and
 * navigation callback. onDestroy clears those registrations again, so the two methods must stay
 * paired. Data then arrives through the EventBus onEvent methods for speed, speed limit, camera
 * and CPU figures, and through the MapNaviCallback methods for route guidance, lanes and cameras.
 * A Handler loop started at the end of onCreate refreshes the status slot, first after one second
 * and then every three seconds.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.view.DriveWayView;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.CpuStateListener;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.media.VideoPlayer;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.widget.view.FCWDistance;
import com.telmevia.adas.widget.view.LDWLane;
import com.telmevia.adas.widget.view.NaviArrowView;
import com.telmevia.adas.widget.view.RotateTextView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.CpuEvent;
import com.telmevia.jmqx.eventbus.UpdateCameraEvent;
import com.telmevia.jmqx.eventbus.UpdateLimitSpeedEvent;
import com.telmevia.jmqx.eventbus.UpdateSpeedEvent;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.telmevia.jmqx.ui.viewholder.CalibrationHolder;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

public class DriveModeActivity extends BaseActivity implements BluetoothLeManager.DirectionListener,
        MapNaviListener.MapNaviCallback {

    private static final String TAG = DriveModeActivity.class.getSimpleName();
    /**
     * Static, so it outlives a single activity instance within the process. The calibration dialog
     * therefore opens by itself only on the first drive screen of the process, unless the caller
     * asks for it explicitly.
     */
    private static boolean caliHasShow = false;
    private VideoPlayer mPlayer;
    private LDWLane mLane = null;
    private FCWDistance mDistance = null;

    private ImageView stateIv;
    private ImageView speedRotateIvBg;
    private ImageView speedRotateIv;
    private ImageView toHomeIv;
    private ImageView recordStateIv;
    private ImageView directBatteryIv;
    private ImageView phoneBatteryIv;
    private RotateAnimation rotateAnimation;
    private TextView speedTv;
    private TextView timeTv;
    private ImageView leftIv;
    private ImageView rightIv;
    /**
     * Slot that stateRunnable shows on its next tick, cycling 0 to 3.
     */
    private int count = 0;
    /**
     * Runs stateRunnable. Its pending callbacks are removed in onDestroy, which is the only thing
     * that ends the loop.
     */
    private Handler stateHandler = new Handler();
    private CalibrationHolder calibrationHolder;
    private DriveWayView driveWayView;
    private RelativeLayout naviInfoRl;
    private NaviArrowView naviArrowView;
    private ImageView cameraIv;
    private TextView naviCarSpeedTv, naviLimitSpeedTv;
    private TextView naviInfoNextRoadNameTv, naviInfoLeftTv, naviInfoNextRoadDisTv, naviInfoNextRoadDisUnitTv;
    private ImageView naviInfoNextTurnIv;
    private RotateTextView rotateSpeedTv, rotateSpeedUnitTv;
    private LinearLayout limitSpeedLL,testParaLL;
    private TextView mCpuUsage;
    private TextView mTemperature;
    private TextView mFps;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testParaLL = (LinearLayout)loadView(R.id.dr_test_para_ll);
        mCpuUsage = (TextView)loadView(R.id.cpu_usage);
        mTemperature = (TextView)loadView(R.id.temperature);
        mFps = (TextView)loadView(R.id.fps);
        // The CPU, temperature and fps panel becomes visible only when the stored user name equals
        // test. Its texts are filled by onEvent(CpuEvent).
        if(((String)SPUtils.get(this,"user_name","")).equals("test")){
            testParaLL.setVisibility(View.VISIBLE);
        }

        mPlayer = (VideoPlayer) loadView(R.id.surface_view);
        mLane = (LDWLane) loadView(R.id.ldw);
        mDistance = (FCWDistance) loadView(R.id.fcw);
        speedTv = (TextView) loadView(R.id.drive_mode_speed_tv);
        leftIv = (ImageView) loadView(R.id.drive_mode_arrow_left);
        rightIv = (ImageView) loadView(R.id.drive_mode_arrow_right);

        toHomeIv = (ImageView) loadView(R.id.btn_to_home);
        toHomeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackAction();
            }
        });

        recordStateIv = (ImageView) loadView(R.id.drive_mode_record_state_iv);
        directBatteryIv = (ImageView) loadView(R.id.drive_mode_sensor_battery_iv);
        phoneBatteryIv = (ImageView) loadView(R.id.drive_mode_phone_battery_iv);

        timeTv = (TextView) loadView(R.id.dr_current_time_tv);
        stateIv = (ImageView) loadView(R.id.dr_state_iv);
        driveWayView = (DriveWayView) loadView(R.id.navi_driveway_view);
        naviInfoRl = (RelativeLayout) loadView(R.id.navi_info_left_top_rl);
        naviArrowView = (NaviArrowView) loadView(R.id.drive_navi_arrow_view);
        // When navigation is already running as the screen opens, the guidance panel and arrow
        // replace the lane overlay. onArriveDestination switches them back.
        if (MapNaviListener.getInstance().isStartingNavi()) {
            naviInfoRl.setVisibility(View.VISIBLE);
            naviArrowView.setVisibility(View.VISIBLE);
            mLane.setVisibility(View.GONE);
        }
        cameraIv = (ImageView) loadView(R.id.navi_camera_iv);
        naviCarSpeedTv = (TextView) loadView(R.id.navi_car_speed_iv);
        naviLimitSpeedTv = (TextView) loadView(R.id.navi_limit_speed_iv);
        naviInfoNextRoadDisTv = (TextView) loadView(R.id.navi_left_next_road_distance_tv);
        naviInfoNextRoadDisUnitTv = (TextView) loadView(R.id.navi_left_next_road_distance_unit_tv);
        naviInfoNextRoadNameTv = (TextView) loadView(R.id.navi_left_next_road_name_tv);
        naviInfoLeftTv = (TextView) loadView(R.id.navi_left_info_tv);
        limitSpeedLL = (LinearLayout) loadView(R.id.navi_limit_speed_ll);
        naviInfoNextTurnIv = (ImageView) loadView(R.id.navi_nextturn_view);

        rotateSpeedTv = (RotateTextView) loadView(R.id.dr_rotate_speed_tv);
        rotateSpeedUnitTv = (RotateTextView) loadView(R.id.dr_rotate_speed_unit_tv);
        // The speed text and its unit are tilted 15 degrees, and the wheel image is pre-rotated 55
        // degrees through its image matrix.
        rotateSpeedTv.setDegrees(15);
        rotateSpeedUnitTv.setDegrees(15);
        speedRotateIvBg = (ImageView) loadView(R.id.dr_rotate_speed_iv_bg);
        speedRotateIv = (ImageView) loadView(R.id.dr_rotate_speed_iv);
        Matrix matrix = new Matrix();
        matrix.setRotate(55);
        speedRotateIv.setImageMatrix(matrix);
        // One full turn about the horizontal centre and a point slightly below the vertical
        // centre, at 0.515 of the height. rotateIv changes only the duration of this one shared
        // animation to alter the spin speed.
        rotateAnimation = new RotateAnimation(0.0f, 360 - 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.515f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        // A repeat count of -1 equals Animation.INFINITE, so the wheel keeps spinning until
        // rotateIv clears it at speed 0.
        rotateAnimation.setRepeatCount(-1);
        // Seeds the speed readouts and overlays from the last known state, so they are filled
        // before the first UpdateSpeedEvent arrives. With no state they keep their layout
        // defaults.
        if (SystemAPI.instance().getStateInfo() != null) {
            rotateSpeedTv.setText(SystemAPI.instance().getStateInfo().getSpeedKm() + "");
            mLane.setSpeed(SystemAPI.instance().getStateInfo().getSpeedKm());
            mDistance.setSpeed(SystemAPI.instance().getStateInfo().getSpeedKm());
            rotateIv(SystemAPI.instance().getStateInfo().getSpeedKm());
        }
        calibrationHolder = new CalibrationHolder(this);
        // Arriving from the drive-lead flow always shows calibration. Otherwise it shows only once
        // per process, guarded by caliHasShow.
        boolean isFromDriveLead = getIntent().getBooleanExtra("isFromDriveLead", false);
        calibrationHolder.fromDriveLead(isFromDriveLead);
        if (isFromDriveLead) {
            calibrationHolder.show();
        } else if (!caliHasShow) {
            caliHasShow = true;
            calibrationHolder.show();
        }
        boolean isRecord = JMediaRecorder.getInstance().isRecording();
        if (isRecord) {
            recordStateIv.setVisibility(View.VISIBLE);
        } else {
            recordStateIv.setVisibility(View.GONE);
        }
        // Maps the sensor power reading to a colour: below 30 is red, 30 to 59 is yellow, and 60
        // or more is green. For example, 45 gives yellow. stateRunnable reuses the same
        // thresholds.
        int directPower = JniInterface.GetBlePower();
        if (directPower < 30) {
            directBatteryIv.setImageResource(R.drawable.direct_sensor_icon_red);
        } else if (directPower < 60) {
            directBatteryIv.setImageResource(R.drawable.direct_sensor_icon_yellow);
        } else {
            directBatteryIv.setImageResource(R.drawable.direct_sensor_icon_green);
        }
        // Each of these singletons keeps a reference to this activity until onDestroy clears the
        // listener or unregisters it.
        BluetoothLeManager.getInstance().setDirectionListener(this);
        EventUtils.register(this);
        CpuStateListener.getInstance(this).startBackgroundThread();
        DirectSensorManager.getInstance().setCurrentAct(this);
        MapNaviListener.getInstance().setMapNaviCallback(this);
        if (JMCameraManager.getInstance().getmCamera() == null) {
        }
        // The first status refresh comes after one second. stateRunnable then reschedules itself
        // on the same handler.
        stateHandler.postDelayed(stateRunnable, 1000);
    }

    // Cycles the status slot through time, direction sensor, GPS and battery every 3 seconds
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick first shows the icon and hides the clock. Only slot 0 reverses this.
            stateIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.GONE);
            if (count == 0) {
                stateIv.setVisibility(View.GONE);
                timeTv.setVisibility(View.VISIBLE);
                timeTv.setText(DateUtils.nowTime4HHmm());
            } else if (count == 1) {
                // Slot 1 shows the direction sensor's power colour while it is bound, and the
                // unbound icon otherwise.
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
            } else if (count == 2) {
                // Slot 2 changes the icon only when state info exists and the GPS state is 0,
                // setting the weak-GPS image.
                if (SystemAPI.instance().getStateInfo() != null) {
                    int gps = SystemAPI.instance().getStateInfo().getGpsState();
                    if (gps == 0) {
                        stateIv.setImageResource(R.drawable.gps_weak);
                    }
                }
            } else if (count == 3) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just
                // returns the last battery intent without subscribing. A null result falls back to
                // level 0 and status -1, which means the lowest bucket and not charging.
                Intent batteryStatus = mContext.registerReceiver(null, ifilter);
                int level = batteryStatus == null ? 0 : batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging, so a plugged-in full phone shows the charging
                // variant.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
                // The buckets are inclusive upper bounds in steps of 20. Level 55 lands in the 60
                // bucket, level 20 in the 20 bucket, and anything above 80 in the 100 bucket.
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
            // Wraps the slot index from 3 back to 0, giving the order clock, sensor, GPS, battery.
            count++;
            if (count > 3) {
                count = 0;
            }
            stateHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Duration of the animation now running, or 0 when stopped. It lets rotateIv skip needless
     * restarts.
     */
    long lastAnimationDuration = 0;

    /**
     * Picks a spin period from the speed: three seconds per turn below 40, two below 80, and one
     * otherwise, so 55 km/h gives 2000 ms. The animation restarts only when that period differs
     * from lastAnimationDuration, because startAnimation would otherwise reset the spin on every
     * speed update inside the same band. Speed 0 stops the wheel and resets the stored duration,
     * so the next non-zero speed starts it again.
     */
    private void rotateIv(int speed) {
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

    /**
     * The event carries no value. The speed is read fresh from SystemAPI and falls back to 0 when
     * no state exists, which also stops the wheel. The result feeds both the navigation and main
     * speed texts and both overlays.
     */
    @Subscribe
    public void onEvent(UpdateSpeedEvent event) {
        int speed = 0;
        if (SystemAPI.instance().getStateInfo() != null) {
            speed = SystemAPI.instance().getStateInfo().getSpeedKm();
        }
        naviCarSpeedTv.setText(speed + "");
        rotateSpeedTv.setText(speed + "");
        mLane.setSpeed(speed);
        mDistance.setSpeed(speed);
        rotateIv(speed);
    }

    /**
     * Time the speed-limit badge was last shown. updateCameraInfo shares it, so the two sources
     * together show the badge at most once per ten seconds.
     */
    long lastLimitSpeedTime = 0;

    @Subscribe
    public void onEvent(UpdateLimitSpeedEvent event) {
        long nowTime = System.currentTimeMillis();
        // The event is dropped within ten seconds of the last badge. A limit of 0 or less also
        // leaves the timestamp untouched, so it does not block the next valid limit.
        if (nowTime - lastLimitSpeedTime >= 10 * 1000) {
            int limit = event.limitSpeed;
            if (limit > 0) {
                lastLimitSpeedTime = nowTime;
                limitSpeedLL.setVisibility(View.VISIBLE);
                naviLimitSpeedTv.setText(limit + "");
                // Hides the badge five seconds after it appears, halfway through the throttle
                // window.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitSpeedLL.setVisibility(View.INVISIBLE);
                    }
                }, 5000);
            }
        }
    }

    /**
     * Throttles camera-icon events separately from the speed-limit badge: at most one show per ten
     * seconds, each hidden again after five.
     */
    long lastUpdateCameraTime = 0;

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
            }, 5000);
        }
    }

    /**
     * Fills the diagnostic panel. The texts are updated even while the panel stays hidden for
     * other users.
     */
    @Subscribe
    public void onEvent(CpuEvent event){
        Log.e(TAG,"CpuEvent cpu="+event.cpu+" event.temp="+event.temp+" event.fps="+event.fps);
        mCpuUsage.setText("CPU使用率："+event.cpu);
        mTemperature.setText("温度："+event.temp);
        mFps.setText("Fps:"+event.fps);
    }
    /**
     * Back is routed through doBackAction so it can close the calibration dialog first. Other keys
     * keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retKeyDown;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            doBackAction();
            retKeyDown = true;
        } else {
            retKeyDown = super.onKeyDown(keyCode, event);
        }
        return retKeyDown;
    }

    /**
     * While the calibration dialog is open, back only dismisses it, and a second back finishes the
     * activity. The home button on screen takes the same path.
     */
    private void doBackAction() {
        if (calibrationHolder != null && calibrationHolder.isShow()) {
            calibrationHolder.dismiss();
            return;
        }
        finish();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        if (mPlayer != null) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mPlayer != null) {
        }
    }

    /**
     * Stops the status loop and the CPU sampling thread, leaves EventBus, and clears the Bluetooth
     * and navigation callbacks, so those singletons no longer call into this activity. The video
     * player is released last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateHandler.removeCallbacks(stateRunnable);
        CpuStateListener.getInstance(this).stopBackgroundThread();
        EventUtils.unregister(this);
        BluetoothLeManager.getInstance().setDirectionListener(null);
        MapNaviListener.getInstance().setMapNaviCallback(null);
        if (calibrationHolder != null && calibrationHolder.isShow()) {
            calibrationHolder.dismiss();
        }
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
    }

    /**
     * Switches to the UI thread before touching views. Type 1 shows only the left arrow, type 3
     * only the right arrow, and type 2 hides both. Any other value leaves the arrows unchanged.
     */
    @Override
    public void onDirectionChange(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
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
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Restores the layout used without navigation: the guidance panel and arrow are hidden and the
     * lane overlay is shown again.
     */
    @Override
    public void onArriveDestination() {
        naviInfoRl.setVisibility(View.GONE);
        naviArrowView.setVisibility(View.GONE);
        mLane.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds) {

    }

    @Override
    public void onCalculateRouteFailure(int mCode) {

    }

    /**
     * Distances below 1000 m show as whole metres with the 米后 unit, and larger ones as kilometres
     * to one decimal with 公里后. For example, 800 gives "800" and 1260 gives "1.3". The
     * remaining-route line joins TimeDisUtil's distance and time strings.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        int retainDistance = naviinfo.getCurStepRetainDistance();
        String nextRoadName = naviinfo.getNextRoadName();
        int pathLeftDis = naviinfo.getPathRetainDistance();
        int pathLeftTime = naviinfo.getPathRetainTime();
        String dis;
        if (retainDistance < 1000) {
            dis = retainDistance + "";
            naviInfoNextRoadDisUnitTv.setText("米后");
        } else {
            dis = new DecimalFormat("0.0").format(retainDistance / 1000f);
            naviInfoNextRoadDisUnitTv.setText("公里后");
        }
        naviInfoNextRoadDisTv.setText(dis);
        naviInfoNextRoadNameTv.setText(nextRoadName);
        naviInfoLeftTv.setText(TimeDisUtil.getRestDis(pathLeftDis) + TimeDisUtil.getRestTime(pathLeftTime));
        // Looks up a drawable named after the icon type, so type 5 gives default_navi_hud_5. When
        // no such drawable exists the id is 0 and the previous turn icon stays.
        int iconType = naviinfo.getIconType();
        String iconName = "default_navi_hud_" + iconType;
        int iconId = getResourceId(iconName);
        if (iconId != 0) {
            naviInfoNextTurnIv.setImageResource(iconId);
        }
        // Arrow type 1 is the default on every update. Only within 100 m of the step end do icon
        // types 2, 6 and 8 switch it to 0, and types 3 and 7 switch it to 2.
        naviArrowView.setArrowType(1);
        if (retainDistance < 100) {
            if (iconType == 2 || iconType == 6 || iconType == 8) {
                naviArrowView.setArrowType(0);
            } else if (iconType == 3 || iconType == 7) {
                naviArrowView.setArrowType(2);
            }
        }
    }

    /**
     * Resolves a drawable by name at runtime within this app's package and returns 0 when none
     * matches.
     */
    private int getResourceId(String imageName) {
        Context ctx = getBaseContext();
        int resId = getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
        return resId;
    }

    /**
     * Only the two byte arrays are passed on to draw the lane bitmap. The lane info array is not
     * read here.
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
        driveWayView.loadDriveWayBitmap(laneBackgroundInfo, laneRecommendedInfo);
        driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
        driveWayView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showCross(AMapNaviCross cross) {

    }

    /**
     * A null or empty camera list hides both the camera icon and the speed-limit badge. Only the
     * first camera is examined: its icon is hidden within 50 m and shown farther away.
     */
    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        if (aMapNaviCameraInfos == null || aMapNaviCameraInfos.length <= 0) {
            cameraIv.setVisibility(View.INVISIBLE);
            limitSpeedLL.setVisibility(View.INVISIBLE);
            return;
        }
        AMapNaviCameraInfo aMapNaviCameraInfo = aMapNaviCameraInfos[0];
        if (aMapNaviCameraInfo == null) {
            return;
        }
        if (aMapNaviCameraInfo.getCameraDistance() < 50) {
            cameraIv.setVisibility(View.GONE);
        } else {
            cameraIv.setVisibility(View.VISIBLE);
        }
        long nowTime = System.currentTimeMillis();
        // A camera of type 0 with a positive speed shows its limit in the same badge that
        // UpdateLimitSpeedEvent uses, sharing lastLimitSpeedTime. Because the check here is
        // strict, exactly ten seconds after the last badge is still blocked. The badge hides
        // itself after five seconds.
        if (aMapNaviCameraInfo.getCameraType() == 0 && aMapNaviCameraInfo.getCameraSpeed() > 0 && nowTime - lastLimitSpeedTime > 10 * 1000) {
            lastLimitSpeedTime = nowTime;
            limitSpeedLL.setVisibility(View.VISIBLE);
            naviLimitSpeedTv.setText(aMapNaviCameraInfo.getCameraSpeed() + "");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    limitSpeedLL.setVisibility(View.INVISIBLE);
                }
            }, 5000);
        }
    }

}
