/*
 * Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder), which no registry here
 * serves. Reverse geocoding answers from the place list in com.amap.api.services.core.Places: the
 * nearest place within the query radius gives its address and name; otherwise the nearest city
 * within Places.CITY_RADIUS_METRES gives just the city; further out the address is empty, as the
 * real service answers for a point with no address. Results come on the main looper with code 1000.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int CODE_SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        Places.Place place = Places.nearest(point.getLatitude(), point.getLongitude());
        final RegeocodeAddress address;
        if (place == null) {
            address = new RegeocodeAddress("", "");
        } else if (place.distanceTo(point.getLatitude(), point.getLongitude()) <= query.getRadius()) {
            address = new RegeocodeAddress(place.city, place.address + place.name);
        } else {
            address = new RegeocodeAddress(place.city, place.city);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), CODE_SUCCESS);
                }
            }
        });
    }
}
