/*
 * Sorts the active connection into a small code for callers: 1 none, 2 Wi-Fi or Ethernet, 3
 * mobile, 0 any other type.
 */
package com.brirenix.hanju.tv_library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** 1 without a connection, 2 on Wi-Fi (or Ethernet), 3 on mobile data, 0 otherwise. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            // Other connected types, such as Bluetooth or VPN, give 0.
            default:
                return 0;
        }
    }
}
