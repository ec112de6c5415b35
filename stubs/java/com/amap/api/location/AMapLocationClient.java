/*
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location), which no registry here serves.
 * The real one fuses GPS, Wi-Fi and cell positions; this one asks Android's LocationManager for
 * updates from every enabled provider but "passive" (so Robolectric's location shadow can feed
 * it) and hands each fix, as it comes (the option's interval is not applied), to the listener as
 * an AMapLocation, with the city from the place list, on the main looper. Without location permission it reports error 12, and with no enabled
 * provider error 13, once per startLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started && listener != null) {
                Places.Place place = Places.nearest(location.getLatitude(), location.getLongitude());
                listener.onLocationChanged(new AMapLocation(location, place == null ? "" : place.city));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int error = AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES;
        try {
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, fixes, Looper.getMainLooper());
                    error = AMapLocation.LOCATION_SUCCESS;
                }
            }
        } catch (SecurityException e) {
            manager.removeUpdates(fixes);
            error = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
        }
        if (error != AMapLocation.LOCATION_SUCCESS) {
            final AMapLocation failure = new AMapLocation("lbs", error);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started && listener != null) {
                        listener.onLocationChanged(failure);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(fixes);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
