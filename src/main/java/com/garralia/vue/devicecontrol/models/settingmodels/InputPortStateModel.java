package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The state of one input port: "active" when a source is on it, and whether CEC control of that
 * source is available.
 */
public class InputPortStateModel {

    @Expose
    @SerializedName("STATE")
    private String state;

    @Expose
    @SerializedName("CEC_AVAILABLE")
    private boolean cecAvailable;

    public String getState() {
        return state;
    }

    public boolean isCecAvailable() {
        return cecAvailable;
    }
}
