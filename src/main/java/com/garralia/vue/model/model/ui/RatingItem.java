/*
 * Rating texts for main score, user score and overall rating, plus a size-bound logo url and a
 * pivot click listener.
 */
package com.garralia.vue.model.model.ui;

import android.view.View;

public interface RatingItem {

    String getMainScoreText();
    String getMainScoreTitle();
    String getUserScoreText();
    String getUserScoreTitle();
    String getOverallRatingText();

    String getLogoUrl(int maxHeight, int maxWidth);
    View.OnClickListener getPivotClickListener();
}
