package com.telmevia.adas.bean;

/**
 * A trip's start or end point in the trip upload (UploadInfo.start / end). Serialized with
 * fastjson through the getters.
 */
public class UploadGps {
    private long timestamp;
    private double lat;
    private double lon;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
