/*
 * Gson-mapped selection list with a header text, item handles and a pivot button. It is shown
 * through DisplayableItem. The title comes from the header, item type and view type come from the
 * base model, and several interface methods return null or do nothing. getSubDataHandles gathers
 * every handle the list refers to, pivot first.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.DisplayableItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SelectionListDM extends DataModelBase implements DisplayableItem {

    @Expose
    @SerializedName("Header")
    protected TextDM mHeader;

    @Expose
    @SerializedName("ItemHandles")
    protected List<DataHandle> mItemHandles;

    @Expose
    @SerializedName("PivotButton")
    protected ButtonDM mPivotButton;

    public SelectionListDM(){
        super(TypeId.SelectionList);
    }

    /**
     * Lets subclasses keep this layout under their own type id.
     */
    public SelectionListDM(TypeId typeId){
        super(typeId);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public void getClickListener(@NonNull ResultCallback2<View.OnClickListener> listener, @Nullable String className) {

    }

    public TextDM getHeader(){
        return mHeader;
    }

    @Override
    public String getId(){
        return null;
    }

    @Override
    public String getImageAltText() {
        // Alt text is the header text, so it is null without a header.
        return getTitle();
    }

    @Override
    public String getImageUrl(int width, int height) {
        return null;
    }

    @Override
    public void getImageUrl(@NonNull ResultCallback2<String> listener, int width, int height) {

    }

    public List<DataHandle> getItemHandles(){
        return mItemHandles;
    }

    @Override
    public long getItemType(){
        return getTypeId();
    }

    public ButtonDM getPivotButton(){
        return mPivotButton;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    /**
     * The pivot handle comes first, then the items in order, so 3 items give a list of 4 with the
     * pivot at index 0. It throws if the pivot button or item list is null; a null pivot handle is
     * still added.
     */
    public List<DataHandle> getSubDataHandles() {
        List<DataHandle> subHandles = new ArrayList<>();
        subHandles.add(mPivotButton.getPivotHandle());
        subHandles.addAll(mItemHandles);
        return subHandles;
    }

    @Override
    public String getTitle(){
        // Null without a header, otherwise the header's text.
        if(mHeader == null)
            return null;
        return mHeader.getText();
    }

    public String getUrl() {
        return null;
    }

    public int getViewType() {
        return getViewContext();
    }

    public Boolean isCastable() {
        return false;
    }

    @Override
    public void setUrl(final String uriString) {

    }
}
