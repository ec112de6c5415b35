/*
 * Turns Android location and satellite callbacks into app-wide broadcasts. Each start command
 * requests updates from the network provider only when GPS is off and network is on; otherwise it
 * requests GPS updates and also registers a satellite-status listener (a GnssStatus callback from
 * API 24, the legacy GpsStatus listener before that). Every fix is broadcast as a GpsDataInfo, and
 * fix timing is reported as integer events. onLocationChanged and onGpsStatusChanged share
 * lastLocationTime and lastLocationState to detect when fixes stop arriving. Satellite lists are
 * broadcast only while the IsSatellite preference is true, and that flag is cleared after each
 * successful broadcast.
 */
package com.telmevia.adas.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.telmevia.adas.Constants;
import com.telmevia.adas.bean.GpsDataInfo;
import com.telmevia.adas.bean.GpsStatusInfo;
import com.telmevia.adas.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * gps service
 */
public class GpsService extends Service implements LocationListener, GpsStatus.Listener {
    private static final String TAG = GpsService.class.getSimpleName();
    /**
     * Zero time and zero distance ask the provider for every update it produces, with no
     * throttling.
     */
    private static final long MIN_TIME_BW_UPDATES = 0; // milliseconds
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // meters
    private LocationManager locationManager = null;

    private Logger log = Logger.getLogger(TAG);
    /**
     * Elapsed-realtime of the latest fix; 0 means no fix yet, and both staleness checks skip that
     * case.
     */
    private volatile long lastLocationTime = 0;
    /**
     * Set to 1 by every fix and reset to 0 once a status event finds the fix stale, so the -1
     * event is sent only once per gap.
     */
    private volatile int lastLocationState = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started, not bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        log.info("GPSService onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // getting network status
            boolean isNetwork_Enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // getting GPS status
            boolean isGPS_Enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Network is chosen only when GPS is disabled and network is enabled; if both are off,
            // GPS updates are still requested.
            if (!isGPS_Enabled && isNetwork_Enabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                log.info("LocationManager network_provider");
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                // GpsStatus listeners throw from Android 12 on (targetSdk 31+); GnssStatus gives the
                // same events there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The null check stops repeated start commands from registering a second
                    // callback into the same field.
                    if (gnssStatusCallback == null) {
                        locationManager.registerGnssStatusCallback(gnssStatusCallback = new GnssStatusCallback());
                    }
                } else {
                    locationManager.addGpsStatusListener(this);
                }
                log.info("LocationManager gps_provider");
            }

        } catch (SecurityException Se) {
            // Print log for Security Exception
            log.error("Some Error occur while starting Location Listener", Se);
        }
        // START_STICKY asks the system to recreate the service after it is killed; a
        // SecurityException above is only logged, and the service keeps running without updates.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // A non-null callback marks the GNSS path; the legacy listener is removed only below
            // API 24, where it could have been added.
            if (gnssStatusCallback != null) {
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locationManager.removeGpsStatusListener(this);
            }
            locationManager = null;
        }
        log.info("Location Listener on GPS Stopped...");
    }

    /**
     * Non-null only after the GPS branch registered it on API 24+; onDestroy and sendGpsStatus use
     * it to choose between the GNSS and legacy paths.
     */
    private GnssStatus.Callback gnssStatusCallback;
    /** The callback's latest satellites and time to first fix, read by sendGpsStatus. */
    private GnssStatus gnssStatus;
    /**
     * Milliseconds from onFirstFix; stays 0 until a first fix is reported.
     */
    private int gnssTimeToFirstFix;

    /**
     * Maps each GNSS callback to the matching legacy GpsStatus event code and routes it through
     * onGpsStatusChanged, so both API levels share one handler.
     */
    private class GnssStatusCallback extends GnssStatus.Callback {
        @Override
        public void onStarted() {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        }

        @Override
        public void onStopped() {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            gnssTimeToFirstFix = ttffMillis;
            onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Stored before dispatching so that sendGpsStatus, reached through the handler, reads
            // this snapshot.
            gnssStatus = status;
            onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Checked on every status event because these events keep coming after fixes stop. If
        // GPS_LOCATION_VALID_TIME were 5000 and the last fix came at 10000 ms, an event at 16000
        // ms would broadcast -1 once.
        if(lastLocationState == 1) {
            if(lastLocationTime != 0 && SystemClock.elapsedRealtime() - lastLocationTime > Constants.GPS_LOCATION_VALID_TIME) {
                sendGpsEven(-1);
                lastLocationState = 0;
            }
        }
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                log.info("GpsStatusChanged event = GpsStatus.GPS_EVENT_STARTED");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                log.info("GpsStatusChanged event = GpsStatus.GPS_EVENT_STOPPED");
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                log.info( "GpsStatusChanged event = GpsStatus.GPS_EVENT_FIRST_FIX");
                sendGpsEven(1);
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // IsSatellite works as a one-shot request: sendGpsStatus clears it after
                // broadcasting, but its early returns leave it set, so the next status event
                // retries.
                if (((boolean) SPUtils.get(this, "IsSatellite", false))) {
                    sendGpsStatus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.d(TAG, "LocationListener onLocationChanged lon " + loc.getLongitude() + " lat " + loc.getLatitude()
                + " speed " + loc.getSpeed() + " provider " + loc.getProvider());
        // Broadcast before the timestamps change, so the gap check below measures from the
        // previous fix.
        sendLocationInfo(loc);
        // Event 2 marks a fix that arrives after a gap longer than GPS_LOCATION_VALID_TIME; the
        // very first fix sends none because lastLocationTime is still 0.
        if(lastLocationTime != 0 && SystemClock.elapsedRealtime() - lastLocationTime > Constants.GPS_LOCATION_VALID_TIME) {
            sendGpsEven(2);
        }
        lastLocationTime = SystemClock.elapsedRealtime();
        lastLocationState = 1;

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (extras != null) {
            Log.d(TAG, "onStatusChanged provider = " + provider + ", status = " + status + ", extras =" + extras.toString());
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled provider = " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled provider = " + provider);
    }


    private void sendLocationInfo(Location location) {

        // The action string is also the extra key, so receivers read the GpsDataInfo under the
        // same name.
        Intent intent = new Intent("android.intent.action.jimu.gps.location.change");
        GpsDataInfo gpsInfo = new GpsDataInfo(location.getSpeed(), location.getAccuracy(),
                location.getLatitude(), location.getLongitude(), location.getBearing(),location.getProvider());
        intent.putExtra("android.intent.action.jimu.gps.location.change", gpsInfo);
        sendBroadcast(intent);

    }

    /**
     * Codes sent: 1 on first fix, 2 when fixes resume after a gap, -1 when fixes have gone stale.
     */
    private void sendGpsEven(int gpsStatus) {
        Intent intent = new Intent("android.intent.action.jimu.gps.event.change");
        intent.putExtra("android.intent.action.jimu.gps.event.change", gpsStatus);
        sendBroadcast(intent);

    }

    private void sendGpsStatus() {
        // Every early return here leaves IsSatellite true, so a later satellite event tries again.
        if (locationManager == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (gnssStatusCallback != null) {
            // getGpsStatus throws from Android 12 on (targetSdk 31+), so the callback's latest
            // satellites fill the same entries, under the same rules.
            if (gnssStatus == null || gnssStatus.getSatelliteCount() == 0) {
                return;
            }
            // On this path the snapshot's satellite count sizes the array and fills each entry's
            // first field; the legacy path passes getMaxSatellites there instead.
            GpsStatusInfo[] gnssInfos = new GpsStatusInfo[gnssStatus.getSatelliteCount()];
            for (int i = 0; i < gnssInfos.length; i++) {
                gnssInfos[i] = new GpsStatusInfo(gnssInfos.length, gnssTimeToFirstFix, gnssStatus.hasEphemerisData(i),
                        gnssStatus.hasAlmanacData(i), gnssStatus.usedInFix(i), gnssStatus.getSvid(i),
                        gnssStatus.getCn0DbHz(i), gnssStatus.getElevationDegrees(i), gnssStatus.getAzimuthDegrees(i));
            }
            Intent intent = new Intent("android.intent.action.jimu.gps.status.change");
            intent.putExtra("android.intent.action.jimu.gps.status.change", gnssInfos);
            sendBroadcast(intent);
            SPUtils.put(this, "IsSatellite", false);
            return;
        }
        GpsStatus gpsStauts = locationManager.getGpsStatus(null);
        int maxSatellites = gpsStauts.getMaxSatellites();
        if (maxSatellites == 0) {
            return;
        }
        int timeToFirstFix = gpsStauts.getTimeToFirstFix();

        Iterator<GpsSatellite> iters = gpsStauts.getSatellites().iterator();
        int count = 0;
        ArrayList<GpsSatellite> gpsSatellites = new ArrayList<GpsSatellite>();
        // count tracks how many satellites were copied, so it matches gpsSatellites.size() and
        // sizes the array below.
        while (iters.hasNext() && count <= maxSatellites) {
            count++;
            gpsSatellites.add(iters.next());
        }

        GpsStatusInfo[] gpsStatusInfos = new GpsStatusInfo[count];

        // 搜索到的卫星数 ,已定位，使用卫星数
        int useNum = 0;
        for (int i = 0; i < gpsSatellites.size(); i++) {
            GpsSatellite gpsSatellite = gpsSatellites.get(i);
            GpsStatusInfo gpsStatusInfo = new GpsStatusInfo(maxSatellites, timeToFirstFix,
                    gpsSatellite.hasEphemeris(),gpsSatellite.hasAlmanac(),gpsSatellite.usedInFix(),
                    gpsSatellite.getPrn(), gpsSatellite.getSnr(), gpsSatellite.getElevation(), gpsSatellite.getAzimuth());
            gpsStatusInfos[i] = gpsStatusInfo;
            // useNum only feeds the log line below.
            if (gpsStatusInfo.getUsedInFix()) {
                useNum++;
            }
        }
        Log.d(TAG, "搜索到：" + count + "颗卫星 , 已定位，使用卫星数 : " + useNum);
        Intent intent = new Intent("android.intent.action.jimu.gps.status.change");
        intent.putExtra("android.intent.action.jimu.gps.status.change", gpsStatusInfos);
        sendBroadcast(intent);
        // Clearing the flag stops further satellite broadcasts until something sets IsSatellite
        // again.
        SPUtils.put(this, "IsSatellite", false);
    }

}
