/*
 * Supplies Android adapters. A list adapter comes back later through a callback, while a pager
 * adapter for the given context is returned directly.
 */
package com.garralia.vue.model.model.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.widget.ListAdapter;

import com.garralia.vue.core.util.ResultCallback2;

public interface AdapterProvider {

    void getAdapter(final Context context, final ResultCallback2<ListAdapter> callback);

    PagerAdapter getViewPagerAdapter(final Context mContext);
}
