package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.vue.core.widget.TypefaceButton;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen first-run tutorial: a dimmed background, a text with a dismiss button below it,
 * and indicator views (an arrow, a swipe dot) that repeat the tutorial animation with a pause
 * between runs while the overlay is shown.
 */
public class TutorialOverlayView extends RelativeLayout {

    private final View watchnowBkg;
    private final TextView tutorialText;
    private final Button dismissBtn;
    private final List<View> indicatorViews = new ArrayList<>();
    private Animation tutorialAnim;
    private int animRepeatDelay;
    private boolean shown;

    public TutorialOverlayView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundResource(R.color.tutorial_overlay_color);

        watchnowBkg = new View(context);
        watchnowBkg.setBackgroundResource(R.color.tutorial_overlay_color);
        addView(watchnowBkg, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tutorialText = new TypefaceTextView(context);
        tutorialText.setTextColor(Color.WHITE);
        tutorialText.setTextSize(18);
        tutorialText.setGravity(Gravity.CENTER);
        tutorialText.setId(View.generateViewId());
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_VERTICAL);
        addView(tutorialText, textParams);

        dismissBtn = new TypefaceButton(context);
        dismissBtn.setText(R.string.tutorial_dismiss);
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(CENTER_HORIZONTAL);
        buttonParams.addRule(BELOW, tutorialText.getId());
        addView(dismissBtn, buttonParams);
    }

    public TextView getTutorialText() {
        return tutorialText;
    }

    public Button getDismissBtn() {
        return dismissBtn;
    }

    /** The dimmed layer over the sources panel, faded away by the watch-now step. */
    public View getWatchnowBkg() {
        return watchnowBkg;
    }

    public void setTutorialText(String text) {
        tutorialText.setText(text);
    }

    public void setTutorialAnim(Animation animation) {
        tutorialAnim = animation;
    }

    public void setAnimRepeatDelay(int delayMs) {
        animRepeatDelay = delayMs;
    }

    /** An indicator pointing down at the panel, kept at the bottom of the overlay. */
    public void addIndicatorView(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.addRule(ALIGN_PARENT_BOTTOM);
        addIndicator(view, params);
    }

    /** A swipe indicator in the middle of the overlay. */
    public void addSwipeIndicatorView(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.addRule(CENTER_IN_PARENT);
        addIndicator(view, params);
    }

    private void addIndicator(View view, LayoutParams params) {
        indicatorViews.add(view);
        addView(view, params);
        if (shown) {
            startIndicatorAnimation(view);
        }
    }

    @Override
    public void removeView(View view) {
        indicatorViews.remove(view);
        super.removeView(view);
    }

    public void setDismissClickListener(OnClickListener listener) {
        dismissBtn.setOnClickListener(listener);
    }

    /** Makes the overlay visible and starts the indicators' repeating animation. */
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        bringToFront();
        for (View indicator : indicatorViews) {
            startIndicatorAnimation(indicator);
        }
    }

    private void startIndicatorAnimation(View indicator) {
        if (tutorialAnim == null) {
            return;
        }
        indicator.startAnimation(tutorialAnim);
        // One repeater runs the animation again on every indicator after each run and the pause.
        removeCallbacks(repeater);
        postDelayed(repeater, tutorialAnim.computeDurationHint() + animRepeatDelay);
    }

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (!shown || tutorialAnim == null) {
                return;
            }
            for (View indicator : indicatorViews) {
                indicator.startAnimation(tutorialAnim);
            }
            postDelayed(this, tutorialAnim.computeDurationHint() + animRepeatDelay);
        }
    };

    /** Stops the indicators' animation; the activity removes the overlay. */
    public void hide() {
        shown = false;
        removeCallbacks(repeater);
        for (View indicator : indicatorViews) {
            indicator.clearAnimation();
        }
        setVisibility(GONE);
    }
}
