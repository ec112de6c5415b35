/*
 * Base class that ties one Android sensor type to a subclass callback: the constructor builds a
 * SensorEventListener that forwards each reading's values to sendData, and startSensing and
 * stopSensing register and unregister that listener.
 */
package com.telmevia.adas.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class AbstractSensor {
    private final SensorEventListener listener;
    private final int sensorType;
    private final SensorManager sensorManager;
    protected long mLastTime;
    protected long sensorTime;
    protected float[] sensorReadings =new float[3];
    protected volatile boolean read =false;


    protected AbstractSensor(Context context,final int sensorType){
        this.sensorType =sensorType;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        // The listener captures the constructor's sensorType, so sendData always receives the type
        // this instance was built for.
        listener =new SensorEventListener(){
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                sendData(sensorType, sensorEvent.values);
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {}
        };
    }

    protected boolean startSensing(){
        // This registers the default sensor of that type at normal rate and returns the
        // SensorManager result; JMSensor keeps an instance only when it is true.
        return sensorManager.registerListener(listener, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected void stopSensing(){
        sensorManager.unregisterListener(listener);
    }

    //将采集的数据回调到数据接收者
    protected abstract void sendData(int sensorType, float[] data);
}
