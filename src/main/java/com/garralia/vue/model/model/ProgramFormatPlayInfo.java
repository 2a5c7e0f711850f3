/*
 * Holds the parameters needed to play a program format. Gson fills the annotated fields from JSON,
 * and an auth token and optional custom data are attached afterwards. copy() builds a new instance
 * that keeps the ids, bypass flag and token, swaps in Chromecast info copied with a new media URL
 * and resolution id, and keeps the old deep link when no new one is given. getEntitlementContentId
 * and getStreamingUrl both read the Chromecast content id, the first only as a fallback.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.common.optional.OptionalValue;
import com.garralia.vue.model.CustomData;
import com.garralia.vue.model.model.btvresid.TypeId;

public class ProgramFormatPlayInfo extends DataModelBase {

    @Expose
    @SerializedName("ProgramFormatId")
    protected long mProgramFormatId;
    @Expose
    @SerializedName("ProgramFormatTypeId")
    protected int mProgramFormatTypeId;
    @Expose
    @SerializedName("EntitlementContentId")
    protected String mEntitlementContentId;
    @Expose
    @SerializedName("ChromecastInfo")
    protected ChromecastInfoDM mChromecastInfo;
    @Expose
    @SerializedName("BypassAuthentication")
    protected boolean mBypassAuthentication;
    @Expose
    @SerializedName("DeepLinkUrl")
    protected String mDeepLinkUrl;

    /**
     * This field has none of the JSON annotations. It is set through the package constructor or
     * setAuthToken, and copy() carries it over.
     */
    private String mAuthToken;

    /**
     * Starts as an empty OptionalValue rather than null. setCustomData replaces it with
     * OptionalValue.of of its argument.
     */
    private OptionalValue<CustomData> customData = OptionalValue.empty();

    public ProgramFormatPlayInfo() {
        super(TypeId.ProgramFormatPlayInfo);
    }

    /**
     * Unlike the other two constructors, this one does not chain to this(), so
     * super(TypeId.ProgramFormatPlayInfo) is not run. The implicit no-argument DataModelBase
     * constructor runs instead.
     */
    ProgramFormatPlayInfo(long mProgramFormatId, int mProgramFormatTypeId, String mEntitlementContentId,
                          ChromecastInfoDM mChromecastInfo, boolean mBypassAuthentication,
                          String mDeepLinkUrl, String authToken) {
        this.mProgramFormatId = mProgramFormatId;
        this.mProgramFormatTypeId = mProgramFormatTypeId;
        this.mEntitlementContentId = mEntitlementContentId;
        this.mChromecastInfo = mChromecastInfo;
        this.mBypassAuthentication = mBypassAuthentication;
        this.mDeepLinkUrl = mDeepLinkUrl;
        this.mAuthToken = authToken;
    }

    private ProgramFormatPlayInfo(String deepLinkUrl, String mediaUrl, String resolutionId, ProgramFormatPlayInfo playInfo) {
        // this() runs first so the copy gets the same TypeId as an instance built by the public
        // constructor.
        this();
        this.mBypassAuthentication = playInfo.hasBypassAuthentication();
        this.mProgramFormatId = playInfo.getProgramFormatId();
        this.mProgramFormatTypeId = playInfo.getProgramFormatTypeId();
        this.mEntitlementContentId = playInfo.getEntitlementContentId();
        // Chromecast info is copied only when the source has it. Otherwise mChromecastInfo stays
        // null, and getStreamingUrl on the copy returns null.
        if (playInfo.getChromecastInfo() != null) {
            this.mChromecastInfo = playInfo.getChromecastInfo().copy(mediaUrl, resolutionId);
        }
        this.mDeepLinkUrl = deepLinkUrl;
        // Only null means keep the source's deep link. An empty string is stored as given, so
        // copy("", url, res) clears the link, while copy(null, url, res) keeps it.
        if (this.mDeepLinkUrl == null) {
            this.mDeepLinkUrl = playInfo.getDeepLinkUrl();
        }
        this.mAuthToken = playInfo.getAuthToken();
    }

    public ProgramFormatPlayInfo copy(String deepLinkUrl, String mediaUrl, String resolutionId ) {
        return new ProgramFormatPlayInfo(deepLinkUrl, mediaUrl, resolutionId, this);
    }


    public String getAuthToken(){
        return mAuthToken;
    }

    public ChromecastInfoDM getChromecastInfo(){
        return mChromecastInfo;
    }

    public OptionalValue<CustomData> getCustomData() {
        return customData;
    }

    public String getDeepLinkUrl(){
        return mDeepLinkUrl;
    }

    /**
     * Falls back to the Chromecast content id when the entitlement id is null or empty. For
     * example, an id of "" with Chromecast info present returns getContentId(), and "" without
     * Chromecast info returns "".
     */
    public String getEntitlementContentId() {
        if (TextUtils.isEmpty(mEntitlementContentId) && mChromecastInfo != null) {
            return mChromecastInfo.getContentId();
        }
        return mEntitlementContentId;
    }

    /**
     * The URL the stream plays from: the Chromecast content id, where copy() puts the media URL.
     * Null without Chromecast info.
     */
    public String getStreamingUrl() {
        return mChromecastInfo != null ? mChromecastInfo.getContentId() : null;
    }

    public long getProgramFormatId(){
        return mProgramFormatId;
    }

    public int getProgramFormatTypeId(){
        return mProgramFormatTypeId;
    }

    public boolean hasBypassAuthentication(){
        return mBypassAuthentication;
    }

    public void setAuthToken(String authToken){
        this.mAuthToken = authToken;
    }

    public void setCustomData(final CustomData pCustomData) {
        customData = OptionalValue.of(pCustomData);
    }
}
