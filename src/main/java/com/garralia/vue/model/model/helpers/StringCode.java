package com.garralia.vue.model.model.helpers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message text for a numeric code, such as an error string of the app configuration.
 */
public class StringCode {

    @SerializedName("Text")
    @Expose
    private String mText;

    public String getText() {
        return this.mText;
    }
}
