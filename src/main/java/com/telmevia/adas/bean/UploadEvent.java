package com.telmevia.adas.bean;

/**
 * One alarm of a trip in the trip upload (UploadInfo.events). event is the alarm type of the
 * event table (AlarmEventListener sub-codes). Speed is boxed like the Event rows it comes from.
 */
public class UploadEvent {
    private long timestamp;
    private int event;
    private Integer speed;
    private double lat;
    private double lon;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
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
