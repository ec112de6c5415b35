/*
 * Stand-in for AMap's AMapNaviPath (com.amap.api.navi.model), which no registry here serves: a
 * calculated route. This one is the straight legs between the given points, one step per leg;
 * its length is computed (haversine), its time assumes 50 km/h, its traffic is unknown (status 0)
 * on every step, and it holds no road cameras.
 */
package com.amap.api.navi.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
    private static final double ASSUMED_SPEED_M_S = 50 / 3.6;

    private final List<NaviLatLng> coords;
    private final List<AMapTrafficStatus> trafficStatuses = new ArrayList<>();
    private final int allLength;

    public AMapNaviPath(List<NaviLatLng> coords) {
        this.coords = Collections.unmodifiableList(new ArrayList<>(coords));
        int total = 0;
        for (int i = 0; i + 1 < coords.size(); i++) {
            int length = Math.round(stepLength(coords.get(i), coords.get(i + 1)));
            trafficStatuses.add(new AMapTrafficStatus(0, length));
            total += length;
        }
        allLength = total;
    }

    static float stepLength(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    public List<NaviLatLng> getCoordList() {
        return coords;
    }

    public NaviLatLng getEndPoint() {
        return coords.get(coords.size() - 1);
    }

    /** Metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Seconds. */
    public int getAllTime() {
        return (int) Math.round(allLength / ASSUMED_SPEED_M_S);
    }

    public int getStepsCount() {
        return trafficStatuses.size();
    }

    public List<AMapTrafficStatus> getTrafficStatuses() {
        return trafficStatuses;
    }

    public List<AMapNaviCameraInfo> getAllCameras() {
        return new ArrayList<>();
    }
}
