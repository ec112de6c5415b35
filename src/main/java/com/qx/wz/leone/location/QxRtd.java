/*
 * Holder for a sensor event with its type, a location, a GNSS measurements event and an NMEA
 * string. It has setters only, and setEvent stores the type and the event together in one call.
 */
package com.qx.wz.leone.location;

import android.hardware.SensorEvent;
import android.location.GnssMeasurementsEvent;
import android.location.Location;

/**
 * RTD发出去的传感器数据
 */
public class QxRtd {
    private SensorEvent event;
    private Location location;
    private GnssMeasurementsEvent measurement;
    private int type;
    private String nmea;

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setEvent(int type, SensorEvent event) {
        this.type = type;
        this.event = event;
    }

    public void setMeasurement(GnssMeasurementsEvent event) {
        measurement = event;
    }

    public void setNmea(String nmea) {
        this.nmea = nmea;
    }

}
