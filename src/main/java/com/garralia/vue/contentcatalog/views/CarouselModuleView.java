/*
 * Lays out a title over a horizontally scrolling row and fills that row asynchronously from the
 * module's contents. The constructor converts tile sizes from dp to pixels, builds the views and
 * then starts loading. Each loaded item goes through createTile, which unwraps handles, skips
 * untitled items and wires the image, texts and click listener. Subclasses pass their own tile
 * size and may add views below the row.
 */
package com.garralia.vue.contentcatalog.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garralia.vue.contentcatalog.btv.models.ImageSummary;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;
import com.garralia.vue.model.model.ui.TitledItem;

import java.util.List;

/**
 * A titled, horizontally scrolling row of tiles, one per item of a module (recommendations,
 * clips): image, title and subtitle; a tile click opens the item or plays its play info.
 */
public class CarouselModuleView extends LinearLayout {

    protected final ModuleItem moduleItem;
    protected final TextView titleView;
    protected final LinearLayout tileRow;
    /**
     * Tile image size in pixels, fixed at construction; the default 120 x 180 dp becomes 240 x 360
     * px at density 2.0.
     */
    protected final int tileWidth;
    protected final int tileHeight;

    public CarouselModuleView(Context context, ModuleItem moduleItem) {
        this(context, moduleItem, 120, 180);
    }

    /**
     * Subclasses use this to choose their tile size in dp.
     */
    protected CarouselModuleView(Context context, ModuleItem moduleItem, int tileWidthDp, int tileHeightDp) {
        super(context);
        this.moduleItem = moduleItem;
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        // No right padding, so the row runs to the view's right edge.
        setPadding(pad, pad, 0, pad);
        tileWidth = Math.round(tileWidthDp * density);
        tileHeight = Math.round(tileHeightDp * density);

        titleView = new TypefaceTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setText(moduleItem.getTitle());
        addView(titleView);

        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setClipToPadding(false);
        tileRow = new LinearLayout(context);
        tileRow.setOrientation(HORIZONTAL);
        scroller.addView(tileRow);
        addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Called from the constructor, so an override runs before a subclass's own constructor
        // body and must not rely on fields that body sets.
        loadContents();
    }

    protected void loadContents() {
        moduleItem.getContents(new ResultCallback2<List<Object>>() {
            @Override
            public void callback(List<Object> items) {
                // Clears the row first, so a callback that fires again replaces the tiles instead
                // of appending duplicates.
                tileRow.removeAllViews();
                for (Object item : items) {
                    View tile = createTile(item);
                    // Items that createTile cannot render are skipped and leave no gap in the row.
                    if (tile != null) {
                        tileRow.addView(tile);
                    }
                }
            }
        });
    }

    /**
     * A tile for an item (a model, or a handle whose frame holds one); null for anything without
     * a title.
     */
    protected View createTile(Object item) {
        if (item instanceof DataHandle) {
            DataHandle handle = (DataHandle) item;
            // A handle without a data frame becomes null, which the type check below then rejects.
            item = handle.getDataFrame() != null ? handle.getDataFrame().getData() : null;
        }
        if (!(item instanceof TitledItem)) {
            return null;
        }
        TitledItem titled = (TitledItem) item;
        LinearLayout tile = new LinearLayout(getContext());
        tile.setOrientation(VERTICAL);
        int margin = Math.round(8 * getResources().getDisplayMetrics().density);
        // Fixed width, with height taken from the content: the image plus one or two text lines.
        // The 8 dp right margin separates neighbouring tiles.
        LayoutParams tileParams = new LayoutParams(tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        tileParams.rightMargin = margin;
        tile.setLayoutParams(tileParams);

        final NetworkImageView image = new NetworkImageView(getContext());
        // The tile colour fills the image area until a URL arrives, and stays when the URL is
        // empty.
        image.setBackgroundResource(R.color.module_tile_color);
        image.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
        tile.addView(image, new LayoutParams(tileWidth, tileHeight));
        if (item instanceof DisplayableItem) {
            DisplayableItem displayable = (DisplayableItem) item;
            // The URL is requested for the tile's pixel size and may arrive after the tile is
            // already in the row; the final image reference lets the callback reach it.
            displayable.getImageUrl(new ResultCallback2<String>() {
                @Override
                public void callback(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        image.setImageUrl(url, AppContext.getInstance().getImageLoader());
                    }
                }
            }, tileWidth, tileHeight);
            image.setContentDescription(displayable.getImageAltText());
            // The click reads whether the item came from the catalog.
            displayable.setIsFromCatalog(moduleItem.isFromCatalog());
        }

        TextView title = new TypefaceTextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(titled.getTitle());
        tile.addView(title);
        // A subtitle line is added only when the item has a non-empty one, so tiles in one row can
        // differ in height.
        if (item instanceof SubtitledItem) {
            String subtitle = ((SubtitledItem) item).getSubtitle();
            if (!TextUtils.isEmpty(subtitle)) {
                TextView subtitleView = new TypefaceTextView(getContext());
                subtitleView.setTextColor(getResources().getColor(com.garralia.vue.core.R.color.white_fifty_opa));
                subtitleView.setSingleLine(true);
                subtitleView.setText(subtitle);
                tile.addView(subtitleView);
            }
        }
        // The click plays a card's play info through the device helper.
        if (item instanceof SimpleSummary) {
            ((SimpleSummary) item).setDevicesManagerServiceConnectionHelper(new DevicesManagerConnectionHelper());
        } else if (item instanceof ImageSummary) {
            ((ImageSummary) item).setDevicesManagerServiceConnectionHelper(new DevicesManagerConnectionHelper());
        }
        // The listener comes from the item itself, and is read after the catalog flag and device
        // helper have been set on it.
        tile.setOnClickListener(titled.getClickListener());
        return tile;
    }
}
