/*
 * Rating block model, filled by Gson, that fits a list of Rating groups to the ModuleItem and
 * RatingItem display interfaces. The text and logo getters read the first rating group and its
 * first score. isMovie scans every score title and caches the answer in mIsMovie, which
 * getUserScoreText relies on. Clicks go through PivotHandlerUtil using the pivot handle and view
 * context from DataModelBase. Several interface methods return null, 0 or false, or do nothing.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.RatingItem;

import java.util.List;

public class RatingSummaryDM extends DataModelBase implements ModuleItem, RatingItem {

    @Expose
    @SerializedName("AccentColor")
    private String mAccentColor;

    @Expose
    @SerializedName("BackgroundColor")
    private String mBackgroundColor;

    @Expose
    @SerializedName("LogoImageHandle")
    private ImageHandle mLogoImageHandle;

    /**
     * Order matters here: index 0 is treated as the main rating, and its first score as the main
     * score.
     */
    @Expose
    @SerializedName("Ratings")
    List<Rating> mRatings;

    @Expose
    @SerializedName("Title")
    private String mTitle;

    /**
     * Null means not yet worked out. After the first isMovie call the value stays fixed, even if
     * mRatings changes.
     */
    protected Boolean mIsMovie = null;

    public RatingSummaryDM() {
        super(TypeId.RatingSummary);
    }

    public String getAccentColor() {
        return mAccentColor;
    }

    public String getAspect(){
        return null;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void getButtonClickListener(@NonNull ResultCallback2<View.OnClickListener> listener) {

    }

    @Override
    public void getButtonTitle(@NonNull ResultCallback2<String> listener) {

    }

    @Override
    public View.OnClickListener getClickListener(){
        return null;
    }

    @Override
    public void getClickListener(@NonNull ResultCallback2<View.OnClickListener> listener, @Nullable String imageUrl) {

    }

    @Override
    public int getContentSize(){
        return 0;
    }

    @Override
    public <T> void getContents(@NonNull ResultCallback2<List<T>> listener) {

    }

    public String getId(){
        return null;
    }

    /**
     * Uses the logo's alt text when present, otherwise the title, which may itself be null.
     */
    @Override
    public String getImageAltText() {
        if(mLogoImageHandle != null && mLogoImageHandle.getAltText() != null)
            return mLogoImageHandle.getAltText();
        return getTitle();
    }

    @Override
    public String getImageUrl(int width, int height) {
        return null;
    }

    @Override
    public void getImageUrl(@NonNull ResultCallback2<String> listener, int dpWidth, int dpHeight) {

    }

    @Override
    public long getItemType(){
        // Reports the type id. getViewType reports the view context instead.
        return getTypeId();
    }

    public ImageHandle getLogoImageHandle(){
        return mLogoImageHandle;
    }

    /**
     * Without a logo this uses the first score of the first rating, so that score list must be
     * non-empty. It returns "" when there is no rating or that score has no image.
     */
    public String getLogoUrl(int width, int height){
        if(mLogoImageHandle != null){
            return mLogoImageHandle.getImageUrl(getViewContext(), width, height);
        } else if(mRatings == null || mRatings.isEmpty()){
            return "";
        } else {
            RatingScore score = mRatings.get(0).getRatingScores().get(0);
            if(score.getScoreImageHandle() == null)
                return "";
            return score.getScoreImageHandle().getImageUrl(getViewContext(), width, height);
        }
    }

    /**
     * Reads the same first score as getLogoUrl.
     */
    public String getMainScoreText(){
        // "" without ratings. Throws if there is no first score, or if that score is null.
        if(mRatings == null || mRatings.isEmpty())
            return "";
        return mRatings.get(0).getRatingScores().get(0).getScore().toString();
    }

    /**
     * An own title wins. Otherwise it uses the first score's title, or "" without ratings, and
     * needs that first score to exist.
     */
    public String getMainScoreTitle(){
        if(mTitle == null)
            return mRatings == null || mRatings.isEmpty() ? "" : mRatings.get(0).getRatingScores().get(0).getTitle();
        return getTitle();
    }

    /**
     * Title of the first rating group, which may be null, or "" when there are none.
     */
    public String getOverallRatingText(){
        if(mRatings != null && !mRatings.isEmpty())
            return mRatings.get(0).getTitle();
        return "";
    }

    public View.OnClickListener getPivotClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens when there is no pivot handle or no intent can be built for it.
                if (getPivotHandle() != null) {
                    Intent intent = PivotHandlerUtil.getPivotIntent(v.getContext(), getPivotHandle(), RatingSummaryDM.this, getViewContext());
                    if (intent != null) {
                        v.getContext().startActivity(intent);
                        return;
                    }
                }
            }
        };
    }
    public String getPivotText(){
        return null;
    }
    public ProgramFormatPlayInfo getProgramFormatPlayInfo(){
        return null;
    }

    public List<Rating> getRatings(){
        return mRatings;
    }

    public String getTitle(){
        return mTitle;
    }

    public String getUrl(){
        return null;
    }
    @Override
    public String getUserScoreText(){
        // Only for movie ratings: it keeps the digits of the first subtitle, so "78% liked" gives
        // "78". A null subtitle list gives "", but an empty one throws.
        if(isMovie() && mRatings != null && !mRatings.isEmpty()){
            if (mRatings.get(0).getSubtitles() != null)
            return mRatings.get(0).getSubtitles().get(0).replaceAll("\\D","");
        }
        return "";
    }

    @Override
    public String getUserScoreTitle(){
        return "";
    }

    @Override
    public View getView(Context ctx) {
        return null;
    }

    @Override
    public int getViewType(){
        return getViewContext();
    }

    @Override
    public Boolean isCastable(){
        return false;
    }

    @Override
    public void setUrl(final String uriString) {

    }

    /**
     * Any score titled "Meta Score", ignoring case, marks this as not a movie. Everything else,
     * including having no ratings, counts as a movie.
     */
    private boolean isMovie(){
        if(mIsMovie != null)
            return mIsMovie;
        if(mRatings != null)
            for(Rating rating: mRatings)
                if(rating.getRatingScores() != null)
                    for(RatingScore ratingScore : rating.getRatingScores())
                        if(ratingScore.getTitle() != null)
                            if(ratingScore.getTitle().equalsIgnoreCase("Meta Score")){
                                mIsMovie = false;
                                return false;
                            }
        mIsMovie = true;
        return true;
    }

    /**
     * One rating group with a title, subtitles and scores, read by index from the outer getters.
     */
    public class Rating{

        @Expose
        @SerializedName("Subtitles")
        private List<String> mSubtitles;

        @Expose
        @SerializedName("Scores")
        private List<RatingScore> mRatingScores;

        @Expose
        @SerializedName("Title")
        private String mTitle;

        public List<RatingScore> getRatingScores() {
            return mRatingScores;
        }

        public List<String> getSubtitles() {
            return mSubtitles;
        }

        public String getTitle() {
            return mTitle;
        }
    }

}
