/*
 * Gson-mapped image summary holding an ImageHandle, optional play info and an image treatment id,
 * used as both a catalog item and a module item. Image URLs come from the ImageHandle: it uses
 * this model's own view context unless that is the wildcard, and then the caller's requested
 * context. Most other interface methods return empty strings, null or false, or do nothing. The
 * listener from getClickListener ignores clicks; ImageSummary overrides it.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.item.CatalogItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.ModuleItem;

import java.util.List;

public class ImageSummaryDM extends DataModelBase implements CatalogItem, ModuleItem {

    @SerializedName("ImageHandle")
    @Expose
    protected ImageHandle mImageHandle;

    @SerializedName("ProgramFormatPlayInfo")
    @Expose
    private ProgramFormatPlayInfo mProgramFormatPlayInfo;

    @SerializedName("ImageTreatmentId")
    @Expose
    protected long mImageTreatmentId;

    /**
     * Null until setIsFromCatalog is called; isFromCatalog returns it unchanged.
     */
    protected Boolean mIsFromCatalog;

    public ImageSummaryDM() {
        super(TypeId.ImageSummary);
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public int getContentSize() {
        // An image summary always counts as one content item.
        return 1;
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }

    private ImageHandle getImageHandle() {
        return mImageHandle;
    }

    @Override
    public String getImageUrl(int width, int height) {
        // Passes this model's own view context as the requested one, so a wildcard model asks the
        // handle for the wildcard context itself.
        return getImageUrl(getViewContext(), width, height);
    }

    /**
     * The requested context applies only when this model's context is the wildcard; with any other
     * context it is ignored, so a model with context A always asks the handle for A.
     */
    public String getImageUrl(int requestedViewContext, int width, int height) {
        int viewContext = getViewContext();
        if (viewContext != ViewContext.Wildcard.getValue()) {
            return mImageHandle.getImageUrl(viewContext, width, height);
        } else {
            return mImageHandle.getImageUrl(requestedViewContext, width, height);
        }
    }

    @Override
    public String getImageAltText() {
        // Null when the JSON has no ImageHandle.
        return (null == mImageHandle) ? null : mImageHandle.getAltText();
    }

    public long getImageTreatmentId() {
        return mImageTreatmentId;
    }

    @Override
    public void getImageUrl(ResultCallback2<String> imageUrl, int width, int height) {
        // Invokes the callback immediately on the calling thread with the synchronous URL.
        imageUrl.callback(getImageUrl(width, height));
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getAspect() {
        return "";
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return mProgramFormatPlayInfo;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getPivotText() {
        return "";
    }

    @Override
    public void getButtonTitle(ResultCallback2<String> buttonTitle) {
        // Delivers an empty title at once.
        buttonTitle.callback("");
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void getButtonClickListener(ResultCallback2<View.OnClickListener> onClickListenerResultCallback) {

    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> onClickListenerResultCallback, String pivotText) {

    }

    @Override
    public View.OnClickListener getClickListener() {
        // Returns a listener whose click does nothing; subclasses supply real behaviour.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public View.OnClickListener getPivotClickListener() {
        return null;
    }

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public Boolean isFromCatalog() {
        return mIsFromCatalog;
    }

    @Override
    public void setIsFromCatalog(boolean isFromCatalog) {
        mIsFromCatalog = isFromCatalog;
    }

    @Override
    public <T> void getContents(ResultCallback2<List<T>> contents) {

    }
}
