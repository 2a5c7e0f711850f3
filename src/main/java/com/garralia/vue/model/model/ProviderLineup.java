/*
 * One lineup offered for a postal code. It links to its Provider by mProviderId, which
 * ProviderLineupInfo compares with Provider.getId. Title and subtitle can be replaced after
 * loading; the other fields are read-only.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProviderLineup {

    @Expose
    @SerializedName("DeviceType")
    private String mDeviceType;
    @Expose
    @SerializedName("Id")
    private Long mId;
    @Expose
    @SerializedName("NumStations")
    private Integer mNumStations;
    @Expose
    @SerializedName("ProviderId")
    private Long mProviderId;
    @Expose
    @SerializedName("SubTitle")
    private String mSubtitle;
    @Expose
    @SerializedName("Title")
    private String mTitle;

    public String getDeviceType() {
        return mDeviceType;
    }

    public Long getId() {
        return mId;
    }

    public Integer getNumStations() {
        return mNumStations;
    }

    public Long getProviderId() {
        return mProviderId;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
