/*
 * A summary data model, filled by Gson from the exposed fields below, that supplies list and
 * module views with a title, a first subtitle, a primary image and play info. Most of the
 * interaction methods from the implemented interfaces return null or empty values, or do nothing,
 * so the item carries display data only. Image lookups use the first entry of the image handle
 * list together with the base class view context. Alt text falls back to the title when that entry
 * has none.
 */
package com.garralia.vue.model.model;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.LabelDm;
import com.garralia.vue.contentcatalog.btv.models.firehose.EventAction;
import com.garralia.vue.core.content.ContentItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.List;

public class SimpleSummaryDM extends DataModelBase
        implements ContentItem, ModuleItem, SubtitledItem {
    @Expose @SerializedName("Title") protected String mTitle;
    /**
     * Only the first entry is exposed through getSubtitle; getSubtitles returns the whole list as
     * deserialized.
     */
    @Expose @SerializedName("SubTitles") protected List<String> mSubtitles;
    /**
     * isCastable inspects this value; when it is absent, the item reports that it cannot be cast.
     */
    @Expose @SerializedName("ProgramFormatPlayInfo") protected ProgramFormatPlayInfo mProgramFormatPlayInfo;
    @Expose @SerializedName("SubtitleImageHandle") protected ImageHandle mSubtitleImageHandle;
    /**
     * Index 0 is the primary image for both URL methods and for alt text; a missing or empty list
     * yields no image.
     */
    @Expose @SerializedName("ImageHandles") protected List<ImageHandle> mImageHandles;
    @Expose @SerializedName("ForegroundImageHandles") protected List<ImageHandle> mForegroundImageHandles;
    @Expose @SerializedName("Label") protected LabelDm mLabel;
    @Expose @SerializedName("Events") protected List<EventAction> eventActions;

    public SimpleSummaryDM() {
        // Uses the default type id; the second constructor lets subclasses supply their own.
        super(TypeId.SimpleSummary);
    }

    public SimpleSummaryDM(TypeId typeId) {
        super(typeId);
    }

    @Override
    public String getId() {
        // This model carries no id, so callers always get null here.
        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSubtitle() {
        // Returns an empty string rather than null when there are no subtitles. For example,
        // SubTitles ["S1","E2"] gives "S1".
        if(mSubtitles != null && !mSubtitles.isEmpty())
            return mSubtitles.get(0);
        else
            return "";
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return mProgramFormatPlayInfo;
    }

    public ImageHandle getSubtitleImageHandle() {
        return mSubtitleImageHandle;
    }

    public List<String> getSubtitles() {
        return mSubtitles;
    }

    @Override
    public long getItemType() {
        // Returns the same value as getTypeId, so the module item type and the model type cannot
        // differ.
        return getTypeId();
    }

    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public String getImageUrl(int width, int height) {
        if (null == mImageHandles || mImageHandles.isEmpty()) {
            return "";
        }
        // Width and height pass through to the first handle with this model's view context, so the
        // same model can yield different URLs in different contexts.
        return getImageHandles().get(0).getImageUrl(getViewContext(), width, height);
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int width, int height) {
        // The callback runs only when a first image handle exists; with no images, it is not
        // invoked at all.
        if (null != mImageHandles && !mImageHandles.isEmpty()) {
            callback.callback(getImageHandles().get(0).getImageUrl(getViewContext(), width, height));
        }
    }

    @Override
    public String getImageAltText() {
        // A null first entry or a null alt text falls through to the title, which may itself be
        // null.
        if(mImageHandles != null && !mImageHandles.isEmpty()) {
            ImageHandle imageHandle = getImageHandles().get(0);
            if(imageHandle != null && imageHandle.getAltText() != null) {
                return imageHandle.getAltText();
            }
        }

        return getTitle();
    }

    @Override
    public String getUrl() {
        // The URL is always empty, and setUrl discards its argument, so this model never holds a
        // link.
        return "";
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public String getPivotText() {
        return null;
    }

    @Override
    public OnClickListener getPivotClickListener() {
        return null;
    }

    @Override
    public OnClickListener getClickListener() {
        return null;
    }

    @Override
    public void getClickListener(ResultCallback2<OnClickListener> callback, String url) {
        //Intentionally blank
    }

    @Override
    public int getContentSize() {
        return 0;
    }

    @Override
    public <T> void getContents(ResultCallback2<List<T>> callback) {

    }

    @Override
    public void getButtonClickListener(ResultCallback2<OnClickListener> callback) {

    }

    @Override
    public void getButtonTitle(ResultCallback2<String> callback) {

    }

    @Override
    public int getViewContext() {
        // mViewContext is held by the base class; getViewType and getImageUrl both depend on it.
        return mViewContext;
    }

    @Override
    public int getViewType() {
        // View type and view context are one value, so a single number selects both the layout
        // type and the image context.
        return getViewContext();
    }

    @Override
    public String getAspect() {
        return null;
    }

    public LabelDm getLabel() {
        return mLabel;
    }

    public List<ImageHandle> getImageHandles() {
        return mImageHandles;
    }

    public List<ImageHandle> getForegroundImageHandles() {
        return mForegroundImageHandles;
    }

    public List<EventAction> getEventAction() {
        return eventActions;
    }

    @Override
    public Boolean isCastable() {
        // Needs both the play info and its Chromecast info, because either can be missing from the
        // JSON.
        return (getProgramFormatPlayInfo() != null && getProgramFormatPlayInfo().getChromecastInfo() != null);
    }
}
