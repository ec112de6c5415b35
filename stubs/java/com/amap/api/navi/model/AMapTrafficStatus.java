/*
 * Stand-in for AMap's AMapTrafficStatus (com.amap.api.navi.model), which no registry here serves:
 * the traffic on a stretch of a route (status 0 unknown, 1 smooth, 2 slow, 3 jam, 4 heavy jam;
 * length in metres).
 */
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int status;
    private final int length;

    public AMapTrafficStatus(int status, int length) {
        this.status = status;
        this.length = length;
    }

    public int getStatus() {
        return status;
    }

    public int getLength() {
        return length;
    }
}
