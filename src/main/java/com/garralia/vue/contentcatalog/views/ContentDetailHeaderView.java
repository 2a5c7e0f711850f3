/*
 * Extends the hero header with an extra row of details inside its text container. Both
 * constructors build that row the same way. Each item starts hidden, and the page's setters fill
 * in and reveal the items one by one. Image loading is reported to one optional listener:
 * bindHeader signals the start, and the base class's loaded hook delivers the bitmap.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garralia.vue.contentcatalog.helper.BitmapListener;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.HeaderDM;

/**
 * The detail page's header: the hero image and title (without the header's subtitle views), plus
 * a row with duration, release year, content-rating and quality badges and the rating score with
 * its provider icon. Each item of the row shows once it has been set.
 */
public class ContentDetailHeaderView extends HeroModuleBase {

    /**
     * Optional; set it before bindHeader to hear the start as well as the result.
     */
    private BitmapListener imageListener;
    private TextView durationText;
    private TextView releaseYearText;
    private TextView contentRatingBadge;
    private TextView contentQualityBadge;
    private NetworkImageView ratingIcon;
    private TextView ratingScoreText;

    public ContentDetailHeaderView(Context context) {
        super(context);
        buildInfoRow();
    }

    public ContentDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildInfoRow();
    }

    private void buildInfoRow() {
        // The page sets duration and year itself from its item, in the row below the title.
        showSubviews = false;
        LinearLayout infoRow = new LinearLayout(getContext());
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        // textContainer belongs to the base header, and the row goes after what it already holds.
        textContainer.addView(infoRow);
        // Children are added left to right in this order: duration, year, rating badge, quality
        // badge, rating icon, score.
        durationText = addInfoText(infoRow, false);
        releaseYearText = addInfoText(infoRow, false);
        contentRatingBadge = addInfoText(infoRow, true);
        contentQualityBadge = addInfoText(infoRow, true);
        // The rating icon is a 20 dp square, which is 40 px at density 2.0.
        int iconSize = Math.round(20 * getResources().getDisplayMetrics().density);
        ratingIcon = new NetworkImageView(getContext());
        ratingIcon.setVisibility(View.GONE);
        infoRow.addView(ratingIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        ratingScoreText = addInfoText(infoRow, false);
    }

    private TextView addInfoText(LinearLayout row, boolean badge) {
        TypefaceTextView text = new TypefaceTextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setVisibility(View.GONE);
        // 4 dp of side padding; the right margin is twice that, 8 dp, which spaces the items
        // apart.
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, 0, pad, 0);
        if (badge) {
            text.setBackgroundResource(R.drawable.header_badge_background);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = pad * 2;
        row.addView(text, params);
        return text;
    }

    /**
     * Shows the header. The image listener hears onStart at once and then gets the bitmap once
     * the image has loaded (null when there is none).
     */
    public void bindHeader(HeaderDM header) {
        // onStart runs before binding, so the listener hears the start before any bitmap can
        // arrive.
        if (imageListener != null) {
            imageListener.onStart();
        }
        bindHeaderItem(header, false);
    }

    @Override
    protected void onBackgroundImageLoaded(Bitmap bitmap) {
        if (imageListener != null) {
            imageListener.callback(bitmap);
        }
    }

    public void setOnImageFinishedRunnable(BitmapListener listener) {
        imageListener = listener;
    }

    public void setHeaderImageOnClickListener(View.OnClickListener listener) {
        // backgroundImageView is the base header's image view; the listener goes on it, not on the
        // whole header.
        backgroundImageView.setOnClickListener(listener);
    }

    public void setImageTitle(String title) {
        titleView.setText(title);
    }

    public void setDurationText(String duration) {
        show(durationText, duration);
    }

    public void setReleaseYear(String year) {
        show(releaseYearText, year);
    }

    public void setContentRating(String rating) {
        show(contentRatingBadge, rating);
    }

    public void setContentQuality(String quality) {
        show(contentQualityBadge, quality);
    }

    public void setRatingInfoScore(String score) {
        show(ratingScoreText, score);
    }

    public void setRatingInfoIconUrl(String url) {
        // The icon is shown at once, before its image has loaded.
        ratingIcon.setImageUrl(url, AppContext.getInstance().getImageLoader());
        ratingIcon.setVisibility(View.VISIBLE);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Nothing here hides a view again, so an item that has been set stays shown, even with
        // empty text.
        view.setVisibility(View.VISIBLE);
    }
}
