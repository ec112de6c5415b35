/*
 * Receives platform GNSS callbacks on API 24 and later and hands their data to a GnssDataCallback
 * sink, which the constructor creates as a GnssMeasurementSender. startGpsUpdates and
 * registerGnssMeasurements attach the location listener and the measurements callback to the
 * LocationManager, and stopGpsUpdates and unregisterGnssMeasurements detach them; GnssDataCenter
 * calls these pairs on restart and on GPS loss. The navigation message, status and NMEA callbacks
 * are package-visible so that GnssDataCenter.unregisterListeners can remove them through
 * locationManager. The first non-null measurements event also sets the static
 * GnssDataCenter.measurementsReceived flag.
 */
package com.qx.wz.leone.datacenter;

import android.content.Context;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.qx.wz.logging.Logger2;
import com.qx.wz.leone.datacenter.gnss.GnssDataCallback;
import com.qx.wz.leone.datacenter.gnss.GnssMeasurementSender;
import com.qx.wz.leone.events.PermissionCheck;

import java.util.concurrent.TimeUnit;

/**
 * GNSSコールバックコレクタ。
 *
 * API 24 以上で使用します。
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public final class GnssCallbackCollector {

    // 各リスナーでの転送を有効にするフラグ。
    private boolean locationEnabled = true;
    private boolean navMessageEnabled = true;
    private boolean nmeaEnabled = true;

    /**
     * One second (1000 ms) is the minimum time between GPS updates that startGpsUpdates requests,
     * together with a minimum distance of 0.
     */
    private static final long locationIntervalMs = TimeUnit.SECONDS.toMillis(1);
    private static final long noFixTimeoutMs = TimeUnit.SECONDS.toMillis(60);

    /**
     * Package-visible so that GnssDataCenter.unregisterListeners can remove the navigation
     * message, status and NMEA callbacks directly; it can be null when the system returns no
     * location service.
     */
    final LocationManager locationManager;
    // 受け取ったデータの送り先。
    GnssDataCallback sink;
    private Context context;

    /**
     * The sink is built before locationManager is looked up, so data can reach the sink as soon as
     * a callback is registered.
     */
    public GnssCallbackCollector(Context context) {
        this.context = context;
        sink = new GnssMeasurementSender(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registered by startGpsUpdates and removed by stopGpsUpdates; only onLocationChanged passes
     * data on, handing each fix to the sink while locationEnabled is true.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public final void onProviderEnabled(String provider) {
            if (locationEnabled) {
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
            if (locationEnabled) {
            }
        }

        @Override
        public final void onLocationChanged(Location location) {
            if (locationEnabled) {
                sink.setLocation(location);
            }
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            if (locationEnabled) {
            }
        }
    };

    // GNSS 測定値を受け取るコールバック
    private final GnssMeasurementsEvent.Callback measurementsCallback =
            new GnssMeasurementsEvent.Callback() {
                @Override
                public final void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
                    // Null events are dropped without touching the flag or the sink.
                    if (event != null) {
                        if (!GnssDataCenter.measurementsReceived) {
                            GnssDataCenter.measurementsReceived = true;
                        }
                        sink.onGnssMeasurements(event);
                    }
                }

                @Override
                public final void onStatusChanged(int status) {
                }
            };

    /**
     * GnssDataCenter.unregisterListeners removes this callback from the LocationManager.
     */
    final GnssNavigationMessage.Callback navMessageCallback =
            new GnssNavigationMessage.Callback() {
                @Override
                public final void onGnssNavigationMessageReceived(GnssNavigationMessage event) {
                    if (navMessageEnabled) {
                    }
                }

                @Override
                public final void onStatusChanged(int status) {
                    if (navMessageEnabled) {
                    }
                }
            };

    /**
     * GnssDataCenter.unregisterListeners removes this callback from the LocationManager.
     */
    final GnssStatus.Callback statusCallback = new GnssStatus.Callback() {
        @Override
        public final void onSatelliteStatusChanged(GnssStatus status) {
        }

        @Override
        public final void onStarted() {
        }

        @Override
        public final void onStopped() {
        }
    };

    final OnNmeaMessageListener nmeaListener =
            new OnNmeaMessageListener() {
                @Override
                public final void onNmeaMessage(String message, long timestamp) {
                    // Each NMEA sentence only triggers sink.checkVersion while nmeaEnabled is
                    // true; the sentence text and its timestamp are not passed to the sink.
                    if (nmeaEnabled) {
                        sink.checkVersion();
                    }
                }
            };

    /**
     * ロケーション更新の要求を送信します。
     * GPS プロバイダが有効なら 1 秒間隔、最小距離 0 で更新を要求します。
     */
    public final void startGpsUpdates() {
        // Without a LocationManager the method returns before any permission check or
        // registration.
        if (locationManager == null) {
            (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
            Logger2.sync();
            return;
        }
        // The provider state is read once, before the permission check; if GPS is off at this
        // moment no listener is registered and a later call is needed.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        PermissionCheck.check(context);
        if (isGpsEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, locationIntervalMs, 0.f, locationListener);
        }
    }


    /**
     * 位置更新を停止します。
     */
    public final void stopGpsUpdates() {
        // Removing the listener stops the sink from receiving fixes; a later startGpsUpdates, as
        // MSG_RESTART in GnssDataCenter does, registers it again.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * GNSSの擬似距離コールバックイベントを登録
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void registerGnssMeasurements() {
        if (locationManager == null) {
            (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
            Logger2.sync();
            return;
        }
        // The runtime version check keeps the API 24 method from being called on older devices,
        // since the annotation alone does not stop such calls.
        if (Build.VERSION.SDK_INT >= 24) {
            PermissionCheck.check(context);
            // From here on, every measurements event arrives in measurementsCallback and reaches
            // the sink.
            locationManager.registerGnssMeasurementsCallback(measurementsCallback);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void unregisterGnssMeasurements() {
        if (locationManager == null) {
            (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
            Logger2.sync();
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // The same callback instance that registerGnssMeasurements registered is unregistered,
            // so repeated register and unregister calls stay paired.
            locationManager.unregisterGnssMeasurementsCallback(measurementsCallback);
        }
    }
}
