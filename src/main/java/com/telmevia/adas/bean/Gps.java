package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): gps row: one GPS fix; TRAVEL_START_TIMESTAMP tags
 * the fix with its trip.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Gps implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "timestamp";

    private long timestamp;
    private double latitude;
    private double longitude;
    private double altitude;
    private Integer speed = 0;
    private int course;
    private long travel_start_timestamp;

    public Gps() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public long getTravel_start_timestamp() {
        return travel_start_timestamp;
    }

    public void setTravel_start_timestamp(long travel_start_timestamp) {
        this.travel_start_timestamp = travel_start_timestamp;
    }
}
