package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * One location fix as GpsService broadcasts it (Serializable extra): speed in m/s, accuracy in
 * metres, WGS84 latitude and longitude, bearing in degrees and the provider name.
 */
public class GpsDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private float speed;
    private float accuracy;
    private double latitude;
    private double longitude;
    private float bearing;
    private String provider;

    public GpsDataInfo(float speed, float accuracy, double latitude, double longitude, float bearing, String provider) {
        this.speed = speed;
        this.accuracy = accuracy;
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.provider = provider;
    }

    public float getSpeed() {
        return speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getBearing() {
        return bearing;
    }
}
