/*
 * Stand-in for AMap's CameraUpdateFactory (com.amap.api.maps), which no registry here serves: it
 * makes the camera changes the app asks for. newLatLngBounds fits the bounds in the map view, less
 * the padding, by Web Mercator; before the view has a size it only centres on the bounds.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                return new CameraPosition(current.target, clampZoom(zoom));
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                return new CameraPosition(target, clampZoom(zoom));
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                double x0 = worldX(sw.longitude, 0), x1 = worldX(ne.longitude, 0);
                double y0 = worldY(ne.latitude, 0), y1 = worldY(sw.latitude, 0);
                LatLng center = fromWorld((x0 + x1) / 2, (y0 + y1) / 2, 0);
                float zoom = current.zoom;
                int width = view == null ? 0 : view.getWidth() - 2 * padding;
                int height = view == null ? 0 : view.getHeight() - 2 * padding;
                if (width > 0 && height > 0) {
                    double scale = Math.min(width / Math.max(x1 - x0, 1e-9), height / Math.max(y1 - y0, 1e-9));
                    zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
                }
                return new CameraPosition(center, zoom);
            }
        };
    }
}
