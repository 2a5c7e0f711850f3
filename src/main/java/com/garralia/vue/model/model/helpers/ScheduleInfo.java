/*
 * Gson model for a schedule's progress display with progress, text and background colours, a start
 * time and a duration. Gson fills each field by reflection from the JSON key named in its
 * SerializedName, and the fields are read only through getters.
 */
package com.garralia.vue.model.model.helpers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduleInfo {

    @SerializedName("ProgressColor")
    @Expose
    private String getProgressColor;
    @SerializedName("ProgressTextColor")
    @Expose
    private String mProgressTextColor;
    /**
     * Boxed Integer and Long leave a missing key as null rather than zero, so getDuration and
     * getStartTime can return null.
     */
    @SerializedName("Duration")
    @Expose
    private Integer mDuration;
    @SerializedName("StartTime")
    @Expose
    private Long mStartTime;
    @SerializedName("ProgressBackgroundColor")
    @Expose
    private String mProgressBackgroundColor;

    public Integer getDuration() {
        return this.mDuration;
    }

    public String getGetProgressColor() {
        return this.getProgressColor;
    }

    public String getProgressBackgroundColor() {
        return this.mProgressBackgroundColor;
    }

    public String getProgressTextColor() {
        return this.mProgressTextColor;
    }

    public Long getStartTime() {
        return this.mStartTime;
    }
}
