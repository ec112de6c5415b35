/*
 * Holds the app key, device id, trace id and context stamped on each stored log and used to open
 * the database.
 */
package com.qx.wz.cloudlog;

import android.content.Context;

final class UploadTarget {
    String appKey;
    String deviceId;
    long tid;
    Context context;

    public UploadTarget(Context context, String appKey, String deviceId, long tid) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.context = context;
    }

}
