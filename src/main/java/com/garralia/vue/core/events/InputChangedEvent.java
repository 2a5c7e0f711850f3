package com.garralia.vue.core.events;

/**
 * The selected input of a device changed.
 */
public class InputChangedEvent {

    private final String deviceId;

    public InputChangedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
