package com.telmevia.adas.bean;

/**
 * Body of /login (HttpNetUtil.postLogin): phone number as user name, the SMS code, the phone's
 * Mobile record, channel and login type. Serialized with fastjson through the getters.
 */
public class LoginInfo {
    private String userName;
    private String vaildCode;
    private Mobile mobile;
    private String loginChannel;
    private int loginType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVaildCode() {
        return vaildCode;
    }

    public void setVaildCode(String vaildCode) {
        this.vaildCode = vaildCode;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public void setMobile(Mobile mobile) {
        this.mobile = mobile;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
