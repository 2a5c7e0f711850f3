package com.garralia.vue.core.events;

/**
 * A device joined the application it is showing.
 */
public class ApplicationJoinEvent {

    private final String deviceId;

    public ApplicationJoinEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
