/*
 * Gson-mapped list row typed TwoColumnListItem that holds a left and a right data model, each
 * typed only as DataModelBase and exposed through plain getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

public class TwoColumnListItemDM extends DataModelBase {
    @Expose
    @SerializedName("LeftItem")
    private DataModelBase mLeftItem;
    @Expose
    @SerializedName("RightItem")
    private DataModelBase mRightItem;

    public TwoColumnListItemDM() {
        super(TypeId.TwoColumnListItem);
    }

    public DataModelBase getLeftItem() {
        return mLeftItem;
    }

    public DataModelBase getRightItem() {
        return mRightItem;
    }
}
