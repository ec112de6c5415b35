/*
 * Forwards Android GNSS measurement events, together with the most recent location, to the native
 * Gnss.sendMeaMsgs call. No event is forwarded until setLocation has received a non-null location,
 * because onGnssMeasurements drops events while lastLocation is null. A null passed to setLocation
 * later keeps the previous location. The measurements are copied into a new ArrayList before the
 * native call. Any Throwable from that call is swallowed, so it never propagates out of the
 * measurement callback.
 */
package com.qx.wz.leone.datacenter.gnss;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.Location;
import android.os.Build;

import com.qx.wz.leone.datacenter.InternalListener;
import com.qx.wz.leone.events.ContextHolder;
import com.qx.wz.leone.jni.Gnss;

import java.util.ArrayList;
import java.util.List;

public final class GnssMeasurementSender implements GnssDataCallback {
    private final Context context;
    private InternalListener dataSink;
    private Location lastLocation;
    private ContextHolder dataHelper;

    public GnssMeasurementSender(Context ctx) {
        context = ctx;
        dataHelper = new ContextHolder(ctx);
    }

    @Override
    public final void setLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    @TargetApi(24)
    public final void onGnssMeasurements(GnssMeasurementsEvent event) {
        // Drops the event when any part is missing or the list is empty; for example, an event
        // with a clock but zero measurements reaches no native call.
        if (event != null && lastLocation != null && event.getMeasurements() != null && event.getClock() != null && event.getMeasurements().size() != 0) {
            List<GnssMeasurement> gnssMeasurements = new ArrayList(event.getMeasurements().size());
            gnssMeasurements.addAll(event.getMeasurements());
            try {
                Gnss.sendMeaMsgs(event.getClock(), gnssMeasurements, lastLocation);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void checkVersion() {
        int ver = Build.VERSION.SDK_INT;
    }

    /**
     * 设置DatasinkLisiter监听
     * @param datasink
     */
    @Override
    public final void setDataSink(InternalListener datasink) {
        dataSink = datasink;
    }
}
