/*
 * Stand-in for AMap's BitmapDescriptorFactory (com.amap.api.maps.model), which no registry here
 * serves: makes an icon from a drawable resource id.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
