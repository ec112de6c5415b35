/*
 * Broadcast receiver that reacts to a providers-changed broadcast by checking whether the GPS
 * provider is enabled and posting the result to the handler it was built with. When GPS is
 * disabled it posts what 1002 with arg1 GPS_UNAVAILABLE, and when enabled it posts what 1005 with
 * no argument. Broadcasts with other actions post nothing.
 */
package com.qx.wz.leone.datacenter.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.qx.wz.leone.location.Status;

/**
 *GPS状态改变广播
 */

public final class GpsStatusReceiver extends BroadcastReceiver {
    private Handler handler;
    /**
     * Holds the result of the latest check and starts as true, so it reads as enabled until the
     * first matching broadcast arrives.
     */
    boolean gpsEnabled = true;

    public GpsStatusReceiver(Handler handler) {
        this.handler = handler;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || handler == null || handler.getLooper() == null) {
            return;
        }
        if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            try {
                // Message.obtain(handler) sets this handler as the target, so sendMessage delivers
                // the message on that handler's looper thread.
                Message message = Message.obtain(handler);
                if (!gpsEnabled){
                    message.what = 1002;
                    message.arg1 = Status.GPS_UNAVAILABLE;
                    handler.sendMessage(message);
                }else{
                    message.what = 1005;
                    handler.sendMessage(message);
                }

            } catch (Throwable e) {
            }


        }
    }
}
