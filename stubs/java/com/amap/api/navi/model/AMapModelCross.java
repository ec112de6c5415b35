/*
 * Stand-in for AMap's AMapModelCross (com.amap.api.navi.model), which no registry here serves: a 3D junction model; the app ignores it, and this engine never sends one.
 */
package com.amap.api.navi.model;

public class AMapModelCross {
}
