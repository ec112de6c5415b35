/*
 * Stand-in for AMap's LocalWeatherForecastResult (com.amap.api.services.weather), which no
 * registry here serves: a weather forecast, which the app never asks for; it holds none.
 */
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
