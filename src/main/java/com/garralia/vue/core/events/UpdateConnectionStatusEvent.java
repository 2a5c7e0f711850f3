package com.garralia.vue.core.events;

import com.garralia.vue.devicecontrol.device.GarraliaDevice;

/**
 * The way the app reaches a device (Wi-Fi, Bluetooth or none) changed.
 */
public class UpdateConnectionStatusEvent {

    public UpdateConnectionStatusEvent(GarraliaDevice device) {
    }
}
