package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): track row: one planned-route point of a trip; id
 * is null until the database assigns it.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "id";

    private Integer id;
    private double latitude;
    private double longitude;
    private long travel_start_timestamp;

    public Track() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public long getTravel_start_timestamp() {
        return travel_start_timestamp;
    }

    public void setTravel_start_timestamp(long travel_start_timestamp) {
        this.travel_start_timestamp = travel_start_timestamp;
    }
}
