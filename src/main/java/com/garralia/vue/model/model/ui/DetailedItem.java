/*
 * Contract for a displayable item's detail view, covering associated items, description, cast,
 * trailer, ratings and module bar texts. Data that may need loading comes back through
 * ResultCallback2 callbacks, while plain labels such as year, rating text, time text and module
 * bar counts are returned directly as strings.
 */
package com.garralia.vue.model.model.ui;

import android.support.v4.util.Pair;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;

import java.util.List;

public interface DetailedItem extends DisplayableItem {

    Boolean hasAssociatedItems();
    void getAssociatedItems(ResultCallback2<List<DisplayableItem>> callback);
    /**
     * Takes one callback per detail slot (year, duration, rating text, rating item, four module
     * slots, and key/value pairs of a label with a DataHandle), so each slot can be answered on
     * its own callback.
     */
    void getModulesForCallback(
            ResultCallback2<String> year,
            ResultCallback2<String> duration,
            ResultCallback2<String> rating,
            ResultCallback2<RatingItem> ratingItem,
            ResultCallback2<ModuleItem> item1,
            ResultCallback2<ModuleItem> item2,
            ResultCallback2<ModuleItem> item3,
            ResultCallback2<ModuleItem> item4,
            ResultCallback2<List<Pair<String,DataHandle>>> keyValues);
    void getRatingItem(ResultCallback2<RatingItem> callback);
    void getDescription(ResultCallback2<String> callback);
    void getCastInfo(ResultCallback2<List<TitledItem>> callback);
    String getYear();
    String getRatingText();
    String getTimeText();
    Integer getTotalDuration();
    Boolean hasTrailer();
    void getTrailerInfo(ResultCallback2<DisplayableItem> callback);

    void getBadgeRating(ResultCallback2<String> callback);

    String getRatingIcon();
    String getRatingTitleText();

    String getModuleBarTitle();
    String getModuleBarIconUrl(int maxHeight, int maxWidth);

    String getFirstModuleBarTitle();
    String getFirstModuleBarCount();
    String getSecondModuleBarTitle();
    String getSecondModuleBarCount();
    String getNumerOfCriticReviews();

    String getStarsRating();
}
