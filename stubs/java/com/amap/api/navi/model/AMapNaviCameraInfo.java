/*
 * Stand-in for AMap's AMapNaviCameraInfo (com.amap.api.navi.model), which no registry here serves:
 * a road camera ahead (distance in metres, type, speed limit in km/h). This engine has no camera
 * data, so its paths hold none.
 */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final int cameraDistance;
    private final int cameraType;
    private final int cameraSpeed;

    public AMapNaviCameraInfo(int cameraDistance, int cameraType, int cameraSpeed) {
        this.cameraDistance = cameraDistance;
        this.cameraType = cameraType;
        this.cameraSpeed = cameraSpeed;
    }

    public int getCameraDistance() {
        return cameraDistance;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }
}
