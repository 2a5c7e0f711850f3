// A plain stand-in for the BLE proximity library's server listener, not the library itself: the
// events a REST-over-BLE session reports to the app.
package com.garralia.bleproximity.listener;

import com.garralia.bleproximity.RestOverBle.RestBleService;
import com.garralia.bleproximity.db.BleDevice;
import com.garralia.bleproximity.util.RestConstants;

public interface BLEServerListener {
    void onGATTConnect();

    void onGATTDisconnect();

    void onRestConnected();

    void onRestDisconnected();

    void onRestError(RestConstants.RestError error);

    void onRestEstablished(BleDevice device);

    void onRestProgress(int sequenceNum, RestBleService.RestType type, int bytes, int totalBytes);

    void onRestResponse(int sequenceNum, int code, RestConstants.RestRequestType requestType, String path, String responseBody);

    void onRestPairing();

    void onRestPowerOn(RestBleService.WakeupType wakeupType);

    void onRestPowerOff();

    void onRestUnPair();

    void onUpgradeTVAlert(boolean isUpdating);

    void onUpgradeTabletAlert(boolean isUpdating);
}
