/*
 * Gson model of a collection screen holding a title, featured queues typed as MyQueueDM and
 * personal entries kept as base models; the getters return the deserialized lists as they are, and
 * the constructor tags it TypeId.MyCollection.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class MyCollectionDM extends DataModelBase {

    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("Title")
    private TextDM mTitle;

    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("Featured")
    private List<MyQueueDM> mFeaturedCollections;

    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("Personal")
    private List<DataModelBase> mPersonalCollections;

    public MyCollectionDM() {
        super(TypeId.MyCollection);
    }

    public List<MyQueueDM> getFeaturedCollections() {
        return mFeaturedCollections;
    }

    public List<DataModelBase> getPersonalCollections() {
        return mPersonalCollections;
    }

    public String getTitleText() {
        // Dereferences the title, so it needs "Title" in the data; getTitleTextDM returns it
        // unchecked.
        return mTitle.getText();
    }

    public TextDM getTitleTextDM() {
        return mTitle;
    }
}
