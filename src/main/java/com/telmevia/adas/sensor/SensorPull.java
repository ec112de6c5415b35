/*
 * AbstractSensor subclass that forwards each reading to a JMSensor.SensorResult and keeps the mask
 * it was created under.
 */
package com.telmevia.adas.sensor;

import android.content.Context;

public class SensorPull extends AbstractSensor {
    private int sensorMask;
    private int sensotType;
    private JMSensor.SensorResult sensorResult;

    protected SensorPull(Context context, int sensorType) {
        // This constructor leaves sensorResult null, so sendData drops every reading until
        // setSensorResult is called.
        super(context, sensorType);
    }

    public SensorPull(Context context, int sensorMask, int sensotType, JMSensor.SensorResult sensorResult) {
        // The sensor type reaches AbstractSensor here, where it is fixed for registration;
        // setSensotType later changes only this stored field, not the registered sensor.
        super(context, sensotType);
        this.sensotType = sensotType;
        this.sensorMask = sensorMask;
        this.sensorResult = sensorResult;
    }

    @Override
    protected void sendData(int sensorType, float[] data) {
        if (sensorResult != null) {
            sensorResult.result(sensorType, data);
        }
    }

    public int getSensorMask() {
        return sensorMask;
    }

    public void setSensorMask(int sensorMask) {
        this.sensorMask = sensorMask;
    }

    public int getSensotType() {
        return sensotType;
    }

    public void setSensotType(int sensotType) {
        this.sensotType = sensotType;
    }

    public JMSensor.SensorResult getSensorResult() {
        return sensorResult;
    }

    public void setSensorResult(JMSensor.SensorResult sensorResult) {
        this.sensorResult = sensorResult;
    }
}
