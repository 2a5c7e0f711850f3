package com.garralia.vue.core.util.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The tablet's own Wi-Fi: whether it is connected, to which network, and joining one.
 */
public class WifiHelper {

    public interface WifiCallable {
        void call(WifiHelper wifiHelper);
    }

    private WifiServiceLocator serviceLocator;

    public WifiHelper(WifiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    public boolean isWifiConnectionActive(Context context) {
        NetworkInfo info = services(context).getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The current network's name without the quotes Android puts around it. */
    public String getSSID(Context context) {
        WifiInfo info = services(context).getWifiManager().getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid == null ? null : ssid.replace("\"", "");
    }

    /** Lets go of the services found through the last context. */
    public void release() {
        serviceLocator = null;
    }

    /** Finds the services again through this context. */
    public void register(Context context) {
        serviceLocator = WifiServiceLocator.locate(context);
    }

    public static void connectToNetwork(Context context, String ssid, String password) {
        WifiManager wifiManager = WifiServiceLocator.locate(context).getWifiManager();
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        configuration.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(configuration);
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    private WifiServiceLocator services(Context context) {
        return serviceLocator != null ? serviceLocator : WifiServiceLocator.locate(context);
    }
}
