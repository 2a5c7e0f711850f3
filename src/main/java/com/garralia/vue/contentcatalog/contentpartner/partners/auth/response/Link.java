/*
 * Gson-mapped entry tying a content id to a mobile deep link and to a cast content id and cast
 * object string. All four values are set once in the constructor and read back through getters,
 * with no setters.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Link
{
    @SerializedName("contentId")
    @Expose
    private String mContentId;

    @SerializedName("mobileDeepLink")
    @Expose
    private String mMobileDeepLink;

    /**
     * The JSON key is "castCustomId" while the field and getter say castContentId, so renaming the
     * annotation value would stop this value from being read.
     */
    @SerializedName("castCustomId")
    @Expose
    private String mCastContentId;

    @SerializedName("castCustomObject")
    @Expose
    private String mCastCustomObject;

    public Link(String contentId, String mobileDeepLink, String castContentId, String castCustomObject)
    {
        mContentId = contentId;
        mMobileDeepLink = mobileDeepLink;
        mCastContentId = castContentId;
        mCastCustomObject = castCustomObject;
    }

    public String getCastContentId()
    {
        return mCastContentId;
    }

    public String getCastCustomObject() { return mCastCustomObject; }

    public String getContentId()
    {
        return mContentId;
    }

    public String getMobileDeepLink()
    {
        return mMobileDeepLink;
    }
}
