package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A T_MAC_ADDRESS_V1 item: a MAC address as text.
 */
public class MacAddressSetting extends BaseSetting {

    @Expose
    @SerializedName("VALUE")
    private String value;

    public String getValue() {
        return value;
    }
}
