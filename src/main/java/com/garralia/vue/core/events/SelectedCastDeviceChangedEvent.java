package com.garralia.vue.core.events;

/**
 * The cast receiver behind a device was replaced.
 */
public class SelectedCastDeviceChangedEvent {

    private final String deviceId;

    public SelectedCastDeviceChangedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
