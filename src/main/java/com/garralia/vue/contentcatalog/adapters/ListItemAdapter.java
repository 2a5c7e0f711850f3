package com.garralia.vue.contentcatalog.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.btv.models.ChannelDetailDm;
import com.garralia.vue.core.widget.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel rows in two columns: time and duration on the left; title, subtitle and episode
 * summary on the right. Until items are set it shows the expected number of empty rows.
 */
public class ListItemAdapter extends BaseAdapter {

    private final Context context;
    private final int expectedCount;
    private List<ChannelDetailDm> items;

    public ListItemAdapter(Context context, int expectedCount) {
        this.context = context;
        this.expectedCount = expectedCount;
    }

    public void setItems(List<ChannelDetailDm> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : expectedCount;
    }

    @Override
    public ChannelDetailDm getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        ChannelDetailDm item = getItem(position);
        if (item == null) {
            holder.bind("", "", "", "", "");
            convertView.setOnClickListener(null);
        } else {
            holder.bind(item.getTime(), item.getDuration(), item.getTitle(), item.getSubtitle(),
                    item.getEpisodeSummary());
            convertView.setOnClickListener(item.getClickListener());
        }
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout row;
        final TextView time;
        final TextView duration;
        final TextView title;
        final TextView subtitle;
        final TextView summary;

        RowHolder(Context context) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout left = column(context);
            LinearLayout right = column(context);
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
            time = text(context, left);
            duration = text(context, left);
            title = text(context, right);
            subtitle = text(context, right);
            summary = text(context, right);
        }

        private static LinearLayout column(Context context) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            return column;
        }

        private static TextView text(Context context, LinearLayout column) {
            TextView text = new TypefaceTextView(context);
            text.setTextColor(Color.WHITE);
            column.addView(text);
            return text;
        }

        void bind(String timeText, String durationText, String titleText, String subtitleText, String summaryText) {
            time.setText(timeText);
            duration.setText(durationText);
            title.setText(titleText);
            subtitle.setText(subtitleText);
            summary.setText(summaryText);
            summary.setVisibility(TextUtils.isEmpty(summaryText) ? View.GONE : View.VISIBLE);
        }
    }
}
