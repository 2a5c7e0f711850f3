package com.garralia.vue.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.garralia.vue.core.image.ImageProvider;
import com.garralia.vue.core.util.AppContext;

/**
 * A network image whose height follows its width: when the width is fixed and the height is not,
 * the height is taken from the loaded image's aspect ratio.
 */
public class WidthNetworkImageView extends NetworkImageView {

    private ImageProvider imageProvider;

    public WidthNetworkImageView(Context context) {
        super(context);
    }

    public WidthNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the provider's image at this view's size (its layout size until it has been laid
     * out) through the app's image loader.
     */
    public void setImageProvider(ImageProvider provider) {
        imageProvider = provider;
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 && getLayoutParams() != null) {
            width = getLayoutParams().width;
            height = getLayoutParams().height;
        }
        // Not sized yet: the screen width, and a height following it at 16:9.
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            height = width * 9 / 16;
        }
        setImageUrl(provider.getImageUrl(width, height), AppContext.getInstance().getImageLoader());
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
