/*
 * Gson-mapped score entry holding a score, title, optional score image and a background shape and
 * color. RatingSummaryDM and ReviewSummaryDM read it.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.ImageHandle;

public class RatingScore {

    @Expose
    @SerializedName("BackgroundType")
     private RatingScoreBackground mScoreBackground;

    @Expose
    @SerializedName("BackgroundColor")
     private String mBackgroundColor;

    /**
     * A boxed Integer, so it is null when "Score" is missing, and callers that call toString on it
     * must have a value.
     */
    @Expose
    @SerializedName("Score")
     private Integer mScore;

    @Expose
    @SerializedName("Title")
     private String mTitle;

    @Expose
    @SerializedName("ScoreImageHandle")
     private ImageHandle mScoreImageHandle;


    /**
     * Shape drawn behind the score: none, circle or square.
     */
    public enum RatingScoreBackground{
        None(0),
        Circle(1),
        Square(2);

        private int mValue;

        private RatingScoreBackground(int value){
            mValue = value;
        }
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public Integer getScore() {
        return mScore;
    }

    public RatingScoreBackground getScoreBackground() {
        return mScoreBackground;
    }

    public ImageHandle getScoreImageHandle() {
        return mScoreImageHandle;
    }

    public String getTitle() {
        return mTitle;
    }
}
