/*
 * Stand-in for AMap's LocalWeatherLive (com.amap.api.services.weather), which no registry here
 * serves: the live weather of a city (weather text, temperature in °C as text).
 */
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private final String city;
    private final String adCode;
    private final String weather;
    private final String temperature;

    public LocalWeatherLive(String city, String adCode, String weather, String temperature) {
        this.city = city;
        this.adCode = adCode;
        this.weather = weather;
        this.temperature = temperature;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
