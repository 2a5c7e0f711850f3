package com.garralia.vue.devicecontrol;

/**
 * The outcome of connecting to a device.
 */
public interface ConnectCallback {
    void onSuccess(String deviceId);

    void onError(int errorCode, String deviceId);
}
