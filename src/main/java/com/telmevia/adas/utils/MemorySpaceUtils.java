/*
 * Reads the total and free bytes of external storage through StatFs; both getters share one mount
 * check, which turns a missing card into 0.
 */
package com.telmevia.adas.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space of the external storage, in bytes; 0 when no card is mounted.
 */
public class MemorySpaceUtils {

    private static StatFs statFs() {
        // Any state other than fully mounted counts as no card, including a card mounted
        // read-only.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getSDTotalSize() {
        StatFs fs = statFs();
        return fs == null ? 0 : fs.getTotalBytes();
    }

    public static long getSDAvailableSize() {
        StatFs fs = statFs();
        return fs == null ? 0 : fs.getAvailableBytes();
    }
}
