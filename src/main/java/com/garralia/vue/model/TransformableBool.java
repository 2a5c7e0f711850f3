package com.garralia.vue.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

/**
 * A boolean value, such as the value of a form's check box.
 */
public class TransformableBool extends Transformable {
    @SerializedName("Bool")
    @Expose
    private boolean mBool;

    public TransformableBool() {
        super(TypeId.TransformableBool);
    }

    @Override
    public String getCacheKey() {
        return String.format("(tb-%s)", mBool);
    }
}
