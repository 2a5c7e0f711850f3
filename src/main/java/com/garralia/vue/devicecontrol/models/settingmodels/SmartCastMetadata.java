package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The application a TV shows now, from its current-app reply: the app id and the app type.
 */
public class SmartCastMetadata {

    @Expose
    @SerializedName("app_id")
    private String applicationId;

    @Expose
    @SerializedName("app_type")
    private Integer applicationType;

    public String getApplicationId() {
        return applicationId;
    }

    public Integer getApplicationType() {
        return applicationType;
    }
}
