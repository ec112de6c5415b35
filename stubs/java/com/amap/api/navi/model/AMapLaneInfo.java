/*
 * Stand-in for AMap's AMapLaneInfo (com.amap.api.navi.model), which no registry here serves: the lanes at a junction; the app only passes it on, and this navigation engine has no lane data.
 */
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
