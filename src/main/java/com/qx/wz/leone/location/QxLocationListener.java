package com.qx.wz.leone.location;

import android.os.Bundle;

/**
 * 返回定位，状态码，NMEA的接口
 */
public interface QxLocationListener {

    /**
     * 接收到NMEA数据
     *
     * @param timestamp
     * @param nmea
     */
    void onNmeaReceived(long timestamp, String nmea);

    /**
     * @param location
     */

    void onLocationChanged(QxLocation location);

    /**
     * @param event
     * @param extras
     */
    void onStatusChanged(int event, Bundle extras);
}
