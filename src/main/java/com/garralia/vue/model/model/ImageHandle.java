/*
 * Builds image URLs for an image referenced either by a numeric image id or by a vibe handle. When
 * an image id is present it takes priority, and the URL is a fixed path made of host, shared path
 * token, id and size. Otherwise the vibe handle is serialized to JSON, URL-encoded and sent as a
 * query together with a view context, the size and the type id. The host is read from app
 * preferences once per instance, while the path token is static and shared by all instances.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.content.ContentItem;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ImageHandle extends Transformable implements ContentItem {

    @SerializedName("AltText")
    @Expose
    private String mAltText;

    @SerializedName("Height")
    @Expose
    private Integer mHeight;

    @SerializedName("ImageId")
    @Expose
    private Long mImageId;

    @SerializedName("VibeHandle")
    @Expose
    private VibeHandle mVibeHandle;

    @SerializedName("ViewContextId")
    @Expose
    private Integer mViewContext;

    @SerializedName("Width")
    @Expose
    private Integer mWidth;

    /**
     * Shared by every instance; setImagePath changes it for all URLs built afterwards.
     */
    private static String IMAGE_PATH_TOKEN = "ios3";
    private String mImageHost;
    private Integer mParentViewContext;

    public ImageHandle() {
        super(TypeId.ImageHandle);
        // Read once at construction, with an empty-string default; later preference changes do not
        // reach existing handles.
        mImageHost = AppContext.getInstance().getPreferences().getString("preference_imageenvironment", "");
    }

    public ImageHandle(Long imageId) {
        // Chains to the no-arg constructor so the host is still read.
        this();
        mImageId = imageId;
    }

    public ImageHandle(VibeHandle vibeHandle, ViewContext viewContext) {
        this();
        mVibeHandle = vibeHandle;
        // viewContext must be non-null; only its integer value is kept.
        mViewContext = viewContext.getValue();
    }

    private String GetHost() {
        return mImageHost;
    }

    private String GetImageIdUrl(int height, int width) {
        // Example: with image id 42, height 100 and width 200 this yields
        // host/token/btv/1/42/1/100/200/0.jpg, with height before width in the path.
        return String.format(Locale.US, "%s/%s/btv/1/%s/%d/%d/%d/0.jpg", GetHost(), IMAGE_PATH_TOKEN, getImageId().toString(), 1, height, width);
    }

    private String GetVibeHandleUrl(int viewContext, int height, int width)
    {
        Gson gson = AppContext.getInstance().getGson();
        String vibeHandle = gson.toJson(mVibeHandle);

        // Serialized as JSON, so the integer 5 becomes "5".
        // Fall back to the passed-in view context, then to the wildcard context
        String vid = mViewContext != null ? gson.toJson(mViewContext) : null;
        if (TextUtils.isEmpty(vid)) {
            vid = gson.toJson(viewContext);
        }
        if (TextUtils.isEmpty(vid)) {
            vid = gson.toJson(ViewContext.Wildcard);
        }

        // The handle's own type id, serialized to JSON like the view context.
        String tid = gson.toJson(this.getTypeId());

        try{
            vibeHandle = URLEncoder.encode(vibeHandle,"utf-8");
        }
        catch (UnsupportedEncodingException uex){
            // move forward if failed
        }

        // The query names width before height, the reverse of the image-id URL's path.
        return String.format(Locale.US, "%s/%s/vibes/1/getimage.aspx?vibeHandle=%s&vid=%s&width=%d&height=%d&tid=%s", GetHost(), IMAGE_PATH_TOKEN, vibeHandle, vid, width, height, tid);
    }

    public static void setImagePath(String pref){
        IMAGE_PATH_TOKEN = pref;
    }

    public String getAltText() {
        return mAltText;
    }

    @Override
    public String getCacheKey() {
        return "";
    }

    public Integer getHeight() {
        return mHeight;
    }

    public Long getImageId() {
        return mImageId;
    }

    @Override
    public String getImageUrl(int height, int width) {
        // Uses this handle's own view context, or 0 when it has none.
        return getImageUrl(getViewContext() == null ? 0 : getViewContext(), height, width);
    }

    public String getImageUrl(int viewContext, int height, int width) {
        // When an image id is set, the vibe handle and both view contexts are ignored.
        if (mImageId != null) {
            return GetImageIdUrl(height, width);
        } else {
            return GetVibeHandleUrl(viewContext, height, width);
        }
    }

    public VibeHandle getVibeHandle() {
        return mVibeHandle;
    }

    public Integer getViewContext() {
        return mViewContext;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public void setParentViewContext(Integer parentViewContext)
    {
        mParentViewContext = parentViewContext;
    }
}
