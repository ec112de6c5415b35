/*
 * Android service with no work of its own; onBind returns null, so clients cannot bind to it.
 */
package com.telmevia.adas.net.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 文件下载服务
 */
public class DownloadService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
