package com.telmevia.adas.bean;

/**
 * One GPS fix of a trip in the trip upload (UploadInfo.tracks): time and position as in UploadGps,
 * plus the speed. Speed is boxed because the Gps rows it is copied from hold it boxed; a null
 * speed is sent as absent.
 */
public class UploadTrack extends UploadGps {
    private Integer speed;

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }
}
