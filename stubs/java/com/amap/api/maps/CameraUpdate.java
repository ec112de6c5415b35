/*
 * Stand-in for AMap's CameraUpdate (com.amap.api.maps), which no registry here serves: a change
 * of the camera, applied by AMap.moveCamera/animateCamera. It also holds the Web Mercator
 * projection (256-pixel tiles, as AMap uses) that MapView draws with.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public abstract class CameraUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, View view);

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** World x in pixels at the given zoom. */
    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * 256.0 * Math.pow(2, zoom);
    }

    /** World y in pixels at the given zoom (0 at the north edge). */
    static double worldY(double latitude, double zoom) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
        return y * 256.0 * Math.pow(2, zoom);
    }

    static LatLng fromWorld(double x, double y, double zoom) {
        double size = 256.0 * Math.pow(2, zoom);
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
