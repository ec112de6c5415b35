package com.telmevia.adas.bean;

/**
 * One alarm of a trip in the trip upload (UploadInfo.events): time and position as in UploadGps,
 * the alarm type of the event table (AlarmEventListener sub-codes) and the speed, boxed like the
 * Event rows it comes from.
 */
public class UploadEvent extends UploadGps {
    private int event;
    private Integer speed;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }
}
