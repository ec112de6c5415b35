package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): event row: one alarm or driving event (type 1-6,
 * 10, 11, 111-114) at a position.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "timestamp";

    private long timestamp;
    private int type;
    private double latitude;
    private double longitude;
    private Integer speed = 0;
    private long travel_start_timestamp;

    public Event() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public long getTravel_start_timestamp() {
        return travel_start_timestamp;
    }

    public void setTravel_start_timestamp(long travel_start_timestamp) {
        this.travel_start_timestamp = travel_start_timestamp;
    }
}
