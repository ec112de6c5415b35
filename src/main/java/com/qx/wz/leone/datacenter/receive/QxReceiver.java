/*
 * Static entry points that the native layer calls with NMEA sentences, fixes and status codes,
 * each turned into a message on the shared static handler. A message with what 1000 carries the
 * NMEA string in obj, what 1001 carries a QxLocation in obj, and what 1002 carries the status in
 * arg1. GpsStatusReceiver reuses what 1002 for GPS_UNAVAILABLE, so both arrive as the same kind of
 * message. Until an instance is constructed there is no handler, and every callback returns
 * without sending. Each callback logs its input first and discards any Throwable raised while
 * sending.
 */
package com.qx.wz.leone.datacenter.receive;

import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.qx.wz.logging.Logger2;
import com.qx.wz.leone.datacenter.GnssDataCenter;
import com.qx.wz.leone.location.QxLocation;

/**
 * C++回调的静态类，在该类中回调出数据
 */
public class QxReceiver {

    public static Handler mHandler;//handler 需要设置到该类的静态变量中去，让JNI层回调的数据传到handler中

    /**
     * Installing the handler is the only job of the constructor, and a later instance replaces the
     * handler for every callback.
     */
    public QxReceiver(Handler handler) {
        mHandler = handler;
    }

    /**
     * 接收Nmea数据
     *
     * @param nmea
     */
    public static void receiveNmea(String nmea) {
        boolean isNull = (mHandler == null);
        if (isNull || mHandler.getLooper() == null) {
            return;
        }
        Logger2.log("QxReceiver--java receiveNmea=" + nmea);
        try {
            Message msg = Message.obtain(mHandler);
            msg.what = 1000;
            msg.obj = nmea;
            mHandler.sendMessage(msg);
        } catch (Throwable e) {

        }
    }

    /**
     * 接收JNI层回调的定位数据
     *
     * @param type
     * @param latitude
     * @param longitude
     * @param altitude
     * @param speed
     * @param bearing
     * @param horiz_accuracy
     * @param timestame
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void receiveLocation(int type, double latitude, double longitude, double altitude, float speed, float bearing, float horiz_accuracy, long timestame) {
        boolean isNull = (mHandler == null);
        if (isNull || mHandler.getLooper() == null) {
            return;
        }
        Logger2.log("QxReceiver--java receiveLoc=" + "flags="+type + "latitude="+latitude + "longitude="+longitude + "altitude="+altitude + "speed="+speed + "bearing="+bearing+"timestame="+timestame);
        // Records in GnssDataCenter that at least one fix has arrived; this method sets the flag
        // and never clears it.
        if (!GnssDataCenter.hasFix) {
            GnssDataCenter.hasFix = true;
        }
        // The fix becomes a Location with provider name QxProvider, which is then wrapped in
        // QxLocation so that the native type value travels with it as flags.
        Location location = new Location("QxProvider");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(horiz_accuracy);

        // timestame is only logged. Both times are taken when the location is received: the time
        // from the wall clock, the elapsed realtime from the boot clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        QxLocation qxLocation = new QxLocation(location);
        qxLocation.setFlags(type);
        try {
            Message msg = Message.obtain(mHandler);
            msg.what = 1001;
            msg.obj = qxLocation;
            mHandler.sendMessage(msg);
        } catch (Throwable e) {

        }
    }

    /**
     * 接收JNI层回调的状态
     *
     * @param status
     */
    public static void receiveStatus(int status) {
        boolean isNull = (mHandler == null);
        if (isNull || mHandler.getLooper() == null) {
            return;
        }
        Logger2.log("QxReceiver--java receiveStatus=" + status);
        try {
            Message msg = Message.obtain(mHandler);
            msg.what = 1002;
            msg.arg1 = status;
            mHandler.sendMessage(msg);
        } catch (Throwable e) {

        }
    }

}
