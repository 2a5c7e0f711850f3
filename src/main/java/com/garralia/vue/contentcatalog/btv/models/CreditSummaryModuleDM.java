/*
 * Gson-mapped module model for a credit summary, holding a title, pivot text, two buttons and two
 * ListDM lists read from JSON. getAdditionalRoles and getCarouselHandles each filter one list's
 * mixed items by TypeId into a typed list. getContents builds on getCarouselHandles: it expands
 * those handles asynchronously and passes the SimpleSummary data of the expanded handles to a
 * callback. Of the ModuleItem methods, only title, pivot text, alt text, content size, item type
 * and view type return data; the rest return null or false, or do nothing.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class CreditSummaryModuleDM extends DataModelBase implements ModuleItem {

    @SerializedName("Title")
    @Expose
    private String mTitle;

    @SerializedName("PivotText")
    @Expose
    private String mPivotText;

    @SerializedName("AdditionalRolesButton")
    @Expose
    private ButtonDM mAdditionalRolesButton;

    @SerializedName("AdditionalRoles")
    @Expose
    private ListDM mAdditionalRoles;

    @SerializedName("ViewAllButton")
    @Expose
    private ButtonDM mViewAllButton;

    @SerializedName("CarouselItems")
    @Expose
    private ListDM mCarouselItems;

    public CreditSummaryModuleDM() {
        // Passes TypeId.CreditSummaryModule to the base class; getItemType reports it back through
        // getTypeId().
        super(TypeId.CreditSummaryModule);
    }

    public ButtonDM getAdditionalRolesButton() {
        return mAdditionalRolesButton;
    }

    /**
     * Builds a new list on each call and returns it empty when mAdditionalRoles is null (no
     * AdditionalRoles in the JSON); items of any other type are dropped, so a list holding two
     * role summaries and one button yields two entries.
     */
    public List<CreditRoleSummaryDM> getAdditionalRoles() {
        final List<CreditRoleSummaryDM> additionalRoles = new ArrayList<>();

        if (null != mAdditionalRoles) {
            for (DataModelBase item : mAdditionalRoles.getItems()) {
                // The isOfType check is what makes the cast on the next line valid.
                if (item.isOfType(TypeId.CreditRoleSummary))
                    additionalRoles.add((CreditRoleSummaryDM) item);
            }
        }

        return additionalRoles;
    }

    public ButtonDM getViewAllButton() {
        return mViewAllButton;
    }

    public ListDM getCarouselItems() {
        return mCarouselItems;
    }

    /**
     * Same filtering as getAdditionalRoles: a new list on each call, empty when mCarouselItems is
     * null, keeping only DataHandle items.
     */
    public List<DataHandle> getCarouselHandles() {
        final List<DataHandle> carouselHandles = new ArrayList<>();

        if (null != mCarouselItems) {
            for (DataModelBase item : mCarouselItems.getItems()) {
                if (item.isOfType(TypeId.DataHandle))
                    carouselHandles.add((DataHandle) item);
            }
        }

        return carouselHandles;
    }

    /**
     * Reports only whether the carousel list object exists, not whether it holds any items.
     */
    public boolean hasCarouselItemFrames() {
        return (null == mCarouselItems) ? false : true;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getContentSize() {
        // Counts every carousel item, including ones that are not DataHandles, so it can exceed
        // getCarouselHandles().size(); three items, one of them not a handle, give 3 here but 2
        // handles.
        return (null == mCarouselItems) ? 0 : mCarouselItems.getItems().size();
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }

    @Override
    public String getImageAltText() {
        // The module title doubles as the image alt text.
        return getTitle();
    }

    @Override
    public String getImageUrl(int width, int height) {
        return null;
    }

    @Override
    public void getImageUrl(ResultCallback2<String> imageUrl, int width, int height) {

    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void getButtonTitle(ResultCallback2<String> buttonTitle) {

    }

    @Override
    public String getPivotText() {
        return mPivotText;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getAspect() {
        return null;
    }

    @Override
    public void getButtonClickListener(ResultCallback2<View.OnClickListener> onClickListenerResultCallback) {

    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> onClickListenerResultCallback, String pivotText) {

    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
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
        // The view type is the view context value kept by the base class.
        return getViewContext();
    }

    /**
     * The callback runs only after the handles expand. On failure the failure is logged and the
     * callback receives an empty list.
     */
    @Override
    public <T> void getContents(final ResultCallback2<List<T>> contentsCallback) {
        // Only the DataHandle items of the carousel are collected and expanded; other carousel
        // items never reach the callback.
        final List<DataHandle> handles = getCarouselHandles();

        DataHandle.expandIfNecessary(handles, new Callback<List<DataHandle>>() {
            @Override
            public void failure() {
                Log.i("Cast Crew", "Failure getting handles");
                contentsCallback.callback(new ArrayList<T>());
            }

            @Override
            public void success(List<DataHandle> value) {
                final List<SimpleSummary> listToPassOut = new ArrayList<>();
                // A handle contributes only if its frame and data exist and the data is a
                // SimpleSummary; anything else is skipped, so the result can be shorter than the
                // handle list.
                for (DataHandle dataHandle : value) {
                    Log.i("Cast TypeId", "" + dataHandle.getTypeId());

                    if (null != dataHandle.getDataFrame() && null != dataHandle.getDataFrame().getData() && dataHandle.getDataFrame().getData().isOfType(TypeId.SimpleSummary)) {
                        listToPassOut.add((SimpleSummary) dataHandle.getDataFrame().getData());
                    }
                }

                // Unchecked cast: the caller's T must accept SimpleSummary elements, or reading
                // them throws ClassCastException.
                contentsCallback.callback((List<T>) listToPassOut);
            }
        });
    }
}
