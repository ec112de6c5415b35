/*
 * Sets up the home screen and starts the app's background services. onCreate asks for the
 * Bluetooth permission, reads stored preferences and probes the device through a system property,
 * the camera's preview sizes and Build.MODEL. It then brings up the database, GPS, recorder, TTS,
 * native, sensor and BLE singletons in a fixed order and reports the current settings to
 * analytics. All home tiles share one click listener that opens other screens, and EventBus events
 * refresh the clock and temperature text. The server's user level is compared with the stored one
 * to show a banner, and the back key leads to a confirm dialog that tears everything down and ends
 * the process.
 */
package com.telmevia.jmqx.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.listener.CpuStateListener;
import com.telmevia.adas.listener.GpsListener;
import com.telmevia.adas.listener.onPermissionCallbackListener;
import com.telmevia.adas.map.MapNaviListener;
import com.telmevia.adas.map.TTSController;
import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.media.JMediaRecorder;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.service.GpsService;
import com.telmevia.adas.utils.AppManager;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.PermissionUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.UpdateSpeedEvent;
import com.telmevia.jmqx.eventbus.WeatherEvent;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.manager.AdasInfoManager;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.manager.JniManager;
import com.telmevia.jmqx.manager.LoginManager;
import com.telmevia.jmqx.manager.QxManager;
import com.telmevia.jmqx.manager.SensorManager;
import com.telmevia.jmqx.manager.ShareManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.telmevia.jmqx.ui.activity.portrait.PortraitDriveAndNaviActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，主要就是判断登录后，是否是vip，是否升级
 */
public class DriveNaviMainActivity extends BaseActivity {

    private static final String TAG = DriveNaviMainActivity.class.getSimpleName();
    private ImageView historyIv, albumIv, setIv, vipIV;
    private RelativeLayout adasRl;
    private RelativeLayout homeVipRl;
    private TextView tvTime;
    private TextView tvTemp;


    /**
     * Runtime permissions requested at startup; only Bluetooth is listed, and the callbacks log
     * this array's length or the denied count.
     */
    private String[] permissionList = {Manifest.permission.BLUETOOTH};
    /**
     * Build.MODEL values; an exact, case-sensitive match in checkPhoneModule turns off low-energy
     * mode and forces ADAS mode 2.
     */
    private String[] whiteName ={"MHA-AL00","MI 6","HUAWEI NXT-AL10","FRD-AL10","DUK-AL20","SM-G9350","EVA-AL10","MI 5s Plus","FRD-AL00","MI 5s","EVA-AL00","VTR-AL00","ONEPLUS A3010"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.e(TAG,"init start");

        PushAgent.getInstance(this).onAppStart();//推送相关
        AppManager.getAppManager().addActivity(this);
        // The permission answer arrives later through onRequestPermissionsResult, so onCreate
        // carries on with BLE and other setup without waiting for the user.
        applyForPermission();

        // Stored under "is_portrait", default false; this flag decides which drive activity the
        // ADAS tile opens.
        Constants.PORTRAIT_MODE = (boolean) SPUtils.get(mContext, "is_portrait", false);

        InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance(this);
        inAppMessageManager.showCardMessage(this, "main", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
                //关闭插屏广告的回调
            }
        });

        //check huawei phone
        try {
            // Reads a hidden system property by reflection; any failure, including a null result
            // making contains throw, is caught and logged, and the device flag keeps its previous
            // value.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            String buildVersion = (String) method.invoke(spClz, "ro.build.version.emui");
            Log.e("main", "TYPE=" + Build.TYPE + " BOARD=" + Build.BOARD + " buildVersion=" + buildVersion);
            // The flag is only ever set to true here, never reset to false.
            if (buildVersion.contains("EmotionUI")) {
                Constants.IS_HUAWEI_DEVICE = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If camera 0 has no exact 960x540 preview size, or the probe throws and returns false,
        // the shared preview size becomes 1280x720; otherwise MediaInfo keeps its defaults.
        if (!hasCameraSize(960, 540)) {
            MediaInfo.PRIVIEW_WIDTH = 1280;
            MediaInfo.PRIVIEW_HEIGHT = 720;

        }
        // Views must exist before the EventBus registration below, because both onEvent handlers
        // write to tvTime and tvTemp.
        initView();
        SQLiteFactory.getInstance().init(this);
        AdasInfoManager.getInstance().init(this);
        // checkGps only shows a prompt; GPS listener registration and the service start go ahead
        // whether or not GPS is enabled.
        checkGps();
        GpsListener.getInstance().register(mContext);
        startGpsService();
        QxManager.getInstance().init(getApplicationContext());
        EventUtils.register(this);
        SystemAPI.instance().load(this);
        // The wake lock taken here is released only in releaseAll, which runs from the exit
        // dialog, not from onDestroy.
        SystemAPI.instance().acquireWakeLock();
        SystemAPI.instance().initVolume();
        /**
         * 启动后台MediaRecorder
         */
        JMediaRecorder.getInstance().init(this);
        TTSController.getInstance().init(getApplicationContext());
        //刷新相册
        GalleryManager.getInstance().scanLocalFile();
        //检查轨迹数据库版本
        TravelManager.getInstance(this).checkDb();
        JniManager.getInstance().init();
        // Defaults to "", so equals never sees null; the name "test" turns on test mode and pushes
        // TEST_SPEED into the native layer and, if present, into the state info.
        String name = (String) SPUtils.get(this,"user_name","");
        if(name.equals("test")){
            Constants.TEST_MODE = true;
            JniInterface.SetCurrentGps(Constants.TEST_SPEED, 0, 0);
            if (SystemAPI.instance().getStateInfo() != null) {
                SystemAPI.instance().getStateInfo().setSpeed(Constants.TEST_SPEED);
            }
        }
        // Runs before the mode check below: a whitelisted model has already set mode 2 and cleared
        // LOW_ENERGY_MODE. For other models, mode 0 or 2 clears it, and mode 1 leaves it
        // unchanged.
        checkPhoneModule();
        if(GloableConfig.getInstance().getAdasMode()!=1){
            Constants.LOW_ENERGY_MODE = false;
        }
        SensorManager.getInstance().start(mContext);
        CpuStateListener.getInstance(this).startBackgroundThread();
        //蓝牙初始化
        BluetoothLeManager.getInstance().init(this);
        BluetoothLeManager.getInstance().scanLeDevice(0,true);
        // A bound BLE direction device raises the in-memory user level to 2; it is not written to
        // "user_level", and it is set before uploadUmeng so the VIP reporting sees it.
        boolean bleBind = BluetoothLeManager.getInstance().getmBleDirection().isBindDirect();
        if(bleBind){
            GloableConfig.getInstance().setUserLevel(2);
        }


        ShareManager.getInstance().init(this);
        uploadUmeng();
        // Queries the server with the stored user name; the banner is updated asynchronously when
        // the response arrives.
        getUserLevel(name);
    }

    private void applyForPermission(){
        PermissionUtils.getInstance().onRequestPermission(this, permissionList,
                new onPermissionCallbackListener() {
                    @Override
                    public void onGranted() {
                        Log.i(TAG,permissionList.length+"granted");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        Log.i(TAG,deniedPermissions.size()+"denied");
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionUtils can call the onGranted or onDenied callback
        // registered in applyForPermission.
        PermissionUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    /**
     * Sends one analytics event per setting. ADAS modes outside 0–2 and voice types other than 0
     * and 1 fall through the switches and send nothing.
     */
    private void uploadUmeng(){
        if(GloableConfig.getInstance().getRecordState() == 1){
            Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "Record", "On");
        }else {
            Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "Record", "Off");
        }
        int userLevel = (int) SPUtils.get(this, "user_level", 0);
        boolean isVip = false;
        // VIP if either the runtime config level or the stored level is positive; for example,
        // config 0 with stored 1 gives true.
        if(GloableConfig.getInstance().getUserLevel()>0 || userLevel > 0){
            isVip = true;
        }
        if(isVip){
            if(GloableConfig.getInstance().getArState() == 1){
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ARNavigation","On");
            }else {
                Toolkits.MobclickAgentEvent(mContext,"DriveSettings","ARNavigation","Off");
            }
        }
        int adasModel = GloableConfig.getInstance().getAdasMode();
        switch (adasModel){
            case 2:
                Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "ADASMode", "ON");
                break;
            case 1:
                Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "ADASMode", "EC");
                break;
            case 0:
                Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "ADASMode", "OFF");
                break;
        }
        int adasVoiceVol = GloableConfig.getInstance().getWarningVoiceType();
        switch (adasVoiceVol){
            case 0:
                Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "VoiceType", "Voice");
                break;
            case 1:
                Toolkits.MobclickAgentEvent(mContext, "DriveSettings", "VoiceType", "Bell");
                break;
        }
        if(SystemAPI.instance().getFcwSwitch() == 1){
            Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FCW", "ON");
        }else {
            Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FCW", "OFF");
        }
        if(SystemAPI.instance().getLdwSwitch() == 1){
            Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "LDW", "ON");
        }else {
            Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "LDW", "OFF");
        }
        // The follow-switch and slide-switch settings are reported only for VIP users.
        if(isVip){
            int ffSwitch = SystemAPI.instance().getFcwFollowSwitch();
            int slideSwitch = SystemAPI.instance().getSlideSwitch();
            if(ffSwitch == 1){
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FS", "ON");
            }else {
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "FS", "OFF");
            }
            if(slideSwitch == 1){
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "VB", "ON");
            }else {
                Toolkits.MobclickAgentEvent(mContext, "ADASSettings", "VB", "OFF");
            }
        }
    }

    /**
     * Opens camera 0, scans its supported preview sizes for an exact width and height match, then
     * releases the camera. Any exception, for example when the camera is already in use, leaves
     * the result false.
     */
    private boolean hasCameraSize(int width, int height) {
        boolean hasSupport = false;
        try {
            Camera camera = Camera.open(0);
            Camera.Parameters parameters = camera.getParameters();
            /**
             * 查看向视频支持的支持的大小
             */
            Camera.Size preferredSize = parameters.getPreferredPreviewSizeForVideo();
            if (preferredSize != null) {
                Log.e(TAG, "Camera preferred preview size for video is " +
                        preferredSize.width + "x" + preferredSize.height);
            }
            //获取支持的大小
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : supportedPreviewSizes) {
                Log.e(TAG, "Camera getSupportedPreviewSizes for video is " +
                        size.width + "x" + size.height);
                if (size.width == width && size.height == height) {
                    hasSupport = true;
                    break;
                }
            }
            // Releasing here frees camera 0 before JMediaRecorder is initialised later in
            // onCreate.
            camera.release();
            camera = null;
            if (!hasSupport) {
                Log.e(TAG, "Unable to set preview size to " + width + "x" + height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasSupport;
    }
    /**
     * The first exact match stops the loop; a model not in the list leaves the mode and flag
     * untouched.
     */
    private void checkPhoneModule(){
        String module = Build.MODEL;
        for(String str : whiteName){
            if(str.equals(module)){
                Constants.LOW_ENERGY_MODE = false;
                GloableConfig.getInstance().setAdasMode(2);
                break;
            }
        }
    }

    /**
     * 检查GPS
     */
    private void checkGps() {
        LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not suppress the
        // prompt.
        boolean ok = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
        if (!ok) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("请打开GPS");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens system location settings; the user has to turn GPS on there.
                    startActivityForResult(intent, 0);
                }
            });
            // Cancel only dismisses the dialog, and startup continues without GPS.
            dialog.setNegativeButton("取消", null);
            dialog.show();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for session statistics.
        MobclickAgent.onResume(this);
        // The sensor manager is given this activity again on every resume.
        DirectSensorManager.getInstance().setCurrentAct(this);
        QxManager.getInstance().requestLocationUpdates();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRet;
        // Back is always consumed: the activity never finishes directly, and only confirming the
        // dialog exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            isRet = true;
        } else {
            isRet = super.onKeyDown(keyCode, event);
        }
        return isRet;
    }

    private void exit() {

        DialogManager.getInstance().showMsgDialog(mContext, getString(com.telmevia.jmqx.R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shuts down the native layer first, then releases listeners and services,
                        // finishes, and kills the process, so no singleton state survives into the
                        // next launch.
                        JniManager.getInstance().unInit();
                        releaseAll();
                        finish();
                        int currentPId = android.os.Process.myPid();
                        android.os.Process.killProcess(currentPId);
                        System.exit(0);
                    }
                });
    }

    /**
     * One listener serves all home tiles, dispatching on view id.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.drive_navi_home_adas_rl:
                    Toolkits.MobclickAgentEvent(mContext, "Mainpage", "Drive");
                    // Navigation is initialised before each drive screen launch; onDestroy
                    // destroys it again.
                    MapNaviListener.getInstance().initAMapNavi(getApplicationContext());
                    Log.e(TAG,"flag0000");
                    if(Constants.PORTRAIT_MODE)
                        startActivity(PortraitDriveAndNaviActivity.class);
                    else
                        startActivity(DriveAndNaviActivity.class);
                    break;

                case R.id.home_history_icon_iv:
                    Toolkits.MobclickAgentEvent(mContext, "Mainpage", "History");
                    startActivity(DriveRecordActivity.class);
                    break;

                case R.id.home_album_icon_iv:
                    Toolkits.MobclickAgentEvent(mContext, "Mainpage", "Album");
                    startActivity(AlbumActivity.class);
                    break;

                case R.id.home_set_icon_iv:
                    Toolkits.MobclickAgentEvent(mContext, "Mainpage", "Settings");
                    startActivity(PersonCenterActivity.class);
                    break;

                // The banner only becomes visible from getUserLevel; tapping it just hides it.
                case R.id.home_vip_rl:
                    if (homeVipRl.getVisibility() == View.VISIBLE) {
                        homeVipRl.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * 启动gps定位服务
     */
    private void startGpsService() {

        Intent intent = new Intent(this, GpsService.class);
        startService(intent);
    }

    private void initView() {

        tvTime = (TextView)loadView(R.id.time);
        tvTemp = (TextView)loadView(R.id.temp);
        // 24-hour "HH:mm"; the text is refreshed only when an UpdateSpeedEvent arrives, not on a
        // timer.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        tvTime.setText(formatter.format(new Date()));
        adasRl = (RelativeLayout)loadView(R.id.drive_navi_home_adas_rl);
        homeVipRl = (RelativeLayout)loadView(R.id.home_vip_rl);
        historyIv = (ImageView)loadView(R.id.home_history_icon_iv);
        albumIv = (ImageView)loadView(R.id.home_album_icon_iv);
        setIv = (ImageView)loadView(R.id.home_set_icon_iv);
        vipIV = (ImageView)loadView(R.id.home_vip_iv);

        // vipIV gets no listener of its own; taps on it are handled through its container
        // homeVipRl.
        adasRl.setOnClickListener(click);
        homeVipRl.setOnClickListener(click);
        historyIv.setOnClickListener(click);
        albumIv.setOnClickListener(click);
        setIv.setOnClickListener(click);
    }

    @Subscribe
    public void onEvent(UpdateSpeedEvent event) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        tvTime.setText(formatter.format(new Date()));
    }

    @Subscribe
    public void onEvent(WeatherEvent event) {
        // For temp 25 and weather "Sunny" this shows "25°C Sunny".
        tvTemp.setText(event.temp+"°C "+event.weather);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_navi_home;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//用于统计
    }

    /**
     * 释放所有的监听器
     */
    private void releaseAll() {
        // Counterpart of onCreate's setup, called only from the exit dialog; the BLE, GPS and TTS
        // singletons are stopped here and nowhere else in this class.
        BluetoothLeManager.getInstance().release();
        GpsListener.getInstance().unregister();
        DeleteFileManager.getInstance().stop();
        stopGpsService();
        SensorManager.getInstance().stop();
        SystemAPI.instance().releaseWakeLock();
        TTSController.getInstance().destroy();
        QxManager.getInstance().close();
    }

    /**
     * 停止gps定位服务
     */
    private void stopGpsService() {

        Intent intent = new Intent(this, GpsService.class);
        stopService(intent);
    }

    @Override
    protected void onDestroy() {
        // Does not call releaseAll; only listeners and navigation are dropped here, while services
        // and the wake lock stay until the exit path runs.
        super.onDestroy();
        GpsListener.getInstance().unregister();
        MapNaviListener.getInstance().destroyAMapNavi();
        EventUtils.unregister(this);
    }

    /**
     * 获取vip信息，如果用户的级别提高了，就显示vip提示并保存新的级别
     */
    public void getUserLevel(String userName) {
        // The level is read from the "userLevel" field of the JSON response. A parse failure
        // leaves it at 0, which can never exceed the stored level, so nothing changes.
        LoginManager.getInstance().getUserLevel(mContext, new DefaultResponseHandle<String>() {
            @Override
            public void doOK(String response) {
                super.doOK(response);
                int responseUserLever = 0;
                try {
                    // The cast expects the JSON number to be parsed as an Integer.
                    responseUserLever = (int) new JSONObject(response).get("userLevel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int userLever = (int) SPUtils.get(mContext, "user_level", 0);
                // Only an increase is acted on and saved. For example, stored 0 and response 1
                // shows the member icon and banner and stores 1. The same response on the next
                // launch shows nothing, and a lower level is never written back.
                if (responseUserLever > userLever) {
                    //这时候获取到的vip级别才是vip或者会员
                    //只是图标不一样
                    if (responseUserLever == 1) {
                        vipIV.setImageResource(R.drawable.home_user_member_icon);
                    } else {
                        // Any level above 1 uses the VIP icon.
                        vipIV.setImageResource(R.drawable.home_user_vip_icon);
                    }
                    homeVipRl.setVisibility(View.VISIBLE);
                    SPUtils.put(mContext, "user_level", responseUserLever);
                }

            }

            @Override
            public void doError(ResponseError error) {
                // Errors go only to the base handler; the banner and stored level stay unchanged.
                super.doError(error);
            }
        }, "", userName);
    }
}
