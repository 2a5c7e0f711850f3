/*
 * Node holding a label's text and image summary from JSON, tagged with TypeId.LabelBom; either
 * getter returns null when its field is absent.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

public class LabelBom extends Node {
    @SerializedName("Text")
    @Expose
    private TextDM mText;

    @SerializedName("Image")
    @Expose
    private ImageSummary mImageSummary;

    public LabelBom() {
        super(TypeId.LabelBom);
    }
    public ImageSummary getImageSummary() {
        return mImageSummary;
    }
    public TextDM getText() {
        return mText;
    }
}
