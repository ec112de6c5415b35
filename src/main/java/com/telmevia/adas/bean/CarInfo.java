package com.telmevia.adas.bean;

/**
 * One vehicle ahead, as the native engine reports it through JniInterface.DrawCarRect.
 * rect holds left, top, right and bottom as fractions (0..1) of the preview frame; dist is the
 * distance to it in metres and warn_time the time to collision in seconds (0 or less when no
 * warning applies). The native side fills these fields by name, so keep names and types.
 */
public class CarInfo {
    private float[] rect;
    private float dist;
    private float warn_time;

    public CarInfo() {
        rect = new float[4];
    }

    public CarInfo(float[] rect, float dist, float warn_time) {
        this.rect = rect;
        this.dist = dist;
        this.warn_time = warn_time;
    }

    public float[] getRect() {
        return rect;
    }

    public float getDist() {
        return dist;
    }

    public float getWarn_time() {
        return warn_time;
    }
}
