/*
 * Gson-mapped video summary that supplies a title, subtitle, background image and video URL to
 * module UIs; clicking it launches PlayTrailerActivity with the video URL. Image URLs and alt text
 * come from the background image handle, sized per request and resolved with this model's view
 * context. Most other ModuleItem members are empty or return null.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.activities.PlayTrailerActivity;
import com.garralia.vue.core.image.ImageProvider;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.List;

public class VideoSummaryDM extends DataModelBase implements ImageProvider, ModuleItem, SubtitledItem {
    @Expose
    @SerializedName("Title")
    private String mTitle;

    @Expose
    @SerializedName("SubTitle")
    private String mSubtitle;

    @Expose
    @SerializedName("VideoUrl")
    private String mVideoUrl;

    @Expose
    @SerializedName("BackgroundImage")
    private ImageHandle mBackgroundImage;

    @Expose
    @SerializedName("FilterColor")
    private String mFilterColor;

    public VideoSummaryDM() {
        super(TypeId.VideoSummary);
    }

    @Override
    public String getSubtitle() {
        return mSubtitle;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public ImageHandle getBackgroundImage() {
        return mBackgroundImage;
    }

    public String getFilterColor() {
        return mFilterColor;
    }

    /**
     * The callback is invoked only when a background image exists; with none it is never called,
     * so callers must not wait on it.
     */
    @Override
    public void getImageUrl(ResultCallback2<String> callback, int width, int height) {
        if (mBackgroundImage != null) {
            callback.callback(mBackgroundImage.getImageUrl(getViewContext(), width, height));
        }
    }

    /**
     * Unlike the callback form, this synchronous form returns an empty string rather than nothing
     * when there is no image.
     */
    @Override
    public String getImageUrl(int width, int height) {
        if (mBackgroundImage != null)
            return mBackgroundImage.getImageUrl(getViewContext(), width, height);
        else
            return "";
    }

    @Override
    public String getUrl() {
        return getVideoUrl();
    }

    /**
     * No-op, so the URL always comes from the deserialized VideoUrl field.
     */
    @Override
    public void setUrl(String url) {
    }

    @Override
    public Boolean isCastable() {
        return false;
    }

    /**
     * Prefers the image's own alt text and falls back to the title; if both are null the result is
     * null.
     */
    @Override
    public String getImageAltText() {
        if(mBackgroundImage != null && mBackgroundImage.getAltText() != null) {
            return mBackgroundImage.getAltText();
        }
        return getTitle();
    }

    @Override
    public String getAspect() {
        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public View getView(Context context) {
        return null;
    }

    /**
     * Reports the view context as the view type, so the same item shown in different contexts gets
     * different view types.
     */
    @Override
    public int getViewType() {
        return getViewContext();
    }

    @Override
    public void getButtonTitle(ResultCallback2<String> callback) {

    }

    @Override
    public void getButtonClickListener(ResultCallback2<OnClickListener> callback) {

    }

    @Override
    public <T> void getContents(ResultCallback2<List<T>> callback) {

    }

    @Override
    public void getClickListener(ResultCallback2<OnClickListener> callback, String pivot) {

    }

    /**
     * Counts as a single content item.
     */
    @Override
    public int getContentSize() {
        return 1;
    }

    /**
     * A new listener is made on each call. It reads getUrl only when clicked and starts the
     * activity from the clicked view's context, passing the URL under the "trailerurl" extra.
     */
    @Override
    public OnClickListener getClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playIntent = new Intent(v.getContext(), PlayTrailerActivity.class);
                playIntent.putExtra("trailerurl", getUrl());
                v.getContext().startActivity(playIntent);
            }
        };
    }

    @Override
    public OnClickListener getPivotClickListener() {
        return null;
    }

    @Override
    public String getPivotText() {
        return null;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }
}
