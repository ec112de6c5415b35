/*
 * Stand-in for AMap's WeatherSearch (com.amap.api.services.weather), which no registry here
 * serves. Live weather answers from the place list in com.amap.api.services.core.Places: the
 * weather and temperature of the asked city, with code 1000; a city not in the list (or an empty
 * one) answers code 1901, AMap's invalid-parameter code. Forecasts are not kept: a forecast request
 * answers code 1000 with an empty result. Results come on the main looper.
 */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class WeatherSearch {
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery q = query;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (q != null && q.getType() == WeatherSearchQuery.WEATHER_TYPE_FORECAST) {
                    listener.onWeatherForecastSearched(new LocalWeatherForecastResult(), CODE_SUCCESS);
                    return;
                }
                Places.Place place = q == null || q.getCity() == null ? null : Places.firstInCity(q.getCity());
                if (place == null) {
                    listener.onWeatherLiveSearched(null, CODE_INVALID_PARAMS);
                } else {
                    listener.onWeatherLiveSearched(new LocalWeatherLiveResult(new LocalWeatherLive(
                            place.city, place.adCode, place.weather, place.temperature)), CODE_SUCCESS);
                }
            }
        });
    }
}
