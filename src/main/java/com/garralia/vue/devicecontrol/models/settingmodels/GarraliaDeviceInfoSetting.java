package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The T_GARRALIA_DEVICE_INFO_V1 item of the device info reply; its VALUE is the device info.
 */
public class GarraliaDeviceInfoSetting extends BaseSetting {

    @Expose
    @SerializedName("VALUE")
    private GarraliaDeviceInfo deviceInfo;

    public GarraliaDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
