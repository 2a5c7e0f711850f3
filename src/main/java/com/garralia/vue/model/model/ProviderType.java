/*
 * A provider type's id and name from JSON. The three constants give the ids 1, 2 and 3 for the
 * cable, satellite and OTA types, to compare against getId.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProviderType {

    @Expose
    @SerializedName("Id")
    private Integer mId;
    @Expose
    @SerializedName("Type")
    private String mType;

    public static final int CABLE_PROVIDER_TYPE_ID = 1;
    public static final int SATELLITE_PROVIDER_TYPE_ID = 2;
    public static final int OTA_PROVIDER_TYPE_ID = 3;

    public Integer getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }
}
