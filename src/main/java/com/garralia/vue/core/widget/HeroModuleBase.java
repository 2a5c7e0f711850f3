package com.garralia.vue.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.HeaderItem;

import java.util.List;

/**
 * A header ("hero") module: a full-width background image with the title and the header's
 * subtitle views over its lower part.
 */
public abstract class HeroModuleBase extends FrameLayout {

    protected ImageView backgroundImageView;
    protected LinearLayout textContainer;
    protected TypefaceTextView titleView;
    protected LinearLayout subviewContainer;
    /** Whether the header's subtitle views are shown under the title. */
    protected boolean showSubviews = true;
    /** Image height over width; 9/16 until the handle or the image says otherwise. */
    protected float aspectRatio = 9f / 16f;
    private ImageLoader.ImageContainer imageRequest;

    public HeroModuleBase(Context context) {
        super(context);
        buildViews();
    }

    public HeroModuleBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildViews();
    }

    private void buildViews() {
        backgroundImageView = new ImageView(getContext());
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textContainer = new LinearLayout(getContext());
        textContainer.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        textContainer.setPadding(pad, pad, pad, pad);
        addView(textContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        titleView = new TypefaceTextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(24);
        titleView.setCustomTypeface("Roboto-Bold");
        textContainer.addView(titleView);

        subviewContainer = new LinearLayout(getContext());
        subviewContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.addView(subviewContainer);
    }

    /**
     * Shows the header's title and subtitle views and loads its background image at this view's
     * width.
     */
    protected void bindHeaderItem(HeaderItem header, boolean centerChildren) {
        titleView.setText(header.getTitle());
        titleView.setGravity(centerChildren ? Gravity.CENTER : Gravity.START);
        subviewContainer.removeAllViews();
        if (showSubviews) {
            List<View> subviews = header.getSubviews(getContext(), centerChildren);
            for (View subview : subviews) {
                subviewContainer.addView(subview);
            }
        }
        int width = getImageWidth();
        loadBackgroundImage(header.getBackgroundImage(Math.round(width * aspectRatio), width));
    }

    protected int getImageWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /** Loads the image into the background; an empty url only reports a missing bitmap. */
    protected void loadBackgroundImage(String url) {
        if (imageRequest != null) {
            imageRequest.cancelRequest();
            imageRequest = null;
        }
        if (TextUtils.isEmpty(url)) {
            onBackgroundImageLoaded(null);
            return;
        }
        imageRequest = AppContext.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The first, immediate call has no bitmap unless it was cached.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    backgroundImageView.setImageBitmap(bitmap);
                    onBackgroundImageLoaded(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onBackgroundImageLoaded(null);
            }
        });
    }

    /** Called once the background image has loaded (null when there is none or it failed). */
    protected void onBackgroundImageLoaded(Bitmap bitmap) {
    }

    /**
     * Sizes the image area by the handle's view context: 16x9 contexts are landscape, the squared
     * ones 1x1; other contexts keep the current ratio.
     */
    public void setAspectRatioFromDataHandle(DataHandle handle) {
        int context = handle.getViewContext();
        if (ViewContext.LandscapeContextContains(context)) {
            aspectRatio = 9f / 16f;
        } else if (ViewContext.SquaredViewContextContains(context)) {
            aspectRatio = 1f;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
