/*
 * Stand-in for AMap's RouteOverLay (com.amap.api.navi.view), which no registry here serves: draws
 * a calculated route on an AMap. addToMap adds the route as one line through the path's points
 * plus start and end markers; removeFromMap and destroy take them off; transparency, z-index and
 * width go to the line. The traffic textures and point bitmaps are only kept.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap aMap;
    private final AMapNaviPath path;
    private RouteOverlayOptions options;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private boolean trafficLine = true;
    private float transparency = 1f;
    private float zIndex;
    private float width = 40f;
    private Polyline line;
    private final List<Marker> markers = new ArrayList<>();

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    /**
     * The flag is only stored, and addToMap draws the same single fixed-colour line either way,
     * unlike AMap, which colours the route by traffic when it is set.
     */
    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        this.options = options;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPointBitmap = bitmap;
    }

    public void addToMap() {
        removeFromMap();
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng point : path.getCoordList()) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        line = aMap.addPolyline(new PolylineOptions().addAll(points).width(width)
                .color(Color.rgb(36, 153, 84)).zIndex(zIndex));
        line.setTransparency(transparency);
        if (!points.isEmpty()) {
            markers.add(aMap.addMarker(new MarkerOptions().position(points.get(0))));
            markers.add(aMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1))));
        }
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void destroy() {
        removeFromMap();
    }

    /** 1 is opaque, 0 invisible. */
    public void setTransparency(float transparency) {
        this.transparency = transparency;
        if (line != null) {
            line.setTransparency(transparency);
        }
    }

    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
        if (line != null) {
            line.setZIndex(zIndex);
        }
    }

    public void setWidth(float width) {
        this.width = width;
        if (line != null) {
            line.setWidth(width);
        }
    }
}
