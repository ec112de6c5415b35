package com.telmevia.adas.bean;

/**
 * One GPS fix of a trip in the trip upload (UploadInfo.tracks). Speed is boxed because the Gps
 * rows it is copied from hold it boxed; a null speed is sent as absent.
 */
public class UploadTrack {
    private long timestamp;
    private Integer speed;
    private double lat;
    private double lon;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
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
