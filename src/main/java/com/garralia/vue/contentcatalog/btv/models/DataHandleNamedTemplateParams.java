/*
 * Gson-mapped template parameter holding one name, which also forms its cache key.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class DataHandleNamedTemplateParams extends Transformable {

    @Expose
    @SerializedName("Name")
    private String mName;

    public DataHandleNamedTemplateParams() {
        super(TypeId.DataHandleNamedTemplateParams);
    }

    @Override
    public String getCacheKey() {
        // Wraps the name, so "foo" gives "(dhntp-foo)"; a null or empty name gives a null key.
        return !TextUtils.isEmpty(mName) ? String.format("(dhntp-%s)", mName) : null;
    }

    public String getName() {
        return mName;
    }
}
