/*
 * Builds all its rows once in the constructor from the summary, as text views stacked vertically,
 * and puts the summary's pivot listener on the whole module.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.btv.models.RatingScore;
import com.garralia.vue.contentcatalog.btv.models.RatingSummaryDM;
import com.garralia.vue.core.widget.TypefaceTextView;

/**
 * The ratings module: its title, then per rating a line with the rating's title and its scores
 * ("Critics  87 Score  90 Audience") and the rating's subtitles. A tap pivots to the full ratings.
 */
public class RatingSummaryModuleView extends LinearLayout {

    public RatingSummaryModuleView(Context context, RatingSummaryDM summary) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        // A null or empty title adds no header line.
        if (!TextUtils.isEmpty(summary.getTitle())) {
            TextView title = text(summary.getTitle());
            title.setTextSize(18);
            addView(title);
        }
        // getRatings is iterated directly, so it must not be null.
        for (RatingSummaryDM.Rating rating : summary.getRatings()) {
            StringBuilder line = new StringBuilder();
            if (rating.getTitle() != null) {
                line.append(rating.getTitle());
            }
            if (rating.getRatingScores() != null) {
                for (RatingScore score : rating.getRatingScores()) {
                    // Two spaces go before each score. A line without a rating title starts with
                    // them, and the trim below removes them, so a single score "87" titled
                    // "Critics" becomes "87 Critics".
                    line.append("  ");
                    if (score.getScore() != null) {
                        line.append(score.getScore()).append(' ');
                    }
                    if (score.getTitle() != null) {
                        line.append(score.getTitle());
                    }
                }
            }
            addView(text(line.toString().trim()));
            if (rating.getSubtitles() != null) {
                for (String subtitle : rating.getSubtitles()) {
                    TextView subtitleView = text(subtitle);
                    // Each subtitle is dimmed and gets its own line under its rating.
                    subtitleView.setTextColor(getResources().getColor(com.garralia.vue.core.R.color.white_fifty_opa));
                    addView(subtitleView);
                }
            }
        }
        setOnClickListener(summary.getPivotClickListener());
    }

    private TextView text(String value) {
        TextView view = new TypefaceTextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setText(value);
        return view;
    }
}
