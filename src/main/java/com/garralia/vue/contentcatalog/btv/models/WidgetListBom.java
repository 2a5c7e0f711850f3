/*
 * Widget list node typed WidgetListBom; it adds a header button and a list of item data handles to
 * the fields it inherits from WidgetBom, and both are returned as deserialized.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Base view model for Widget List.
 */
public class WidgetListBom extends WidgetBom {
    @Expose
    @SerializedName("Items")
    private List<DataHandle> mItems;

    @Expose
    @SerializedName("Header")
    private ButtonDM mHeader;

    public WidgetListBom() {
        super(TypeId.WidgetListBom);
    }

    public List<DataHandle> getItems() {
        return mItems;
    }

    public ButtonDM getHeader() {
        return mHeader;
    }
}
