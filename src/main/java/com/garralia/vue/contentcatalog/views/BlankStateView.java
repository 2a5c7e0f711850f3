/*
 * Builds a padded vertical column inside the inherited scroll view and fills it from one
 * blank-state model. The constructor creates every child once, hiding the optional ones. setItem
 * only changes text, image URL, listener and visibility, so it can be called again with a new
 * model. The stored model is what getItem returns and what isReady checks.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.btv.models.BlankStateDM;
import com.garralia.vue.core.widget.TypefaceButton;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.core.widget.WidthNetworkImageView;
import com.garralia.vue.model.model.ImageHandle;

/**
 * A page saying why there is nothing to show (e.g. no source for this title): image, title,
 * subtitle, body and an action button that pivots where the state suggests. As a page of the
 * sources panel it is ready once it has its item.
 */
public class BlankStateView extends PanelPageView {

    private final LinearLayout content;
    private final WidthNetworkImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView bodyView;
    private final Button actionButton;
    /**
     * Null until setItem runs; isReady reports whether it has run.
     */
    private BlankStateDM item;

    public BlankStateView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The scroll view comes from the page base class; the column goes inside it so a long body
        // can scroll.
        addView(scrollView);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp in pixels; at a density of 2.0 this is 48 px on every side.
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = new WidthNetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(GONE);
        content.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // addText appends to content, so content must exist before these calls, and the call order
        // fixes the on-screen order: image, title, subtitle, body, then the button added last.
        titleView = addText(20);
        subtitleView = addText(16);
        bodyView = addText(14);
        actionButton = new TypefaceButton(context);
        actionButton.setVisibility(GONE);
        content.addView(actionButton);
    }

    private TextView addText(int size) {
        TextView text = new TypefaceTextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER);
        content.addView(text);
        return text;
    }

    /**
     * blankState must not be null, since its getters are called at once. The title is always set,
     * while subtitle and body collapse when null or empty.
     */
    public void setItem(BlankStateDM blankState) {
        item = blankState;
        titleView.setText(blankState.getTitle());
        setTextOrHide(subtitleView, blankState.getSubtitle());
        setTextOrHide(bodyView, blankState.getBody());
        // A screenshot wins over the header image, but either one only decides whether an image
        // shows, since the URL itself comes from the model's getImageUrl.
        ImageHandle image = blankState.getScreenshot() != null ? blankState.getScreenshot() : blankState.getHeaderImage();
        if (image != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Requests a 16:9 image as wide as the display: a 1080 px screen asks for 1080 x 607,
            // the height rounded down by integer division.
            imageView.setImageUrl(blankState.getImageUrl(width, width * 9 / 16),
                    com.garralia.vue.core.util.AppContext.getInstance().getImageLoader());
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        // The button shows only when there is a click listener; otherwise it is hidden, so a label
        // or listener left from a previous model stays invisible.
        View.OnClickListener action = blankState.getPivotClickListener();
        if (action != null) {
            actionButton.setText(blankState.getActionButtonText());
            actionButton.setOnClickListener(action);
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
    }

    public BlankStateDM getItem() {
        return item;
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so an empty field takes no space in the column.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public boolean isReady() {
        return item != null;
    }
}
