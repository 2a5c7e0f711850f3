/*
 * Keeps a tab strip inside a horizontal scroll view in step with a ViewPager. The custom tab
 * layout and even distribution are read only while setViewPager builds the tabs, so they must be
 * set first; colours and listeners are read later and can change at any time. setViewPager builds
 * the tabs once from the adapter and registers an internal page listener. That listener moves the
 * indicator, scrolls the strip and updates selection before passing each event on to the outside
 * listener. The strip keeps the selected position and offset and draws the indicator from them.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager, with an indicator under the selected one. A tab
 * click is reported to the tab click listener (which decides whether to switch); pages swiped in
 * the pager move the indicator and are passed on to the page change listener.
 */
public class ContentDetailsSlidingTabLayout extends HorizontalScrollView {

    public interface TabClickListener {
        void onTabClicked(int tabIndex);
    }

    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private TabClickListener tabClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * A single instance, so the same object can be removed from an old pager and added to a new
     * one.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();

    public ContentDetailsSlidingTabLayout(Context context) {
        this(context, null);
    }

    public ContentDetailsSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroller's width, which lets evenly weighted tabs
        // fill it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A layoutResId of 0 means plain TextView tabs; textViewId must name a TextView inside the
     * layout, because the title is set on it.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Colours cycle by tab index, so with two colours tab 3 gets colors[1]; at least one colour is
     * needed because the index is taken modulo the length.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setTabClickListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Builds one tab per page, titled by the adapter's page titles, and follows the pager. */
    public void setViewPager(ViewPager pager) {
        // Old tabs are removed and the listener is taken off the previous pager first, so only one
        // pager drives the strip; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(internalPageListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(internalPageListener);
        // The pager must already have its adapter. Tabs reflect its count and titles at this
        // moment and are rebuilt only by calling this method again.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                tabView = titleView;
            }
            if (distributeEvenly) {
                // Zero width with weight 1 gives each tab an equal share of the strip.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                tabView.setLayoutParams(lp);
            }
            titleView.setText(adapter.getPageTitle(i));
            final int index = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the default switch; without one, the click moves the
                    // pager to that page.
                    if (tabClickListener != null) {
                        tabClickListener.onTabClicked(index);
                    } else {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            tabView.setSelected(i == pager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Places the indicator under the current page, with no offset, before any scroll event
        // arrives.
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
    }

    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    public View getTabAt(int index) {
        return tabStrip.getChildAt(index);
    }

    private void scrollToTab(int index, float offset) {
        View tab = tabStrip.getChildAt(index);
        if (tab != null) {
            // Brings the tab's left edge, shifted by the offset share of its width, to the left of
            // the view: left 300, width 200 and offset 0.25 scroll to 350.
            scrollTo(tab.getLeft() + Math.round(offset * tab.getWidth()), 0);
        }
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip and the scroll position are updated before the outside listener hears the
            // event.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset to 0 and moves the selected state to the new tab only.
            tabStrip.onPageScrolled(position, 0f);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The row of tabs; it draws the indicator under the selected (or scrolling) tab. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        /**
         * Set directly by the outer class; the default holds one colour.
         */
        int[] indicatorColors = new int[]{Color.WHITE};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw without this call, and the indicator would not appear.
            setWillNotDraw(false);
            indicatorHeight = Math.round(INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // An out-of-range position, for example with no tabs, returns null and nothing is
            // drawn.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // While scrolling toward the next tab, both edges move linearly: a span of 0..100
            // moving to a next span of 100..250 at offset 0.5 gives 50..175. The last tab has no
            // next tab, so its edges are not blended.
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // A bar indicatorHeight pixels tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
