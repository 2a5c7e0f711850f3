/*
 * Backs a list with the displayable items of one tab. setItems expands data handles
 * asynchronously, keeps those whose data frame holds a DisplayableItem, and then notifies the
 * list. Until that callback arrives, getCount reports expectedCount, so the list draws that many
 * blank rows while getItem returns null for them. getView and isEnabled both treat a null item as
 * a placeholder. The tabsEnabled flag, set from outside, decides whether rows are enabled and
 * whether they get a click listener.
 */
package com.garralia.vue.contentcatalog.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.btv.models.ImageSummary;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.WidthNetworkImageView;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.ui.SubtitledItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one tab of a tabbed module: the tab's handles, expanded, one row each (image,
 * title, subtitle) in the given row layout. Until they arrive it shows the expected number of
 * empty rows. Rows are clickable only while tabs are enabled; a click opens the item or plays its
 * play info.
 *
 * @param <T> the item type the rows show
 */
public class TabbedModuleListAdapter<T extends DisplayableItem> extends BaseAdapter {

    private final Context context;
    private final int layoutRes;
    /**
     * The number of rows shown while loaded is false; for example 5 gives five empty placeholder
     * rows before the expansion returns.
     */
    private final int expectedCount;
    private final List<T> items = new ArrayList<>();
    /**
     * Set by both the success and the failure callback. Once true, getCount switches from
     * expectedCount to items.size(), so a failure leaves an empty list rather than lasting
     * placeholders.
     */
    private boolean loaded;
    private boolean tabsEnabled;

    public TabbedModuleListAdapter(Context context, int layoutRes, int expectedCount) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.expectedCount = expectedCount;
    }

    public void setTabsEnabled(boolean enabled) {
        tabsEnabled = enabled;
        // Redraws so that getView attaches or clears click listeners for the new state.
        notifyDataSetChanged();
    }

    /**
     * Expands the handles and shows their data; each item learns whether it came from the catalog
     * and gets the device helper its click plays through.
     */
    public void setItems(List<DataHandle> handles, final Boolean fromCatalog) {
        // A null list is treated as empty, so the callback still runs and marks the adapter
        // loaded.
        if (handles == null) {
            handles = new ArrayList<>();
        }
        DataHandle.expandIfNecessary(handles, new Callback<List<DataHandle>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void success(List<DataHandle> expanded) {
                // Replaces rather than appends, so calling setItems again does not duplicate rows.
                items.clear();
                for (DataHandle handle : expanded) {
                    // Handles without a frame, or with data that is not displayable, are dropped,
                    // so the loaded count can be smaller than expectedCount.
                    if (handle.getDataFrame() != null && handle.getDataFrame().getData() instanceof DisplayableItem) {
                        T item = (T) handle.getDataFrame().getData();
                        // Null leaves each item's own catalog flag untouched.
                        if (fromCatalog != null) {
                            item.setIsFromCatalog(fromCatalog);
                        }
                        if (item instanceof SimpleSummary) {
                            ((SimpleSummary) item).setDevicesManagerServiceConnectionHelper(new DevicesManagerConnectionHelper());
                        } else if (item instanceof ImageSummary) {
                            ((ImageSummary) item).setDevicesManagerServiceConnectionHelper(new DevicesManagerConnectionHelper());
                        }
                        items.add(item);
                    }
                }
                loaded = true;
                notifyDataSetChanged();
            }

            @Override
            public void failure() {
                loaded = true;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return loaded ? items.size() : expectedCount;
    }

    @Override
    public T getItem(int position) {
        // Any position past the loaded items yields null; before loading finishes that is every
        // position.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return tabsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // Placeholder rows stay disabled even while tabs are enabled.
        return tabsEnabled && getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row. Both branches below reset the title, the subtitle and the
        // image, so nothing from a previous item shows through.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        TextView title = (TextView) row.findViewById(R.id.entry_title);
        TextView subtitle = (TextView) row.findViewById(R.id.sub_title);
        final WidthNetworkImageView image = (WidthNetworkImageView) row.findViewById(R.id.cell_cover_image);
        T item = getItem(position);
        if (item == null) {
            title.setText("");
            subtitle.setText("");
            image.setImageUrl(null, AppContext.getInstance().getImageLoader());
            row.setOnClickListener(null);
            return row;
        }
        title.setText(item.getTitle());
        subtitle.setText(item instanceof SubtitledItem ? ((SubtitledItem) item).getSubtitle() : "");
        // The image is requested square: the layout height when it is a fixed positive size, else
        // 96. A height of 0, or a negative wrap_content or match_parent value, takes the fallback.
        int size = image.getLayoutParams().height > 0 ? image.getLayoutParams().height : 96;
        item.getImageUrl(new ResultCallback2<String>() {
            @Override
            public void callback(String url) {
                // An empty URL is passed as null so the image view clears.
                image.setImageUrl(TextUtils.isEmpty(url) ? null : url, AppContext.getInstance().getImageLoader());
            }
        }, size, size);
        // Without enabled tabs the row gets no listener, which matches isEnabled.
        row.setOnClickListener(tabsEnabled ? item.getClickListener() : null);
        return row;
    }
}
