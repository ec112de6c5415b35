/*
 * Sensor mask constants and the table that maps a mask to an Android sensor type, which
 * JMSensor.start walks to decide what to register.
 */
package com.telmevia.adas.sensor;

import android.annotation.SuppressLint;
import android.hardware.Sensor;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SensorConstants {
    public static final int SENSOR_INDEX_ACCEL = 0;
    public static final int SENSOR_INDEX_MAGN = 1;
    public static final int SENSOR_INDEX_GYRO = 2;
    public static final int SENSOR_RATE_20 = 20;

    public static final int SENSOR_TYPE_MASK_ACCEL = 0x02;
    public static final int SENSOR_TYPE_MASK_MAGN = 0x04;
    public static final int SENSOR_TYPE_MASK_GYRO = 0x10;
    public static final int SENSOR_TYPE_MASK_PRESS = 0x08;
    public static final int SENSOR_TYPE_MASK_TEMP = 0x20;
    public static final int SENSOR_TYPE_MASK_ORIEN = 0x40;

    public static final Map<Integer, Integer> sensorTypes = new HashMap<>();

    static {
        // The table starts with only the accelerometer, so start registers a single sensor unless
        // more entries are added.
        sensorTypes.put(SENSOR_TYPE_MASK_ACCEL, Sensor.TYPE_ACCELEROMETER);
    }
}
