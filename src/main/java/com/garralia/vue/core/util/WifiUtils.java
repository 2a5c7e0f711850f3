package com.garralia.vue.core.util;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.util.Pair;

/**
 * Reads the phone's Wi-Fi state: whether Wi-Fi is on and joined, and the network (SSID, BSSID).
 */
public final class WifiUtils {

    private WifiUtils() {
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * @return the current connection info, or null when the phone has no Wi-Fi
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Joined means the supplicant has completed the association with an access point.
     */
    public static boolean isWifiConnected(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        return wifiInfo != null
                && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /**
     * @return the SSID of the joined network, or null when not joined
     */
    public static String getCurrentSsid(Context context) {
        Pair<String, String> networkInfo = getCurrentNetworkInfo(context);
        return networkInfo == null ? null : networkInfo.first;
    }

    /**
     * @return SSID and BSSID of the joined network, or null when not joined
     */
    public static Pair<String, String> getCurrentNetworkInfo(Context context) {
        if (!isWifiConnected(context)) {
            return null;
        }
        WifiInfo wifiInfo = getWifiInfo(context);
        return new Pair<>(wifiInfo.getSSID(), wifiInfo.getBSSID());
    }
}
