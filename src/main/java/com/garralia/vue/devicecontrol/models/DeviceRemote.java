package com.garralia.vue.devicecontrol.models;

import com.garralia.vue.devicecontrol.device.DeviceCapability;

import java.util.BitSet;
import java.util.Map;

/**
 * The remote control of a content provider device: which capabilities it has and how to use them.
 */
public interface DeviceRemote {

    void performCapabilityAction(DeviceCapability deviceCapability, String value);

    void performCapabilityButton(DeviceCapability deviceCapability);

    BitSet getCapabilitiesBitset();

    boolean isCapabilitySupported(DeviceCapability deviceCapability);

    Map<DeviceCapability, String> getCapabilitiesMap();
}
