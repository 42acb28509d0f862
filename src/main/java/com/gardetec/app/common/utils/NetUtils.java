/*
 * Reports two facts about the device's active network, both read through one private lookup of
 * ConnectivityManager's active NetworkInfo. When there is no active network, both methods return
 * false.
 */
package com.gardetec.app.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network, from ConnectivityManager.
 */
public class NetUtils {

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean checkWifiState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the network type is checked here, not isConnected, so a Wi-Fi network that is still
        // connecting also counts as Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
