/*
 * Stand-in for AMap's com.autonavi.tbt.TrafficFacilityInfo, which no registry here serves: the
 * older form of a traffic facility ahead. The app ignores it, and this engine never sends one.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
