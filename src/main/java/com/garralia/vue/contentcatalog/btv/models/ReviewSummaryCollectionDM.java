/*
 * Gson-mapped collection of reviews: one header summary plus review entries, exposed through
 * getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ReviewSummaryCollectionDM extends DataModelBase {

    @Expose
    @SerializedName("Header")
    private ReviewSummaryDM mHeader;

    /**
     * Reviews are held as DataHandles, not as ReviewSummaryDM models.
     */
    @Expose
    @SerializedName("Reviews")
    private List<DataHandle> mReviews;

    public ReviewSummaryCollectionDM(){
        super(TypeId.ReviewSummaryCollection);
    }

    public ReviewSummaryDM getmHeader() {
        return mHeader;
    }

    public List<DataHandle> getmReviews() {
        return mReviews;
    }
}
