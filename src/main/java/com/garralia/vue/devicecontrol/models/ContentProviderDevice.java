package com.garralia.vue.devicecontrol.models;

import com.garralia.vue.devicecontrol.device.DeviceCapability;

import java.net.Inet4Address;

/**
 * Anything that can sit behind a TV input and provide content: a cast receiver or a set-top box.
 * It knows the input (port) it is plugged into and what its remote can do.
 */
public interface ContentProviderDevice {

    String getDeviceId();

    String getFriendlyName();

    void setFriendlyName(String friendlyName);

    String getModelName();

    Inet4Address getIpAddress();

    void setIpAddress(Inet4Address inet4Address);

    String getDeviceType();

    void setDeviceType(String deviceType);

    String getPortName();

    void setPortName(String portName);

    String getPortCName();

    void setPortCName(String portCName);

    String getPortDefaultName();

    void setPortDefaultName(String portDefaultName);

    String getSerialNumber();

    void setSerialNumber(String serialNumber);

    boolean isSelected();

    boolean isCapabilitySupported(DeviceCapability deviceCapability);

    void performCapabilityButton(DeviceCapability deviceCapability);

    void performCapabilityAction(DeviceCapability deviceCapability, String value);

    /**
     * @return the provider-specific device this one turns out to be, e.g. a DirecTV box
     */
    ContentProviderDevice specialize();
}
