/*
 * Wraps the Qianxun high-precision location SDK in a lazily created singleton. init must run
 * first: it picks a device id that persists across launches, builds the SDK Options from it and
 * initialises the SDK's own singleton manager. requestLocationUpdates then registers this object
 * as the SDK listener, and close unregisters it before shutting the SDK down.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.UUIDUtils;
import com.qx.wz.leone.location.Options;
import com.qx.wz.leone.location.QxLocation;
import com.qx.wz.leone.location.QxLocationListener;
import com.qx.wz.leone.location.QxLocationManager;

/**
 * 千寻厘米定位
 */
public class QxManager implements QxLocationListener {

    private static final String TAG = "QxManager";
    private static QxManager instance = null;
    private String appKey = "YOUR_APP_KEY";
    private String appSecret = "YOUR_APP_SECRET";
    private String deviceId = "00000000000";
    /**
     * The board name reported by the OS build info is sent to the SDK as the device type.
     */
    private String deviceType = Build.BOARD;
    /**
     * Preference key under which the generated device id is stored.
     */
    private String idKey = "qx_key_id";

    private QxManager() {
    }

    /**
     * 千寻定位管理
     */
    public static QxManager getInstance() {
        if (instance == null) {
            instance = new QxManager();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context con) {
        // A stored value other than "" means an id was saved by an earlier init, so it is reused
        // and the SDK sees the same device id on every launch.
        String id = (String) SPUtils.get(con, idKey, "");
        if (!id.equals("")) {
            deviceId = id;
        } else {
            // On first run a new UUID is generated and saved under idKey, so later calls take the
            // branch above.
            deviceId = UUIDUtils.getUUID();
            SPUtils.put(con, idKey, deviceId);
        }

        Options options = new Options.Builder().context(con) // Context
                .appKey(appKey) // application key
                .appSecret(appSecret) // application secret
                .deviceId(deviceId) // device id
                .deviceType(deviceType) // device type
                .build();

        QxLocationManager.getInstance().init(options);
    }

    /**
     * 请求数据
     */
    public void requestLocationUpdates() {
        // This object is passed as the listener, so SDK results arrive in the three callbacks
        // below.
        QxLocationManager.getInstance().requestLocationUpdates(this, null);
    }

    /**
     * 关闭
     */
    public void close() {
        // The listener is removed before the SDK manager is closed.
        QxLocationManager.getInstance().removeUpdates(this);
        QxLocationManager.getInstance().close();
    }


    @Override
    public void onLocationChanged(QxLocation qxLocation) {
    }

    @Override
    public void onStatusChanged(int i, Bundle bundle) {
    }

    @Override
    public void onNmeaReceived(long l, String s) {
    }

}
