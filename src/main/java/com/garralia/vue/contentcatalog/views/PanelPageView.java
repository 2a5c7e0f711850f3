package com.garralia.vue.contentcatalog.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.garralia.vue.contentcatalog.helper.PlaybackListener;

/**
 * A page of the sources panel: its content scrolls, and the panel's scroll requests (its tab
 * animation, reported through these calls) move it back to its top.
 */
public abstract class PanelPageView extends FrameLayout implements PlaybackListener {

    protected final ScrollView scrollView;
    private boolean scrollImmediately;

    protected PanelPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollView = new ScrollView(context);
    }

    /** Scrolls the page back to its start over {@code positionMs} (at once when open already). */
    @Override
    public void onProgress(long positionMs, long durationMs) {
        if (scrollImmediately) {
            scrollView.scrollTo(0, 0);
        } else {
            ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), 0).setDuration(positionMs).start();
        }
    }

    @Override
    public void onComplete() {
        resetPosition();
    }

    /** True when the panel is already open, so the next scroll happens at once. */
    @Override
    public void onPlayingChanged(boolean playing) {
        scrollImmediately = playing;
    }

    @Override
    public void resetPosition() {
        scrollView.scrollTo(0, 0);
    }
}
