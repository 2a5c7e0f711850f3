/*
 * Gson-mapped model whose only added field is the string read from the "Debug" key; the
 * constructor tags it with the Debug type id.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

public class DebugDM extends DataModelBase {

    @SerializedName("Debug")
    @Expose
    private String mDebug;

    public DebugDM() {
        super(TypeId.Debug);
    }

    public String getDebug() {
        return mDebug;
    }
}
