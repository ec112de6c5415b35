/*
 * Stand-in for AMap's AMapNavi (com.amap.api.navi), which no registry here serves. The real one
 * is a navigation engine with road data; this one has none, so:
 * - calculateDriveRoute builds one route, the straight legs from the start through the waypoints
 *   to the end (whatever the strategy), and reports it through onCalculateRouteSuccess (int[] and
 *   AMapCalcRouteResult), or onCalculateRouteFailure for a point off the globe;
 * - startNavi(2) (emulator) moves along the selected route at the emulator speed, one step a
 *   second, reporting onNaviInfoUpdate and at the end onArriveDestination and onEndEmulatorNavi;
 *   startNavi(1) (GPS) places each fix Android's LocationManager delivers on the route, reports
 *   onNaviInfoUpdate, and onArriveDestination within 20 m of the end;
 * - cruise (aimless) mode reports nothing, having no cameras or facilities to tell of.
 * All callbacks come on the main looper, after the call that caused them returns.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    /** AMapCalcRouteResult codes: success, bad start point, bad end point, bad waypoint. */
    private static final int SUCCESS_ROUTE = 1;
    private static final int ERROR_STARTPOINT = 3;
    private static final int ERROR_ENDPOINT = 6;
    private static final int ERROR_WAYPOINT = 11;
    /** AMap icon types. */
    private static final int ICON_LEFT = 2, ICON_RIGHT = 3, ICON_LEFT_FRONT = 4, ICON_RIGHT_FRONT = 5,
            ICON_LEFT_BACK = 6, ICON_RIGHT_BACK = 7, ICON_STRAIGHT = 9, ICON_ARRIVED_WAYPOINT = 10,
            ICON_ARRIVED_DESTINATION = 15;
    private static final int NAVI_GPS = 1;
    private static final int NAVI_EMULATOR = 2;
    private static final float ARRIVAL_METRES = 20f;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final HashMap<Integer, Integer> wayPointCounts = new HashMap<>();
    private int nextRouteId = 12;
    private int selectedRouteId = -1;
    private int emulatorSpeed = 60;
    private int naviType;
    private double travelled;
    private LocationListener gpsListener;
    private Runnable emulatorStep;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startAimlessMode(int type) {
    }

    public void stopAimlessMode() {
    }

    /**
     * The mode is ignored and true is always returned, whereas AMap applies the broadcast mode and
     * reports whether it was set.
     */
    public boolean setBroadcastMode(int mode) {
        return true;
    }

    /** km/h. */
    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    /**
     * AMap's driving strategy numbers for the multiple-route calculation (10 plain, 12 avoid
     * congestion, 13 no highways, 14 avoid tolls, 15-18 their pairs and all three, 19 highways
     * first, 20 highways first avoiding congestion); 0, 1, 3, 4 or 5-ish single routes otherwise.
     * No highways wins over highways first, and avoid tolls over highways first.
     */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highSpeed,
                               boolean multipleRoute) {
        // multipleRoute is ignored, so every branch gives one of the multiple-route numbers 10 to
        // 20, whereas AMap gives single-route strategies when multipleRoute is false.
        boolean fast = highSpeed && !avoidSpeed && !cost;
        int strategy;
        if (fast) {
            strategy = congestion ? 20 : 19;
        } else if (congestion && avoidSpeed && cost) {
            strategy = 18;
        } else if (congestion && cost) {
            strategy = 17;
        } else if (avoidSpeed && cost) {
            strategy = 16;
        } else if (congestion && avoidSpeed) {
            strategy = 15;
        } else if (cost) {
            strategy = 14;
        } else if (avoidSpeed) {
            strategy = 13;
        } else if (congestion) {
            strategy = 12;
        } else {
            strategy = 10;
        }
        return strategy;
    }

    /**
     * Takes the first start and the first end (a missing start or end answers false at once) and
     * replaces the routes of the last calculation with the new one.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        final List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        int error = SUCCESS_ROUTE;
        for (int i = 0; i < points.size() && error == SUCCESS_ROUTE; i++) {
            if (!valid(points.get(i))) {
                error = i == 0 ? ERROR_STARTPOINT : i == points.size() - 1 ? ERROR_ENDPOINT : ERROR_WAYPOINT;
            }
        }
        final int errorCode = error;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode != SUCCESS_ROUTE) {
                    for (AMapNaviListener l : new ArrayList<>(listeners)) {
                        l.onCalculateRouteFailure(errorCode);
                        l.onCalculateRouteFailure(new AMapCalcRouteResult(errorCode, null));
                    }
                    return;
                }
                paths.clear();
                wayPointCounts.clear();
                int routeId = nextRouteId++;
                paths.put(routeId, new AMapNaviPath(points));
                wayPointCounts.put(routeId, points.size() - 2);
                selectedRouteId = routeId;
                int[] ids = {routeId};
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteSuccess(ids);
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(SUCCESS_ROUTE, ids));
                }
            }
        });
        return true;
    }

    private static boolean valid(NaviLatLng p) {
        return p != null && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180
                && !(p.getLatitude() == 0 && p.getLongitude() == 0);
    }

    public boolean selectRouteId(int routeId) {
        if (!paths.containsKey(routeId)) {
            return false;
        }
        selectedRouteId = routeId;
        return true;
    }

    /** 1: GPS navigation, 2: emulator. False without a calculated route. */
    public boolean startNavi(int type) {
        final AMapNaviPath path = paths.get(selectedRouteId);
        if (path == null || (type != NAVI_GPS && type != NAVI_EMULATOR)) {
            return false;
        }
        stopNavi();
        naviType = type;
        travelled = 0;
        for (final AMapNaviListener l : new ArrayList<>(listeners)) {
            final int t = type;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStartNavi(t);
                }
            });
        }
        report(path);
        if (type == NAVI_EMULATOR) {
            emulatorStep = new Runnable() {
                @Override
                public void run() {
                    travelled = Math.min(path.getAllLength(), travelled + emulatorSpeed / 3.6);
                    if (travelled >= path.getAllLength()) {
                        naviType = 0;
                        for (AMapNaviListener l : new ArrayList<>(listeners)) {
                            l.onArriveDestination();
                            l.onEndEmulatorNavi();
                        }
                    } else {
                        report(path);
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(emulatorStep, 1000);
        } else {
            listenToGps(path);
        }
        return true;
    }

    private void listenToGps(final AMapNaviPath path) {
        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (naviType != NAVI_GPS) {
                    return;
                }
                travelled = along(path, location.getLatitude(), location.getLongitude());
                NaviLatLng end = path.getEndPoint();
                float left = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()),
                        new LatLng(end.getLatitude(), end.getLongitude()));
                if (left <= ARRIVAL_METRES) {
                    stopNavi();
                    for (AMapNaviListener l : new ArrayList<>(listeners)) {
                        l.onArriveDestination();
                    }
                } else {
                    report(path);
                }
            }
        };
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // No GPS provider or no location permission: navigation stays at the start.
            gpsListener = null;
        }
    }

    public void stopNavi() {
        naviType = 0;
        if (emulatorStep != null) {
            handler.removeCallbacks(emulatorStep);
            emulatorStep = null;
        }
        if (gpsListener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    public void destroy() {
        stopNavi();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        paths.clear();
        wayPointCounts.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Posts onNaviInfoUpdate for the current distance travelled along the path. */
    private void report(AMapNaviPath path) {
        final NaviInfo info = infoAt(path, travelled);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onNaviInfoUpdate(info);
                }
            }
        });
    }

    private NaviInfo infoAt(AMapNaviPath path, double metres) {
        List<NaviLatLng> coords = path.getCoordList();
        double stepEnd = 0;
        int step = 0;
        for (; step < path.getStepsCount(); step++) {
            stepEnd += path.getTrafficStatuses().get(step).getLength();
            if (metres < stepEnd) {
                break;
            }
        }
        step = Math.min(step, Math.max(0, path.getStepsCount() - 1));
        int pathLeft = (int) Math.max(0, Math.round(path.getAllLength() - metres));
        int stepLeft = (int) Math.max(0, Math.round(stepEnd - metres));
        int timeLeft = path.getAllLength() == 0 ? 0
                : (int) Math.round((double) path.getAllTime() * pathLeft / path.getAllLength());
        boolean lastStep = step >= path.getStepsCount() - 1;
        int icon;
        if (lastStep) {
            icon = ICON_ARRIVED_DESTINATION;
        } else if (step + 1 <= wayPointCounts.getOrDefault(selectedRouteId, 0)) {
            icon = ICON_ARRIVED_WAYPOINT;
        } else {
            icon = turnIcon(coords.get(step), coords.get(step + 1), coords.get(step + 2));
        }
        return new NaviInfo(icon, stepLeft, pathLeft, timeLeft, "", lastStep ? "目的地" : "");
    }

    private static int turnIcon(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
        double turn = bearing(b, c) - bearing(a, b);
        while (turn > 180) turn -= 360;
        while (turn < -180) turn += 360;
        double size = Math.abs(turn);
        if (size < 20) return ICON_STRAIGHT;
        boolean right = turn > 0;
        if (size < 60) return right ? ICON_RIGHT_FRONT : ICON_LEFT_FRONT;
        if (size < 135) return right ? ICON_RIGHT : ICON_LEFT;
        return right ? ICON_RIGHT_BACK : ICON_LEFT_BACK;
    }

    /** Degrees clockwise from north. */
    private static double bearing(NaviLatLng from, NaviLatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return Math.toDegrees(Math.atan2(y, x));
    }

    /** Metres along the path to the point of the path nearest the given one. */
    private static double along(AMapNaviPath path, double latitude, double longitude) {
        List<NaviLatLng> coords = path.getCoordList();
        double best = Double.MAX_VALUE;
        double result = 0;
        double before = 0;
        for (int i = 0; i + 1 < coords.size(); i++) {
            NaviLatLng a = coords.get(i);
            NaviLatLng b = coords.get(i + 1);
            // Local flat projection around a, in metres.
            double k = Math.cos(Math.toRadians(a.getLatitude()));
            double bx = (b.getLongitude() - a.getLongitude()) * k * 111320;
            double by = (b.getLatitude() - a.getLatitude()) * 111320;
            double px = (longitude - a.getLongitude()) * k * 111320;
            double py = (latitude - a.getLatitude()) * 111320;
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double dx = px - t * bx;
            double dy = py - t * by;
            double d = dx * dx + dy * dy;
            int stepLength = path.getTrafficStatuses().get(i).getLength();
            if (d < best) {
                best = d;
                result = before + t * stepLength;
            }
            before += stepLength;
        }
        return result;
    }
}
