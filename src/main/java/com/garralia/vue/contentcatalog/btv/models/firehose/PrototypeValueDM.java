/*
 * A prototype payload model; Node.retrieveAndApplyPrototype takes its value and copies it into
 * null fields of a node. It also carries an integer mode next to a ModeType enum of None and
 * Overwrite.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.NamedItem;
import com.garralia.vue.model.model.btvresid.TypeId;

@SuppressWarnings("unused")
public class PrototypeValueDM extends NamedItem {

    @Expose
    @SerializedName("Mode")
    private int mMode;

    public PrototypeValueDM() {
        super(TypeId.PrototypeValue);
    }

    public enum ModeType {
        None,
        Overwrite
    }
}
