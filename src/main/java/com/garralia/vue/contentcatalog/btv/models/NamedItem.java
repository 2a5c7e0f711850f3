/*
 * Gson model of a name paired with a Transformable value; the no-argument constructor tags it
 * TypeId.NamedItem.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

/**
 * HelperClass to deserialize a Data Handle of type NamedItem.
 */
public class NamedItem extends DataModelBase {
    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("Name") private String mName;
    @Expose @SerializedName("Value") private Transformable mValue;

    public NamedItem() {
        super(TypeId.NamedItem);
    }

    /**
     * Lets subclasses reuse the name and value fields under their own type id.
     */
    public NamedItem(@NonNull TypeId typeId) {
        super(typeId);
    }

    public String getName() {
        return mName;
    }

    public Transformable getValue() {
        return mValue;
    }
}
