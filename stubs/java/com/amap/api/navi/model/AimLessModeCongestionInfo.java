/*
 * Stand-in for AMap's AimLessModeCongestionInfo (com.amap.api.navi.model), which no registry here serves: congestion seen in cruise mode; the app ignores it.
 */
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
