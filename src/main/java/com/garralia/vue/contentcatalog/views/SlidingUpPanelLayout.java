/*
 * Places a panel child at the bottom of the layout according to a slide offset from 0 to 1, with
 * the first child laid out from the top at its measured height. The offset changes in two ways:
 * smoothSlideTo runs an animator, and a vertical finger drag that starts on the drag view (or on
 * the panel when no drag view is set) moves it directly. Both go through setSlideOffset, which
 * clamps the offset, requests layout and reports each step. settle then fixes the end state and
 * reports expanded or collapsed. onInterceptTouchEvent and onTouchEvent share downY, downOffset
 * and dragging, so a drag can start in either one and finish in onTouchEvent.
 */
package com.garralia.vue.contentcatalog.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A layout of two children: the main content, filling the layout, and a panel at the bottom of
 * which only the collapsed height shows (by default the height of the drag view). The panel is
 * expanded and collapsed by code or by dragging its drag view, and its listener hears each step
 * (offset 0 collapsed .. 1 expanded) and the end state. While sliding is disabled the panel stays
 * where it is.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        /**
         * Receives the clamped offset on every setSlideOffset call, from both animation frames and
         * drag moves.
         */
        void onPanelSlide(View panel, float slideOffset);

        /**
         * Called from settle, which runs only when a settle animation ends without being
         * cancelled.
         */
        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * Only this type passes checkLayoutParams; onMeasure reads only the height from a child's
     * params.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * DRAGGING covers both a finger drag and a running settle animation, so during either one
     * isPanelExpanded and isPanelCollapsed both return false.
     */
    private enum State { COLLAPSED, EXPANDED, DRAGGING }

    /**
     * Last fallback for the collapsed height, scaled by display density; at density 2 it gives 136
     * px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int SETTLE_DURATION_MS = 300;

    /**
     * A negative value means unset, so getCollapsedHeight falls back to the drag view's height or
     * the default; 0 is a valid explicit height.
     */
    private int panelHeight = -1;
    private View dragView;
    private PanelSlideListener listener;
    private boolean slidingEnabled = true;
    /**
     * Read by onLayout to place the panel and used as the start value of each settle animation.
     */
    private float slideOffset = 0f;
    private State state = State.COLLAPSED;
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    /**
     * NaN when the last down was not on the drag view, which blocks dragging for the rest of that
     * gesture.
     */
    private float downY;
    /**
     * The offset at the down event, the base that finger movement is added to while dragging.
     */
    private float downOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---------------------------------------------------------------------------------------------
    // State

    public void setSlidingEnabled(boolean enabled) {
        // Gates only expand, collapse and touch handling; an animation that is already running
        // still settles.
        slidingEnabled = enabled;
    }

    public boolean isPanelExpanded() {
        return state == State.EXPANDED;
    }

    public boolean isPanelCollapsed() {
        return state == State.COLLAPSED;
    }

    public boolean isPanelAnimating() {
        // True during a settle animation or a finger drag.
        return (settleAnimator != null && settleAnimator.isRunning()) || dragging;
    }

    public void setPanelHeight(int px) {
        panelHeight = px;
        // The collapsed height feeds both the panel's top and the slide range, so the panel must
        // be laid out again.
        requestLayout();
    }

    public void setDragView(View view) {
        dragView = view;
    }

    public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
        listener = panelSlideListener;
    }

    /** Slides the panel open; false when sliding is disabled or it is already open. */
    public boolean expandPanel() {
        // While an animation runs, the state is DRAGGING, so a second call restarts the slide from
        // the current offset.
        if (!slidingEnabled || state == State.EXPANDED) {
            return false;
        }
        smoothSlideTo(1f);
        return true;
    }

    /** Slides the panel shut; false when sliding is disabled or it is already shut. */
    public boolean collapsePanel() {
        if (!slidingEnabled || state == State.COLLAPSED) {
            return false;
        }
        smoothSlideTo(0f);
        return true;
    }

    private View getPanel() {
        // The panel is the second child; with fewer than two children, listeners are not told and
        // the slide range is 1.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getCollapsedHeight() {
        if (panelHeight >= 0) {
            return panelHeight;
        }
        // Before the first layout the drag view's height is 0, so the density default applies
        // until the view has been measured.
        if (dragView != null && dragView.getHeight() > 0) {
            return dragView.getHeight();
        }
        return Math.round(DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private void smoothSlideTo(float target) {
        // Cancelling the previous animator fires its cancel and end callbacks; that animator's own
        // cancelled flag keeps it from settling, so only the newest target is reached.
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        final float finalTarget = target;
        state = State.DRAGGING;
        // The animation starts at the current offset, so an interrupted slide or a released drag
        // continues without a jump.
        settleAnimator = ValueAnimator.ofFloat(slideOffset, target);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator, because Animator.cancel also calls onAnimationEnd.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settle(finalTarget);
                }
            }
        });
        settleAnimator.start();
    }

    private void setSlideOffset(float offset) {
        // Drag arithmetic can overshoot; for example, a computed 1.3 becomes 1 and -0.2 becomes 0.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        // onLayout turns the new offset into the panel's top, so every step needs a layout pass.
        requestLayout();
        if (listener != null && getPanel() != null) {
            listener.onPanelSlide(getPanel(), slideOffset);
        }
    }

    private void settle(float target) {
        setSlideOffset(target);
        // Callers pass only 0 or 1, so the state becomes EXPANDED or COLLAPSED.
        state = target >= 1f ? State.EXPANDED : State.COLLAPSED;
        if (listener != null && getPanel() != null) {
            if (state == State.EXPANDED) {
                listener.onPanelExpanded(getPanel());
            } else {
                listener.onPanelCollapsed(getPanel());
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Touch: a vertical drag that starts on the drag view moves the panel.

    private boolean isOnDragView(MotionEvent ev) {
        View target = dragView != null ? dragView : getPanel();
        if (target == null || !target.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // Screen coordinates are built from this layout's screen position plus the event's local
        // position, then tested against the target's global visible rectangle.
        target.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        int x = (int) ev.getX() + location[0];
        int y = (int) ev.getY() + location[1];
        return rect.contains(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding disabled, children get every touch, and no drag can start.
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // The down event is never intercepted, so children still receive taps; only where
                // it landed and the current offset are recorded.
                downY = isOnDragView(ev) ? ev.getY() : Float.NaN;
                downOffset = slideOffset;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once vertical movement passes the touch slop, intercepting sends the rest of the
                // gesture to onTouchEvent, and the children receive a cancel.
                if (!Float.isNaN(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        state = State.DRAGGING;
        // The finger takes over from any settle animation, and the cancelled flag stops it from
        // settling.
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // Obtained here and recycled on up or cancel, so one tracker lives per drag.
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isOnDragView(ev) ? ev.getY() : Float.NaN;
                downOffset = slideOffset;
                // Claiming the down only when it lands on the drag view lets this layout receive
                // the following moves when no child consumed the touch.
                return !Float.isNaN(downY);
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(downY)) {
                    return false;
                }
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    // Moving up raises the offset. For example, with a panel 600 px tall and a 100
                    // px collapsed height the range is 500; a down at y 800 with offset 0 followed
                    // by a move to y 550 gives 0 + 250 / 500 = 0.5.
                    setSlideOffset(downOffset + (downY - ev.getY()) / getSlideRange());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second; upward motion is negative.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    // A fling decides; otherwise the nearer end.
                    float target;
                    if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        // A fast upward fling expands and a fast downward one collapses, whatever
                        // the offset.
                        target = velocity < 0 ? 1f : 0f;
                    } else {
                        // Without a fling the nearer end wins, and exactly 0.5 expands.
                        target = slideOffset >= 0.5f ? 1f : 0f;
                    }
                    smoothSlideTo(target);
                    return true;
                }
                // A gesture that never became a drag clears downY, so a later move cannot start
                // one.
                downY = Float.NaN;
                return false;
            default:
                return false;
        }
    }

    private float getSlideRange() {
        View panel = getPanel();
        int range = panel == null ? 0 : panel.getMeasuredHeight() - getCollapsedHeight();
        // The floor of 1 keeps the drag division finite when there is no panel or the panel is no
        // taller than the collapsed height.
        return Math.max(1, range);
    }

    // ---------------------------------------------------------------------------------------------
    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the full sizes of both specs, whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeight;
            // The first child always gets the full height; any later child follows its params:
            // MATCH_PARENT gives the full height, WRAP_CONTENT at most the full height, and a
            // fixed size exactly that size, with negative values treated as 0.
            if (i == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY);
            }
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(0, 0, width, child.getMeasuredHeight());
            } else {
                int collapsed = getCollapsedHeight();
                int range = child.getMeasuredHeight() - collapsed;
                // Worked example: layout height 1000, collapsed 100, panel 600 tall: offset 0
                // gives top 900, showing 100 px, and offset 1 gives top 400, with the panel's
                // bottom at the layout's bottom.
                int top = height - collapsed - Math.round(slideOffset * range);
                child.layout(0, top, width, top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }
}
