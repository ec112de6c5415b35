package com.telmevia.adas.bean;

/**
 * The user the server answers to /login, parsed with fastjson. Only the level is read
 * (LoginManager): below 1 AR is switched off, below 2 the paid ADAS settings too. Boxed, so a
 * login answer without a level leaves the stored settings alone.
 */
public class User {
    private Integer userLevel;

    public Integer getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(Integer userLevel) {
        this.userLevel = userLevel;
    }
}
