/*
 * Gson-mapped ILinksResponse holding a success flag, an error code under the JSON key "errCode",
 * and the list of Link entries.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinksResponse implements ILinksResponse
{
    @SerializedName("links")
    @Expose
    private List<Link> mLinks;

    @SerializedName("success")
    @Expose
    private boolean mSuccess;

    @SerializedName("errCode")
    @Expose
    private int mErrorCode;


    public LinksResponse(boolean success, int errorCode, List<Link> links)
    {
        mSuccess = success;
        mErrorCode = errorCode;
        mLinks = links;
    }

    @Override
    public int getErrorCode()
    {
        return mErrorCode;
    }

    @Override
    public List<Link> getLinks()
    {
        // Hands back the stored list itself, not a copy, so changes by a caller are seen by every
        // holder; it is null if null was passed in.
        return mLinks;
    }

    @Override
    public boolean isSuccess()
    {
        return mSuccess;
    }
}
