/*
 * Answers connectivity questions from the active network's NetworkInfo. isConnected needs a fully
 * connected network, while isNetworkAvailable also accepts one still connecting.
 */
package com.qx.wz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtil {
    /**
     * ANY means no connection, as UploadWorker uses it.
     */
    public enum NetworkType {ANY, UNMETERED, CONNECTED, NOT_ROAMING}

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Gives null for a null context, a missing service or no active network, and both public
     * checks treat that as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
