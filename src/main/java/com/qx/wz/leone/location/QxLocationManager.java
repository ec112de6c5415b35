package com.qx.wz.leone.location;

import com.qx.wz.leone.datacenter.QxLocationManager2;

/**
 * The SDK's entry: one shared manager over QxLocationManager2, whose worker looper does the work.
 */
public final class QxLocationManager {
    private static QxLocationManager instance;

    private final QxLocationManager2 manager = new QxLocationManager2();

    private QxLocationManager() {
    }

    public static synchronized QxLocationManager getInstance() {
        if (instance == null) {
            instance = new QxLocationManager();
        }
        return instance;
    }

    public void init(Options options) {
        manager.init(options);
    }

    /**
     * A null request uses the default: every "rtd" fix, without end.
     */
    public void requestLocationUpdates(QxLocationListener listener, ServiceRequest request) {
        manager.requestLocationUpdates(request, listener);
    }

    public void removeUpdates(QxLocationListener listener) {
        manager.removeUpdates(listener);
    }

    public void close() {
        manager.close();
    }
}
