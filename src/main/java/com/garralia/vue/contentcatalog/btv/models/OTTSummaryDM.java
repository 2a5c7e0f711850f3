/*
 * Gson model adding OTT fields to a program format summary: HTTP and custom scheme URLs, a source
 * id and a tune-in token, all read through plain getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

/**
 * DM for an OTT reference.
 */
public class OTTSummaryDM extends ProgramFormatSummaryDM {
    @Expose @SerializedName("HttpSchemeUrl") private String mHttpSchemeUrl;
    @Expose @SerializedName("CustomSchemeUrl") private String mCustomSchemeUrl;
    /**
     * Primitive, so it stays 0 when "SourceId" is missing.
     */
    @Expose @SerializedName("SourceId") private long mSourceId;
    @Expose @SerializedName("TuneInToken") private String mTuneInToken;

    public OTTSummaryDM() {
        // Passes TypeId.OttSummary up to the program format summary.
        super(TypeId.OttSummary);
    }

    public String getCustomSchemeUrl() {
        return mCustomSchemeUrl;
    }

    public String getHttpSchemeUrl() {
        return mHttpSchemeUrl;
    }

    public long getSourceId() {
        return mSourceId;
    }

    public String getTuneInToken() {
        return mTuneInToken;
    }
}
