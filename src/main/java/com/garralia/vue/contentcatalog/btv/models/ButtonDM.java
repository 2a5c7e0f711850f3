/*
 * Button model that Gson fills with a text and an image summary. Its pivot handle is resolved
 * through a fallback chain over these parts.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

public class ButtonDM extends DataModelBase {

    @SerializedName("Text")
    @Expose
    private TextDM mTextDM;

    @SerializedName("Image")
    @Expose
    private ImageSummaryDM mImageHandle;

    public ButtonDM() {
        super(TypeId.Button);
    }

    public TextDM getTextDM() {
        return mTextDM;
    }

    public ImageSummaryDM getImageSummary() {
        return mImageHandle;
    }

    /**
     * The lookup order is the inherited mPivotHandle, then the text's handle, then the image's
     * handle. It returns null when none of these is present. It also returns null when the text
     * exists but has no handle, because a present text ends the search before the image is
     * checked.
     */
    @Override
    public DataHandle getPivotHandle() {
        if (mPivotHandle != null) {
            return mPivotHandle;
        }
        if (mTextDM != null) {
            return mTextDM.getPivotHandle();
        }
        if (mImageHandle != null) {
            return mImageHandle.getPivotHandle();
        }
        return null;
    }
}
