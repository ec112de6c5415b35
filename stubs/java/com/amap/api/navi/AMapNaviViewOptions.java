/*
 * Stand-in for AMap's AMapNaviViewOptions (com.amap.api.navi), which no registry here serves: the
 * look of the navigation view. The view draws none of it, so the options are only kept.
 */
package com.amap.api.navi;

import android.graphics.Bitmap;

import com.amap.api.navi.model.RouteOverlayOptions;

/**
 * Only setters exist and nothing reads the stored values back, whereas AMap's class also has
 * matching getters and its navigation view applies these settings.
 */
public class AMapNaviViewOptions {
    private boolean settingMenuEnabled;
    private boolean compassEnabled = true;
    private boolean laneInfoShow = true;
    private boolean naviNight;
    private boolean reCalculateRouteForYaw = true;
    private boolean reCalculateRouteForTrafficJam;
    private boolean trafficBarEnabled = true;
    private boolean trafficInfoUpdateEnabled = true;
    private boolean cameraInfoUpdateEnabled = true;
    private boolean screenAlwaysBright = true;
    private boolean autoChangeZoom = true;
    private boolean autoDrawRoute = true;
    private boolean crossDisplayShow = true;
    private boolean realCrossDisplayShow = true;
    private int leaderLineColor = -1;
    private RouteOverlayOptions routeOverlayOptions;
    private Bitmap fourCornersBitmap;
    private Bitmap carBitmap;
    private long lockMapDelayed = 6000L;
    private boolean layoutVisible = true;
    private double pointToCenterX = 0.5;
    private double pointToCenterY = 0.5;
    private int tilt = 35;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;

    public void setSettingMenuEnabled(boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setLaneInfoShow(boolean show) {
        laneInfoShow = show;
    }

    public void setNaviNight(boolean night) {
        naviNight = night;
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        reCalculateRouteForYaw = enabled;
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
        reCalculateRouteForTrafficJam = enabled;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        trafficBarEnabled = enabled;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        trafficInfoUpdateEnabled = enabled;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        cameraInfoUpdateEnabled = enabled;
    }

    public void setScreenAlwaysBright(boolean bright) {
        screenAlwaysBright = bright;
    }

    public void setAutoChangeZoom(boolean enabled) {
        autoChangeZoom = enabled;
    }

    public void setAutoDrawRoute(boolean enabled) {
        autoDrawRoute = enabled;
    }

    public void setCrossDisplayShow(boolean show) {
        crossDisplayShow = show;
    }

    public void setRealCrossDisplayShow(boolean show) {
        realCrossDisplayShow = show;
    }

    /** Despite its name, the argument is the colour of the guide line; -1 hides it. */
    public void setLeaderLineEnabled(int color) {
        leaderLineColor = color;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        routeOverlayOptions = options;
    }

    public void setFourCornersBitmap(Bitmap bitmap) {
        fourCornersBitmap = bitmap;
    }

    public void setCarBitmap(Bitmap bitmap) {
        carBitmap = bitmap;
    }

    public void setLockMapDelayed(long millis) {
        lockMapDelayed = millis;
    }

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setPointToCenter(double x, double y) {
        pointToCenterX = x;
        pointToCenterY = y;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPointBitmap = bitmap;
    }
}
