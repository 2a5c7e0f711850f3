/*
 * Gson model of one queue tile: title, subtitle texts, overflow menu, image handle and image
 * treatment. Two getters pick fixed subtitle positions and return null when the list is too short;
 * the rest return the fields as stored.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.ImageTreatment;

import java.util.List;

public class MyQueueDM extends DataModelBase {
    @Expose @SerializedName("Title")
    private TextDM mTitle;
    @Expose @SerializedName("Subtitles")
    private List<TextDM> mSubtitles;
    @Expose @SerializedName("Overflow")
    private OverflowMenuBom mOverflow;
    @Expose @SerializedName("Image")
    private ImageHandle mImage;
    @Expose @SerializedName("ImageTreatmentId")
    private ImageTreatment mImageTreatment;

    public ImageHandle getImageHandle() {
        return mImage;
    }

    public ImageTreatment getImageTreatment() {
        return mImageTreatment;
    }

    public String getNumberOfShowings() {
        // The count of showings is the second subtitle, so it needs at least two entries.
        if (mSubtitles != null && mSubtitles.size() > 1) {
            return mSubtitles.get(1).getText();
        }
        return null;
    }

    public String getNumberOfSources() {
        // The count of sources is the first subtitle; null when the list is missing or empty.
        if (mSubtitles != null && mSubtitles.size() > 0) {
            return mSubtitles.get(0).getText();
        }
        return null;
    }

    public OverflowMenuBom getOverflowMenu() {
        return mOverflow;
    }

    public List<TextDM> getSubtitles() {
        return mSubtitles;
    }

    public String getTitle() {
        // Dereferences the title, so "Title" must be present.
        return mTitle.getText();
    }

    public TextDM getTitleTextDM() {
        return mTitle;
    }
}
