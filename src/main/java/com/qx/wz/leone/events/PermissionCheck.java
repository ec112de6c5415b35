/*
 * Gates location work on fine-location permission held by the caller or this process.
 */
package com.qx.wz.leone.events;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.qx.wz.logging.Logger2;

public final class PermissionCheck {
    /**
     * True when ACCESS_FINE_LOCATION is granted; otherwise logs the missing permission.
     */
    public static boolean check(Context context) {
        // A null context counts as not granted, and the short-circuit keeps the permission call
        // from running on it.
        boolean granted = context != null && context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Logger2.log("please set Manifest.permission.ACCESS_FINE_LOCATION");
        }
        return granted;
    }
}
