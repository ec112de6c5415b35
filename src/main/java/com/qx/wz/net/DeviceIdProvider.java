/*
 * Supplies a device identifier string for an Android Context.
 */
package com.qx.wz.net;

import android.content.Context;

public interface DeviceIdProvider {
    String getDeviceId(Context context);
}
