/*
 * Generic list model holding mixed DataModelBase items; callers such as CreditSummaryModuleDM
 * check isOfType before casting.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ListDM extends DataModelBase {
    @SerializedName("Items")
    @Expose
    private List<DataModelBase> mItems;

    public ListDM() {
        super(TypeId.List);
    }

    /**
     * Returns the deserialized list itself, or null when the JSON has no Items field.
     */
    public List<DataModelBase> getItems() {
        return mItems;
    }
}
