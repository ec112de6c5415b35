/*
 * Stand-in for AMap's LocalWeatherLiveResult (com.amap.api.services.weather), which no registry
 * here serves: the answer to a live weather request.
 */
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
    private final LocalWeatherLive live;

    public LocalWeatherLiveResult(LocalWeatherLive live) {
        this.live = live;
    }

    public LocalWeatherLive getLiveResult() {
        return live;
    }
}
