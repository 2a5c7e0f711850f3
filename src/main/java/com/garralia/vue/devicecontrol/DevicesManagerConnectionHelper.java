package com.garralia.vue.devicecontrol;

import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.device.ThisDevice;

/**
 * Connects catalog items to the devices manager: content goes to the selected TV or sound bar,
 * or plays on this phone when none is selected.
 */
public class DevicesManagerConnectionHelper {

    public GoogleCastableDevice getSelectedDevice() {
        GarraliaDevice device = GarraliaDevice.getSelectedDevice();
        return device != null ? device : new ThisDevice();
    }
}
