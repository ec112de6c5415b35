/*
 * Collects GPS fixes through LocationManager on devices below API 24, where GnssDataCenter creates
 * it with its handler. startLocationUpdates registers the listener at one-second intervals when
 * the GPS provider is enabled, and stopLocationUpdates removes it. Each fix sets
 * GnssDataCenter.hasFix, posts message 1006 while GnssDataCenter.shouldForward is true, and wraps
 * the Location in a QxLocation for the InternalListener sink.
 */
package com.qx.wz.leone.datacenter;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qx.wz.logging.Logger2;
import com.qx.wz.leone.events.PermissionCheck;
import com.qx.wz.leone.location.QxLocation;

import java.util.concurrent.TimeUnit;

public final class LegacyLocationCollector {
    private static final long locationIntervalMs = TimeUnit.SECONDS.toMillis(1);
    private static final long noFixTimeoutMs = TimeUnit.SECONDS.toMillis(60);

    private final LocationManager locationManager;

    private boolean forwardingEnabled = true;
    // 位置の通知先。
    InternalListener sink;
    private Context context;
    private Handler handler;

    public LegacyLocationCollector(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public final void onProviderEnabled(String provider) {
            // nop.
        }

        @Override
        public final void onProviderDisabled(String provider) {
            // nop.
        }

        @Override
        public final void onLocationChanged(Location location) {
            // Setting hasFix means a pending MSG_TIMEOUT in GnssDataCenter will not report the
            // two-minute no-location status.
            if (!GnssDataCenter.hasFix) {
                GnssDataCenter.hasFix = true;
            }
            // Everything after the fix flag is wrapped so that no exception from the handler or
            // the sink propagates back into the LocationManager callback.
            try {
                if (handler != null && GnssDataCenter.shouldForward) {
                    Message message = handler.obtainMessage();
                    // 1006 is GnssDataCenter.MSG_FIRST_LOCATION, which turns the first fix after a
                    // restart into a success status.
                    message.what = 1006;
                    handler.sendMessage(message);
                }
                // With no sink, the fix still sets hasFix and can still post 1006; only the
                // QxLocation is not delivered.
                if (forwardingEnabled && sink != null) {
                    QxLocation qxLocation = new QxLocation(location);
                    qxLocation.setFlags(1);
                    sink.onLocationChanged(qxLocation);
                }
            } catch (Throwable throwable) {
                // 例外は無視します。
            }
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            // nop.
        }
    };

    /**
     * GPS プロバイダが有効なら位置更新を要求します。
     */
    public final void startLocationUpdates() {
        if (locationManager == null) {
            (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
            Logger2.sync();
            return;
        }
        // Updates are requested only when GPS is enabled at the time of this call; otherwise the
        // method registers nothing.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        PermissionCheck.check(context);
        if (isGpsEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, locationIntervalMs, 0.f, locationListener);
        }
    }

    /**
     * 位置更新を停止します。
     */
    public final void stopLocationUpdates() {
        if (locationManager == null) {
            (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
            Logger2.sync();
            return;
        }
        // Removing the listener ends hasFix updates and 1006 posts until startLocationUpdates
        // registers it again.
        locationManager.removeUpdates(locationListener);
    }
}
