/*
 * Holds the identifying and environment details of one handset: hardware and SIM identifiers, an
 * access token, OS and app versions, a network code, screen size and two free-text extras. It does
 * no validation or computation; each field is filled either through one of three constructors or
 * through its setter. mobileId, mobileName and mobileType are assigned by no constructor, so they
 * remain null until their setters run.
 */
package com.telmevia.adas.bean;

public class Mobile {
    /**
     * Boxed Long, so callers must check for null before unboxing it into a long.
     */
    private Long mobileId; //手机id
    private String imei; //手机imei号
    private String imsi; //手机imsi号
    private String mobileToken; //手机token
    private String osversion; //手机系统版本
    private String appversion; //登陆App版本
    private String iccid; //iccid 注册中使用的号码
    private String phoneNumber; //phoneNumber 注册中使用的手机号码
    /**
     * Kept as a string, so the digits are stored exactly as given, with no numeric parsing.
     */
    private String mccmnc; ///mcc和mnc的组合  比如：   46000
    private String mac; //wifi mac 地址
    private String appchannel;//app----channel
    private String androidId; //androidId
    private String screen; //screen  高 x 宽
    private String mobileName;//手机型号
    /**
     * Boxed Integer; unboxing it while it is still null throws a NullPointerException.
     */
    private Integer mobileType;//手机类型
    private String bz1;//数据来源
    private String bz2;//数据录入日期

    /**
     * No-argument constructor leaves every field null, for code that fills the object only through
     * setters.
     */
    public Mobile() {}

    /**
     * Sets only the IMEI and token; every other field stays null.
     */
    public Mobile(String imei, String mobileToken) {
        this.imei = imei;
        this.mobileToken = mobileToken;
    }

    /**
     * Takes fourteen strings in a fixed positional order; since they all share the String type,
     * swapping two arguments still compiles and quietly stores the values in the wrong fields.
     */
    public Mobile(String imei, String imsi, String mobileToken, String osversion,
                  String appversion, String iccid, String phoneNumber, String mccmnc,
                  String mac, String appchannel, String androidId, String screen, String bz1, String bz2) {
        this.imei = imei;
        this.imsi = imsi;
        this.mobileToken = mobileToken;
        this.osversion = osversion;
        this.appversion = appversion;
        this.iccid = iccid;
        this.phoneNumber = phoneNumber;
        this.mccmnc = mccmnc;
        this.mac = mac;
        this.appchannel = appchannel;
        this.androidId = androidId;
        this.screen = screen;
        this.bz1 = bz1;
        this.bz2 = bz2;
    }

    public Long getMobileId() {
        return mobileId;
    }

    public void setMobileId(Long mobileId) {
        this.mobileId = mobileId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMccmnc() {
        return mccmnc;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAppchannel() {
        return appchannel;
    }

    public void setAppchannel(String appchannel) {
        this.appchannel = appchannel;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public Integer getMobileType() {
        return mobileType;
    }

    public void setMobileType(Integer mobileType) {
        this.mobileType = mobileType;
    }

    public String getBz1() {
        return bz1;
    }

    public void setBz1(String bz1) {
        this.bz1 = bz1;
    }

    public String getBz2() {
        return bz2;
    }

    public void setBz2(String bz2) {
        this.bz2 = bz2;
    }
}
