/*
 * Pairs a list of vibe handles with a list of pin change infos for Gson. The constructor stores
 * both lists as given, and there are no getters.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PinModBatch {
    @SerializedName("Handles")
    @Expose
    private List<VibeHandle> mHandles;

    @SerializedName("Infos")
    @Expose
    private List<PinModInfo> mInfos;

    public PinModBatch(List<VibeHandle> handles, List<PinModInfo> infos) {
        mHandles = handles;
        mInfos = infos;
    }
}
