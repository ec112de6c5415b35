/*
 * Stand-in for AMap's AMapNaviTrafficFacilityInfo (com.amap.api.navi.model), which no registry
 * here serves: a traffic facility ahead in cruise mode (distance in metres, speed limit in km/h,
 * broadcast type). This engine has no road data, so it never sends one.
 */
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
    private final int distance;
    private final int limitSpeed;
    private final int broadcastType;

    public AMapNaviTrafficFacilityInfo(int distance, int limitSpeed, int broadcastType) {
        this.distance = distance;
        this.limitSpeed = limitSpeed;
        this.broadcastType = broadcastType;
    }

    public int getDistance() {
        return distance;
    }

    public int getLimitSpeed() {
        return limitSpeed;
    }

    public int getBroadcastType() {
        return broadcastType;
    }
}
