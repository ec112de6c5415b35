/*
 * Broadcast receiver that sorts the current connection into a code and reports it in two ways. It
 * always sends a handler message with what 1003 and the code in arg1, and on API level 24 and
 * above it also calls the native Gnss.networkChanged. The code is 0 when NetUtil reports no
 * connection, 1 for Wi-Fi, 2 for mobile and 3 for any other connected type. The intent's action is
 * never checked, so every broadcast that passes the null checks produces a report.
 */
package com.qx.wz.leone.datacenter.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.qx.wz.leone.jni.Gnss;
import com.qx.wz.utils.NetUtil;

/**
 * 网络状态改变监听广播
 */

public final class NetworkStateReceiver extends BroadcastReceiver {
    private Handler handler;

    public NetworkStateReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || handler == null || handler.getLooper() == null) {
            return;
        }
        // Stays 0 when there is no connection; a connected network that is neither Wi-Fi nor
        // mobile, such as ethernet, ends as 3.
        int i = 0;


            if (NetUtil.isConnected(context)) {
                boolean isWifi = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                }

                if (isWifi) {
                    i = 1;
                } else {
                    boolean isMobile = false;
                    ConnectivityManager localCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (localCM != null && localCM.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                        isMobile = true;
                    }
                    if (isMobile) {
                        i = 2;
                    } else {
                        i = 3;
                    }
                }
            }


        // One try covers both the message and the native call, so a failure in either is
        // discarded, and a failing sendMessage also skips the native call.
        try {
            Message message = Message.obtain(handler);
            message.what = 1003;
            message.arg1 = i;
            handler.sendMessage(message);
            // Below API 24 only the handler message is sent; 24 is also the level that
            // GnssMeasurementSender's measurement path targets.
            if (Build.VERSION.SDK_INT >= 24) {

                Gnss.networkChanged(i);
            }
        } catch (Throwable e) {
        }
    }
}
