/*
 * A top-level model for a full firehose view, holding a title, a Form read from the "Criteria" key
 * and a DataNode of items read from "Items". With no setters, the fields come only from
 * deserialization.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

public class FirehoseFullViewDM extends DataModelBase {

    @Expose
    @SerializedName("Criteria")
    private Form mForm;

    @Expose
    @SerializedName("Items")
    private DataNode mItems;

    @Expose
    @SerializedName("Title")
    private TextDM mTitleDm;

    public FirehoseFullViewDM() {
        super(TypeId.FirehoseFullView);
    }

    public Form getForm() {
        return mForm;
    }

    public DataNode getItems() {
        return mItems;
    }

    public TextDM getTitleDm() {
        return mTitleDm;
    }

}
