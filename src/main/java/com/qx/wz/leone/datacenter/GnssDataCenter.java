/*
 * Runs GNSS data collection on a Handler that uses the given Looper, or the main looper when none
 * is given, and funnels every message through processMessage. The constructor registers a Wi-Fi
 * and connectivity receiver and a location-provider receiver, both built with that handler. It
 * creates GnssCallbackCollector on API 24 and later and LegacyLocationCollector otherwise. start
 * prepares ten cache files and initialises the native Gnss layer; stop shuts it down, detaches the
 * collectors and drops pending messages. processMessage turns messages into InternalListener
 * calls, stops the collector on GPS loss, restarts it on MSG_RESTART, and uses the static hasFix
 * and shouldForward flags, shared with LegacyLocationCollector, to report the first fix and a
 * two-minute timeout.
 */
package com.qx.wz.leone.datacenter;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.qx.wz.logging.Logger2;
import com.qx.wz.leone.datacenter.receive.GpsStatusReceiver;
import com.qx.wz.leone.datacenter.receive.NetworkStateReceiver;
import com.qx.wz.leone.datacenter.receive.QxReceiver;
import com.qx.wz.leone.events.EventLogger;
import com.qx.wz.leone.jni.Gnss;
import com.qx.wz.leone.location.QxLocation;
import com.qx.wz.leone.location.Status;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * GNSS データセンター。
 *
 */
public final class GnssDataCenter {
    /**
     * These four values go to Gnss.init in start, in the order mode, type, version, channel after
     * the caller's arguments.
     */
    String typeKey = "1";
    String versionKey = "2";
    String modeKey = "4";
    String channelKey = "6";

    // コンストラクタで渡されたコンテキスト。
    Context context;

    // すべてのメッセージを処理するハンドラ。
    Handler handler;

    /**
     * Both receivers are built with the handler and registered in the constructor; the shown
     * methods never unregister them.
     */
    GpsStatusReceiver providerReceiver;
    NetworkStateReceiver wifiReceiver;

    // API 24 以上では {@code gnssCollector}、それ未満では {@code legacyCollector} がコンストラクタで作られます。
    GnssCallbackCollector gnssCollector;
    LegacyLocationCollector legacyCollector;

    // データの通知先。
    InternalListener callback;

    // ------------------------------------------------------------------------

    private static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);

    /**
     * cancelPendingMessages removes only codes 1000 to 1004, so queued MSG_RESTART and
     * MSG_FIRST_LOCATION messages survive it.
     */
    private static final int MSG_RAW_DATA = 1000;
    private static final int MSG_LOCATION = 1001;
    private static final int MSG_SV_STATUS = 1002;
    private static final int MSG_SV_LOCATION_STATUS = 1003;
    private static final int MSG_TIMEOUT = 1004;
    /**
     * Handling this code resets hasFix and shouldForward, restarts the active collector and
     * schedules a new timeout.
     */
    private static final int MSG_RESTART = 1005;
    /**
     * LegacyLocationCollector posts the literal value 1006, so this value must stay equal to that
     * literal.
     */
    private static final int MSG_FIRST_LOCATION = 1006;

    // 最初の GNSS 測定値イベントを受け取ると {@code true} に設定されます。
    public static boolean measurementsReceived = false;

    // 位置を受け取ると {@code true} に、再開時に {@code false} に設定されます。
    public static volatile boolean hasFix = false;

    // 再開後の最初の位置を通知するまで {@code true} です。
    public static volatile boolean shouldForward = true;

    // 状態。
    public static int STATE_IDLE = 1;
    public static int STATE_INITED = 2;
    public static int STATE_STARTED = 3;
    public static int STATE_STOPPED = 4;

    /**
     * start sets this to STATE_INITED and stop sets it to STATE_STOPPED.
     */
    public int state = STATE_IDLE;

    // センサーマネージャ。
    private SensorManager sensorManager;

    // コンテキストと Looper からデータセンターを構成します。
    @RequiresApi(api = Build.VERSION_CODES.N)
    public GnssDataCenter(Context context, Looper looper) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Looper が無ければメインスレッドでメッセージを処理します。
        if (this.context != null) {
            if (looper == null) {
                handler = new Handler(this.context.getMainLooper()) {
                    @Override
                    public final void handleMessage(Message message) {
                        // Any Throwable from the callback or a collector is swallowed here, so a
                        // failing listener cannot end the Looper thread.
                        try {
                            GnssDataCenter.this.processMessage(message);
                        } catch (Throwable throwable) {
                            // 例外は無視します。
                        }
                    }
                };
            } else {
                handler = new Handler(looper) {
                    @Override
                    public final void handleMessage(Message message) {
                        try {
                            GnssDataCenter.this.processMessage(message);
                        } catch (Throwable throwable) {
                            // 例外は無視します。
                        }
                    }
                };
            }
        }
        wifiReceiver = new NetworkStateReceiver(handler);
        providerReceiver = new GpsStatusReceiver(handler);

        Context ctx = this.context;
        NetworkStateReceiver receiver = this.wifiReceiver;

        // The filter covers Wi-Fi state changes, network state changes and connectivity changes,
        // all delivered to the same receiver.
        if (ctx != null && receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            ctx.registerReceiver(receiver, intentFilter);
        }

        Context context1 = this.context;
        GpsStatusReceiver statusReceiver = this.providerReceiver;

        // Provider changes are delivered to the GPS status receiver, which shares the handler with
        // the rest of this class.
        if (context1 != null && statusReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.location.PROVIDERS_CHANGED");
            context1.registerReceiver(statusReceiver, intentFilter);
        }

        if (Build.VERSION.SDK_INT >= 24) {
            gnssCollector = new GnssCallbackCollector(context);
        } else {
            legacyCollector = new LegacyLocationCollector(context, handler);
        }
    }

    /**
     * キャッシュファイルを用意して GNSS を初期化します。
     */
    public final void start(String financialChipPath, String key1, String key2, String mac) throws Throwable {
        // Below API 24 the native layer is not initialised, and start only moves the state to
        // STATE_INITED.
        if (Build.VERSION.SDK_INT >= 24) {
            String path = context.getCacheDir() + File.separator;
            // Ten paths are built in the form cacheDir/0 to cacheDir/9. createNewFile leaves an
            // existing file in place, the permission bits are set on every call, and an
            // IOException leaves the method before Gnss.init runs.
            String[] ntripCacheFiles = new String[10];
            for (int index = 0; index < ntripCacheFiles.length; index++) {
                ntripCacheFiles[index] = path + index;
                File ntripCache = new File(ntripCacheFiles[index]);
                ntripCache.createNewFile();
                ntripCache.setExecutable(true);
                ntripCache.setReadable(true);
                ntripCache.setWritable(true);
            }
            // A QxReceiver is constructed with the handler, but the object is not kept in any
            // field.
            new QxReceiver(handler);
            Gnss.init(financialChipPath, key1, key2, mac, modeKey, typeKey, versionKey, channelKey, ntripCacheFiles);
            EventLogger.reportGnssInit();
        }
        state = STATE_INITED;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void unregisterListeners() {
        if (Build.VERSION.SDK_INT >= 24) {
            if (gnssCollector != null) {
                GnssCallbackCollector collector = gnssCollector;
                if (collector.locationManager == null) {
                    (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
                    Logger2.sync();
                } else if (Build.VERSION.SDK_INT >= 24) {
                    collector.stopGpsUpdates();
                    collector.unregisterGnssMeasurements();
                    if (collector.locationManager == null) {
                        (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
                        Logger2.sync();
                    } else if (Build.VERSION.SDK_INT >= 24) {
                        collector.locationManager.unregisterGnssNavigationMessageCallback(collector.navMessageCallback);
                    }
                    if (collector.locationManager == null) {
                        (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
                        Logger2.sync();
                    } else if (Build.VERSION.SDK_INT >= 24) {
                        collector.locationManager.unregisterGnssStatusCallback(collector.statusCallback);
                    }
                    if (collector.locationManager == null) {
                        (new Object[1])[0] = "please set Manifest.permission.ACCESS_FINE_LOCATION";
                        Logger2.sync();
                    } else if (Build.VERSION.SDK_INT >= 24) {
                        collector.locationManager.removeNmeaListener(collector.nmeaListener);
                    }
                }
            }
        } else {
            if (legacyCollector != null) {
                legacyCollector.stopLocationUpdates();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void stop() throws Throwable {
        if (Build.VERSION.SDK_INT >= 24) {
            Gnss.stop();
        }
        unregisterListeners();
        cancelPendingMessages();

        EventLogger.reportGnssStop();
        state = STATE_STOPPED;
    }

    /**
     * メッセージ 1000〜1004 をキューから削除します。
     */
    void cancelPendingMessages() {
        // The handler can be null only if the constructor skipped creating it, so the checks here
        // guard that case.
        if (handler != null) {
            handler.removeMessages(MSG_RAW_DATA);
            handler.removeMessages(MSG_LOCATION);
            handler.removeMessages(MSG_SV_STATUS);
            handler.removeMessages(MSG_SV_LOCATION_STATUS);
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * まだ位置を受け取っていなければ 2 分後にタイムアウトメッセージを送ります。
     */
    void scheduleTimeout() {
        // hasFix is checked both here and again when MSG_TIMEOUT is handled. A fix arriving within
        // the 2 minutes therefore suppresses Status.TWO_MINUTES_NO_LOCATION.
        if (!hasFix) {
            // TIMEOUT_MS is 120000 ms. For example, after a restart at t=0 with no fix,
            // MSG_TIMEOUT is handled at t=120 s.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = MSG_TIMEOUT;
                handler.sendMessageDelayed(message, TIMEOUT_MS);
            }
        }
    }

    private void processMessage(Message message) {
        switch (message.what) {
            case MSG_RAW_DATA:
                // The timestamp passed to the callback is the wall-clock time when the message is
                // handled, not when the sentence arrived.
                String obj = (String) message.obj;
                if (callback != null) {
                    callback.onNmeaReceived(System.currentTimeMillis(), obj);
                }
                break;
            case MSG_LOCATION:
                QxLocation location = (QxLocation) message.obj;
                if (callback != null && location != null) {
                    callback.onLocationChanged(location);

                    // While shouldForward is still true, each location can queue another
                    // MSG_FIRST_LOCATION. The check when that message is handled makes sure only
                    // the first one reports success.
                    if (handler != null && shouldForward) {
                        Message firstLocationMessage = handler.obtainMessage();
                        firstLocationMessage.what = MSG_FIRST_LOCATION;
                        handler.sendMessage(firstLocationMessage);
                    }
                }
                break;
            case MSG_SV_STATUS:
                int status = message.arg1;

                if (callback != null) {
                    callback.onStatusChanged(status);
                }

                // On Status.GPS_UNAVAILABLE the active collector stops its updates. They start again
                // only when MSG_RESTART is handled.
                if (status == Status.GPS_UNAVAILABLE) {
                    // Only the collector matching the SDK level is stopped; the receivers and the
                    // native layer keep running.
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (gnssCollector != null) {
                            gnssCollector.stopGpsUpdates();
                            gnssCollector.unregisterGnssMeasurements();
                        }
                    } else {
                        if (legacyCollector != null) {
                            legacyCollector.stopLocationUpdates();
                        }
                    }
                }
                break;
            case MSG_SV_LOCATION_STATUS:
                int locationStatus = message.arg1;

                if (callback != null) {
                    callback.onNetworkChanged(locationStatus);
                }
                break;
            case MSG_TIMEOUT:
                if (callback != null) {
                    // hasFix is read again here because a fix may have arrived after the timeout
                    // was scheduled; in that case nothing is reported.
                    if (!hasFix) {
                        callback.onStatusChanged(Status.TWO_MINUTES_NO_LOCATION);
                    }
                }
                break;
            case MSG_RESTART:
                // Both flags are reset before the collectors restart, so the next location counts
                // as the first fix.
                hasFix = false;
                shouldForward = true;

                if (Build.VERSION.SDK_INT >= 24) {
                    if (gnssCollector != null) {
                        gnssCollector.startGpsUpdates();
                        gnssCollector.registerGnssMeasurements();
                    }
                } else {
                    if (legacyCollector != null) {
                        legacyCollector.startLocationUpdates();
                    }
                }

                // hasFix has just been cleared, so a timeout is always queued here whenever a
                // handler exists.
                scheduleTimeout();
                break;
            case MSG_FIRST_LOCATION:
                if (callback != null && shouldForward) {
                    callback.onStatusChanged(Status.GPS_LOCATION_SUCCESS);
                    // Clearing the flag makes later MSG_FIRST_LOCATION messages do nothing until
                    // the next MSG_RESTART sets it again.
                    shouldForward = false;
                }
                break;
            default:
                break;
        }
    }
}
