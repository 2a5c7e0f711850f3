/*
 * Label data model with text, an image and nested sub-labels of the same type, so labels can form
 * a tree; unlike LabelBom, it passes no TypeId to its base.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;

import java.util.List;

public class LabelDm extends DataModelBase {

    @SerializedName("Text")
    @Expose
    private TextDM mText;

    @SerializedName("Image")
    @Expose
    private ImageSummary mImageSummary;

    @SerializedName("SubLabels")
    @Expose
    protected List<LabelDm> mSubLabels;

    public ImageSummary getImageSummary() {
        return mImageSummary;
    }
    public List<LabelDm> getSubLabels() {
        return mSubLabels;
    }

    public TextDM getText() {
        return mText;
    }
}
