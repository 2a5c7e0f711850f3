/*
 * A Node subtype that carries one Transformable read from the "Data" key, which can be read or
 * replaced through its getter and setter.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

@SuppressWarnings("unused")
public class DataNode extends Node {

    @Expose
    @SerializedName("Data")
    private Transformable mData;

    public DataNode() {
        super(TypeId.DataNodeBom);
    }

    public Transformable getData() {
        return mData;
    }

    public void setData(Transformable data) {
        mData = data;
    }
}
