/*
 * One name and value pair in a form submission, serialized under "Name" and "Value".
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class InputSubmission extends Transformable {

    @Expose
    @SerializedName("Name")
    private String mName;

    @Expose
    @SerializedName("Value")
    private Transformable mValue;

    public InputSubmission() {
        super(TypeId.InputSubmissionBom);
    }

    @Override
    public String getCacheKey() {
        // A null or empty name, or a null value, gives "". For example, name "genre" with a value
        // key "drama" gives "(genre:drama)".
        if (!TextUtils.isEmpty(mName) && mValue != null) {
            return String.format("(%s:%s)", mName, mValue.getCacheKey());
        }
        return "";
    }

    public String getName() {
        return mName;
    }

    public Transformable getValue() {
        return mValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setValue(Transformable value) {
        mValue = value;
    }
}
