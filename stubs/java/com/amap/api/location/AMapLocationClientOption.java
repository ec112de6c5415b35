/*
 * Stand-in for AMap's AMapLocationClientOption (com.amap.api.location), which no registry here
 * serves: how the location client locates. The stand-in client takes fixes from every enabled
 * Android provider whatever the mode, so the mode is only kept.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }
}
