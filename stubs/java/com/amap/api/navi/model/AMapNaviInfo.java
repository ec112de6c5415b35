/*
 * Stand-in for AMap's AMapNaviInfo (com.amap.api.navi.model), which no registry here serves: navigation info of the newer callback; the app ignores it.
 */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
