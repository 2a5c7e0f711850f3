/*
 * Holds the full text and renders either all of it or a trimmed prefix with an ellipsis, with a
 * second line naming the toggle. The constructor decides once whether the text is long enough to
 * toggle and wires the click only in that case. setExpanded does all the rendering, starting from
 * the collapsed state.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;

/**
 * A text module that shows at most {@code collapsedLength} characters until it is tapped; a tap
 * toggles between the cut and the full text. Text within the limit is shown whole, with no toggle.
 */
public class ExpandableTextModule extends LinearLayout {

    private final String text;
    private final int collapsedLength;
    private final TextView textView;
    private final TextView toggleView;
    private boolean expanded;

    public ExpandableTextModule(Context context, String text, int collapsedLength) {
        super(context);
        // Null becomes empty text, which is never expandable with a non-negative limit.
        this.text = text == null ? "" : text;
        this.collapsedLength = collapsedLength;
        setOrientation(VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        textView = new TypefaceTextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        toggleView = new TypefaceTextView(context);
        toggleView.setTextColor(getResources().getColor(com.garralia.vue.core.R.color.white_fifty_opa));
        addView(toggleView);

        if (isExpandable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExpanded(!expanded);
                }
            });
        } else {
            toggleView.setVisibility(GONE);
        }
        setExpanded(false);
    }

    public boolean isExpandable() {
        return text.length() > collapsedLength;
    }

    public void setExpanded(boolean expand) {
        // Stays false for short text, whatever the caller asks for.
        expanded = expand && isExpandable();
        if (expanded || !isExpandable()) {
            textView.setText(text);
        } else {
            // A limit of 6 on "Hello world" gives "Hello ", which is trimmed to "Hello" and then
            // gets the ellipsis.
            textView.setText(text.substring(0, collapsedLength).trim() + "\u2026");
        }
        // Updated even when the toggle is hidden for short text.
        toggleView.setText(expanded ? R.string.expandable_text_less : R.string.expandable_text_more);
    }
}
