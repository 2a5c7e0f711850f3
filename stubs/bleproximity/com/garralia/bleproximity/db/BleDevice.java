// A plain stand-in for the BLE proximity library's paired-device record, not the library itself.
package com.garralia.bleproximity.db;

public class BleDevice {
    private final int targetId;
    private final String mac;
    private final String authToken;

    public BleDevice(int targetId, String mac, String authToken) {
        this.targetId = targetId;
        this.mac = mac;
        this.authToken = authToken;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getMac() {
        return mac;
    }

    /** The token the TV handed out when it paired, sent with every request carried for it. */
    public String getAuthToken() {
        return authToken;
    }
}
