/*
 * Feeds a ViewPager with views that already exist: each page is the view in the second half of a
 * pair, titled by the first half. The list keeps the views, so they are not created per page.
 * instantiateItem re-parents a view that is still attached elsewhere, and destroyItem only
 * detaches it, so the same view is there for the next time the pager asks.
 */
package com.garralia.vue.contentcatalog.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.vue.contentcatalog.helper.PlaybackListener;

import java.util.List;

/**
 * Pages of the sources panel: each page is a labelled tab view (a view implementing
 * PlaybackListener).
 */
public class TabPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Pair<String, PlaybackListener>> pages;

    public TabPagerAdapter(Context context, List<Pair<String, PlaybackListener>> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).first;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) pages.get(position).second;
        // A view can have only one parent, and addView throws if the view still hangs in another
        // container, so it is removed from there first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
