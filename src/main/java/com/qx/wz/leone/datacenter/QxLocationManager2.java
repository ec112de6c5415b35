/*
 * Runs a location service on one worker HandlerThread. The public methods init,
 * requestLocationUpdates, removeUpdates and close only post messages, and messageCallback handles
 * each one in turn on that looper. Engine callbacks reach LocationForwarder, which also posts
 * messages, so listener dispatch happens on the worker thread too. Listeners are tracked twice:
 * listenerRecords maps each listener object to its ListenerRecord, and updateRecords maps each
 * provider name to the UpdateRecords built for it. HANDLER_INIT must succeed before requests,
 * removals or close take effect, and close returns the manager to its new state so that init can
 * run again.
 */
package com.qx.wz.leone.datacenter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.qx.wz.cloudlog.CloudLogManager;
import com.qx.wz.leone.datacenter.receive.GpsStatusReceiver;
import com.qx.wz.leone.datacenter.receive.NetworkStateReceiver;
import com.qx.wz.leone.events.EventLogger;
import com.qx.wz.leone.jni.Gnss;
import com.qx.wz.leone.location.Options;
import com.qx.wz.leone.location.QxLocation;
import com.qx.wz.leone.location.QxLocationListener;
import com.qx.wz.leone.location.ServiceRequest;
import com.qx.wz.leone.location.Status;
import com.qx.wz.logging.Logger2;
import com.qx.wz.track.TrackUploader;
import com.qx.wz.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * messageCallback, running on the worker looper, reads and writes the records, engine and state
 * below, while handler and the two tracking flags are also read from the calling threads.
 */
public final class QxLocationManager2 {

    /**
     * Used when requestLocationUpdates gets a null request; because it is one shared object, every
     * listener using it decrements the same update count in handleLocationChanged.
     */
    private static final ServiceRequest DEFAULT_REQUEST = new ServiceRequest();

    /**
     * Keyed by the listener object itself, which is also ListenerRecord.key, so registering the
     * same listener again reuses its record.
     */
    private final HashMap<Object, ListenerRecord> listenerRecords = new HashMap<>();

    /**
     * Provider name to the UpdateRecords for it; the status, NMEA, broadcast and location dispatch
     * paths only read the RTD_PROVIDER list.
     */
    private final HashMap<String, ArrayList<UpdateRecord>> updateRecords = new HashMap<>();


    /**
     * Held by init while it creates the handler, by binderDied and removal, and around the status,
     * NMEA and location dispatch loops.
     */
    private final Object lock = new Object();

    /**
     * STATE_NEW until HANDLER_INIT succeeds, STATE_REQUESTED after a request, STATE_REMOVED after
     * a removal, and STATE_NEW again after close; the code only ever compares against STATE_NEW,
     * so it acts as an initialised-or-not gate.
     */
    private static final int STATE_NEW = 10;
    private static final int STATE_INITED = 11;
    private static final int STATE_REQUESTED = 12;
    private static final int STATE_REMOVED = 13;

    private int state = STATE_NEW;

    /**
     * Handler of the worker looper.
     */
    public volatile Handler handler;

    /**
     * Location data center.
     */
    private GnssDataCenter engine;

    /**
     * Set by HANDLER_INIT; startTrack does nothing while it is null.
     */
    private Options options;

    /**
     * When false, startTrack starts no upload; HANDLER_INIT and close set it back to true, and
     * handleTrackResult sets it to false on a true result.
     */
    private volatile boolean trackingEnabled = true;
    /**
     * Set while an upload is in progress so that startTrack never runs two uploaders at once.
     * Cleared by handleTrackResult and by close.
     */
    private volatile boolean trackingActive = false;

    /**
     * Default uncaught-exception handler that reports the throwable to EventLogger before handing
     * it to the handler it replaced.
     */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler previousHandler;

        public CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
            this.previousHandler = previousHandler;
        }

        @Override
        public final void uncaughtException(Thread thread, Throwable throwable) {
            EventLogger.reportUncaught(throwable);
            // Delegating keeps the platform's normal crash handling after the report. Each
            // init wraps the current default handler only when it is not already a CrashHandler.
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Public, non-final provider names; DEFAULT_PROVIDER starts as the same string as
     * RTD_PROVIDER.
     */
    public static String RTD_PROVIDER = "rtd";
    public static String DR_PROVIDER = "dr";
    public static String RTD_DR_PROVIDER = "rtd_dr";
    public static String DEFAULT_PROVIDER = RTD_PROVIDER;

    /**
     * Record of a listener's request for one provider.
     */
    private final class UpdateRecord {
        /**
         * provider name
         */
        final String provider;

        /**
         * the QxLocation Listener
         */
        final ListenerRecord listenerRecord;

        /**
         * the request
         */
        final ServiceRequest request;

        /**
         * Last location actually dispatched for this record; null until the first dispatch, after
         * which handleLocationChanged measures the interval and distance filters against it.
         */
        QxLocation lastLocation;

        /**
         * Building a record has a side effect: it appends itself to the outer provider list.
         * UpdateRecord keeps Object identity equality, so a new record is never already in the
         * list and is always added.
         */
        UpdateRecord(String provider, ServiceRequest request, ListenerRecord listenerRecord) {
            this.provider = provider;
            this.listenerRecord = listenerRecord;

            this.request = request;

            // The list is put back into the map after adding, which covers the case where a fresh
            // list was created for a provider seen for the first time.
            ArrayList<UpdateRecord> records = updateRecords.get(provider);
            if (records == null) {
                records = new ArrayList<>();
            }
            if (!records.contains(this)) {
                records.add(this);
                updateRecords.put(provider, records);
            }
        }


        /**
         * Removes only the provider-list entry; the ListenerRecord's own updateRecords map keeps
         * pointing at this record.
         */
        final void detach() {
            ArrayList<UpdateRecord> records = updateRecords.get(provider);
            if (records != null) records.remove(this);
        }

        @Override
        public final String toString() {
            StringBuilder s = new StringBuilder();
            s.append("UpdateRecord[");
            s.append(provider);
            // intentAction and pid come from the listener record, whose only constructor sets them
            // to null and 0.
            s.append(' ').append(listenerRecord.intentAction).append('(');
            s.append(listenerRecord.pid).append(')');
            s.append(' ').append(request);
            s.append(']');
            return s.toString();
        }
    }

    /**
     * Registered receiver.
     */
    private final class ListenerRecord implements IBinder.DeathRecipient {
        /**
         * listener to call location
         */
        final QxLocationListener listener;

        /**
         * intent to pending
         */
        final String intentAction;
        /**
         * pid of the caller
         */
        final int pid;
        /**
         * listener uid
         */
        final int uid;

        /**
         * The sign of the ListenerRecord object.
         * <p>
         * The listeners key is the listener object.
         */
        final Object key;


        /**
         * At most one UpdateRecord per provider for this listener;
         * HANDLER_REQUEST_LOCATION_UPDATES replaces and detaches the previous one.
         */
        final HashMap<String, UpdateRecord> updateRecords = new HashMap<>();

        /**
         * The only constructor: intent fields get null and 0, and key is the listener, so equality
         * and hashing follow the listener object.
         */
        ListenerRecord(QxLocationListener listener) {
            this.listener = listener;
            intentAction = null;
            pid = 0;
            uid = 0;
            key = listener;
        }

        /**
         * Two records are equal when their keys are equal, which matches how listenerRecords is
         * keyed.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof ListenerRecord) return key.equals(((ListenerRecord) o).key);

            return false;
        }

        @Override
        public final int hashCode() {
            return key.hashCode();
        }

        @Override
        public final String toString() {
            StringBuilder s = new StringBuilder();
            s.append("Reciever[");
            s.append(Integer.toHexString(System.identityHashCode(this)));
            if (listener != null) s.append(" listener");
            else s.append(" intent");
            for (String provider : updateRecords.keySet()) {
                s.append(" ").append(updateRecords.get(provider).toString());
            }
            s.append("]");
            return s.toString();
        }

        /**
         * Synchronizing on the record keeps callbacks to one listener from overlapping; every
         * shown path returns true, and the callers ignore the result.
         */
        public final boolean dispatchStatus(int status, Bundle extras) {
            if (listener != null) {
                synchronized (this) {
                    listener.onStatusChanged(status, extras);
                }
                return true;
            }

            return true;
        }

        /**
         * Same pattern as dispatchStatus: deliver under the record's monitor and report true
         * whether or not a listener is set.
         */
        public final boolean dispatchLocation(QxLocation location) {
            if (listener != null) {
                synchronized (this) {
                    listener.onLocationChanged(location);
                }
            }
            return true;
        }

        public final boolean dispatchNmea(long timestamp, String nmea) {
            if (listener != null) {
                synchronized (this) {
                    listener.onNmeaReceived(timestamp, nmea);
                }
            }
            return true;
        }

        /**
         * Takes the manager lock so that removal here cannot interleave with the locked removal
         * and dispatch sections on the worker thread.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public final void binderDied() {
            synchronized (lock) {
                removeListenerRecord(this);
            }

        }
    }

    /**
     * Only for use in GnssDataCenter
     */
    private final class LocationForwarder implements InternalListener {

        /**
         * Drops any location message still queued before posting the new one, so a busy worker
         * only sees the newest fix and older ones are skipped.
         */
        @Override
        public final void onLocationChanged(QxLocation location) {
            try {
                // The field is copied once because close sets handler to null on the worker thread
                // while this runs on the engine's thread.
                Handler tmpHandler = handler;
                if (tmpHandler == null) {
                    new IllegalStateException("QxLocationManager already closed").printStackTrace();
                    return;
                }
                tmpHandler.removeMessages(HANDLER_LOCATION_CHANGED);

                Message msg = Message.obtain(tmpHandler, HANDLER_LOCATION_CHANGED, location);
                msg.sendToTarget();
            } catch (Throwable t) {
                // Every failure in these forwarders is swallowed after Logger2.clearSinks, the
                // same pattern the worker callback uses.
                Logger2.clearSinks();
            }
        }

        @Override
        public final void onStatusChanged(int status) {
            try {
                Handler tmpHandler = handler;
                if (tmpHandler == null) {
                    new IllegalStateException("QxLocationManager already closed").printStackTrace();
                    return;
                }
                // Status messages are coalesced the same way: a burst of statuses leaves only the
                // last one queued.
                tmpHandler.removeMessages(HANDLER_STATUS_CHANGED);

                Bundle bundle = new Bundle();
                bundle.putInt("status", status);
                // Statuses from this path always carry null extras, which HANDLER_STATUS_CHANGED
                // passes on to listeners unchanged.
                bundle.putBundle("extras", null);

                Message msg = Message.obtain(tmpHandler, HANDLER_STATUS_CHANGED, bundle);
                msg.sendToTarget();
            } catch (Throwable t) {
                Logger2.clearSinks();
            }
        }

        @Override
        public final void onNmeaReceived(long timestamp, String nmea) {
            try {
                Handler tmpHandler = handler;
                if (tmpHandler == null) {
                    new IllegalStateException("QxLocationManager already closed").printStackTrace();
                    return;
                }
                // Only the latest NMEA sentence waits in the queue; sentences the worker has not
                // reached yet are replaced.
                tmpHandler.removeMessages(HANDLER_NMEA_CHANGED);

                Bundle bundle = new Bundle();
                bundle.putLong("timestamp", timestamp);
                bundle.putString("nmea", nmea);

                Message msg = Message.obtain(tmpHandler, HANDLER_NMEA_CHANGED, bundle);
                msg.sendToTarget();
            } catch (Throwable t) {
                Logger2.clearSinks();
            }
        }

        @Override
        public final void onNetworkChanged(int state) {
            try {
                Handler tmpHandler = handler;
                if (tmpHandler == null) {
                    new IllegalStateException("QxLocationManager already closed").printStackTrace();
                    return;
                }
                // State 0 queues a NETWORK_UNAVAILABLE broadcast, states 1 to 3 try to start a
                // track upload, and any other value is ignored.
                switch (state) {
                    case 0:
                        // broadcast the status when disconnected.
                        if (tmpHandler != null) {
                            Message locationMessage = Message.obtain(tmpHandler, HANDLER_BROADCAST_STATUS);
                            locationMessage.sendToTarget();
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // Runs startTrack directly on the calling thread rather than on the
                        // worker, which is why its flags are volatile.
                        startTrack();
                        break;
                }
            } catch (Throwable t) {
                Logger2.clearSinks();
            }
        }
    }

    //QxLocationManager
    private static final int HANDLER_INIT = 20;
    /**
     * Codes 20 to 24 come from the public methods and the track result; 25 to 28 come from
     * LocationForwarder.
     */
    private static final int HANDLER_REQUEST_LOCATION_UPDATES = 21;
    private static final int HANDLER_REMOVE_UPDATES = 22;
    private static final int HANDLER_CLOSE = 23;
    private static final int HANDLER_HANDLE_TRACK_RESULT = 24;

    //LocationForwarder
    private static final int HANDLER_LOCATION_CHANGED = 25;
    private static final int HANDLER_STATUS_CHANGED = 26;
    private static final int HANDLER_NMEA_CHANGED = 27;
    private static final int HANDLER_BROADCAST_STATUS = 28;

    /**
     * Looper Thread callback.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {
        // Every case returns false; any exception is swallowed after Logger2.clearSinks, so a bad
        // message never stops the looper.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public final boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Accepted only in STATE_NEW; a second init before close just prints a stack
                    // trace and changes nothing.
                    case HANDLER_INIT:
                        Options options = (Options) msg.obj;
                        if (state != STATE_NEW) {
                            new IllegalStateException("QxLocationManager already initialized").printStackTrace();
                            return false;
                        }
                        QxLocationManager2.this.options = options;
                        trackingEnabled = true;
                        // Runs outside the inner try, so a failure here is caught by the outer
                        // catch and leaves state at STATE_NEW.
                        CloudLogManager.getInstance().init(options.getContext(), options.getAppKey(), options.getAppSecret(), options.getDeviceId());

                        try {
                            // Wraps the current default handler only once; after close and a new
                            // init, an existing CrashHandler is kept rather than stacked.
                            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
                            }
                            EventLogger.disable();
                            // create engine.
                            engine = new GnssDataCenter(
                                    options.getContext(),
                                    handler.getLooper()
                            );

                            // start engine.
                            engine.start(options.getAppKey(), options.getAppSecret(), options.getDeviceId(), options.getDeviceType());
                            EventLogger.reportDoInit();

                            // Reached only after engine.start returns; if anything above throws,
                            // state stays STATE_NEW, requests are refused and init can be posted
                            // again.
                            state = STATE_INITED;
                        } catch (Throwable t) {
                            EventLogger.reportDoInitError(t);
                            Logger2.clearSinks();
                        }
                        return false;

                    case HANDLER_REQUEST_LOCATION_UPDATES:
                        // Index 0 is the request and index 1 the listener, in the order
                        // requestLocationUpdates builds the list.
                        List<Object> requestParams = (List<Object>) msg.obj;
                        ServiceRequest givenRequest = (ServiceRequest) requestParams.get(0);
                        QxLocationListener listener = (QxLocationListener) requestParams.get(1);
                        try {
                            if (state == STATE_NEW) {
                                new IllegalStateException("init should be called first").printStackTrace();
                                return false;
                            }

                            // Returns null only for a null listener, which ends the request here;
                            // otherwise the record is created on first use.
                            ListenerRecord listenerRecord = getListenerRecord(listener);
                            if (listenerRecord == null) {
                                return false;
                            }
                            // A null request falls back to the shared DEFAULT_REQUEST, and its
                            // provider picks the provider list.
                            ServiceRequest request = (givenRequest != null) ? givenRequest : DEFAULT_REQUEST;
                            String provider = request.getProvider();

                            UpdateRecord oldRecord;
                            // create update record
                            UpdateRecord updateRecord =
                                    new UpdateRecord(provider, request, listenerRecord);
                            // put record
                            oldRecord = listenerRecord.updateRecords.put(provider, updateRecord);
                            // The new record was added to the provider list by its constructor, so
                            // detaching the replaced one leaves one entry per listener and
                            // provider.
                            if (oldRecord != null) {
                                oldRecord.detach();
                            }

                            // The engine is started only from STATE_INITED or STATE_STOPPED; while
                            // it is running, a request only updates the records.
                            if (engine != null) {
                                if (engine.state == GnssDataCenter.STATE_INITED || engine.state == GnssDataCenter.STATE_STOPPED) {
                                    final GnssDataCenter tempEngine = engine;
                                    // A fresh forwarder becomes the engine callback and the sink
                                    // of whichever collector exists, so engine data flows back
                                    // through this manager's handler.
                                    LocationForwarder forwarder = new LocationForwarder();
                                    tempEngine.callback = forwarder;
                                    if (tempEngine.gnssCollector != null) {
                                        tempEngine.gnssCollector.sink.setDataSink(forwarder);
                                    }
                                    if (tempEngine.legacyCollector != null) {
                                        tempEngine.legacyCollector.sink = forwarder;
                                        tempEngine.legacyCollector.sink = forwarder;
                                    }

                                    // Both static engine flags are reset before a start.
                                    GnssDataCenter.hasFix = false;
                                    GnssDataCenter.shouldForward = true;
                                    // checks whether build version is enough.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // Only this branch moves the engine to STATE_STARTED; the
                                        // legacy branch leaves engine.state as it was, so each
                                        // later request runs this start block again.
                                        if (tempEngine.gnssCollector != null) {
                                            // start listening for updates now
                                            tempEngine.gnssCollector.startGpsUpdates();
                                            tempEngine.gnssCollector.registerGnssMeasurements();
                                            Gnss.start();
                                            EventLogger.reportGnssStart();
                                            tempEngine.state = GnssDataCenter.STATE_STARTED;
                                        }
                                    } else {
                                        if (tempEngine.legacyCollector != null) {
                                            // start listening for updates now
                                            tempEngine.legacyCollector.startLocationUpdates();
                                        }
                                    }

                                    // schedule for timeout event.
                                    tempEngine.scheduleTimeout();
                                }
                            }
                            EventLogger.reportDoRequestLocationUpdates();
                            // Set even when there is no engine or it was already running.
                            state = STATE_REQUESTED;
                        } catch (Throwable t) {
                            Logger2.clearSinks();
                        }
                        return false;

                    case HANDLER_REMOVE_UPDATES:
                        QxLocationListener listenerToRemove = (QxLocationListener) msg.obj;
                        try {
                            if (state == STATE_NEW) {
                                new IllegalStateException("init should be called first").printStackTrace();
                                return false;
                            }

                            // For an unknown listener, getListenerRecord first creates a record
                            // and removeListenerRecord then removes it again, which can still stop
                            // the engine when no listeners remain.
                            synchronized (lock) {
                                // query ListenerRecord
                                ListenerRecord record = getListenerRecord(listenerToRemove);
                                // 去除
                                removeListenerRecord(record);
                                EventLogger.reportDoRemoveUpdates();
                                // STATE_REMOVED is not STATE_NEW, so later requests are still
                                // accepted without a new init.
                                state = STATE_REMOVED;
                            }
                        } catch (Throwable t) {
                            Logger2.clearSinks();
                        }
                        return false;

                    // Clears both registries, tears the engine down, quits the worker looper and
                    // resets the tracking flags, ending in STATE_NEW so init builds a new thread.
                    case HANDLER_CLOSE:
                        try {
                            if (state == STATE_NEW) {
                                new IllegalStateException("init should be called first").printStackTrace();
                                return false;
                            }
                            listenerRecords.clear();
                            updateRecords.clear();

                            // Teardown order: stop the engine, unregister its listeners, cancel
                            // its pending messages, clean up Gnss on N and above, unregister both
                            // receivers, then detach its handler and mark it idle.
                            if (engine != null) {
                                engine.stop();
                                engine.unregisterListeners();
                                engine.cancelPendingMessages();
                                EventLogger.reportGnssStopAlt();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Gnss.cleanup();
                                }

                                Context context2 = engine.context;
                                NetworkStateReceiver wifiReceiver = engine.wifiReceiver;
                                if (context2 != null && wifiReceiver != null) {
                                    context2.unregisterReceiver(wifiReceiver);
                                }
                                engine.wifiReceiver = null;

                                Context context1 = engine.context;
                                GpsStatusReceiver providerReceiver = engine.providerReceiver;
                                if (context1 != null && providerReceiver != null) {
                                    context1.unregisterReceiver(providerReceiver);
                                }
                                engine.providerReceiver = null;

                                engine.handler = null;
                                engine.state = GnssDataCenter.STATE_IDLE;

                                engine = null;
                            }
                            // Messages queued behind close are dropped, and quit lets the current
                            // message finish before the looper ends; with handler null, later
                            // posts print a stack trace until init runs.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler.getLooper().quit();
                                handler = null;
                            }
                            trackingEnabled = true;
                            trackingActive = false;
                            EventLogger.reportDoClose();
                            EventLogger.restartHandler();
                            state = STATE_NEW;
                        } catch (Throwable t) {
                            Logger2.clearSinks();
                        }
                        return false;

                    case HANDLER_HANDLE_TRACK_RESULT:
                        return handleTrackResult(msg);

                    case HANDLER_BROADCAST_STATUS:
                        try {
                            // Sent only to records in the RTD_PROVIDER list, each receiving
                            // NETWORK_UNAVAILABLE with null extras.
                            if (updateRecords != null && updateRecords.size() != 0) {
                                // Status.NETWORK_UNAVAILABLE is sent to listeners registered for RTD_PROVIDER
                                // when onNetworkChanged reports state 0.
                                for (UpdateRecord record : updateRecords.get(RTD_PROVIDER)) {
                                    ListenerRecord listenerRecord = record.listenerRecord;
                                    listenerRecord.dispatchStatus(
                                            Status.NETWORK_UNAVAILABLE, null
                                    );
                                }
                            }
                        } catch (Throwable t) {
                            Logger2.clearSinks();
                        }
                        return false;

                    // Delivers the coalesced sentence to every RTD_PROVIDER record under lock; the
                    // timestamp is unboxed again when passed to dispatchNmea.
                    case HANDLER_NMEA_CHANGED:
                        Bundle nmeaBundle = (Bundle) msg.obj;
                        Long timestamp = nmeaBundle.getLong("timestamp");
                        String nmeaSentence = nmeaBundle.getString("nmea");
                        try {
                            synchronized (lock) {
                                if (updateRecords != null && updateRecords.size() != 0) {
                                    for (UpdateRecord record : updateRecords.get(RTD_PROVIDER)) {
                                        ListenerRecord listenerRecord = record.listenerRecord;
                                        listenerRecord.dispatchNmea(timestamp, nmeaSentence);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            Logger2.clearSinks();
                        }
                        return false;

                    case HANDLER_LOCATION_CHANGED:
                        return handleLocationChanged(msg);

                    case HANDLER_STATUS_CHANGED:
                        Bundle statusBundle = (Bundle) msg.obj;
                        final int status = statusBundle.getInt("status");
                        final Bundle extras = statusBundle.getBundle("extras");
                        try {
                            // Codes below 6000 are reported with reportSoStatus; at 6000 and above
                            // only the two named statuses produce an event, but every status is
                            // still dispatched below.
                            if (status < 6000) {
                                // 事件上报
                                EventLogger.reportSoStatus(status);
                            } else if (status == Status.GPS_UNAVAILABLE) {
                                EventLogger.reportGpsClosed();
                            } else if (status == Status.TWO_MINUTES_NO_LOCATION) {
                                EventLogger.reportGpsNoPositionInTwoMinute();
                            }
                            synchronized (lock) {
                                if (updateRecords != null && updateRecords.size() != 0) {
                                    for (UpdateRecord record : updateRecords.get(RTD_PROVIDER)) {
                                        ListenerRecord listenerRecord = record.listenerRecord;
                                        listenerRecord.dispatchStatus(status, extras);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            Logger2.clearSinks();
                        }
                        return false;
                    default:

                }
            } catch (Throwable t) {
                Logger2.clearSinks();
            }
            return false;
        }
    };

    /**
     * Looks up a record by listener object and registers a new one if none exists, so lookups
     * during removal can also create records.
     */
    private ListenerRecord getListenerRecord(QxLocationListener listener) {
        if (listener == null) {
            new IllegalArgumentException("need either listener or intent").printStackTrace();
            return null;
        }
        ListenerRecord listenerRecord = listenerRecords.get(listener);
        if (listenerRecord == null) {
            listenerRecord = new ListenerRecord(listener);
            listenerRecords.put(listener, listenerRecord);
        }

        return listenerRecord;
    }

    /**
     * Starts the worker looper on first use (and again after close), then posts the init.
     */
    public final void init(Options options) {
        // The lock keeps two concurrent init calls from starting two HandlerThreads; the init
        // message is posted even when a handler already existed, and the worker then decides
        // whether to accept it.
        synchronized (lock) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("QxLocationManager");
                thread.start();
                handler = new Handler(thread.getLooper(), messageCallback);
            }
            Message.obtain(handler, HANDLER_INIT, options).sendToTarget();
        }
    }

    /**
     * Just queues the removal; the listener is looked up and removed later on the worker thread.
     */
    public final void removeUpdates(QxLocationListener listener) {
        post(HANDLER_REMOVE_UPDATES, listener);
    }

    public final void close() {
        post(HANDLER_CLOSE, null);
    }

    /**
     * Queues a message for the worker, or prints a stack trace and drops it when close has already
     * cleared handler.
     */
    private void post(int what, Object obj) {
        Handler tmpHandler = handler;
        if (tmpHandler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
            return;
        }
        Message.obtain(tmpHandler, what, obj).sendToTarget();
    }

    /**
     * Packs request and listener into a two-element list because a Message carries one object;
     * nothing is checked here beyond a live handler.
     */
    public final void requestLocationUpdates(ServiceRequest request, QxLocationListener listener) {
        try {
            Handler tmpHandler = handler;
            if (tmpHandler == null) {
                new IllegalStateException("QxLocationManager already closed").printStackTrace();
                return;
            }

            List<Object> requestParams = new ArrayList<>(2);
            requestParams.add(request);
            requestParams.add(listener);

            Message locationMessage = Message.obtain(
                    tmpHandler,
                    HANDLER_REQUEST_LOCATION_UPDATES,
                    requestParams
            );
            locationMessage.sendToTarget();
        } catch (Throwable t) {
            Logger2.clearSinks();
        }
    }

    /**
     * Removes the listener entry, detaches each of its UpdateRecords from the provider lists, and
     * stops the engine once no listener is left.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void removeListenerRecord(ListenerRecord record) {
        listenerRecords.remove(record.key);

        // detach the update records
        HashSet<String> providers = new HashSet<>();

        HashMap<String, UpdateRecord> updateRecords = record.updateRecords;
        if (updateRecords != null) {
            for (UpdateRecord updateRecord : updateRecords.values()) {
                updateRecord.detach();
            }
            providers.addAll(updateRecords.keySet());
        }

        // Any failure in stop is ignored, including a null engine after a failed init.
        if (listenerRecords.size() == 0) {
            try {
                engine.stop();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * A true result turns off later uploads until the next init or close; false keeps them
     * enabled. Either way trackingActive is cleared so startTrack may run again.
     */
    public final boolean handleTrackResult(Message msg) {
        try {
            Boolean e = (Boolean) msg.obj;
            if (e) {
                trackingEnabled = false;
            } else {
                trackingEnabled = true;
            }
            trackingActive = false;
        } catch (Throwable t) {
            Logger2.clearSinks();
        }
        return false;
    }

    private void startTrack() {
        // All of these must hold: options set, tracking enabled, no upload already running, and
        // the manager initialised; the network check comes next.
        if (options != null && trackingEnabled && !trackingActive && state != STATE_NEW) {
            if (NetUtil.isNetworkAvailable(options.getContext())) {
                boolean hasMeasure = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Below N there is no measurement flag, so the uploader is always told 0
                    // there.
                    hasMeasure = GnssDataCenter.measurementsReceived;
                }
                // Set before the uploader starts, so calls arriving after this point see an upload
                // as running and start no second one.
                trackingActive = true;
                TrackUploader tracker = new TrackUploader(
                        options.getContext(),
                        options.getAppKey(),
                        options.getAppSecret(),
                        options.getDeviceId(),
                        options.getDeviceType(),
                        hasMeasure ? 1 : 0,
                        handler
                );
                tracker.start();
            }
        }
    }

    /**
     * Delivers one location to each RTD_PROVIDER record that passes its request filters, and may
     * start a track upload along the way.
     */
    private boolean handleLocationChanged(Message msg) {
        QxLocation location = (QxLocation) msg.obj;

        int passiveIntervalRequests = msg.arg1;

        try {
            if (location != null) {

                // Non-zero flags are reported as the GPS having a position, before any listener
                // filtering.
                if (location.getFlags() != 0) {
                    EventLogger.reportGpsHasPosition();
                }
            }

            String provider = location.getProvider();
            synchronized (lock) {
                if (updateRecords != null && updateRecords.size() != 0 && location != null) {
                    // Only the RTD_PROVIDER list is consulted, whatever provider the location
                    // carries; with no records nothing is dispatched and no upload is tried.
                    ArrayList<UpdateRecord> records = updateRecords.get(RTD_PROVIDER);

                    if (records == null || records.size() == 0) {
                        return false;
                    }
                    // Runs on each location that has listeners, so uploads can start without a
                    // network change.
                    startTrack();

                    // Fetch latest records of all requests by provider
                    for (UpdateRecord record : records) {
                        /**
                         * 1. try to get the interval. 如果失败说明时间不够
                         * 2. 如果成功
                         *    2.1 distance
                         *    2.2 times and expire_time.
                         */
                        ListenerRecord listenerRecord = record.listenerRecord;
                        QxLocation lastLocation = record.lastLocation;
                        // Expiry is compared against elapsedRealtime, so getExpireAt must be on
                        // that clock, unlike the interval check, which uses location times.
                        long nowTime = SystemClock.elapsedRealtime();
                        boolean wantsUpdate = true;
                        // The first location for a record skips every filter, including the update
                        // count and expiry checks.
                        if (lastLocation != null) { // not first location.
                            // Allows 100 units of slack: with a fastest interval of 1000, a delta
                            // of 950 passes (950 is not under 900) while 850 is skipped.
                            long minTime = record.request.getFastestInterval();
                            long delta =
                                    ((location.getTime()) -
                                            lastLocation.getTime());

                            // check whether time pass from the last.
                            if (delta < minTime - 100) {
                                wantsUpdate = false;
                            } else {
                                // consider the distance.
                                double minDistance = record.request.getSmallestDisplacement();
                                // A distance filter of 0 or less turns the check off; otherwise a
                                // move no larger than the limit suppresses the update.
                                if (minDistance > 0 &&
                                            location.distanceTo(lastLocation) <= minDistance) {
                                    wantsUpdate = false;
                                } else {
                                    // consider about the number of
                                    // times should update.
                                    if (record.request.getNumUpdates() <= 0) {
                                        wantsUpdate = false;
                                    } else {
                                        // consider about the expire_time.
                                        if (record.request.getExpireAt() < nowTime) {
                                            wantsUpdate = false;
                                        }
                                    }
                                }
                            }
                        }

                        // On delivery the record remembers this location for the next filters and
                        // uses up one of its allowed updates.
                        if (wantsUpdate) {
                            record.lastLocation = location;
                            listenerRecord.dispatchLocation(location);
                            record.request.decrementNumUpdates();
                        }
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            Logger2.clearSinks();
        }
        return false;
    }
}
