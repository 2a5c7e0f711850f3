/*
 * Read-only airing summary built by Gson: it adds a channel number, station id and station name to
 * the program-format summary fields it inherits. The constructor tags each instance with the
 * airing-summary type id.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

public class AiringSummaryDM extends ProgramFormatSummaryDM {

    @SerializedName("ChannelNumber")
    @Expose
    private String mChannelNumber;

    /**
     * This field is a primitive long, so a missing "StationId" key leaves 0 rather than null.
     */
    @SerializedName("StationId")
    @Expose
    private long mStationId;

    @SerializedName("StationName")
    @Expose
    private String mStationName;

    public AiringSummaryDM() {
        super(TypeId.AiringSummary);
    }

    public String getChannelNumber() {
        return mChannelNumber;
    }

    public long getStationId() {
        return mStationId;
    }

    public String getStationName() {
        return mStationName;
    }
}
