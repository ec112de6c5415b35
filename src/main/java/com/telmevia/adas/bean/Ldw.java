package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): ldw row: the four lane points and lane state
 * drawn at one moment.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Ldw implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY = "timestamp";

    private long timestamp;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float x3;
    private float y3;
    private float x4;
    private float y4;
    private int lane_state;

    public Ldw() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getX3() {
        return x3;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y3) {
        this.y3 = y3;
    }

    public float getX4() {
        return x4;
    }

    public void setX4(float x4) {
        this.x4 = x4;
    }

    public float getY4() {
        return y4;
    }

    public void setY4(float y4) {
        this.y4 = y4;
    }

    public int getLane_state() {
        return lane_state;
    }

    public void setLane_state(int lane_state) {
        this.lane_state = lane_state;
    }
}
