/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location), which no registry here serves: a fix
 * (an android.location.Location, as in the real SDK) with AMap's error code (0 success, 12 no
 * location permission, 13 no enabled provider) and the city, taken from the nearest place of
 * com.amap.api.services.core.Places ("" when none is near).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final int errorCode;
    private final String city;

    public AMapLocation(Location fix, String city) {
        super(fix);
        this.errorCode = LOCATION_SUCCESS;
        this.city = city;
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
        this.city = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
