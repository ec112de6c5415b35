/*
 * Answers connectivity questions through ConnectivityManager and WifiManager, fetching the system
 * service afresh on each call, and checks that a host answers a single ping run through
 * ShellUtils. No state is kept between calls; usingWifi and isWifiConnected disagree on a Wi-Fi
 * network that is still connecting.
 */
package com.telmevia.adas.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * 是否使用WIFI上网
     *
     * @param context
     * @return
     */
    public static boolean usingWifi(Context context) {
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = connectManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        // Only a fully connected Wi-Fi network counts; CONNECTING and every other state give
        // false.
        if (NetworkInfo.State.CONNECTED.equals(mobile)) {
            return true;
        } else if (NetworkInfo.State.CONNECTING.equals(mobile)) {
            return false;
        }

        return false;
    }


    /**
     * 判断当前网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives null here, which is treated as offline; otherwise the network
        // must be both available and connected.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
        }
        return false;
    }


    /**
     * 判断wifi是否可用
     *
     * @param ctx
     * @return
     */
    public static boolean isWifiConnected(Context ctx) {

        ConnectivityManager connectManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wifi = connectManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();

        // Unlike usingWifi, a network that is still connecting already counts as true.
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            return true;
        }

        return false;
    }


    /**
     * 获取当前网络的名称
     *
     * @param context
     * @return
     */
    public static String getNetworkTypeName(Context context) {

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Stays null when there is no active network; otherwise it is the type name, such as WIFI
        // or MOBILE.
        String netType = null;
        if (mNetworkInfo != null) {
            netType = mNetworkInfo.getTypeName();
            if (mNetworkInfo.getSubtypeName() != null
                    && mNetworkInfo.getSubtypeName().length() > 0)
                ;
        }
        return netType;
    }

    //将int形式的IP（低字节在前）转换为点分十进制字符串
    public static String intToIp(int i) {
        // Reads the int low byte first, masking each byte so the sign of the int does not leak in:
        // 0x0100A8C0 gives 192.168.0.1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    //获取wifi IP
    public static String getWifiIP(Context ctx) {
        WifiManager wifimanage = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanage.getConnectionInfo();
        // With no Wi-Fi connection the address reads as 0, which formats as 0.0.0.0.
        String ip = intToIp(wifiinfo.getIpAddress());
        return ip;
    }

    /**
     * 判断是否可以连接到指定服务器
     *
     * @param ipAddress
     * @return
     */
    public static boolean isConnectServer(String ipAddress) {
        // Sends one packet (-c 1) and gives up after 5 seconds (-w 5); an exit code of 0 means a
        // reply came back.
        ShellUtils.CommandResult result = ShellUtils.execCommand("ping -c 1 -w 5 " + ipAddress, false);
        if (result.result == 0) return true;
        return false;
    }

}
