/*
 * Gson-mapped model holding a numeric value and a read-only flag, typed as TransformableNumber.
 * Its cache key is built from the number alone, so the flag never changes the key.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class TransformableNumber extends Transformable {
    @SerializedName("Number")
    @Expose
    private double mNumber;

    @SerializedName("IsReadOnly")
    @Expose
    private boolean mIsReadyOnly;

    public TransformableNumber() {
        super(TypeId.TransformableNumber);
    }

    @Override
    public String getCacheKey() {
        // Double.toString decides the key text; for example, a number of 3 gives "(tn-3.0)".
        String num = new Double(mNumber).toString();
        return String.format("(tn-%s)", num);
    }

    public double getNumber() {
        return mNumber;
    }

    public boolean isReadyOnly() {
        return mIsReadyOnly;
    }
}
