/*
 * Stand-in for AMap's RouteOverlayOptions (com.amap.api.navi.model), which no registry here
 * serves: the textures a route line is drawn with for each traffic state. This map draws plain
 * lines, so it only keeps them.
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class RouteOverlayOptions {
    private Bitmap smoothTraffic;
    private Bitmap slowTraffic;
    private Bitmap jamTraffic;
    private Bitmap veryJamTraffic;
    private Bitmap unknownTraffic;
    private Bitmap arrowOnTrafficRoute;

    public void setSmoothTraffic(Bitmap bitmap) {
        smoothTraffic = bitmap;
    }

    public void setSlowTraffic(Bitmap bitmap) {
        slowTraffic = bitmap;
    }

    public void setJamTraffic(Bitmap bitmap) {
        jamTraffic = bitmap;
    }

    public void setVeryJamTraffic(Bitmap bitmap) {
        veryJamTraffic = bitmap;
    }

    public void setUnknownTraffic(Bitmap bitmap) {
        unknownTraffic = bitmap;
    }

    public void setArrowOnTrafficRoute(Bitmap bitmap) {
        arrowOnTrafficRoute = bitmap;
    }
}
