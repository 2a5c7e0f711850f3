/*
 * Abstract base for list summaries bound from JSON, made up of a title, subtitle, pivot text,
 * overflow menu and a list of summary item handles. Item access goes through
 * DataHandle.expandIfNecessary. After that, getContents hands back the data of handles that have a
 * frame, and getExpandedDataHandles hands back the handles themselves, both through the caller's
 * callback. The item click and the pivot click both navigate to getUrl() with the flag true, and
 * setIsFromCatalog pushes its flag down to every item handle.
 */
package com.garralia.vue.model.model;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.OverflowMenuBom;
import com.garralia.vue.core.content.ContentItem;
import com.garralia.vue.model.model.util.Callback;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.AdapterProvider;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ListSummaryDM extends DataModelBase implements AdapterProvider, ModuleItem, SubtitledItem {

    @SerializedName("SummaryItems")
    @Expose
    protected List<DataHandle> mItems;

    @SerializedName("Overflow")
    @Expose
    protected OverflowMenuBom mOverflow;

    @SerializedName("PivotText")
    @Expose
    protected String mPivotText;

    @SerializedName("SubTitle")
    @Expose
    protected String mSubtitle;

    @SerializedName("Title")
    @Expose
    protected String mTitle;

    public ListSummaryDM() {
        // Every list summary is tagged ListSummary whatever its subclass, since this is the only
        // constructor.
        super(TypeId.ListSummary);
    }

    @Override
    public String getAspect() {
        // A fixed string, the same for every list.
        return ".67";
    }

    @Override
    public void getButtonClickListener(ResultCallback2<View.OnClickListener> callback)
    {

    }

    @Override
    public void getButtonTitle(ResultCallback2<String> callback)
    {
        // Calls back at once with the pivot text, which is null when the JSON lacked PivotText.
        callback.callback(getPivotText());
    }

    @Override
    public int getContentSize() {
        // Counts the raw handles before expansion, so it can exceed the size of the list
        // getContents delivers.
        return mItems.size();
    }

    @Override
    public <T> void getContents(final ResultCallback2<List<T>> callback) {
        DataHandle.expandIfNecessary(mItems, new Callback<List<DataHandle>>() {
            @Override
            public void success(List<DataHandle> dataHandles) {
                // The contents are the frames' data, in the order of the handles.
                List<DataModelBase> contentItems = new ArrayList<>();
                for (DataHandle dataHandle : dataHandles) {
                    // Frame-less handles are skipped rather than added as null entries.
                    if (dataHandle.hasDataFrame()) {
                        contentItems.add(dataHandle.getFramePayload());
                    }
                }
                // Unchecked cast. T must be compatible with the data elements, or the
                // caller fails with ClassCastException when it reads an element.
                callback.callback((List<T>) contentItems);
            }
        });
    }

    public void getExpandedDataHandles(final ResultCallback2<List<DataHandle>> callback) {
        DataHandle.expandIfNecessary(mItems, new Callback<List<DataHandle>>() {
            @Override
            public void success(List<DataHandle> dataHandles) {
                // Unlike getContents, this passes the expanded handles through unfiltered,
                // including ones without a data frame.
                callback.callback(dataHandles);
            }
        });
    }

    @Override
    public String getImageAltText() {
        // The alt text is simply the title.
        return getTitle();
    }

    @Override
    public long getItemType() {
        // The item type is the model's type id.
        return getTypeId();
    }

    public List<DataHandle> getItems() {
        return mItems;
    }

    @Override
    public String getImageUrl(int height, int width) {
        return "";
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int height, int width)
    {

    }

    public OverflowMenuBom getOverflow() {
        return mOverflow;
    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> callback,String analyticsPlacementId)
    {

    }

    @Override
    public View.OnClickListener getClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl() is resolved at click time, so a subclass's URL is used; the pivot
                // listener below navigates the same way.
                ViDApi.navigateToUrl(ListSummaryDM.this, getUrl(), true);
            }
        };
    }

    @Override
    public String getPivotText() {
        return mPivotText;
    }

    @Override
    public View.OnClickListener getPivotClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViDApi.navigateToUrl(ListSummaryDM.this, getUrl(), true);
            }
        };
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return mSubtitle;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public void setIsFromCatalog(boolean isFromCatalog) {
        // Sets this model's flag first and then each handle's. mItems must be non-null here, as
        // the loop reads it directly.
        super.setIsFromCatalog(isFromCatalog);
        for (DataHandle item : mItems) {
            item.setIsFromCatalog(isFromCatalog);
        }
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public void setUrl(String url) {
    }

    public void setViewContext(int viewContext) {
        // Writes the inherited view context field directly.
        mViewContext = viewContext;
    }

    public void setmItems(List<DataHandle> mItems) {
        // Replaces the handle list wholesale; flags set earlier through setIsFromCatalog are not
        // applied to the new handles.
        this.mItems = mItems;
    }
}
