/*
 * Looks up the WifiManager and ConnectivityManager once, when located, and returns the same
 * instances from every getter.
 */
package com.garralia.vue.core.util.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Finds the system services the Wi-Fi helper works with.
 */
public class WifiServiceLocator {
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    private WifiServiceLocator(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiServiceLocator locate(Context context) {
        // Lookups go through the application context, so the services are not tied to a caller's
        // Activity or other short-lived context.
        return new WifiServiceLocator(context.getApplicationContext());
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }
}
