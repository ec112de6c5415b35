/*
 * Stand-in for AMap's AMapServiceAreaInfo (com.amap.api.navi.model), which no registry here serves: a service area ahead; the app ignores it, and this engine has no road data.
 */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
