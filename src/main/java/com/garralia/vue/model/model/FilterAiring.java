/*
 * Gson-mapped pair of an event id and a last token, read from the "EventId" and "LastToken" keys
 * and returned as boxed values that may be null.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilterAiring {

    @SerializedName("EventId")
    @Expose
    private Integer mEventId;

    @SerializedName("LastToken")
    @Expose
    private  Long mLastToken;

    public Integer getEventId() {
        return mEventId;
    }

    public Long getLastToken() {
        return mLastToken;
    }
}
