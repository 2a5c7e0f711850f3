/*
 * Builds a vertical column for one video: an image frame at 16:9 of the screen width with a
 * centred play mark, a white title, and a dimmer subtitle only when the video has one. The image
 * loads through the video as its provider, and a tap anywhere on the module runs the video's own
 * click listener.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.btv.models.VideoSummaryDM;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.core.widget.WidthNetworkImageView;
import com.garralia.vue.launcher.R;

/**
 * The trailer module: the video's image (16:9) with a play mark, its title and subtitle; a tap
 * plays the video.
 */
public class TrailerModuleView extends LinearLayout {

    public TrailerModuleView(Context context, VideoSummaryDM video) {
        super(context);
        setOrientation(VERTICAL);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The screen width in pixels, not the view's measured width, sets the height; integer
        // division truncates, so 1080 gives 607.
        int height = width * 9 / 16;

        FrameLayout imageFrame = new FrameLayout(context);
        WidthNetworkImageView image = new WidthNetworkImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.color.module_tile_color);
        image.setContentDescription(video.getImageAltText());
        // A fixed pixel height keeps the 16:9 frame before the image has loaded.
        imageFrame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        image.setImageProvider(video);
        ImageView playMark = new ImageView(context);
        playMark.setImageResource(R.drawable.trailer_play_icon);
        // The FrameLayout gravity centres the mark over the image at its own size.
        imageFrame.addView(playMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(imageFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TypefaceTextView(context);
        title.setTextColor(Color.WHITE);
        title.setText(video.getTitle());
        addView(title);
        // An empty or null subtitle adds no view, so the title is then the last child.
        if (!TextUtils.isEmpty(video.getSubtitle())) {
            TextView subtitle = new TypefaceTextView(context);
            subtitle.setTextColor(getResources().getColor(com.garralia.vue.core.R.color.white_fifty_opa));
            subtitle.setText(video.getSubtitle());
            addView(subtitle);
        }
        setOnClickListener(video.getClickListener());
    }
}
