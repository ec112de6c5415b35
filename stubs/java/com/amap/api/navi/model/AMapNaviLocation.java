/*
 * Stand-in for AMap's AMapNaviLocation (com.amap.api.navi.model), which no registry here serves: the position the navigation engine matched to the road; the app ignores it.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
