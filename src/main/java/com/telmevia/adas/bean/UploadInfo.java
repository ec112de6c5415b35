/*
 * Collects one trip's summary for upload: user, trip and device identifiers, distance, duration,
 * speed figures, a score, counts of driving events and warnings, start and end positions, and
 * lists of track points and events. Every numeric field is a boxed Integer initialised to 0, so an
 * unset count reads as zero rather than null. The identifiers, both endpoints and both lists start
 * out null and must be set by the caller. No method computes or checks anything, so keeping the
 * counters consistent with the event list depends on whoever fills the object.
 */
package com.telmevia.adas.bean;

import java.util.List;

/**
 * 类名描述:行程上传数据模型
 */
public class UploadInfo {

    private String userId;
    private String userName;
    private String travelId;
    private String deviceId;
    /**
     * The 0 default covers only fields left unset; a setter can still store null, and unboxing
     * that value would then throw.
     */
    private Integer distance = 0;
    private Integer duration = 0;
    private Integer maxSpeed = 0;
    private Integer averageSpeed = 0;
    private Integer score = 0; //评分
    private Integer accSidle = 0;
    private Integer overSpeed = 0;
    private Integer accTurn = 0;
    private Integer accFront = 0; //急加速
    private Integer hmw = 0;  //hmw预警次数
    private Integer ttc = 0;  //ttc预警次数
    private Integer ldw = 0;  //ldw预警次数
    /**
     * Both endpoints start null, so a reader must check them before use when the caller never set
     * them.
     */
    private UploadGps start; //行程开始
    private UploadGps end; //行程结束
    /**
     * Holds the very list reference given to setTracks, so later changes to that list show up here
     * as well.
     */
    private List<UploadTrack> tracks;
    private List<UploadEvent> events;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getAccSidle() {
        return accSidle;
    }

    public void setAccSidle(Integer accSidle) {
        this.accSidle = accSidle;
    }

    public Integer getOverSpeed() {
        return overSpeed;
    }

    public void setOverSpeed(Integer overSpeed) {
        this.overSpeed = overSpeed;
    }

    public Integer getAccTurn() {
        return accTurn;
    }

    public void setAccTurn(Integer accTurn) {
        this.accTurn = accTurn;
    }

    public Integer getAccFront() {
        return accFront;
    }

    public void setAccFront(Integer accFront) {
        this.accFront = accFront;
    }

    public Integer getHmw() {
        return hmw;
    }

    public void setHmw(Integer hmw) {
        this.hmw = hmw;
    }

    public Integer getTtc() {
        return ttc;
    }

    public void setTtc(Integer ttc) {
        this.ttc = ttc;
    }

    public Integer getLdw() {
        return ldw;
    }

    public void setLdw(Integer ldw) {
        this.ldw = ldw;
    }

    public UploadGps getStart() {
        return start;
    }

    public void setStart(UploadGps start) {
        this.start = start;
    }

    public UploadGps getEnd() {
        return end;
    }

    public void setEnd(UploadGps end) {
        this.end = end;
    }

    public List<UploadTrack> getTracks() {
        return tracks;
    }

    public void setTracks(List<UploadTrack> tracks) {
        this.tracks = tracks;
    }

    public List<UploadEvent> getEvents() {
        return events;
    }

    public void setEvents(List<UploadEvent> events) {
        this.events = events;
    }

    public Integer getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Integer maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(Integer averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
