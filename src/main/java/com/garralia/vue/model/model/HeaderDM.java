/*
 * Binds a header's JSON to fields through Gson and turns them into header content: image URLs,
 * promoted and splash text, category items, an overflow menu and Android views. The mixed
 * SubTitles list is the main source. A private search picks an item by type and position, so the
 * first Text entry is the promoted title, the second Text entry is the splash text and the first
 * ImageSummary is the brand image. Every image URL here is built with the header's own view
 * context, which also decides the hero view class. The device connection helper reaches image
 * subtitles only through getSubviews, so it must be set before that call.
 */
package com.garralia.vue.model.model;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.contentcatalog.btv.models.ImageSummary;
import com.garralia.vue.contentcatalog.btv.models.ImageSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.ListDM;
import com.garralia.vue.contentcatalog.btv.models.OverflowMenuBom;
import com.garralia.vue.contentcatalog.views.HomeView;
import com.garralia.vue.contentcatalog.views.RegularHeroHeader;
import com.garralia.vue.core.content.ContentItem;
import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.HeaderItem;
import com.garralia.vue.model.model.ui.TitledItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class HeaderDM extends DataModelBase implements ContentItem, HeaderItem {

    @SerializedName("AdditionalTitle")
    @Expose
    protected String mAdditionalTitle;

    @SerializedName("AlternatePivotHandle")
    @Expose
    protected DataHandle mAlternatePivot;

    @SerializedName("AuxilaryButton")
    @Expose
    protected ButtonDM mAuxilaryButton;

    @SerializedName("Badges")
    @Expose
    protected List<DataHandle> mBadgesHandle;

    @SerializedName("Categories")
    @Expose
    protected ListSummary mCategories;

    @SerializedName("Image")
    @Expose
    protected ImageSummaryDM mImageSummaryDM;

    @SerializedName("Overflow")
    @Expose
    protected OverflowMenuBom mOverflowMenuBom;

    @SerializedName("ProgramFormatPlayInfo")
    @Expose
    protected ProgramFormatPlayInfo mProgramFormatPlayInfo;

    @SerializedName("Rating")
    @Expose
    protected DataHandle mRatingDataHandle;

    @SerializedName("SubTitles")
    @Expose
    protected ListDM mSubtitles;

    @SerializedName("Title")
    @Expose
    protected String mTitle;

    /**
     * Not bound from JSON. It stays null until setDevicesManagerServiceConnectionHelper is called,
     * and it is handed as-is to each ImageSummary subtitle in getSubviews.
     */
    protected DevicesManagerConnectionHelper devicesManagerServiceConnectionHelper;

    public HeaderDM() {
        // Headers built without an explicit type are tagged TypeId.Header; subclasses pass their
        // own type through the protected constructor below.
        this(TypeId.Header);
    }

    protected HeaderDM(TypeId typeId){super(typeId);}

    // Returns the first subtitle item of the given type, or the second one when skipFirst is set.
    private DataModelBase findSubtitleItemWithID(TypeId typeId, boolean skipFirst) {
        // Example: with subtitles [Text A, ImageSummary, Text B], a search for Text with skipFirst
        // true skips A and returns B. With skipFirst false it returns A. If there is only one Text
        // item and skipFirst is true, the result is null.
        if (mSubtitles != null && mSubtitles.getItems() != null) {
            for (DataModelBase item : mSubtitles.getItems()) {
                if (item.isOfType(typeId)) {
                    if (skipFirst) {
                        // Clearing the flag means at most one match is skipped; the next match of
                        // the type is returned.
                        skipFirst = false;
                    } else {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    public String getAdditionalTitle() {
        return mAdditionalTitle;
    }

    public DataHandle getAlternatePivot() {
        return mAlternatePivot;
    }

    @Override
    public String getAuxButtonImageUrl(int height, int width) {
        if (hasAuxButton()) {
            // Sizes the button image with the header's view context.
            return mAuxilaryButton.getImageSummary().getImageUrl(getViewContext(), height, width);
        }

        return "";
    }

    public ButtonDM getAuxilaryButton() {
        return mAuxilaryButton;
    }
    
    @Override
    public String getBackgroundImage(int height, int width) {
        // Returns an empty string rather than null when the JSON had no Image. Both branches log
        // the title at info level on every call.
        if (mImageSummaryDM != null) {
            String backgroundImage = mImageSummaryDM.getImageUrl(getViewContext(), height, width);
            Log.i("Background Image", mTitle + " ::::: " + backgroundImage);
            return backgroundImage;
        } else {
            Log.i("Background Image", "Summary Was Null: " + mTitle);
            return "";
        }
    }

    public List<DataHandle> getBadgesHandle() {
        return mBadgesHandle;
    }

    @Override
    public String getBrandImage(int height, int width) {
        ImageSummaryDM summary = (ImageSummaryDM) findSubtitleItemWithID(TypeId.ImageSummary, false);
        // Empty string when no subtitle is an ImageSummary.
        return summary != null ? summary.getImageUrl(getViewContext(), height, width) : "";
    }

    public ListSummary getCategories() {
        return mCategories;
    }

    @Override
    public void getCategoriesList(final Callback<List<TitledItem>> callback) {
        // With no Categories the callback is never invoked, so callers must not wait on it.
        if (mCategories != null) {
            DataHandle.expandIfNecessary(mCategories.getItems(), new Callback<List<DataHandle>>() {
                @Override
                public void success(List<DataHandle> dataHandles) {
                    // The categories are the frames' data that have a title.
                    List<TitledItem> titledItems = new ArrayList<>();
                    for (DataHandle dataHandle : dataHandles) {
                        // instanceof is false for null payloads as well, so handles without a
                        // titled frame are dropped and the delivered list may be shorter than the
                        // input, or empty.
                        if (dataHandle.getFramePayload() instanceof TitledItem) {
                            titledItems.add((TitledItem) dataHandle.getFramePayload());
                        }
                    }
                    callback.success(titledItems);
                }
            });
        }
    }

    @Override
    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl() is resolved at click time, so a subclass's override applies. The flag
                // passed here is false, while ListSummaryDM passes true.
                ViDApi.navigateToUrl(HeaderDM.this, getUrl(), false);
            }
        };
    }

    @Override
    public String getContentUrl() {
        return "";
    }

    @Override
    public String getFiltersTitle() {
        // The filter title comes from the Categories summary; it is empty when there are none.
        if (mCategories != null) {
            return mCategories.getTitle();
        }

        return "";
    }

    @Override
    public HeroModuleBase getHeaderView(Context context, DataHandle handle) {
        // The HeroHomeModule context gets a HomeView filled from this model. Any other view
        // context gets a RegularHeroHeader, which also receives the handle.
        if (getViewContext() == ViewContext.HeroHomeModule.getValue()) {
            HomeView homeHeroView = new HomeView(context);
            homeHeroView.setupFromScreen(this);
            return homeHeroView;
        }
        return new RegularHeroHeader(context, this, handle);
    }

    @Override
    public String getId() {
        return "";
    }

    public String getImageAltText() {
        // Falls back to the title when there is no Image or its alt text is null; the title itself
        // can still be null.
        if (mImageSummaryDM != null && mImageSummaryDM.getImageAltText() != null) {
            return mImageSummaryDM.getImageAltText();
        }

        return getTitle();
    }

    public ImageSummaryDM getImageSummaryDM() {
        return mImageSummaryDM;
    }

    @Override
    public String getImageUrl(int height, int width) {
        // The header's image URL is its background image, with the same view context and size.
        return getBackgroundImage(height, width);

    }

    public PopupMenu getOverflowMenu(Context context, View anchor) {
        // Without an Overflow block, an empty PopupMenu on the same anchor is returned instead of
        // null.
        if (mOverflowMenuBom != null) {
            return mOverflowMenuBom.getOverflowMenu(context, anchor);
        }

        return new PopupMenu(context, anchor);
    }

    public OverflowMenuBom getOverflowMenuBom() {
        return mOverflowMenuBom;
    }

    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return mProgramFormatPlayInfo;
    }

    @Override
    public String getPromotedTitle() {
        // First Text subtitle; empty string when there is none.
        TextDM summary = (TextDM) findSubtitleItemWithID(TypeId.Text, false);
        return summary != null ? summary.getText() : "";
    }

    public DataHandle getRatingDataHandle() {
        return mRatingDataHandle;
    }

    @Override
    public String getSplashText() {
        // Second Text subtitle, so a header with a single Text item gets an empty string here
        // while getPromotedTitle returns that item.
        TextDM summary = (TextDM) findSubtitleItemWithID(TypeId.Text, true);
        return summary != null ? summary.getText() : "";
    }

    public ListDM getSubtitles() {
        return mSubtitles;
    }

    @Override
    public List<View> getSubviews(Context context, boolean shouldCenterChildren) {
        // Views follow the subtitle order. Items other than ImageSummary and Text add nothing, and
        // without subtitles the list is empty rather than null.
        final List<View> subHeaders = new ArrayList<>();
        if (mSubtitles != null && mSubtitles.getItems() != null && !mSubtitles.getItems().isEmpty()) {
            for (DataModelBase item: mSubtitles.getItems()) {

                //ImageSummary
                if (item.isOfType(TypeId.ImageSummary)) {
                    ImageSummary homeImageSummaryDM = (ImageSummary) item;
                    // Copies this header's catalog flag and device helper onto the image model
                    // before its view is requested.
                    homeImageSummaryDM.setIsFromCatalog(isFromCatalog());
                    homeImageSummaryDM.setDevicesManagerServiceConnectionHelper(devicesManagerServiceConnectionHelper);
                    if (shouldCenterChildren) {
                        // Centering casts the image model's view to ImageView so it can scale with
                        // FIT_CENTER.
                        ImageView imageView = (ImageView) homeImageSummaryDM.getModuleView(context);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        subHeaders.add(imageView);
                    } else {
                        subHeaders.add(homeImageSummaryDM.getModuleView(context));
                    }
                }
                //TextDM
                else if (item.isOfType(TypeId.Text)) {
                    TextDM textDM = (TextDM) item;
                    TextView textView = (TextView) textDM.getModuleView(context);
                    if (shouldCenterChildren) {
                        textView.setGravity(Gravity.CENTER);
                    }
                    // Font id 6 swaps in a named custom typeface. The cast requires the text model
                    // to have built a TypefaceTextView.
                    if (textDM.getFontId() == 6) {
                        ((TypefaceTextView)textView).setCustomTypeface("Roboto-Bold");
                    }
                    subHeaders.add(textView);
                }
            }
        }
        return subHeaders;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public Integer getViewType() {
        // The view context doubles as the view type.
        return getViewContext();
    }

    @Override
    public boolean hasAuxButton(){
        // getAuxButtonImageUrl relies on this check before it touches the button's image summary.
        return mAuxilaryButton != null;
    }

    @Override
    public void setUrl(String urlString) {
    }

    public void setDevicesManagerServiceConnectionHelper(DevicesManagerConnectionHelper serviceConnectionHelper){
        this.devicesManagerServiceConnectionHelper = serviceConnectionHelper;
    }

}
