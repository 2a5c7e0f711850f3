/*
 * Module model with two titled panes whose contents arrive as data handles; as a list-adapter
 * source it turns them into one list row per usable pane. getAdapter builds a TwoPaneAdapter once
 * and passes it the two titles and the two handles in the same order. The adapter expands the
 * handles asynchronously, keeps collection details and the first blank state of blank-state
 * collections, pairs each kept item with its pane title, and then refreshes the list. Its getView
 * inflates either a blank-state row or a collection cover row, and for items in the my-collections
 * home context it swaps the single cover for a four-image grid. Most other ModuleItem members
 * return null, false or nothing.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.image.ImageProvider;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.WidthNetworkImageView;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.AdapterProvider;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class TwoPaneModuleDM extends DataModelBase implements AdapterProvider, ModuleItem {

    @SerializedName("TitleOne")
    @Expose
    private TextDM mTitleOne;

    @SerializedName("TitleTwo")
    @Expose
    private TextDM mTitleTwo;

    @SerializedName("ModuleOne")
    @Expose
    private DataHandle mModuleOne;

    @SerializedName("ModuleTwo")
    @Expose
    private DataHandle mModuleTwo;

    /**
     * Built lazily by the first getAdapter call and reused afterwards, so the handles are expanded
     * only once per model instance.
     */
    private TwoPaneAdapter twoPaneAdapter = null;

    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public int getViewType() {
        // The view type is the position of TWO_PANE in the screen model's ModuleItem.TYPE enum,
        // not a TypeId value.
        return com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem.TYPE.TWO_PANE.ordinal();
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public <T> void getContents(ResultCallback2<List<T>> callback) {

    }

    @Override
    public int getContentSize() {
        return 0;
    }

    public TextDM getTitleOneTextDM() {
        return mTitleOne;
    }

    public TextDM getTitleTwoTextDM() {
        return mTitleTwo;
    }

    /**
     * Returns a fresh list on each call, with module one first; this order matches getTitles, so
     * index i of both lists describes the same pane.
     */
    public List<DataHandle> getDataHandles() {
        List<DataHandle> dataHandles = new ArrayList<DataHandle>();

        dataHandles.add(mModuleOne);
        dataHandles.add(mModuleTwo);

        return dataHandles;
    }

    public DataHandle getModuleOne() {
        return mModuleOne;
    }

    public DataHandle getModuleTwo() {
        return mModuleTwo;
    }

    /**
     * Reads both title texts in pane order; it dereferences both title fields, so both must be
     * set.
     */
    public List<String> getTitles() {
        List<String> titles = new ArrayList<String>();

        titles.add(mTitleOne.getText());
        titles.add(mTitleTwo.getText());

        return titles;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getImageUrl(int width, int height) {
        return null;
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int width, int height) {

    }

    @Override
    public String getImageAltText() {
        return getTitle();
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public PagerAdapter getViewPagerAdapter(Context context) {
        return null;
    }

    @Override
    public void getAdapter(Context context, ResultCallback2<ListAdapter> callback) {
        // The adapter keeps the context of the first caller; later calls ignore their own context
        // and get the same cached instance.
        if(twoPaneAdapter == null){
            twoPaneAdapter = new TwoPaneAdapter(context);
            twoPaneAdapter.setItems(getTitles(), getDataHandles());
        }
        // The callback runs at once, usually before handle expansion has finished, so the adapter
        // may still be empty and fills in when notifyDataSetChanged fires.
        callback.callback(twoPaneAdapter);
    }

    @Override
    public void getClickListener(ResultCallback2<OnClickListener> callback, String pivot) {

    }

    @Override
    public OnClickListener getPivotClickListener() {
        return null;
    }

    @Override
    public void getButtonClickListener(ResultCallback2<OnClickListener> callback) {

    }

    @Override
    public String getPivotText() {
        return null;
    }

    @Override
    public void getButtonTitle(ResultCallback2<String> callback) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAspect() {
        return null;
    }

    @Override
    public OnClickListener getClickListener() {
        return null;
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }

    /**
     * ListAdapter that shows one row per pane whose handle resolved to a supported type; mItems
     * and mItemTitles are parallel lists that setItems keeps in step.
     */
    private class TwoPaneAdapter extends BaseAdapter {
        private final Context mContext;
        private List<String> mTitles;
        private List<DataModelBase> mItems;
        /**
         * Holds the title of each row by row index; it is filled alongside mItems, so
         * mItemTitles.get(i) is the pane title for mItems.get(i).
         */
        private final List<String> mItemTitles = new ArrayList<String>();

        public TwoPaneAdapter(Context context) {
            mContext = context;
            // Starts empty so that getCount and isEmpty give valid answers before setItems
            // completes.
            mTitles = new ArrayList<String>();
            mItems = new ArrayList<DataModelBase>();
        }

        public void setItems(List<String> titles, List<DataHandle> dataHandles) {
            mTitles = titles;

            // Expansion may complete later. The lists are rebuilt only in success; on failure the
            // adapter keeps what it already held, which is nothing on the first call.
            DataHandle.expandIfNecessary(dataHandles, new Callback<List<DataHandle>>() {
                @Override
                public void failure() {

                }

                @Override
                public void success(List<DataHandle> dataHandlesSuccess) {
                    // Both lists are cleared together, so a repeated success replaces the rows
                    // instead of adding to them.
                    mItems.clear();
                    mItemTitles.clear();
                    // Starts at -1 and is incremented before any skip, so pane always equals the
                    // handle's index and picks the matching title even when earlier panes are
                    // dropped. For example, if handle 0 has no data frame, handle 1 still reads
                    // mTitles.get(1).
                    int pane = -1;
                    for (DataHandle dataHandle : dataHandlesSuccess) {
                        pane++;
                        if (dataHandle.getDataFrame() == null) {
                            continue;
                        }

                        DataModelBase data = dataHandle.getDataFrame().getData();
                        if (data != null) {
                            TypeId typeId = TypeId.fromLong(data.getTypeId());

                            // Only these two types produce a row; any other type adds nothing, so
                            // the list ends up with zero to two rows.
                            switch (typeId) {
                                case CollectionDetail:
                                    CollectionDetailDM collectionDetailDM = (CollectionDetailDM) data;
                                    mItems.add(collectionDetailDM);
                                    mItemTitles.add(mTitles.get(pane));
                                    break;
                                case BlankStateCollection:
                                    BlankStateCollectionDM blankStateCollectionDM = (BlankStateCollectionDM) data;
                                    // Only the first blank state of the collection is shown; a
                                    // collection without one adds nothing.
                                    if (blankStateCollectionDM.getBlankStates() == null || blankStateCollectionDM.getBlankStates().isEmpty())
                                        break;
                                    BlankStateDM blankStateDM = blankStateCollectionDM.getBlankStates().get(0);
                                    mItems.add(blankStateDM);
                                    mItemTitles.add(mTitles.get(pane));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Tells the attached list view to query the count and the rows again after the
                    // lists change.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public boolean isEmpty() {
            return mItems.isEmpty();
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: 0 for blank states and 1 for everything else, matching getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A BlankStateCollection pane contributes its BlankStateDM, so a BlankState type id
            // selects the blank layout; collection details fall through to 1.
            TypeId typeId = TypeId.fromLong(mItems.get(position).getTypeId());

            if (typeId == TypeId.BlankState) {
                return 0;
            }

            return 1;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataModelBase model = (DataModelBase) getItem(position);
            TypeId type = TypeId.fromLong(getItemViewType(position));

            View itemRowView = null;

            // The list only hands back a convertView of the same view type, so a recycled row
            // already has the right layout.
            if (convertView != null) {
                itemRowView = convertView;
            } else {
                switch (getItemViewType(position)) {
                    case 0:
                        itemRowView = LayoutInflater.from(mContext).inflate(R.layout.blank_module_layout, parent, false);
                        break;
                    case 1:
                        itemRowView = LayoutInflater.from(mContext).inflate(R.layout.single_cell_collection_cover_view, parent, false);
                        break;
                    default:
                        break;
                }
            }

            // Both row layouts must contain entry_title, cell_cover_image and sub_title, because
            // the same lookups run for either row type.
            TextView title = (TextView) itemRowView.findViewById(R.id.entry_title);
            // The title is the one of the pane that the row's item came from.
            title.setText(mItemTitles.get(position));
            WidthNetworkImageView coverImage = (WidthNetworkImageView) itemRowView.findViewById(R.id.cell_cover_image);

            TextView subTitle = (TextView) itemRowView.findViewById(R.id.sub_title);
            // Blank rows show the blank state's title and pivot listener; all other rows are cast
            // to SubtitledItem, so collection details must implement it.
            if (getItemViewType(position) == 0) {
                BlankStateDM blankStateDM = (BlankStateDM) model;
                subTitle.setText(blankStateDM.getTitle());
                coverImage.setOnClickListener(blankStateDM.getPivotClickListener());
            } else {
                SubtitledItem subtitledItem = (SubtitledItem) model;
                subTitle.setText(subtitledItem.getSubtitle());
                coverImage.setOnClickListener(subtitledItem.getClickListener());
            }

            // In the my-collections home context the single cover is replaced by a grid of up to
            // four images; in any other context the model itself provides the cover image.
            ViewContext viewContext = ViewContext.fromInt(model.getViewContext());

            if (ViewContext.MyCollectionsHomeModule == viewContext) {
                CollectionDetailDM currentItem = (CollectionDetailDM) model;
                coverImage.setVisibility(View.GONE);
                // A recycled row may still hold the grid added on an earlier bind; it is found by
                // its tag and removed so that grids do not pile up in the card.
                View staleQuad = itemRowView.findViewWithTag(R.layout.quad_image_layout);
                if (staleQuad != null) {
                    ((ViewGroup) staleQuad.getParent()).removeView(staleQuad);
                }

                // With no image summaries the cover stays hidden and no grid is added.
                if (!currentItem.getImageSummaryDMs().isEmpty()) {
                    FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.quad_image_layout, parent, false);
                    frameLayout.setTag(R.layout.quad_image_layout);
                    List<WidthNetworkImageView> quadImageViews = new ArrayList<WidthNetworkImageView>();
                    quadImageViews.add((WidthNetworkImageView) frameLayout.findViewById(R.id.image_one));
                    quadImageViews.add((WidthNetworkImageView) frameLayout.findViewById(R.id.image_two));
                    quadImageViews.add((WidthNetworkImageView) frameLayout.findViewById(R.id.image_three));
                    quadImageViews.add((WidthNetworkImageView) frameLayout.findViewById(R.id.image_four));

                    // Each of the four cells takes the handle at i modulo the summary count: 1
                    // image fills all four cells, 3 images give 0,1,2,0, and 4 or more use the
                    // first four.
                    if(currentItem.getImageSummaryDMs().size() != 2) {
                        for (int i = 0; i < quadImageViews.size(); i++) {
                            quadImageViews.get(i).setImageProvider((ImageProvider) currentItem.getImageHandles().get(i % currentItem.getImageSummaryDMs().size()));
                        }
                    } else {
                        // With two images the modulo pattern would give 0,1,0,1; this branch
                        // places them as 0,1,1,0 instead.
                        quadImageViews.get(0).setImageProvider((ImageProvider) currentItem.getImageHandles().get(0));
                        quadImageViews.get(1).setImageProvider((ImageProvider) currentItem.getImageHandles().get(1));
                        quadImageViews.get(2).setImageProvider((ImageProvider) currentItem.getImageHandles().get(1));
                        quadImageViews.get(3).setImageProvider((ImageProvider) currentItem.getImageHandles().get(0));
                    }

                    CardView cardViewContainer = (CardView) itemRowView.findViewById(R.id.cardview_container);
                    // The whole card carries the collection's click listener, because the cover
                    // view that would otherwise hold it is hidden.
                    cardViewContainer.setOnClickListener(currentItem.getClickListener());

                    cardViewContainer.addView(frameLayout);
                }
            } else {
                // The model is cast to ImageProvider, so every item outside the my-collections
                // context must implement it; FIT_XY stretches the image to the view's bounds.
                coverImage.setImageProvider((ImageProvider) model);
                coverImage.setScaleType(ScaleType.FIT_XY);
            }

            return itemRowView;
        }
    }
}
