package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A T_VALUE_V1 item: a number (power mode 1 = on, volume, battery level ...).
 */
public class ValueSetting extends BaseSetting {

    @Expose
    @SerializedName("VALUE")
    private Number value;

    public Number getValue() {
        return value;
    }
}
