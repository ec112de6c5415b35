package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): fcw row: the front-car box and time to collision
 * drawn at one moment.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Fcw implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "timestamp";

    private long timestamp;
    private float x;
    private float y;
    private int w;
    private int h;
    private float sec;

    public Fcw() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public float getSec() {
        return sec;
    }

    public void setSec(float sec) {
        this.sec = sec;
    }
}
