/*
 * Gson-mapped single review: a score, subtitle texts, review text and a professional flag. Values
 * are read through getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ReviewSummaryDM extends DataModelBase {

    /**
     * A boxed Boolean that is null when absent. Unboxing the result of isProfessional() would then
     * throw.
     */
    @Expose
    @SerializedName("isProfessional")
    private Boolean isProfessional;

    @Expose
    @SerializedName("Score")
    private RatingScore mScore;

    @Expose
    @SerializedName("SubTitles")
    private List<TextDM> mSubTitles;

    @Expose
    @SerializedName("Text")
    private TextDM mReviewText;

    public ReviewSummaryDM(){
        super(TypeId.ReviewSummary);
    }

    /**
     * Dereferences mReviewText, so it throws when "Text" was missing. getReviewTextDM returns the
     * possibly null model instead.
     */
    public String getReviewText() {
        return mReviewText.getText();
    }

    public TextDM getReviewTextDM(){
        return mReviewText;
    }

    public RatingScore getScore() {
        return mScore;
    }

    public List<TextDM> getSubTitles() {
        return mSubTitles;
    }

    public Boolean isProfessional(){
        return isProfessional;
    }
}
