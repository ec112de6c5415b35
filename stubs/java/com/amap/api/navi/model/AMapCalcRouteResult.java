/*
 * Stand-in for AMap's AMapCalcRouteResult (com.amap.api.navi.model), which no registry here
 * serves: the outcome of a route calculation (error code 1 on success, and the new route ids).
 */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final int[] routeIds;

    public AMapCalcRouteResult(int errorCode, int[] routeIds) {
        this.errorCode = errorCode;
        this.routeIds = routeIds;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getRouteid() {
        return routeIds;
    }
}
