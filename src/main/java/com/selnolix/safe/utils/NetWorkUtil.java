/*
 * Reports Wi-Fi, mobile and overall connectivity by asking the system ConnectivityManager, which
 * it gets through the context from UIUtils. Each check treats a missing NetworkInfo as not
 * connected, so none of them returns true without a live connection.
 */
package com.selnolix.safe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * 无线网络连接情况
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device does not support that network type, and the
        // null test turns that into false.
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    /**
     * 移动网络连接情况
     */
    public static boolean isMobileNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
    }

    /**
     * 网络连接情况
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, so this returns true for any transport, not just
        // Wi-Fi or mobile.
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
