/*
 * Stand-in for AMap's SuggestionCity (com.amap.api.services.core), which no registry here serves:
 * a city where a POI search that found nothing in the asked city would find something.
 */
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
