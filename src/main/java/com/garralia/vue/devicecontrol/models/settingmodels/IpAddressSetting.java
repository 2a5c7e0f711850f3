package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A T_IP_ADDRESS_V1 item: the device's IP address as text.
 */
public class IpAddressSetting extends BaseSetting {

    @Expose
    @SerializedName("VALUE")
    private String value;

    public String getValue() {
        return value;
    }
}
