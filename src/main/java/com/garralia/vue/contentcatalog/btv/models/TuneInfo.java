/*
 * Gson-mapped pair of a channel number string and a program format id; the id is a boxed Long, so
 * it stays null when the JSON leaves it out.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TuneInfo {
    @Expose
    @SerializedName("ChannelNumber")
    private String mChannelNumber;

    @Expose
    @SerializedName("ProgramFormatId")
    private Long mProgramFormatId;

    public String getChannelNumber() {
        return mChannelNumber;
    }

    public Long getProgramFormatId() {
        return mProgramFormatId;
    }
}
