/*
 * Stand-in for AMap's AimLessModeStat (com.amap.api.navi.model), which no registry here serves: cruise-mode statistics; the app ignores them.
 */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
