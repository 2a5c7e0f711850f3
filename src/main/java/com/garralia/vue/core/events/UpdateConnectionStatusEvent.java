package com.garralia.vue.core.events;

import com.garralia.vue.devicecontrol.device.GarraliaDevice;

/**
 * The way the app reaches a device (Wi-Fi, Bluetooth or none) changed.
 */
public class UpdateConnectionStatusEvent {

    private final GarraliaDevice device;

    public UpdateConnectionStatusEvent(GarraliaDevice device) {
        this.device = device;
    }

    public GarraliaDevice getDevice() {
        return device;
    }
}
