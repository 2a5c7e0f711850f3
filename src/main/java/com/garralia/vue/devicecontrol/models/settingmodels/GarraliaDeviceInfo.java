package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.devicecontrol.api.VZRestApiUtils;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;

/**
 * What a device says about itself: its settings root ("tv_settings" for a TV, "audio_settings"
 * for a speaker), the API spec version it speaks, its inputs and its model names. It is kept
 * inside the paired device.
 */
public class GarraliaDeviceInfo {

    @Expose
    @SerializedName("SETTINGS_ROOT")
    private String settingsRoot;

    @Expose
    @SerializedName("API_VERSION")
    private String apiVersion;

    @Expose
    @SerializedName("INPUTS")
    private String[] inputs;

    @Expose
    @SerializedName("MODEL_NAME")
    private String modelName;

    @Expose
    @SerializedName("DISPLAY_MODEL_NAME")
    private String displayModelName;

    public String getSettingsRoot() {
        return settingsRoot;
    }

    public VZRestApiUtils.ApiSpecVersion getApiSpecVersion() {
        return VZRestApiUtils.computeSpecVersionFromString(apiVersion != null ? apiVersion : "");
    }

    public String[] getInputs() {
        return inputs != null ? inputs : new String[0];
    }

    public String getModelName() {
        return modelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public boolean isTelevision() {
        return VZRestEndpoint.G_TV_SETTINGS_ROOT.getSegment().equalsIgnoreCase(settingsRoot);
    }

    public boolean isAudioDevice() {
        return VZRestEndpoint.G_AUDIO_SETTINGS_ROOT.getSegment().equalsIgnoreCase(settingsRoot);
    }
}
