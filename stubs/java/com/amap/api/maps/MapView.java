/*
 * Stand-in for AMap's MapView (com.amap.api.maps), which no registry here serves: AMap renders
 * map tiles itself, so this is a plain FrameLayout that hands out one AMap keeping what the app
 * gives it (camera, markers, polylines) and draws only those lines and markers (as dots) around
 * the camera target, with no tiles. The lifecycle calls do nothing.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        double cx = CameraUpdate.worldX(camera.target.longitude, camera.zoom) - getWidth() / 2.0;
        double cy = CameraUpdate.worldY(camera.target.latitude, camera.zoom) - getHeight() / 2.0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        List<Polyline> lines = new ArrayList<>(map.polylines());
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (Polyline line : lines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : line.getPoints()) {
                float x = (float) (CameraUpdate.worldX(point.longitude, camera.zoom) - cx);
                float y = (float) (CameraUpdate.worldY(point.latitude, camera.zoom) - cy);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.getColor());
            paint.setAlpha(Math.round(Color.alpha(line.getColor()) * line.getTransparency()));
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(30, 120, 230));
        // Every visible marker is drawn as the same filled blue circle of radius 12 pixels,
        // because this stub's Marker drops the icon given in MarkerOptions; AMap draws each marker
        // with its icon instead.
        for (Marker marker : map.markers()) {
            if (marker.isVisible() && marker.getPosition() != null) {
                float x = (float) (CameraUpdate.worldX(marker.getPosition().longitude, camera.zoom) - cx);
                float y = (float) (CameraUpdate.worldY(marker.getPosition().latitude, camera.zoom) - cy);
                canvas.drawCircle(x, y, 12f, paint);
            }
        }
    }
}
