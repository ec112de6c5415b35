/*
 * Sends service events and exceptions to CloudLogManager, at most once each while the class stays
 * loaded. Each report method tests its own bit in the static initFlags mask, sends the record,
 * then sets the bit, and does nothing once disable has cleared enabled. Events are logged under
 * "event-code"; exceptions are logged under "exception-code" with their full stack trace.
 * restartHandler replaces any pending message 14 on the cloud log handler with a new one.
 */
package com.qx.wz.leone.events;

import android.os.Handler;
import android.os.Message;

import com.qx.wz.cloudlog.CloudLogManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * サービスのイベントと例外をクラウドログに報告するロガー。
 */
public final class EventLogger {
    /**
     * Only disable writes this field, so once reporting is switched off it stays off.
     */
    private volatile static boolean enabled = true;

    // 各イベントは一度だけ報告されます。報告済みのイベントのビットが立ちます。
    private volatile static int initFlags = 0;

    /**
     * Each constant is a distinct bit, from 0x01 to 0x2000, so fourteen events share the int mask
     * without overlap.
     */
    private static final int DO_INIT = 0x01;
    private static final int DO_REQUEST_LOCATION_UPDATES = 0x02;
    private static final int DO_REMOVE_UPDATES = 0x04;
    private static final int DO_CLOSE = 0x08;
    private static final int GPS_CLOSED = 0x10;
    private static final int GPS_HAS_POSITION = 0x20;
    private static final int NO_POSITION_TIMEOUT = 0x40;
    private static final int GNSS_INIT = 0x80;
    private static final int GNSS_START = 0x100;
    private static final int GNSS_STOP = 0x200;
    /**
     * This sends the same "gnssStop" text as GNSS_STOP but has its own bit, so it can still be
     * reported once after reportGnssStop has fired.
     */
    private static final int GNSS_STOP_ALT = 0x400;
    private static final int SO_STATUS = 0x800;
    private static final int UNCAUGHT = 0x1000;
    private static final int DO_INIT_ERROR = 0x2000;

    public static void disable() {
        enabled = false;
    }

    /**
     * クラウドログのハンドラにメッセージ 14 を送り直します。
     */
    public static void restartHandler() {
        if (!enabled) {
            return;
        }

        // If the cloud log manager has no handler yet, nothing is sent.
        final Handler handler = CloudLogManager.getInstance().handler;
        if (handler != null) {
            // Removing pending copies first leaves a single newly queued message 14 rather than a
            // growing backlog.
            handler.removeMessages(14);
            Message.obtain(handler, 14).sendToTarget();
        }
    }

    // ------------------------------------------------------------------------
    // イベント関連のメソッドで、 {@code enabled} フラグが偽の場合には何もしません。
    //

    public static void reportDoInit() {
        // The bit is set only after sendEvent returns, so if sending throws, the event stays
        // unreported and a later call tries again.
        if ((initFlags & DO_INIT) == 0 && enabled) {
            sendEvent("doInit");
            initFlags |= DO_INIT;
        }
    }

    public static void reportDoRequestLocationUpdates() {
        if ((initFlags & DO_REQUEST_LOCATION_UPDATES) == 0 && enabled) {
            sendEvent("doRequestLocationUpdates");
            initFlags |= DO_REQUEST_LOCATION_UPDATES;
        }
    }

    public static void reportDoRemoveUpdates() {
        if ((initFlags & DO_REMOVE_UPDATES) == 0 && enabled) {
            sendEvent("doRemoveUpdates");
            initFlags |= DO_REMOVE_UPDATES;
        }
    }

    public static void reportDoClose() {
        if ((initFlags & DO_CLOSE) == 0 && enabled) {
            sendEvent("doClose");
            initFlags |= DO_CLOSE;
        }
    }

    public static void reportGpsClosed() {
        if ((initFlags & GPS_CLOSED) == 0 && enabled) {
            sendEvent("gpsClosed");
            initFlags |= GPS_CLOSED;
        }
    }

    public static void reportGpsHasPosition() {
        if ((initFlags & GPS_HAS_POSITION) == 0 && enabled) {
            sendEvent("gpsHasPosition");
            initFlags |= GPS_HAS_POSITION;
        }
    }

    public static void reportGpsNoPositionInTwoMinute() {
        if ((initFlags & NO_POSITION_TIMEOUT) == 0 && enabled) {
            sendEvent("gpsNoPositionInTwoMinute");
            initFlags |= NO_POSITION_TIMEOUT;
        }
    }

    public static void reportGnssInit() {
        if ((initFlags & GNSS_INIT) == 0 && enabled) {
            sendEvent("gnssInit");
            initFlags |= GNSS_INIT;
        }
    }

    public static void reportGnssStart() {
        if ((initFlags & GNSS_START) == 0 && enabled) {
            sendEvent("gnssStart");
            initFlags |= GNSS_START;
        }
    }

    public static void reportGnssStop() {
        if ((initFlags & GNSS_STOP) == 0 && enabled) {
            sendEvent("gnssStop");
            initFlags |= GNSS_STOP;
        }
    }

    public static void reportGnssStopAlt() {
        if ((initFlags & GNSS_STOP_ALT) == 0 && enabled) {
            sendEvent("gnssStop");
            initFlags |= GNSS_STOP_ALT;
        }
    }

    public static void reportSoStatus(int status) {
        if ((initFlags & SO_STATUS) == 0 && enabled) {
            // Only the first status is ever sent; for example, reportSoStatus(3) followed by
            // reportSoStatus(5) logs "soStatus: 3" alone.
            sendEvent("soStatus: " + String.valueOf(status));
            initFlags |= SO_STATUS;
        }
    }

    public static void reportUncaught(Throwable e) {
        if ((initFlags & UNCAUGHT) == 0 && enabled) {
            // Only the first uncaught throwable is reported; later ones are dropped even if their
            // traces differ.
            sendException("uncaughtEx: " + stackTraceOf(e));
            initFlags |= UNCAUGHT;
        }
    }

    public static void reportDoInitError(Throwable e) {
        if ((initFlags & DO_INIT_ERROR) == 0 && enabled) {
            sendException("doInitEx: " + stackTraceOf(e));
            initFlags |= DO_INIT_ERROR;
        }
    }

    // ------------------------------------------------------------------------
    // Utility functions.
    //

    private static void sendEvent(String event) {
        CloudLogManager.getInstance().logEvent("event-code", event);
    }

    private static void sendException(String msg) {
        CloudLogManager.getInstance().logEvent("exception-code", msg);
    }

    private static String stackTraceOf(Throwable t) {
        // If writing the trace fails, the empty initial value is returned, so the exception record
        // carries only its prefix.
        String trace = "";
        StringWriter writer;
        try {
            writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            t.printStackTrace(pw);
            // Closing the PrintWriter flushes it, so the StringWriter holds the whole trace before
            // toString reads it.
            pw.close();
            trace = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trace;
    }
}
