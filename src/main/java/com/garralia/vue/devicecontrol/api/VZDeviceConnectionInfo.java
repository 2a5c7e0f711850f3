/*
 * Immutable holder of one device's auth token, Bluetooth MAC, host address and serial number.
 */
package com.garralia.vue.devicecontrol.api;

public class VZDeviceConnectionInfo {
    public final String authToken;
    public final String bleMac;
    public final String hostAddress;
    public final String serialNumber;

    /**
     * Stores each argument as given, with no null or format checks.
     */
    public VZDeviceConnectionInfo(String authToken, String bleMac, String hostAddress, String serialNumber) {
        this.authToken = authToken;
        this.bleMac = bleMac;
        this.hostAddress = hostAddress;
        this.serialNumber = serialNumber;
    }
}
