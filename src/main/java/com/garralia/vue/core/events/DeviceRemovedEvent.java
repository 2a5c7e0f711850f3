package com.garralia.vue.core.events;

/**
 * A paired device was removed; it carries the device id.
 */
public class DeviceRemovedEvent {

    private final String deviceId;

    public DeviceRemovedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
