/*
 * Message object pairing two text values, kept exactly as passed in.
 */
package com.telmevia.jmqx.eventbus;

public class WeatherEvent {
    public String weather;//天气
    public String temp;//气温

    public WeatherEvent(String weather,String temp) {
        this.weather = weather;
        this.temp = temp;
    }
}
