package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): geo row: a reverse-geocoded address keyed by
 * TravelManager's position key.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Geo implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "key";

    private long key;
    private String address;

    public Geo() {
    }

    public Geo(long key, String address) {
        this.key = key;
        this.address = address;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
