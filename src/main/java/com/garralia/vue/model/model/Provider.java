/*
 * A provider entry from the postal-code lineup data. It carries its id, MSO id and name, type id
 * and location, and implements Serializable. The displayed provider name comes from the JSON
 * "Description" member. ProviderLineupInfo matches getMsoId against MSO ids and getId against a
 * lineup's provider id.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Provider implements Serializable {

    @Expose
    @SerializedName("Id")
    private Long mId;
    @Expose
    @SerializedName("MsoId")
    private Long mMsoId;
    @Expose
    @SerializedName("MsoName")
    private String mMsoName;
    @Expose
    @SerializedName("ProviderTypeId")
    private Long mProviderTypeId;
    @Expose
    @SerializedName("Description")
    private String mProviderName;
    @Expose
    @SerializedName("Location")
    private String mLocation;

    public Long getId() {
        return mId;
    }

    public String getLocation() {
        return mLocation;
    }

    public Long getMsoId() {
        return mMsoId;
    }

    public String getMsoName() {
        return mMsoName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public Long getProviderTypeId() {
        return mProviderTypeId;
    }
}
