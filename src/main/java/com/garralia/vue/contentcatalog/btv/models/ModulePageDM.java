/*
 * Gson-mapped page model, made of a header, a list of module handles and a module bar, that
 * exposes them through the screen, detail and actor item interfaces. Simple values are read
 * straight from the header subtitles and the module bar info summaries. Richer values come from
 * handles resolved with DataHandle.expandIfNecessary and are handed back through callbacks. The
 * has* lookups store the matched module handle in a field, and getDescription and getTrailerInfo
 * call them first to fill it. getRatingItem and getStarsRating both refresh mCachedRatingSummary.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.HeaderDM;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummaryDM;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.TransformHandle;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ActorItem;
import com.garralia.vue.model.model.ui.DetailedItem;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.ui.GenreItem;
import com.garralia.vue.model.model.ui.HeaderItem;
import com.garralia.vue.model.model.ui.RatingItem;
import com.garralia.vue.model.model.ui.ScreenItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * HelperClass to deserialize a Data Handle of type ModulePage.
 */
public abstract class ModulePageDM extends DataModelBase implements ScreenItem, DetailedItem, ActorItem {

    /**
     * Last RatingSummaryDM resolved from the header's rating handle by getRatingItem or
     * getStarsRating; stays null until one of them succeeds with data of that type.
     */
    protected RatingSummaryDM mCachedRatingSummary;
    /**
     * Matched against the instance id of a module's first transform by checkForInstanceIdModule;
     * TRAILER_MODULE is matched against the transform id instead, in hasTrailer.
     */
    public static final Integer DESCRIPTION_MODULE = 949;
    public static final Integer CAST_INFO_MODULE = 932;
    public static final Integer ASSOCIATED_ITEMS_MODULE = 976;
    public static final Integer TRAILER_MODULE = 33;

    /**
     * Set only by hasTrailer when a trailer module is found, so getTrailerInfo runs hasTrailer
     * before expanding it.
     */
    protected DataHandle mTrailerHandle;

    /**
     * Overwritten, possibly with null, on every hasDescription call.
     */
    protected DataHandle mDescriptionHandle;

    /**
     * Module handles in received order; every lookup here returns the first match, and a missing
     * "Modules" key leaves this null, which the lookups answer with null or false.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("Modules")protected List<DataHandle> mModules;

    /**
     * Source of title, images, subtitles, badges, rating handle and overflow menu; getBadgeRating,
     * both getImageUrl forms, getRatingItem and getStarsRating dereference it without a null
     * check, so they need the header present.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("Header")protected HeaderDM mHeader;

    /**
     * Info summaries feed the first and second count and title getters; the action button feeds
     * the icon, title and sources pivot handle.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose @SerializedName("ModuleBar")protected ModuleBarDM mModuleBar;
    /**
     * Overwritten on every hasAssociatedItems call.
     */
    protected DataHandle mAssociatedItemsHandle;
    protected SelectionListDM mSourcesList;

    /**
     * Tags the model with TypeId.ModulePage through the base class.
     */
    public ModulePageDM() {
        super(TypeId.ModulePage);
    }

    /**
     * Scans the modules in list order, reads only the first transform of each, and returns the
     * first module whose instance id equals the argument. A module without transforms is skipped,
     * but one whose vibe handle is not a ComplexVibeHandle ends the whole scan with null, even if
     * a later module would match. Example: first transforms with instance ids 932 and 949, asked
     * for 949, returns the second module.
     */
    protected DataHandle checkForInstanceIdModule(int instanceId) {
        if (mModules == null) {
            return null;
        }
        for (DataHandle dataHandle : mModules) {
            ComplexVibeHandle vibeHandle;
            // The cast sits in a try so a module of another handle type stops the scan with null
            // instead of throwing.
            try {
                //noinspection ConstantConditions
                vibeHandle = (ComplexVibeHandle) dataHandle.getVibeHandle();
            } catch (ClassCastException ex) {
                return null;
            }
            if (vibeHandle.getTransforms() != null && !vibeHandle.getTransforms().isEmpty()) {
                Integer id = vibeHandle.getTransforms().get(0).getInstanceId();
                // The null check comes before unboxing, so a transform without an instance id is
                // skipped rather than throwing.
                if (id != null && id == instanceId) {
                    return dataHandle;
                }
            }
        }
        return null;
    }

    @Override
    public void getBadgeRating(@NonNull final ResultCallback2<String> callback) {
        // Expands the header's badge handles and reports the text of the first one, whose data is
        // cast to TextDM; an empty list or a failed expansion yields "".
        DataHandle.expandIfNecessary(mHeader.getBadgesHandle(), new Callback<List<DataHandle>>() {
            @Override
            public void success(List<DataHandle> result) {
                DataHandle dataHandle = result.isEmpty() ? null : result.get(0);
                if (dataHandle == null) {
                    callback.callback("");
                    return;
                }
                TextDM textDM = (TextDM) dataHandle.getDataFrame().getData();
                callback.callback(textDM.getText());
            }

            @Override
            public void failure() {
                callback.callback("");
            }
        });
    }

    @Override
    public String getBirthDate() {
        // Needs at least two subtitle items and reads the second, returning it only when it is
        // Text; otherwise "".
        if ((mHeader != null && mHeader.getSubtitles() != null) && mHeader.getSubtitles().getItems() != null && mHeader.getSubtitles().getItems().size() > 1) {
            if (mHeader.getSubtitles().getItems().get(1).isOfType(TypeId.Text)) {
                return ((TextDM) mHeader.getSubtitles().getItems().get(1)).getText();
            }
        }
        return "";
    }

    @Override
    public String getBirthPlace() {
        // Reads the first subtitle item when it is Text; otherwise "".
        if ((mHeader != null && mHeader.getSubtitles() != null) && mHeader.getSubtitles().getItems() != null && !mHeader.getSubtitles().getItems().isEmpty()) {
            if (mHeader.getSubtitles().getItems().get(0).isOfType(TypeId.Text)) {
                return ((TextDM) mHeader.getSubtitles().getItems().get(0)).getText();
            }
        }
        return "";
    }

    @Override
    public void getDescription(final ResultCallback2<String> callback) {
        // hasDescription refreshes mDescriptionHandle; with no matching module the callback is
        // never invoked, and a missing frame or data or a failed expansion (only logged) also
        // leaves it uncalled.
        if (!hasDescription()) return;

        DataHandle.expandIfNecessary(mDescriptionHandle, new Callback<DataHandle>() {

            @Override
            public void success(DataHandle result) {
                if (result.getDataFrame() == null || result.getDataFrame().getData() == null) {
                    return;
                }
                TextDM textDm = (TextDM) result.getDataFrame().getData();
                callback.callback(textDm.getText());
            }

            @Override
            public void failure() {
                Log.i("DESCRIPTION DH", "Failure");
            }
        });
    }

    @Override
    public String getFirstModuleBarCount() {
        // Title of the first info summary, or "" when the bar or its summaries are missing or
        // empty.
        if ((mModuleBar != null && mModuleBar.getInfoSummaries() != null) && !mModuleBar.getInfoSummaries().isEmpty()) {
            return mModuleBar.getInfoSummaries().get(0).getTitle();
        }
        return "";
    }

    @Override
    public String getFirstModuleBarTitle() {
        if ((mModuleBar != null && mModuleBar.getInfoSummaries() != null) && !mModuleBar.getInfoSummaries().isEmpty()) {
            // First subtitle of the first info summary, which must have at least one subtitle.
            return mModuleBar.getInfoSummaries().get(0).getSubtitles().get(0);
        }
        return "";
    }

    /**
     * Leaves the callback uncalled.
     */
    @Override
    public void getGenres(ResultCallback2<GenreItem> callback) {
    }

    @Override
    public HeaderDM getHeader() {
        return mHeader;
    }

    @Override
    public HeaderItem getHeaderItem() {
        return mHeader;
    }

    @Override
    public String getId() {
        // Always "" here.
        return "";
    }

    @Override
    public String getImageAltText() {
        // Null rather than "" when there is no header.
        if (mHeader == null) {
            return null;
        }
        return mHeader.getImageAltText();
    }

    @Override
    public String getImageUrl(int width, int height) {
        // Background image chosen by the header for the requested size.
        return mHeader.getBackgroundImage(width, height);
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int width, int height) {
        // Delivers the same value as the two-argument form, on the calling thread.
        callback.callback(mHeader.getBackgroundImage(width, height));
    }

    @Override
    public long getItemType() {
        // The item type is the type id given to the base class.
        return getTypeId();
    }

    @Override
    public String getLocalCacheKey() {
        // Key is the base key followed by the header key, each module key in list order and the
        // bar key, with absent parts adding nothing; e.g. base "A", header "H", modules "M1" and
        // "M2", bar "B" gives "AHM1M2B".
        StringBuilder keyHolder = new StringBuilder();
        keyHolder.append(super.getLocalCacheKey());
        if (mHeader != null) {
            keyHolder.append(mHeader.getCacheKey());
        }
        if (mModules != null) {
            for (DataHandle handle : mModules) {
                keyHolder.append(handle.getLocalCacheKey());
            }
        }
        if (mModuleBar != null) {
            keyHolder.append(mModuleBar.getCacheKey());
        }
        return keyHolder.toString();
    }


    public ModuleBarDM getModuleBar() {
        return mModuleBar;
    }

    @Override
    public String getModuleBarIconUrl(int width, int height) {
        // Passes the view context to the image summary to pick the icon; "" when the bar or its
        // action button is missing.
        return mModuleBar != null && mModuleBar.getActionButton() != null ? mModuleBar.getActionButton().getImageSummary().getImageUrl(getViewContext(), width, height) : "";
    }

    @Override
    public String getModuleBarTitle() {
        return mModuleBar != null && mModuleBar.getActionButton() != null ? mModuleBar.getActionButton().getTextDM().getText() : "";
    }

    public List<DataHandle> getModules() {
        return mModules;
    }

    @Override
    public String getNumerOfCriticReviews() {
        return "";
    }

    public PopupMenu getOverflowMenu(Context context, View view) {
        // Without a header, returns an empty menu anchored to the given view.
        if (mHeader != null) {
            return mHeader.getOverflowMenu(context, view);
        }
        return new PopupMenu(context, view);
    }

    public OverflowMenuBom getOverflowMenuBom() {
        if (mHeader != null) {
            return mHeader.getOverflowMenuBom();
        }
        return null;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        // No play info at the page level.
        return null;
    }

    @Override
    public String getRatingIcon() {
        return "";
    }

    @Override
    public void getRatingItem(final ResultCallback2<RatingItem> callback) {
        // On success with RatingSummary data, caches it in mCachedRatingSummary and then hands it
        // to the callback; other data or a failed expansion leaves the callback uncalled.
        DataHandle.expandIfNecessary(mHeader.getRatingDataHandle(), new Callback<DataHandle>() {

            @Override
            public void success(DataHandle result) {
                if (result.getDataFrame().getData() != null && result.getDataFrame().getData().isOfType(TypeId.RatingSummary)) {
                    mCachedRatingSummary = (RatingSummaryDM) result.getDataFrame().getData();
                    callback.callback(mCachedRatingSummary);
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    @Override
    public String getRatingText() {
        return "";
    }

    @Override
    public String getRatingTitleText() {
        return "";
    }

    @Override
    public String getSecondModuleBarCount() {
        // Needs at least two info summaries and reads the second one's title.
        if ((mModuleBar != null && mModuleBar.getInfoSummaries() != null) && mModuleBar.getInfoSummaries().size() > 1) {
            return mModuleBar.getInfoSummaries().get(1).getTitle();
        }
        return "";
    }

    @Override
    public String getSecondModuleBarTitle() {
        if ((mModuleBar != null && mModuleBar.getInfoSummaries() != null) && mModuleBar.getInfoSummaries().size() > 1) {
            // Second summary's first subtitle; same two-summary requirement.
            return mModuleBar.getInfoSummaries().get(1).getSubtitles().get(0);
        }
        return "";
    }

    public DataHandle getSourcesHandle() {
        // The sources handle is the action button's pivot handle; null when the bar or button is
        // missing.
        return mModuleBar != null && mModuleBar.getActionButton() != null ? mModuleBar.getActionButton().getPivotHandle() : null;
    }

    @Override
    public String getStarsRating() {
        // Starts expanding the rating handle, whose success only refreshes mCachedRatingSummary;
        // the method itself returns the fixed string "0".
        DataHandle.expandIfNecessary(mHeader.getRatingDataHandle(), new Callback<DataHandle>() {

            @Override
            public void success(DataHandle result) {
                if (result.getDataFrame().getData() != null && result.getDataFrame().getData().isOfType(TypeId.RatingSummary)) {
                    mCachedRatingSummary = (RatingSummaryDM) result.getDataFrame().getData();
                }
            }

            @Override
            public void failure() {
                Log.i("BuddyTV", "Failed Getting Stars Rating");
            }
        });
        return "0";
    }

    @Override
    public String getTimeText() {
        // If the first subtitle is an ImageSummary, the text comes from the second item, cast to
        // TextDM, or "" when there is none; otherwise the first item is used when it is Text. E.g.
        // [image, text t] gives t and [text t] gives t.
        if (mHeader != null && mHeader.getSubtitles() != null && !mHeader.getSubtitles().getItems().isEmpty()) {
            if (mHeader.getSubtitles().getItems().get(0).isOfType(TypeId.ImageSummary)) {
                return mHeader.getSubtitles().getItems().size() > 1 ? ((TextDM) mHeader.getSubtitles().getItems().get(1)).getText() : "";
            } else {
                return mHeader.getSubtitles().getItems().get(0).isOfType(TypeId.Text) ? ((TextDM) mHeader.getSubtitles().getItems().get(0)).getText() : "";
            }
        }
        return "";
    }

    @Override
    public String getTitle() {
        // "" when there is no header.
        if (mHeader == null) {
            return "";
        }
        return mHeader.getTitle();
    }

    @Override
    public Integer getTotalDuration() {
        return 0;
    }

    @Override
    public void getTrailerInfo(final ResultCallback2<DisplayableItem> callback) {
        // hasTrailer finds and stores the handle; the expanded data reaches the callback only when
        // it is a VideoSummary, and otherwise or on failure the callback is not called.
        if (hasTrailer()) {
            DataHandle.expandIfNecessary(mTrailerHandle, new Callback<DataHandle>() {
                @Override
                public void success(DataHandle result) {
                    if (result.getDataFrame().getData() == null || !result.getDataFrame().getData().isOfType(TypeId.VideoSummary))
                        return;
                    VideoSummaryDM videoSummaryDM = (VideoSummaryDM) result.getDataFrame().getData();
                    callback.callback(videoSummaryDM);
                }

                @Override
                public void failure() {

                }
            });
        }
    }

    @Override
    public String getUrl() {
        // No URL here, and setUrl ignores its argument.
        return "";
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public int getViewType() {
        // The view type is the view context value from the base class.
        return getViewContext();
    }

    @Override
    public String getYear() {
        if (mHeader != null) {
            if (mHeader.getSubtitles() != null) {
                // With at least two subtitle items, returns the second item cast to TextDM
                // whatever the first item's type; fewer items or no subtitles give "".
                if (mHeader.getSubtitles().getItems().size() > 1) {
                    if (mHeader.getSubtitles().getItems().get(0).isOfType(TypeId.ImageHandle)) {
                        return ((TextDM) mHeader.getSubtitles().getItems().get(1)).getText();
                    } else {
                        return ((TextDM) mHeader.getSubtitles().getItems().get(1)).getText();
                    }
                }
            }
            return "";
        }
        return "";
    }

    @Override
    public Boolean hasAssociatedItems() {
        // Repeats the module scan on every call and stores the result.
        mAssociatedItemsHandle = checkForInstanceIdModule(ASSOCIATED_ITEMS_MODULE);
        return mAssociatedItemsHandle != null;
    }

    public Boolean hasDescription() {
        // Repeats the scan on every call, so getDescription always works from a fresh handle.
        mDescriptionHandle = checkForInstanceIdModule(DESCRIPTION_MODULE);
        return mDescriptionHandle != null;
    }

    @Override
    public Boolean hasTrailer() {
        // Same scan as checkForInstanceIdModule but compares the first transform's transform id
        // with TRAILER_MODULE and stores the match; a vibe handle of another type ends the scan
        // with false.
        if (mModules == null) {
            return false;
        }
        for (DataHandle dataHandle : mModules) {
            ComplexVibeHandle vibeHandle;
            try {
                //noinspection ConstantConditions
                vibeHandle = (ComplexVibeHandle) dataHandle.getVibeHandle();
            } catch (ClassCastException ex) {
                return false;
            }
            if (vibeHandle.getTransforms() != null && !vibeHandle.getTransforms().isEmpty()) {
                if (vibeHandle.getTransforms().get(0).getTransformId() == TRAILER_MODULE) {
                    mTrailerHandle = dataHandle;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean isCastable() {
        // Never castable.
        return false;
    }

    protected List<DataHandle> getAllDataHandles() {
        // Gathers every handle the page refers to, in order: header badges, header rating handle,
        // all modules, then the sources pivot handle, skipping missing pieces; the list is new on
        // each call.
        List<DataHandle> handles = new ArrayList<>();
        if (mHeader != null) {
            if (mHeader.getBadgesHandle() != null) {
                handles.addAll(mHeader.getBadgesHandle());
            }
            if (mHeader.getRatingDataHandle() != null) {
                handles.add(mHeader.getRatingDataHandle());
            }
        }
        if (mModules != null) {
            handles.addAll(mModules);
        }
        if (mModuleBar != null && mModuleBar.getActionButton() != null && mModuleBar.getActionButton().getPivotHandle() != null) {
            handles.add(mModuleBar.getActionButton().getPivotHandle());
        }
        return handles;
    }
}
