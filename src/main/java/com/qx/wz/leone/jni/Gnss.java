/*
 * Declares the static native entry points into the C++ positioning code. Its static initializer
 * loads the gnss, qxinertial and qxrtd_hal libraries, in that order, the first time the class is
 * used. All three loads share one try, so if one fails the later ones are skipped. The failure is
 * only printed, and the class still finishes initializing.
 */
package com.qx.wz.leone.jni;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.Location;

import java.util.Collection;

/**
 * jni层的native方法
 */
public class Gnss {

    public native static void start();

    public native static void stop();

    public native static void cleanup();

    public native static void init(String appId, String appSec, String deviceId, String deviceType, String clientType, String sdkVer, String log_root, String cacheDir, String[] urls);

    public native static void networkChanged(int networkType);

    public native static void sendMeaMsgs(GnssClock gnssClock, Collection<GnssMeasurement> gnssMeasurements, Location location);

    static {
        try {
            System.loadLibrary("gnss");
            System.loadLibrary("qxinertial");
            System.loadLibrary("qxrtd_hal");
        } catch (Throwable e) {
           e.printStackTrace();
        }
    }


}
