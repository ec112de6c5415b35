/*
 * Stand-in for AMap's CoordinateConverter (com.amap.api.maps), which no registry here serves. The
 * real one shifts GPS (WGS-84) points onto AMap's GCJ-02 grid; since this map and its place list
 * use the coordinates as given, it hands the point back unchanged.
 */
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        BAIDU, MAPBAR, MAPABC, SOSOMAP, ALIYUN, GOOGLE, GPS
    }

    private LatLng point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        return point;
    }
}
