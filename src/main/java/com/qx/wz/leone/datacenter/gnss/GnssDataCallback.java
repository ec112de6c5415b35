/*
 * Declares the contract for passing GNSS measurement events, the latest location and a data
 * listener toward the native layer. GnssMeasurementSender implements it and forwards each event,
 * with the stored location, to the native Gnss.sendMeaMsgs call.
 */
package com.qx.wz.leone.datacenter.gnss;

import android.location.GnssMeasurementsEvent;
import android.location.Location;

import com.qx.wz.leone.datacenter.InternalListener;

public interface GnssDataCallback {
    /**
     * 将Gnss测量数据发送给C++代码
     *
     * @param event
     */
    void onGnssMeasurements(GnssMeasurementsEvent event);

    /**
     * 设置gnss使用的最近位置
     *
     * @param location
     */
    void setLocation(Location location);

    /**
     * 读取系统SDK版本
     */
    void checkVersion();

    /**
     * 用来接受数据的回调
     *
     * @param datasink
     */
    void setDataSink(InternalListener datasink);
}
