/*
 * Holds a latitude and longitude as public double fields that start at 0 and are read through
 * getters. The set methods, static and instance alike, write the given value to the Android log
 * under the tag qx_FillPosition.
 */
package com.qx.wz.leone.location;

import android.util.Log;

/**
 * 定位数据类
 */
public class QxGnssLocation {

    /*纬度*/
    public double mLatitude = 0;

    /*经度*/
    public double mLongitude = 0;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLat(double mGnssLatitude) {
        Log.i("qx_FillPosition","robin3=" + mGnssLatitude);
    }
    public static void setLatitude(int mGnssLatitude) {
        Log.i("qx_FillPosition","robin11=" + mGnssLatitude);
    }
    public static void setLatitude(double mGnssLatitude) {
        Log.i("qx_FillPosition","robin1=" + mGnssLatitude);
    }

    public double getLongitude() {
        return mLongitude;
    }

    public static void setLongitude(double mGnssLongitude) {
        Log.i("qx_FillPosition","robin2-" + mGnssLongitude);
    }

    public static void setLng(double mGnssLatitude, double mGnssLongitude) {
    }

}
