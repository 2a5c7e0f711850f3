/*
 * Data model with what a cast session needs for one program: program format id, content id and
 * type, stream and media type ids, duration in milliseconds, custom data and media metadata JSON,
 * an image URL and a deep link. The public no-argument constructor tags it with the ChromecastInfo
 * type id, and Gson can use that constructor when it builds the object from JSON. copy produces a
 * variant that differs only in its content id, its custom data or both.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

public class ChromecastInfoDM extends DataModelBase
{
    @Expose
    @SerializedName("ProgramFormatId")
    private long mProgramFormatId;
    @Expose
    @SerializedName("ContentId")
    private String mContentId;
    @Expose
    @SerializedName("ContentType")
    private String mContentType;
    @Expose
    @SerializedName("StreamTypeId")
    private int mStreamTypeId;
    @Expose
    @SerializedName("MediaTypeId")
    private int mMediaTypeId;
    @Expose
    @SerializedName("DurationMs")
    private long mDurationMs;
    /**
     * This field and the two below are public, so callers can read or change them directly as well
     * as through the getters.
     */
    @Expose
    @SerializedName("CustomDataJson")
    public String mCustomData;
    @Expose
    @SerializedName("MediaMetaDataJson")
    public String mMediaMetadataJson;
    @Expose
    @SerializedName("ImageUrl")
    public String mImageUrl;

    @Expose
    @SerializedName("DeepLinkUrl")
    private String mDeepLinkUrl;

    public ChromecastInfoDM() {
        super(TypeId.ChromecastInfo);
    }

    ChromecastInfoDM(long programFormatId, String contentId, String contentType, int streamTypeId, int mediaTypeId,
                     long durationInMilis, String customData, String mediaMetadata, String imageUrl, String deepLinkUrl) {
        mProgramFormatId = programFormatId;
        mContentId = contentId;
        mContentType = contentType;
        mStreamTypeId = streamTypeId;
        mMediaTypeId = mediaTypeId;
        mDurationMs = durationInMilis;
        mCustomData = customData;
        mMediaMetadataJson = mediaMetadata;
        mImageUrl = imageUrl;
        mDeepLinkUrl = deepLinkUrl;
    }

    /**
     * Backs copy: it starts from this(), so the new object gets the ChromecastInfo type id, then
     * takes every field from that object, replacing the content id and custom data only where the
     * given values are non-null. For example, copy(null, "x") keeps the content id and swaps only
     * the custom data.
     */
    private ChromecastInfoDM(String contentId, String customData, ChromecastInfoDM that) {
        this();
        mContentId = contentId == null ? that.getContentId() : contentId;
        mProgramFormatId = that.getProgramFormatId();
        mContentType = that.getContentType();
        mStreamTypeId = that.getStreamTypeId();
        mMediaTypeId = that.getMediaTypeId();
        mDurationMs = that.getDurationMs();
        mCustomData = customData == null ? that.getCustomData() : customData;
        mMediaMetadataJson = that.getMediaMetadataJson();
        mImageUrl = that.getImageUrl();
        mDeepLinkUrl = that.getDeepLinkUrl();
    }

    /**
     * Leaves this object unchanged; passing null for either argument keeps the current value.
     */
    public ChromecastInfoDM copy(String contentId, String customData) {
        return new ChromecastInfoDM(contentId, customData, this);
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getCustomData() {
        return mCustomData;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    public String getImageUrl(){
        return mImageUrl;
    }

    public String getMediaMetadataJson(){
        return mMediaMetadataJson;
    }

    public int getMediaTypeId() {
        return mMediaTypeId;
    }

    public long getProgramFormatId() {
        return mProgramFormatId;
    }

    public int getStreamTypeId() {
        return mStreamTypeId;
    }
}
