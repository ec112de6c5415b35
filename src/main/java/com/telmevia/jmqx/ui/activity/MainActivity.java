/*
 * Hosts the in-car home screen and starts the app's services: onCreate initializes the native ADAS
 * engine, builds the six home pages, then brings up database, Bluetooth LE, GPS, wake lock,
 * recording, navigation and sensors. The pages come from HomeViewHolder objects that HomeViewPager
 * shows in the same order as the tab labels of HomeTabLayout. onTouchEvent turns horizontal drags
 * into a scroll ratio that is fed to both the tab strip and the pager, and turns short taps into a
 * click on the current page. Speed and weather arrive through EventBus subscriptions, and
 * onDestroy releases everything and ends the process.
 */
package com.telmevia.jmqx.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.ConfigEnum;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.GpsListener;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.service.GpsService;
import com.telmevia.adas.utils.AppManager;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DensityUtils;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.widget.viewgroup.HomeTabLayout;
import com.telmevia.adas.widget.viewgroup.HomeViewPager;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.UpdateSpeedEvent;
import com.telmevia.jmqx.eventbus.WeatherEvent;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.manager.SensorManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.telmevia.jmqx.ui.viewholder.HomeAdasHolder;
import com.telmevia.jmqx.ui.viewholder.HomeGalleryHolder;
import com.telmevia.jmqx.ui.viewholder.HomeNaviHolder;
import com.telmevia.jmqx.ui.viewholder.HomePhoneHolder;
import com.telmevia.jmqx.ui.viewholder.HomeRecordHolder;
import com.telmevia.jmqx.ui.viewholder.HomeSettingHolder;
import com.telmevia.jmqx.ui.viewholder.base.HomeViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity{
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tab labels, one per page; index i must match the i-th holder added in initHolders, so index
     * 2 is the driver-assist page that initHomePager selects first.
     */
    private static final String[] texts = {"电话", "设置", "辅助驾驶", "导航", "行车记录", "相册"};
    private HomeTabLayout tgp;
    private HomeViewPager viewPager;
    private ImageView imgVoice;
    private ImageView imgProgress;

    private TextView tvTime;
    private TextView tvTemp;
    private ImageView imgWeather;

    private HomeViewHolder phoneHolder;
    private HomeViewHolder settingHolder;
    /**
     * Static so other classes can reach the ADAS page; it is reassigned every time initHolders
     * runs.
     */
    public static HomeAdasHolder adasHolder;
    private HomeViewHolder naviHolder;
    private HomeViewHolder recordHolder;
    private HomeViewHolder galleryHolder;
    private List<HomeViewHolder> holders;
    /**
     * Touch-down point, which moves and releases are measured against; stopScroll resets it to 0.
     */
    private float downX;
    private float downY;
    /**
     * True once a drag has passed the 40 px threshold; it stops a finishing gesture from also
     * counting as a tap.
     */
    private boolean hasMove = false;
    private int windowsWidth;

    /**
     * Set in onCreate only after the views and holders exist, so readers of this static see a
     * fully built screen.
     */
    public static MainActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Screen width in pixels; onTouchEvent uses two fifths of it as the drag distance for a
        // full page step.
        windowsWidth = getWindowManager().getDefaultDisplay().getWidth();
        //设置加载参数
        if (!JniInterface.Init(MediaInfo.PRIVIEW_WIDTH, MediaInfo.PRIVIEW_HEIGHT,
                AppUtils.APP_EXT_PATH, AppUtils.ExtSDPATH, AppUtils.getIMEI(this), 1)) {
            Log.e("app", "ADAS初始化失败");
        } else {
            Log.e("app", "ADAS初始化success");
            // ADAS parameters are pushed only when the native Init succeeded, since they are set
            // through the same JniInterface.
            onLoadADASParam();
        }
        initBaseInfo();
        initVoiceBtn();
        // The tab layout must be loaded before initHomePager, which links the pager to tgp only if
        // it is non-null.
        initHomeTab();
        // Holders must exist before initHomePager adds their views to the pager.
        initHolders();
        initHomePager();

        mInstance = this;
        SQLiteFactory.getInstance().init(this);
        AdasInfoManager.getInstance().init(this);
        BluetoothLeManager.getInstance().init(this);
        BluetoothLeManager.getInstance().scanLeDevice(0, true);
        checkGps();
        GpsListener.getInstance().register(mContext);
        EventUtils.register(this);
        SystemAPI.instance().load(this);
        SystemAPI.instance().acquireWakeLock();
        SystemAPI.instance().initVolume();

        JMediaRecorder.getInstance().init(this);

        MapNaviListener.getInstance().initAMapNavi(getApplicationContext());

        GalleryManager.getInstance().scanLocalFile();
        startGpsService();

        //如果没有行程则新建一个
        TravelManager.getInstance(this).checkDb();

        //启动引导页
        boolean isFirst = (boolean) SPUtils.get(this, "is_first", true);
        // The guide page is launched only on the first run; the flag is then stored as false, so
        // later launches skip it.
        if (isFirst) {
            startActivity(DriveLeadMainActivity.class);
            SPUtils.put(this, "is_first", false);
        }

        /**
         * add sensor
         */
        SensorManager.getInstance().start(mContext);
    }

    /**
     * Opens camera 0 and reports whether it lists a preview size exactly equal to width x height.
     * Any exception, for example when the camera cannot be opened, is printed and the result stays
     * false. The camera object is not released here.
     */
    private boolean hasCameraSize(int width, int height) {
        boolean isSet = false;
        try {
            final Camera cam = Camera.open(0);
            final Camera.Parameters parms = cam.getParameters();
            final Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
            if (ppsfv != null) {
                Log.e(TAG, "Camera preferred preview size for video is " +
                        ppsfv.width + "x" + ppsfv.height);
            }
            for (final Camera.Size size : parms.getSupportedPreviewSizes()) {
                Log.e(TAG, "Camera getSupportedPreviewSizes for video is " + size.width + "x" + size.height);
                if (size.width == width && size.height == height) {
                    isSet = true;
                    break;
                }
            }
            if (!isSet) {
                Log.e(TAG, "Unable to set preview size to " + width + "x" + height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSet;
    }

    private void onLoadADASParam() {
        JniInterface.SetWarningLevel(GloableConfig.getInstance().getWarningLevel());
        // Switch index 0 takes the stored LDW setting and index 1 the FCW setting.
        JniInterface.SetAdasSwitch(0, GloableConfig.getInstance().getIntValue(ConfigEnum.LDW_SWITCH));
        JniInterface.SetAdasSwitch(1, GloableConfig.getInstance().getIntValue(ConfigEnum.FCW_SWITCH));
    }

    private void checkGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When the GPS provider is off, a dialog offers to open the system location settings;
        // cancelling just closes it.
        if (!gpsEnabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("请打开GPS");
            dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    startActivityForResult(intent, 0);
                }
            });
            dialog.setNegativeButton("取消", null);
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DirectSensorManager.getInstance().setCurrentAct(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //结束行程
                TravelManager.getInstance(mContext).endTravel();
                finish();
            }
        });
    }

    private void startGpsService() {
        Intent intent = new Intent(this, GpsService.class);
        startService(intent);
    }

    private void initVoiceBtn() {
        imgVoice = loadView(R.id.btn_voice);
        imgProgress = loadView(R.id.voice_progress);
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One turn every 2000 ms, repeating forever, around a pivot at the view's
                // horizontal centre and 51.5% of its height.
                RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.515f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(2000);
                animation.setRepeatCount(Animation.INFINITE);

                // Each click toggles the spinner: a visible one is stopped and hidden, a hidden
                // one is shown and started.
                if (imgProgress.getVisibility() == View.VISIBLE) {
                    imgProgress.clearAnimation();
                    imgProgress.setVisibility(View.INVISIBLE);
                } else {
                    imgProgress.setVisibility(View.VISIBLE);
                    imgProgress.startAnimation(animation);
                }
            }
        });
    }

    private void initBaseInfo() {
        tvTime = loadView(R.id.time);
        tvTemp = loadView(R.id.temp);
        imgWeather = loadView(R.id.weather);

        // The clock is set here and then refreshed only when an UpdateSpeedEvent arrives.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        tvTime.setText(format.format(new Date()));
    }

    private void initHolders() {
        // Reuses the list on a repeat call, so the pager never sees duplicate holders.
        if (holders == null) {
            holders = new ArrayList<>();
        } else {
            holders.clear();
        }

        phoneHolder = new HomePhoneHolder(this);
        settingHolder = new HomeSettingHolder(this);
        adasHolder = new HomeAdasHolder(this);
        naviHolder = new HomeNaviHolder(this);
        recordHolder = new HomeRecordHolder(this);
        galleryHolder = new HomeGalleryHolder(this);

        // Add order sets page order and must stay aligned with texts.
        holders.add(phoneHolder);
        holders.add(settingHolder);
        holders.add(adasHolder);
        holders.add(naviHolder);
        holders.add(recordHolder);
        holders.add(galleryHolder);
    }

    @Subscribe
    public void onEvent(UpdateSpeedEvent event) {
        // The event speed is multiplied by 3.6 before display, so 10 becomes 36.
        adasHolder.setSpeed((float) (event.speed * 3.6));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        tvTime.setText(format.format(new Date()));
    }

    @Subscribe
    public void onEvent(WeatherEvent event) {
        tvTemp.setText(event.temp + "°C " + event.weather);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    private void initHomeTab() {
        tgp = loadView(R.id.tab_layout);
        // Five text sizes, largest in the middle (24 sp), paired with five alpha values peaking at
        // 255, so the centred tab is the biggest and most opaque.
        float[] heightArray = {
                DensityUtils.sp2px(mContext, 14),
                DensityUtils.sp2px(mContext, 18),
                DensityUtils.sp2px(mContext, 24),
                DensityUtils.sp2px(mContext, 18),
                DensityUtils.sp2px(mContext, 14)};
        tgp.setTexts(texts, heightArray, new int[]{80, 160, 255,160, 80});
    }

    private void initHomePager() {
        viewPager = loadView(R.id.view_pager);
        for (HomeViewHolder holder : holders) {
            viewPager.addView(holder.getHolderView());
        }
        // Starts on page 2, the driver-assist page.
        viewPager.setCurrentPosition(2);
        viewPager.setViewPagerListener(new HomeViewPager.ViewPagerListener() {
            @Override
            public void onSelect(int position) {
                for (HomeViewHolder holder : holders) {
                    holder.toNormalState();
                }
            }
        });
        if (tgp != null) {
            viewPager.setTgp(tgp);
        }
    }

    private void startScroll() {
        // Puts every page into its scroll look before the drag ratio starts moving them.
        for (HomeViewHolder holder : holders) {
            holder.toScrollState();
        }
        hasMove = true;
    }

    public void nextPage() {
        // Acts like a leftward drag of 0.6 page widths followed by release, as a swipe would.
        setRatio(-0.6f);
        stopScroll();
    }

    public void clickCurrentPage() {
        int position = viewPager.getCurrentPosition();
        // Assumes the pager position indexes holders, which holds because pages were added in list
        // order.
        holders.get(position).onClick();
    }

    /**
     * Clamps the ratio to [-1, 1], so one gesture moves at most one page either way, then applies
     * the same value to tabs and pager so they stay in step.
     */
    private synchronized void setRatio(float ratio) {
        if (ratio >= 1f) {
            ratio = 1f;
        } else if (ratio <= -1f) {
            ratio = -1f;
        }
        tgp.setScrollRatio(ratio);
        viewPager.setScrollRatio(ratio);
    }

    /**
     * Clears the gesture state before the tab strip and pager settle, so the next drag starts
     * fresh.
     */
    private void stopScroll() {
        hasMove = false;
        downX = 0;
        downY = 0;
        tgp.stopScroll();
        viewPager.stopScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag begins once the finger moves more than 40 px on either axis; hasMove
                // keeps startScroll from running again in the same gesture.
                if ((Math.abs(event.getX() - downX) > 40 || Math.abs(event.getY() - downY) > 40) && !hasMove) {
                    startScroll();
                }

                if (hasMove) {
                    // Ratio is horizontal travel over two fifths of the width, using integer
                    // division: width 1280 gives 512, so a 256 px move to the right gives 0.5.
                    float ratio = 1.0f * (event.getX() - downX) / (windowsWidth * 2 / 5);
                    setRatio(ratio);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within 20 px of the down point, with no drag started, counts as a tap
                // on the current page.
                if (Math.abs(event.getX() - downX) <= 20 && Math.abs(event.getY() - downY) <= 20) {//小移动
                    if (!hasMove) {
                        clickCurrentPage();
                    }
                }

                // Runs for every up or cancel, whether it was a tap or a drag.
                stopScroll();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void releaseAll(){
        // Closes the camera before the native engine is uninitialized.
        JMCameraManager.getInstance().closeCamera();
        JniInterface.Uninit();
        BluetoothLeManager.getInstance().release();
        GpsListener.getInstance().unregister();
        DeleteFileManager.getInstance().stop();
        stopGpsService();
        SensorManager.getInstance().stop();
    }

    private void stopGpsService(){
        Intent intent = new Intent(this, GpsService.class);
        stopService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAll();
        SystemAPI.instance().releaseWakeLock();
        EventUtils.unregister(this);

        // After releasing everything, the process is killed and the VM exited, so static
        // singletons never survive into a later launch.
        int iPid = android.os.Process.myPid();
        android.os.Process.killProcess(iPid);
        System.exit(0) ;
    }
}
