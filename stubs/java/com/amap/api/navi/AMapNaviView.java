/*
 * Stand-in for AMap's AMapNaviView (com.amap.api.navi), which no registry here serves. The real
 * one renders the navigation map; this one is a plain FrameLayout holding a MapView (whose AMap
 * getMap returns) and keeping its options. onCreate reports onNaviViewLoaded, displayOverview
 * reports onLockMap(false) and recoverLockMode onLockMap(true), on the main looper.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.view.NextTurnTipView;

public class AMapNaviView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapView mapView;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private NextTurnTipView nextTurnTipView;
    private boolean trafficLine = true;
    private int naviMode;
    private int lockZoom = 18;

    public AMapNaviView(Context context) {
        super(context);
        init(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            }
        });
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    /** 0: the car's heading points up; 1: north up. */
    public void setNaviMode(int mode) {
        naviMode = mode;
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public boolean isTrafficLine() {
        return trafficLine;
    }

    public void setLazyNextTurnTipView(NextTurnTipView view) {
        nextTurnTipView = view;
    }

    public void setLockZoom(int zoom) {
        lockZoom = zoom;
    }

    /** Shows the whole route, which leaves the car lock. */
    public void displayOverview() {
        reportLock(false);
    }

    /** Takes the car lock back. */
    public void recoverLockMode() {
        reportLock(true);
    }

    private void reportLock(final boolean locked) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLockMap(locked);
                }
            }
        });
    }
}
