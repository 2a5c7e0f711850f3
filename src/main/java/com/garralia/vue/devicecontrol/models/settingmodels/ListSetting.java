package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A T_LIST_V1 item: the chosen entry of a list.
 */
public class ListSetting extends BaseSetting {

    @Expose
    @SerializedName("VALUE")
    private String value;

    public String getValue() {
        return value;
    }
}
