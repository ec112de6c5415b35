/*
 * Keeps the latest device and vehicle status in one object: speed, card and radio states, power,
 * engine, reverse gear, position, frame timestamps, navigation speech and satellite details. Every
 * field is volatile, so a value written on one thread is visible to readers on others. setSpeed is
 * the only method that derives data: it stores metres per second and recomputes the rounded km/h
 * figure, which has no setter of its own. Other fields stand alone, and reading several of them is
 * not atomic as a group.
 */
package com.telmevia.adas.bean;

/**
 * 类名描述: 设备运行状态实体类
 */
public class StateInfo {

    /**
     * Values for simCardState: connected, disconnected and no card; the field starts at 0, which
     * equals NO_SIM.
     */
    public static final int SIM_STATE_CONNECTED = 1;
    public static final int SIM_STATE_DISCONNECTED = -1;
    public static final int NO_SIM = 0;

    private  volatile double speed = 0; // 速度(米/秒)
    /**
     * Changed only by setSpeed, so it always reflects the last speed passed there.
     */
    private  volatile int speedKm = 0; // 速度(千米/小时)
    private  volatile int sdCardState = 0; // SD卡状态
    private  volatile int simCardState = 0; // sim卡状态
    private  volatile int sim3gState = 0; //sim3g状态
    private  volatile int gpsState = 0; //gps状态
    private  volatile int bleState = 0; //ble状态
    private  volatile int powerState = 0; //外接电源状态
    private  volatile int powerLevel = 0; //电池电量百分比
    private  volatile int carState = 0; //车辆发动机状态
    private  volatile int backCarState = 0; //倒车状态
    private  volatile double latitude = 0; //纬度
    private  volatile double longitude = 0; //经度
    private  volatile long lastSendFrameTime = 0;//最后发送帧数据的时间戳
    private  volatile long lastRecFrameTime = 0;//最后收到帧数据的时间
    private  volatile boolean isNaviSpeaking = false;//导航播报是否处于播报中
    private  volatile boolean isGpsLocation=false;//是否已GPS定位
    /**
     * Starts as an empty array rather than null, though setInfos stores whatever reference it is
     * given, null included.
     */
    private  volatile GpsStatusInfo[] infos=new GpsStatusInfo[]{};

    public double getSpeed() {
        return speed;
    }

    /**
     * Rounds to the nearest km/h: 10.2 m/s times 3.6f gives about 36.72, plus 0.5 gives 37.22, and
     * the int cast truncates that to 37.
     */
    public void setSpeed(double speed) {
        // speed is written before speedKm, so a concurrent reader can briefly see the new speed
        // alongside the previous km/h value.
        this.speed = speed;
        //四舍五入 单位:km/h
        speedKm = (int) (speed * 3.6f + 0.5f);
    }

    public int getSpeedKm() {
        return speedKm;
    }


    public int getSdCardState() {
        return sdCardState;
    }

    public void setSdCardState(int sdCardState) {
        this.sdCardState = sdCardState;
    }

    public int getSimCardState() {
        return simCardState;
    }

    public void setSimCardState(int simCardState) {
        this.simCardState = simCardState;
    }

    public int getGpsState() {
        return gpsState;
    }

    public void setGpsState(int gpsState) {
        this.gpsState = gpsState;
    }

    public int getBleState() {
        return bleState;
    }

    public void setBleState(int bleState) {
        this.bleState = bleState;
    }

    public int getPowerState() {
        return powerState;
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public  void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isNaviSpeaking() {
        return isNaviSpeaking;
    }

    public void setNaviSpeaking(boolean naviSpeaking) {
        isNaviSpeaking = naviSpeaking;
    }

    public boolean isGpsLocation() {
        return isGpsLocation;
    }

    public void setGpsLocation(boolean gpsLocation) {
        isGpsLocation = gpsLocation;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by every holder of this
     * StateInfo.
     */
    public GpsStatusInfo[] getInfos() {
        return infos;
    }

    public void setInfos(GpsStatusInfo[] infos) {
        this.infos = infos;
    }

    public int getSim3gState() {
        return sim3gState;
    }

    public void setSim3gState(int sim3gState) {
        this.sim3gState = sim3gState;
    }

    public int getCarState() {
        return carState;
    }

    public void setCarState(int carState) {
        this.carState = carState;
    }

    public int getBackCarState() {
        return backCarState;
    }

    public void setBackCarState(int backCarState) {
        this.backCarState = backCarState;
    }

    public long getLastSendFrameTime() {
        return lastSendFrameTime;
    }

    public void setLastSendFrameTime(long lastSendFrameTime) {
        this.lastSendFrameTime = lastSendFrameTime;
    }

    public long getLastRecFrameTime() {
        return lastRecFrameTime;
    }

    public void setLastRecFrameTime(long lastRecFrameTime) {
        this.lastRecFrameTime = lastRecFrameTime;
    }
}
