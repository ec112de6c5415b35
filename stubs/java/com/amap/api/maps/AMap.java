/*
 * Stand-in for AMap's AMap (com.amap.api.maps), which no registry here serves. The real one is a
 * map renderer; this one keeps what it is given (map type, camera, markers, polylines), which its
 * MapView draws as plain lines and dots, and answers screenshot requests by drawing its view into a bitmap,
 * reported on the main looper as the real SDK does.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 0: the map was not drawn (for example, a view with no size yet). */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.908823, 116.39747), 10f);
    private int mapType = MAP_TYPE_NORMAL;

    public AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, view);
        view.invalidate();
    }

    /** No animation here: the camera ends where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** What is on the map now, in the order it was added; MapView draws these. */
    List<Marker> markers() {
        return markers;
    }

    List<Polyline> polylines() {
        return polylines;
    }

    /** Used by Marker.remove and Polyline.remove (not an AMap member). */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                int status = 0;
                if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    status = 1;
                }
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, status);
            }
        });
    }
}
