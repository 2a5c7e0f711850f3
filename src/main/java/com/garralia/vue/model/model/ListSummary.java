/*
 * Shows a list module's items in two ways. getDisplayableItems expands the inherited mItems
 * through DataHandle.expandIfNecessary and hands back their displayable payloads. getAdapter binds
 * the same mItems, unexpanded, to a tabbed row adapter. getView and getViewPagerAdapter return
 * null, so the list adapter is the only way this module produces views.
 */
package com.garralia.vue.model.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListAdapter;

import com.garralia.vue.contentcatalog.adapters.TabbedModuleListAdapter;
import com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * A list module: its summary items, expanded, shown one row each.
 */
public class ListSummary extends ListSummaryDM {

    /**
     * The items' data that can be shown, in list order. Nothing is delivered when the items
     * cannot be expanded.
     */
    public void getDisplayableItems(final ResultCallback2<List<DisplayableItem>> callback) {
        // Only success is overridden, so when expansion fails the caller's callback is never
        // called.
        DataHandle.expandIfNecessary(mItems, new Callback<List<DataHandle>>() {
            @Override
            public void success(List<DataHandle> dataHandles) {
                List<DisplayableItem> items = new ArrayList<>();
                for (DataHandle dataHandle : dataHandles) {
                    // A handle whose frame payload is not a DisplayableItem, including a null
                    // payload, is dropped, so the result can be shorter than mItems.
                    if (dataHandle.getFramePayload() instanceof DisplayableItem) {
                        items.add((DisplayableItem) dataHandle.getFramePayload());
                    }
                }
                callback.callback(items);
            }
        });
    }

    @Override
    public int getViewType() {
        // The ordinal of the LIST module type, so reordering that enum changes the value returned
        // here.
        return ModuleItem.TYPE.LIST.ordinal();
    }

    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public void getAdapter(Context context, ResultCallback2<ListAdapter> callback) {
        // Rows use tabbed_module_list_row, sized by getContentSize. The items go in unexpanded,
        // with the isFromCatalog flag.
        TabbedModuleListAdapter<DisplayableItem> adapter = new TabbedModuleListAdapter<>(context, R.layout.tabbed_module_list_row, getContentSize());
        adapter.setTabsEnabled(true);
        adapter.setItems(mItems, isFromCatalog());
        // The adapter is delivered before this method returns.
        callback.callback(adapter);
    }

    @Override
    public PagerAdapter getViewPagerAdapter(Context context) {
        return null;
    }
}
