/*
 * Shows the items behind one source handle as rows inside a pull-to-refresh scroll area. load
 * expands the handle; collectItems turns the resulting data into a list of models, expanding a
 * list summary's handles a second time; showItems rebuilds all rows and marks the tab ready. load
 * and showItems bracket each load with spinner notices to the hosting context. A row plays its
 * item's play info through the content partner, or hands its title and pivot handle to the tab
 * replacement callback. playEntryAnimation staggers whatever rows are currently shown.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.PlaybackResult;
import com.garralia.vue.contentcatalog.btv.models.ListDM;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.Session;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ListSummaryDM;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.ui.SubtitledItem;
import com.garralia.vue.model.model.ui.TitledItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One source of the sources panel ("watch now"): the items the source's handle expands to, one
 * row each. A row with play info plays it on the selected device (this phone when no TV is
 * selected) through the content partner; a row that only pivots (a series, a season) asks the
 * page to replace the tabs with that handle's list. The page's spinner follows the loading.
 */
public class WatchNowTabView extends PanelPageView {

    /** The page hosting the tab, told when the tab starts and stops loading. */
    public interface WatchNowTabListener {
        /**
         * Called with true when a load starts and with false when showItems finishes, and only
         * when the view's context implements this interface.
         */
        void onSpinnerVisibilityChanged(boolean visible);
    }

    /**
     * Used for the first load and as the source of the handle rebuilt on each refresh.
     */
    private final DataHandle sourceHandle;
    private final Session sessionInfo;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final LinearLayout itemList;
    /**
     * Null until set; clicks on pivot rows then do nothing.
     */
    private ResultCallback2<Pair<String, DataHandle>> tabReplacementCallback;
    /**
     * False from the start of a load until showItems has built the rows; isReady reports it.
     */
    private boolean ready;

    public WatchNowTabView(Context context, AttributeSet attrs, int defStyle, DataHandle sourceHandle, Session sessionInfo) {
        super(context, attrs, defStyle);
        this.sourceHandle = sourceHandle;
        this.sessionInfo = sessionInfo;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // Pull-to-refresh stays off until setSwipeRefreshEnabled(true).
        swipeRefreshLayout.setEnabled(false);
        itemList = new LinearLayout(context);
        itemList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemList, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeRefreshLayout.addView(scrollView);
        // Zero height with weight 1 gives the refresh area all of the column's height.
        column.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A handle without its frame makes the expansion fetch again.
                load(new DataHandle(WatchNowTabView.this.sourceHandle.getVibeHandle(),
                        ViewContext.fromInt(WatchNowTabView.this.sourceHandle.getViewContext())));
            }
        });

        // Loading starts in the constructor, so the spinner notice reaches the context while the
        // view is being built.
        load(sourceHandle);
    }

    // ---------------------------------------------------------------------------------------------
    // Items

    private void load(DataHandle handle) {
        ready = false;
        notifySpinner(true);
        // Both callbacks end in showItems, so the spinner is always turned off and ready set once
        // the expansion calls back.
        DataHandle.expandIfNecessary(handle, new Callback<DataHandle>() {
            @Override
            public void success(DataHandle expanded) {
                // A handle that expands without a frame or data gives null, which collectItems
                // shows as an empty list.
                DataModelBase data = expanded.getDataFrame() != null ? expanded.getDataFrame().getData() : null;
                collectItems(data);
            }

            @Override
            public void failure() {
                showItems(Collections.<DataModelBase>emptyList());
            }
        });
    }

    /** A list summary's items are handles to expand; a plain list holds its items; else one item. */
    private void collectItems(DataModelBase data) {
        if (data instanceof ListSummaryDM) {
            // Handles that come back without a frame or data are dropped, so the row count can be
            // lower than the summary's item count.
            DataHandle.expandIfNecessary(((ListSummaryDM) data).getItems(), new Callback<List<DataHandle>>() {
                @Override
                public void success(List<DataHandle> handles) {
                    List<DataModelBase> items = new ArrayList<>();
                    for (DataHandle handle : handles) {
                        if (handle.getDataFrame() != null && handle.getDataFrame().getData() != null) {
                            items.add(handle.getDataFrame().getData());
                        }
                    }
                    showItems(items);
                }

                @Override
                public void failure() {
                    showItems(Collections.<DataModelBase>emptyList());
                }
            });
        } else if (data instanceof ListDM) {
            showItems(((ListDM) data).getItems());
        } else if (data != null) {
            showItems(Collections.singletonList(data));
        } else {
            showItems(Collections.<DataModelBase>emptyList());
        }
    }

    private void showItems(List<DataModelBase> items) {
        // Clearing first makes a refresh replace the rows instead of adding to them.
        itemList.removeAllViews();
        for (DataModelBase item : items) {
            View row = createRow(item);
            if (row != null) {
                itemList.addView(row);
            }
        }
        // Counting views rather than items also covers items for which createRow returned null.
        if (itemList.getChildCount() == 0) {
            TextView empty = text(getResources().getString(R.string.watchnow_no_items), 16);
            itemList.addView(empty);
        }
        ready = true;
        // Stops the refresh indicator after a pull; the call is harmless after the first load.
        swipeRefreshLayout.setRefreshing(false);
        notifySpinner(false);
    }

    private View createRow(final DataModelBase item) {
        // Items without a title get no row and are skipped by showItems.
        if (!(item instanceof TitledItem)) {
            return null;
        }
        final String title = ((TitledItem) item).getTitle();
        final ProgramFormatPlayInfo playInfo = item instanceof DisplayableItem
                ? ((DisplayableItem) item).getProgramFormatPlayInfo() : null;
        final DataHandle pivot = item.getPivotHandle();

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 16 dp of horizontal padding and 8 dp of vertical padding; at density 3 that is 48 px and
        // 24 px.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(title, 16));
        if (item instanceof SubtitledItem && !TextUtils.isEmpty(((SubtitledItem) item).getSubtitle())) {
            TextView subtitle = text(((SubtitledItem) item).getSubtitle(), 14);
            subtitle.setTextColor(getResources().getColor(com.garralia.vue.core.R.color.white_fifty_opa));
            texts.addView(subtitle);
        }
        // Zero width with weight 1 lets the texts take the remaining width and pushes the action
        // icon to the row's end.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageView action = new ImageView(getContext());
        row.addView(action);
        // Play info takes precedence over a pivot; a row with neither gets no click listener and
        // an empty icon.
        if (playInfo != null) {
            action.setImageResource(R.drawable.watchnow_play_icon);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(playInfo);
                }
            });
        } else if (pivot != null) {
            action.setImageResource(R.drawable.watchnow_more_icon);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabReplacementCallback != null) {
                        // The page receives the row's title with the handle to load in place of
                        // the tabs.
                        tabReplacementCallback.callback(Pair.create(title, pivot));
                    }
                }
            });
        }
        return row;
    }

    private TextView text(String value, int size) {
        TextView view = new TypefaceTextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        view.setText(value);
        return view;
    }

    /** Plays the item on the selected device; a failure is told in a toast. */
    void play(ProgramFormatPlayInfo playInfo) {
        // The device is read at the time of the tap. Only a failed result is reported here, as a
        // short toast.
        AbstractContentPartner.launchContent(getContext(), playInfo, new DevicesManagerConnectionHelper().getSelectedDevice(), new ResultCallback2<PlaybackResult>() {
            @Override
            public void callback(PlaybackResult result) {
                if (!result.isSuccess()) {
                    Toast.makeText(getContext(), R.string.watchnow_play_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void notifySpinner(boolean visible) {
        // A context that does not implement the listener gets no spinner notices.
        if (getContext() instanceof WatchNowTabListener) {
            ((WatchNowTabListener) getContext()).onSpinnerVisibilityChanged(visible);
        }
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    /** Receives (row title, pivot handle) when a row asks to drill down. */
    public void setTabReplacementCallback(ResultCallback2<Pair<String, DataHandle>> callback) {
        tabReplacementCallback = callback;
    }

    /** Rows fade and rise in one after another: the first after startDelay, then every stepDelay. */
    public void playEntryAnimation(long startDelay, long stepDelay) {
        float rise = 24 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < itemList.getChildCount(); i++) {
            View row = itemList.getChildAt(i);
            row.setAlpha(0f);
            row.setTranslationY(rise);
            // Each row starts 24 dp lower and transparent, then rises over 250 ms; for example,
            // with startDelay 100 and stepDelay 50, the third row starts at 200 ms. The empty-list
            // message animates as a row too.
            row.animate().alpha(1f).translationY(0f).setDuration(250)
                    .setStartDelay(startDelay + i * stepDelay).start();
        }
    }

    @Override
    public boolean isReady() {
        // False while a load is in flight, including during a pull-to-refresh.
        return ready;
    }
}
