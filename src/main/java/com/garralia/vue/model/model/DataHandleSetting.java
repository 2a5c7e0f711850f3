/*
 * Gson-mapped setting entry pairing a name and numeric id with a DataHandle; each getter returns
 * its deserialized value, or null where the JSON lacked that field.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataHandleSetting {
    @SerializedName("Name")
    @Expose
    protected String mName;

    @SerializedName("Id")
    @Expose
    protected Integer mId;

    @SerializedName("Handle")
    @Expose
    protected DataHandle mHandle;

    public DataHandle getHandle() {
        return mHandle;
    }

    public Integer getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
