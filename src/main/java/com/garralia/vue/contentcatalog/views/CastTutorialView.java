/*
 * Builds a centred vertical overlay of icon, text and dismiss button entirely in code, with 24 dp
 * of padding all round.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.vue.core.widget.TypefaceButton;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;

/**
 * An overlay explaining casting: a cast mark, a short text and a button that dismisses it.
 */
public class CastTutorialView extends LinearLayout {

    public CastTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.tutorial_overlay_color);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        // The gravity set above centres the children, which are added in the order icon, text,
        // button.
        ImageView castMark = new ImageView(context);
        castMark.setImageResource(R.drawable.cast_tutorial_icon);
        addView(castMark);
        TextView text = new TypefaceTextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.cast_tutorial_text);
        addView(text);
        Button dismiss = new TypefaceButton(context);
        dismiss.setText(R.string.tutorial_dismiss);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay itself rather than removing it from its parent, so whoever
                // holds it can show it again by making it visible.
                setVisibility(GONE);
            }
        });
        addView(dismiss);
    }
}
