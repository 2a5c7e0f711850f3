package com.garralia.vue.core.events;

/**
 * The media stream of a device's application moved on (position, state, controls).
 */
public class ApplicationStreamUpdatedEvent {

    private final String deviceId;

    public ApplicationStreamUpdatedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
