/*
 * Carries one trip row between the trip database and its callers through plain getters and
 * setters, with no checks or derived values. The times are primitive longs, the four coordinates
 * primitive doubles, and every total, speed, score and event counter is a boxed Integer that
 * starts at 0.
 */
package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 * Entity of the local trip database (BaseDbDao): travel row: one trip; times in ms, totalTime in
 * s, totalDistance in m, speeds in km/h, the rest are event counts.
 * Each field maps to the upper-cased column of the same name; the last static field names
 * the key column. Fields the DAOs leave unset are primitives or default to 0, since their
 * columns are NOT NULL.
 */
public class Travel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The key column is startTime, so each trip row is identified by the millisecond its trip
     * started.
     */
    public static final String KEY = "startTime";

    /**
     * Primitive, so a trip that has no end yet reads an endTime of 0 rather than null.
     */
    private long startTime;
    private long endTime;
    /**
     * Coordinates are stored longitude first, the reverse of the latitude-then-longitude order in
     * GpsDataInfo.
     */
    private double startLon;
    private double startLat;
    private double endLon;
    private double endLat;
    /**
     * The boxed counters start at 0 instead of null, so a Travel with no setter calls still fills
     * every NOT NULL column; only an explicit setter call with null puts a null back.
     */
    private Integer maxSpeed = 0;
    private Integer averageSpeed = 0;
    private Integer totalTime = 0;
    private Integer totalDistance = 0;
    private Integer travelScore = 0;
    private Integer accSidle = 0;
    private Integer overSpeed = 0;
    private Integer accTurn = 0;
    private Integer accFront = 0;
    private Integer hmw = 0;
    private Integer ttc = 0;
    private Integer ldw = 0;

    /**
     * Leaves the times and coordinates at 0 and the counters at their initial 0.
     */
    public Travel() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getStartLon() {
        return startLon;
    }

    public void setStartLon(double startLon) {
        this.startLon = startLon;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getEndLon() {
        return endLon;
    }

    public void setEndLon(double endLon) {
        this.endLon = endLon;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    /**
     * The return type is Integer, so a caller that unboxes it into an int throws
     * NullPointerException if null was set earlier.
     */
    public Integer getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Integer maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(Integer averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Integer getTravelScore() {
        return travelScore;
    }

    public void setTravelScore(Integer travelScore) {
        this.travelScore = travelScore;
    }

    public Integer getAccSidle() {
        return accSidle;
    }

    public void setAccSidle(Integer accSidle) {
        this.accSidle = accSidle;
    }

    public Integer getOverSpeed() {
        return overSpeed;
    }

    public void setOverSpeed(Integer overSpeed) {
        this.overSpeed = overSpeed;
    }

    public Integer getAccTurn() {
        return accTurn;
    }

    public void setAccTurn(Integer accTurn) {
        this.accTurn = accTurn;
    }

    public Integer getAccFront() {
        return accFront;
    }

    public void setAccFront(Integer accFront) {
        this.accFront = accFront;
    }

    public Integer getHmw() {
        return hmw;
    }

    public void setHmw(Integer hmw) {
        this.hmw = hmw;
    }

    public Integer getTtc() {
        return ttc;
    }

    public void setTtc(Integer ttc) {
        this.ttc = ttc;
    }

    /**
     * A count of lane-departure events, not a link to rows of the Ldw table.
     */
    public Integer getLdw() {
        return ldw;
    }

    public void setLdw(Integer ldw) {
        this.ldw = ldw;
    }
}
