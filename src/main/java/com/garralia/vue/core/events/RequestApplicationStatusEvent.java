package com.garralia.vue.core.events;

/**
 * Asks a device to announce its application's stream status again.
 */
public class RequestApplicationStatusEvent {

    private final String deviceId;

    public RequestApplicationStatusEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
