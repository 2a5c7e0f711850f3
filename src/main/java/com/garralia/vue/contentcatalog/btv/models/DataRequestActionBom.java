/*
 * Action model carrying a single DataHandle, read from the JSON "Handle" field and tagged with
 * TypeId.DataRequestActionBom.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.Action;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.btvresid.TypeId;

public class DataRequestActionBom extends Action {
    @SerializedName("Handle")
    @Expose
    private DataHandle mDataHandle;

    public DataRequestActionBom() {
        super(TypeId.DataRequestActionBom);
    }

    /**
     * Null when the JSON has no Handle field.
     */
    public DataHandle getDataHandle() {
        return mDataHandle;
    }
}
