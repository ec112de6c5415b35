/*
 * Mutable holder that pairs a location, a sensor event, a single GNSS measurement and an int type.
 * Each field has a plain setter and getter with no checks, so unset object fields read as null and
 * the type reads as 0.
 */
package com.qx.wz.leone.location;

import android.hardware.SensorEvent;
import android.location.GnssMeasurement;
import android.location.Location;

/**
 * RTD和DR的数据
 */
public class QxDrRtd {
    private Location location;
    private SensorEvent event;
    private GnssMeasurement measurement;
    private int type;

    public void setmLocation(Location location) {
        this.location = location;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEvent(SensorEvent event) {
        this.event = event;
    }

    public void setMeasuremen(GnssMeasurement measurement) {
        this.measurement = measurement;
    }

    public Location getmLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    public SensorEvent getEvent() {
        return event;
    }

    public GnssMeasurement getMeasuremen() {
        return measurement;
    }
}
