/*
 * Gson model pairing a title with a list of data handles, returned as stored.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;

import java.util.List;

public class MyQueueCollectionDM extends DataModelBase {
    @Expose @SerializedName("Title")
    private TextDM mTitle;

    @Expose @SerializedName("Handles")
    private List<DataHandle> mHandles;

    public List<DataHandle> getHandles() {
        return mHandles;
    }

    public String getTitle() {
        // Dereferences the title, so "Title" must be present.
        return mTitle.getText();
    }

    public TextDM getTitleTextDM() {
        return mTitle;
    }
}
