/*
 * Process-wide singleton, built with the application context, that starts one SensorPull per entry
 * of SensorConstants.sensorTypes and routes their readings to a SensorResult. start and stop are
 * synchronized and share the list and map of active pullers, so stop must run before a start that
 * should use a different callback.
 */
package com.telmevia.adas.sensor;

import android.content.Context;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class JMSensor {

    private Context context;
    private List<SensorPull> sensorPulls = new ArrayList<>();//传感器pullList
    private Map<Integer, SensorPull> sensorPullMap = new Hashtable<>();

    private static JMSensor sensor;

    private JMSensor(Context context) {
        this.context = context;
        initSensorManager();
    }

    /**
     * Returns null for a null context; otherwise the first call creates the instance and the
     * contexts of later calls are ignored.
     */
    public static JMSensor getIntance(Context context){
        if(context == null){
            return null;
        }
        if(sensor == null) {
            synchronized (JMSensor.class) {
                if(sensor == null) {
                    sensor = new JMSensor(context.getApplicationContext());
                }
            }
        }
        return sensor;
    }

    private SensorManager sensorManager = null;//传感器管理器

    private void initSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
    }

    //开启数据采集
    public synchronized void start(SensorResult sensorResult) {
        started = true;

        for (Map.Entry<Integer, Integer> integerEntry : SensorConstants.sensorTypes.entrySet()) {
            int sensor = integerEntry.getKey();
            int sensorType = integerEntry.getValue();
            // Masks already present are skipped, so a repeated start registers nothing new; a
            // puller whose registration fails is dropped and is tried again on the next start.
            SensorPull sensorPull = sensorPullMap.get(sensor);
            if (sensorPull == null) {
                sensorPull = new SensorPull(context, sensor, sensorType, sensorResult);
                if (sensorPull.startSensing()) {
                    sensorPulls.add(sensorPull);
                    sensorPullMap.put(sensor, sensorPull);
                }
            }
        }
    }

    //结束数据采集
    public synchronized void stop() {
        for (SensorPull sensorPull : sensorPulls) {
            if (sensorPull != null) {
                sensorPull.stopSensing();
            }
        }
        started = false;
        // Clearing both collections lets the next start build fresh pullers.
        sensorPulls.clear();
        sensorPullMap.clear();
    }

    public interface SensorResult {
        void result(int sensorType, float[] data);
    }

    private volatile boolean started;

}
