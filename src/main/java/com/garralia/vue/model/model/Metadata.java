package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One key and value of a model's "Metadata" list.
 */
public class Metadata
{
    @Expose
    @SerializedName("Key")
    private String mKey;

    @Expose
    @SerializedName("Value")
    private String mValue;

    public String getKey()
    {
        return mKey;
    }

    public String getValue()
    {
        return mValue;
    }
}
