/*
 * Carries init settings to the cloud-log thread; batchSize zero or below means 20 per batch.
 */
package com.qx.wz.cloudlog;

import android.content.Context;

/**
 * 云日志设置参数
 */
public final class CloudLogParams {
    Context context;
    String appKey;
    String appSecret;
    long tid;
    String deviceId;
    WzSdkType sdkType; // sdk的种类枚举
    int batchSize;     // 每批次发送日志条数 默认是20条
}
