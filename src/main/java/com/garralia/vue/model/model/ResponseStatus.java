/*
 * Status block returned by API calls, such as the response to putUserLineupId: a success flag plus
 * a message id and text. All three are boxed and stay null when the JSON omits them.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseStatus {
    @Expose
    @SerializedName("Success")
    private Boolean mSuccess;
    @Expose
    @SerializedName("MessageId")
    private Long mMessageId;
    @Expose
    @SerializedName("MessageText")
    private String mMessageText;

    public Long getMessageId() {
        return mMessageId;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public Boolean getSuccess() {
        return mSuccess;
    }
}
