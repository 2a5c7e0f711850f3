/*
 * Gson-mapped answer saying whether an update is required and giving the store address, read from
 * "IsForceUpdateRequired" and "StoreUrl"; a missing flag reads as false.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForceUpdateInfo {

    @Expose
    @SerializedName("IsForceUpdateRequired")
    private boolean mIsForceUpdateRequired;

    @Expose
    @SerializedName("StoreUrl")
    private String mStoreUrl;

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public boolean isForceUpdateRequired() {
        return mIsForceUpdateRequired;
    }
}
