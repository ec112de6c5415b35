/*
 * Stand-in for AMap's CameraPosition (com.amap.api.maps.model), which no registry here serves:
 * where the map camera looks and at what zoom level.
 */
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
