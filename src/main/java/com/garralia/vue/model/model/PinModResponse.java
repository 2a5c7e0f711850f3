package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

/**
 * The answer to a batch of pin changes: whether the server applied it.
 */
public class PinModResponse extends DataModelBase
{
    @Expose
    @SerializedName("Success")
    private Boolean mSuccess;

    public PinModResponse()
    {
        super(TypeId.PinModResponse);
    }

    public Boolean getSuccess()
    {
        return mSuccess;
    }
}
