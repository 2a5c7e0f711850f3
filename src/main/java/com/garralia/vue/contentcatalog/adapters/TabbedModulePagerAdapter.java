/*
 * Feeds a ViewPager with one ListView per tab, created fresh in instantiateItem and removed in
 * destroyItem. Each tab supplies its list adapter through a callback, so the list joins the pager
 * empty and is filled once the adapter arrives. Whenever the pager sets its primary page, the
 * module is told that position.
 */
package com.garralia.vue.contentcatalog.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garralia.vue.contentcatalog.btv.models.TabDM;
import com.garralia.vue.contentcatalog.btv.models.TabbedListSummaryDM;
import com.garralia.vue.core.util.ResultCallback2;

import java.util.List;

/**
 * One page per tab of a tabbed module: a list filled by the tab's own adapter, titled by the tab.
 * The page shown becomes the module's primary item.
 */
public class TabbedModulePagerAdapter extends PagerAdapter {

    private final TabbedListSummaryDM module;
    private final Context context;
    private final List<TabDM> tabs;

    public TabbedModulePagerAdapter(TabbedListSummaryDM module, Context context, List<TabDM> tabs) {
        this.module = module;
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ListView list = new ListView(context);
        // The adapter may arrive later; the list is returned to the pager whether or not it has
        // been set yet.
        tabs.get(position).getAdapter(context, new ResultCallback2<ListAdapter>() {
            @Override
            public void callback(ListAdapter adapter) {
                list.setAdapter(adapter);
            }
        });
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager can call this repeatedly for the current page, so the module may receive the
        // same position more than once.
        module.setPrimaryItem(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
