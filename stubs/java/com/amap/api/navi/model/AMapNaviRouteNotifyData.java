/*
 * Stand-in for AMap's AMapNaviRouteNotifyData (com.amap.api.navi.model), which no registry here serves: a notice about the route; the app ignores it, and this engine never sends one.
 */
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
