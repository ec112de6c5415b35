/*
 * Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model), which no registry here serves:
 * a marker icon, kept as the drawable resource it names.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
