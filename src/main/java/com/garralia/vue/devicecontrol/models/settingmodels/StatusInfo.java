package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The STATUS of a device reply: RESULT ("SUCCESS" or an error name such as "UNAUTHORIZED" or
 * "HASHVAL_ERROR") and a DETAIL text.
 */
public class StatusInfo {
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_UNAUTHORIZED = "UNAUTHORIZED";

    @Expose
    @SerializedName("RESULT")
    private String result;

    @Expose
    @SerializedName("DETAIL")
    private String detail;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isSuccess() {
        return RESULT_SUCCESS.equalsIgnoreCase(result);
    }

    /** A RESULT other than success; a status without a RESULT is no error. */
    public boolean isError() {
        return result != null && !isSuccess();
    }

    public boolean isUnauthorized() {
        return RESULT_UNAUTHORIZED.equalsIgnoreCase(result);
    }

    @Override
    public String toString() {
        return result + (detail != null ? " (" + detail + ")" : "");
    }
}
