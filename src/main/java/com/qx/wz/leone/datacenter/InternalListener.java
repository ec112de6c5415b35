package com.qx.wz.leone.datacenter;

import com.qx.wz.leone.location.QxLocation;

/**
 * Internal Listener
 *
 * 内部监听器用于监听NMEA，状态和数据更新的回调.
 *
 * <ul>
 *      <li> 位置更新
 *      <li> 状态更新.
 *      <li> NMEA 语句更新.
 *      <li> 网络状态变化
 * </ul>
 */
public interface InternalListener {

    /**
     * Called when the location has changed.
     *
     * @param location The new location, as a QxLocation object.
     */
    void onLocationChanged(QxLocation location);

    /**
     * Called when the status changed.
     *
     * 当状态更新时回调.
     *
     * @param status the new status code.
     */
    void onStatusChanged(int status);

    /**
     * Called when a new NMEA sentence has been received.
     *
     * @param timestamp Used to display NMEA clock time.
     * @param nmea
     */
    void onNmeaReceived(long timestamp, String nmea);

    /**
     * Called when network state changed.
     *
     * @param state the new network state.
     */
    void onNetworkChanged(int state);
}
