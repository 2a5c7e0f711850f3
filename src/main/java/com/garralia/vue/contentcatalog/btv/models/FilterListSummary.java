/*
 * List summary that can swap its items for a filtered set and keeps one ListItemAdapter in step
 * with them. getAdapter creates the adapter on its first call and fills it through updateAdapter,
 * which reloads the items through getContents. applyFilter expands a filter handle, replaces the
 * inherited mItems with the items of the resulting ListSummary, and then calls updateAdapter.
 * Since updateAdapter writes into mAdapter, getAdapter has to run before a filter is applied.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.adapters.ListItemAdapter;
import com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ListSummary;
import com.garralia.vue.model.model.ListSummaryDM;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.util.Callback;

import java.util.List;

public class FilterListSummary extends ListSummaryDM {
    @SerializedName("Filters")
    @Expose
    List<TextDM> filters;

    /**
     * Created on the first getAdapter call and reused by every later call and by each refresh.
     */
    private ListItemAdapter mAdapter;

    public List<TextDM> getFilters() {
        return filters;
    }

    public void applyFilter(DataHandle filterHandle) {
        DataHandle.expandIfNecessary(filterHandle, new Callback<DataHandle>() {
            @Override
            public void failure() {
                Log.d("filterlist", "failed apply filter");
            }

            @Override
            public void success(DataHandle value) {
                // Data of any type other than ListSummary is ignored, so the current items and
                // adapter stay unchanged.
                DataModelBase data = value.getDataFrame().getData();
                if (data.isOfType(TypeId.ListSummary)) {
                    ListSummary listSummaryData = ((ListSummary) data);
                    mItems = listSummaryData.getItems();
                    updateAdapter();
                }
            }
        });
    }

    private void updateAdapter() {
        // Contents are requested as ChannelDetailDm elements and pushed into the adapter before it
        // is told to redraw.
        getContents(new ResultCallback2<List<ChannelDetailDm>>() {
            @Override
            public void callback(List<ChannelDetailDm> contents) {
                mAdapter.setItems(contents);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getViewType() {
        // Every view context is shown as a titled two-column list.
        switch (ViewContext.fromInt(getViewContext())) {
            default:
                return ModuleItem.TYPE.TITLED_TWO_COLUMN_LIST.ordinal();
        }
    }

    @Override
    public void getAdapter(Context context, final ResultCallback2<ListAdapter> mListAdapterCallback) {
        // Returns the existing adapter so each caller shares one instance and its current items.
        if (null != mAdapter) {
            mListAdapterCallback.callback(mAdapter);
            return;
        }

        // The adapter is handed to the caller first and filled afterwards when updateAdapter's
        // getContents callback runs.
        mAdapter = new ListItemAdapter(context, getContentSize());
        mListAdapterCallback.callback(mAdapter);
        updateAdapter();
    }

    @Override
    public PagerAdapter getViewPagerAdapter(Context context) {
        return null;
    }

    @Override
    public View getView(Context context) {
        return null;
    }
}
