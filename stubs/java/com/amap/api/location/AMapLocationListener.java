/*
 * Stand-in for AMap's AMapLocationListener (com.amap.api.location), which no registry here
 * serves: receives the location client's fixes and errors.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
