// A plain stand-in for the BLE proximity library's wake-up callback, not the library itself.
package com.garralia.bleproximity.listener;

public interface WakeOnBleCallback {
    void onWakeStarted();

    void onConnected();

    void onError();
}
