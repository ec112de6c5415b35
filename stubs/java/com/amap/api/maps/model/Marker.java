/*
 * Stand-in for AMap's Marker (com.amap.api.maps.model), which no registry here serves: a marker
 * on an AMap, with its visibility and the object the app attaches to it.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final LatLng position;
    private boolean visible = true;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
