/*
 * Sleep helpers, plus waitDone, which blocks the caller until a Handler has run everything queued
 * on it before the call.
 */
package com.telmevia.adas.utils;

import android.os.Handler;
import android.os.SystemClock;

public class ThreadUtils {
    public static void sleep(long time) {
        SystemClock.sleep(time);
    }
    public static void sleep(long time, int nanos) {
        try {
            Thread.sleep(time, nanos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean waitDone(Handler mBackgroundHandler) {
        final Object waitDoneLock = new Object();
        final Runnable unlockRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (waitDoneLock) {
                    waitDoneLock.notifyAll();
                }
            }
        };

        // The lock is held from post until wait releases it, so the notify cannot fire first.
        // Calling this on the handler's own thread would block for ever.
        synchronized (waitDoneLock) {
            mBackgroundHandler.post(unlockRunnable);
            try {
                waitDoneLock.wait();
                return true;
            } catch (InterruptedException ex) {
                return false;
            }
        }
    }
}
