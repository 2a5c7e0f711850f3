/*
 * Loads a page's module data handles on demand and delivers typed models to UI callbacks. Most
 * methods pass handles to DataHandle.expandIfNecessary, then sort the results by TypeId and cast
 * each kept item to its concrete model. The handle list mModules, the header mHeader and
 * mAssociatedItemsHandle are not declared here, and they back most methods; getModules also keeps
 * its own cache in mModuleItems. The failure branches shown only log or do nothing, so a caller's
 * callback may never be invoked. In parseHandlesForCallbacks, the sources callback fires in a
 * nested expansion that can finish after the method has returned.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataFrame;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ListSummary;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.VibeScope;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.RatingItem;
import com.garralia.vue.model.model.ui.TitledItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ModulePageDM, from which the fields mModules, mHeader and mAssociatedItemsHandle are
 * read, since they are not declared in this class.
 */
public class ModulePage extends ModulePageDM {
    /**
     * Cache for getModules. Null means the modules have not been requested yet. Once it holds
     * items, later calls reuse it; while it is empty, later calls expand again.
     */
    List<ModuleItem> mModuleItems;

    /**
     * Gets the cast information for this module page.
     *
     * @param callback receives the cast summaries followed by an item for the full cast
     */
    @Override
    public void getCastInfo(final ResultCallback2<List<TitledItem>> callback) {
        // The cast is read from the second module handle (index 1). With fewer than two modules,
        // or with none, the callback is not invoked.
        if (mModules != null && mModules.size() >= 2) {
        DataHandle.expandIfNecessary(mModules.get(1), new Callback<DataHandle>() {
            @Override public void success(DataHandle handle) {
                // Only a ListSummary at index 1 leads to a result. Any other type ends the call
                // without invoking the callback.
                if (handle.getDataFrame() != null &&
                        handle.getDataFrame().getData() != null &&
                        handle.getDataFrame().getData().isOfType(TypeId.ListSummary)) {
                    ListSummary list = (ListSummary) handle.getDataFrame().getData();
                    getCastFromList(list, callback);
                }
            }

            @Override public void failure() {
                // Don't Callback
            }
        });
        }
    }
    /**
     * Expands every item of the list and keeps only SimpleSummary items, then appends one link
     * item. For example, a list of three items, two of them SimpleSummary, yields three entries:
     * the two summaries plus the link.
     */
    private void getCastFromList(final ListSummary summary, final ResultCallback2<List<TitledItem>> callback) {
        DataHandle.expandIfNecessary(summary.getItems(), new Callback<List<DataHandle>>() {
            @Override public void success(List<DataHandle> list) {
                List<TitledItem> models = new ArrayList<>();
                for(DataHandle handle : list) {
                    if(handle.getDataFrame().getData() != null &&
                            handle.getDataFrame().getData().isOfType(TypeId.SimpleSummary)) {
                        models.add((SimpleSummary) handle.getDataFrame().getData());
                    }
                }

                // Add an item linking to the full cast
                models.add(new TitledItem() {
                    // The link item takes its title from the list summary that holds the cast.
                    @Override
                    public String getTitle() { return summary.getTitle(); }
                    @Override
                    public String getId() { return null; }
                    // Serializes this page's pivot handle to JSON with the app-wide Gson instance
                    // on each call, so the URL is that JSON text rather than a web address.
                    @Override
                    public String getUrl() { return AppContext.getInstance().getGson().toJson(ModulePage.this.getPivotHandle()); }
                    // The link item ignores any URL set on it; getUrl always rebuilds its value
                    // from the pivot handle.
                    @Override
                    public void setUrl(String url) { }
                    // The link item has no click listener, so whoever shows it must act on its
                    // URL.
                    @Override
                    public View.OnClickListener getClickListener() { return null; }
                });
                // The list always ends with the link item, so it holds at least one entry even
                // when no SimpleSummary was found.
                callback.callback(models);
            }

            @Override public void failure() {
                // Don't Callback
            }
        });
    }

    @Override
    public HeroModuleBase getHeaderView(Context context, DataHandle queryPivotHandle) {
        // Without a header there is no header view, and callers must handle a null return.
        if (mHeader == null) {
            return null;
        }
        return mHeader.getHeaderView(context, queryPivotHandle);
    }

    /**
     * Gets the displayable items of the associated list summary, if this module page has one.
     * @param callback receives the list of displayable items
     */
    @Override
    public void getAssociatedItems(final ResultCallback2<List<DisplayableItem>> callback) {
        // When hasAssociatedItems reports false, the callback is not invoked.
        if (hasAssociatedItems()) {
            DataHandle.expandIfNecessary(mAssociatedItemsHandle, new Callback<DataHandle>() {
                @Override public void success(DataHandle handle) {
                    if (handle.getDataFrame() != null &&
                            handle.getDataFrame().getData() != null &&
                            handle.getDataFrame().getData().isOfType(TypeId.ListSummary)) {
                        ListSummary list = (ListSummary) handle.getDataFrame().getData();
                        // The list summary builds the displayable items and hands them to the
                        // caller's callback directly.
                        list.getDisplayableItems(callback);
                    }
                }

                @Override public void failure() {
                    // Don't Callback
                }
            });
        }
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        // A module page supplies no play info of its own.
        return null;
    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> callback, String token) {
        // The token is ignored. The callback receives, synchronously, the same kind of listener
        // that getClickListener builds.
        callback.callback(getClickListener());
    }

    @Override
    public void getModules(final ResultCallback2<List<ModuleItem>> modulesCallback) {
        // A null or empty handle list answers at once with a new empty list and leaves the cache
        // untouched.
        if(mModules == null || mModules.isEmpty()) {
            modulesCallback.callback(new ArrayList<ModuleItem>());
            return;
        }

        // The cached list instance itself is returned, so a caller that changes it also changes
        // what later calls receive.
        if(mModuleItems != null && !mModuleItems.isEmpty()) {
            modulesCallback.callback(mModuleItems);
            return;
        }

        // The cache is set to an empty list before the asynchronous expansion. A call made while
        // it is still empty, whether pending or after a failure, expands again.
        mModuleItems = new ArrayList<>();

        // Expands all module handles at once; the success callback gets them as a list of expanded
        // handles.
        DataHandle.expandIfNecessary(mModules, new Callback<List<DataHandle>>() {
            @Override public void success(List<DataHandle> list) {
                Log.i("BTV", "Success getting modules");
                List<ModuleItem> items = new ArrayList<>();
                for (DataHandle handle : list) {
                    if (handle.getDataFrame().getData() != null) {
                        DataModelBase data = handle.getDataFrame().getData();
                        Log.i("MODULE DATAHANDLE", "TYPE: " + handle);
                        // The first matching type wins. Only these four types become module items;
                        // any other data is dropped.
                        if(data.isOfType(TypeId.ListSummary)) {
                            items.add((ListSummary) data);
                        } else if (data.isOfType(TypeId.ImageSummary)) {
                            items.add(((ImageSummary) data));
                        } else if (data.isOfType(TypeId.TabbedListSummary)) {
                            items.add((TabbedListSummaryDM) data);
                        } else if (data.isOfType(TypeId.FilterListSummary)) {
                            items.add((FilterListSummary) data);
                        }
                    }
                }
                // The cache is filled before the callback runs, so a getModules call made from
                // inside the callback gets the cached list, unless it is empty. An empty result
                // leaves an empty cache, so the next call expands again.
                mModuleItems = items;
                modulesCallback.callback(items);
            }

            @Override public void failure() {
                // On failure only a log line is written; the caller gets no answer, and the cache
                // stays empty.
                Log.i("BTV", "Failure getting modules");
            }
        });
    }

    @Override
    public void getPastHistory(final ResultCallback2<List<ModuleItem>> moduleCallback) {
        // Has no cache and does not check mModules for null. It keeps only ListSummary modules and
        // drops other types.
        DataHandle.expandIfNecessary(mModules, new Callback<List<DataHandle>>() {
            @Override public void success(List<DataHandle> list) {
                List<ModuleItem> items = new ArrayList<>();
                for (DataHandle handle : list) {
                    if (handle.getDataFrame().getData() != null &&
                            handle.getDataFrame().getData().isOfType(TypeId.ListSummary)) {
                        items.add((ListSummary) handle.getDataFrame().getData());
                    }
                }
                moduleCallback.callback(items);
            }

            @Override public void failure() {
                // Don't Callback
            }
        });
    }

    @Override
    public List<DataHandle> getModuleHandles() {
        // Returns the field itself, so changes to the returned list change this page's modules.
        return mModules;
    }

    @Override
    public void getModulesForCallback(final ResultCallback2<String> descriptionCallback,
                                      final ResultCallback2<String> badgeCallback,
                                      final ResultCallback2<String> productionQualityCallback,
                                      final ResultCallback2<RatingItem> ratingCallback,
                                      final ResultCallback2<ModuleItem> castCallback,
                                      final ResultCallback2<ModuleItem> recommendationsCallback,
                                      final ResultCallback2<ModuleItem> trailerCallback,
                                      final ResultCallback2<ModuleItem> clipsCallback,
                                      final ResultCallback2<List<Pair<String, DataHandle>>> sourcesCallback) {
        // Expands every handle from getAllDataHandles, then sends each one to the callback that
        // matches its type.
        DataHandle.expandIfNecessary(getAllDataHandles(), new Callback<List<DataHandle>>() {
            @Override public void success(List<DataHandle> list) {
                parseHandlesForCallbacks(list, descriptionCallback, badgeCallback, productionQualityCallback, ratingCallback, castCallback, recommendationsCallback, trailerCallback, clipsCallback, sourcesCallback);
            }

            @Override public void failure() {
                // Don't Callback
            }
        });
    }

    /**
     * Walks the handles once and sends each one to at most one callback based on its data type. A
     * callback may fire several times or not at all. The List case starts its own expansion, so
     * sourcesCallback may fire after this method returns.
     */
    private void parseHandlesForCallbacks(List<DataHandle> handles,
                                          final ResultCallback2<String> descriptionCallback,
                                          final ResultCallback2<String> badgeCallback,
                                          final ResultCallback2<String> productionQualityCallback,
                                          final ResultCallback2<RatingItem> ratingCallback,
                                          final ResultCallback2<ModuleItem> castCallback,
                                          final ResultCallback2<ModuleItem> recommendationsCallback,
                                          final ResultCallback2<ModuleItem> trailerCallback,
                                          final ResultCallback2<ModuleItem> clipsCallback,
                                          final ResultCallback2<List<Pair<String, DataHandle>>> sourcesCallback) {
        for (DataHandle handle : handles) {
            Log.i("Parsing Handle TypeId", "TypeID: " + handle.getTypeId());
            // Get DataFrame
            DataFrame frame = handle.getDataFrame();
            // Handles with no frame or no data are skipped without notice.
            if (frame != null && frame.getData() != null) {
                // Get DataModel Type
                TypeId type = TypeId.fromLong(frame.getData().getTypeId());

                // Switch On Type
                switch (type) {
                    // The description is sent only when the model has a Description text.
                    case DescriptionSummary:
                        DescriptionSummaryDM description = (DescriptionSummaryDM) frame.getData();
                        if (description.Description != null) {
                            descriptionCallback.callback(description.Description.getText());
                        }
                        break;
                    case Text:
                        TextDM stringDM = (TextDM) frame.getData();
                        // Badge text is routed by the scope of its simple vibe handle. That handle
                        // is the vibe handle itself or, for a complex one, its root. Scopes other
                        // than Rating and ProductionQuality are dropped.
                        if (stringDM.hasViewContext(ViewContext.Badge)) {
                            SimpleVibeHandle vibeHandle = null;
                            // The getVibeHandle result is used without a null check.
                            if (handle.getVibeHandle().isOfType(TypeId.SimpleVibeHandle)) {
                                vibeHandle = (SimpleVibeHandle) handle.getVibeHandle();
                            } else if (handle.getVibeHandle().isOfType(TypeId.ComplexVibeHandle)) {
                                ComplexVibeHandle complexVibeHandle = (ComplexVibeHandle) handle.getVibeHandle();
                                if (complexVibeHandle.getRoot().isOfType(TypeId.SimpleVibeHandle)) {
                                    vibeHandle = (SimpleVibeHandle) complexVibeHandle.getRoot();
                                }
                            }
                            // A complex handle whose root is not simple leaves vibeHandle null, so
                            // the text is dropped.
                            if (vibeHandle != null) {
                                if (vibeHandle.isOfScope(VibeScope.Rating)) {
                                    badgeCallback.callback(stringDM.getText());
                                } else if (vibeHandle.isOfScope(VibeScope.ProductionQuality)) {
                                    productionQualityCallback.callback(stringDM.getText());
                                }
                            }
                        } else if (stringDM.hasViewContext(ViewContext.GarraliaModule)) {
                            // GarraliaModule text also goes to the description callback, so it can
                            // fire more than once per page.
                            descriptionCallback.callback(stringDM.getText());
                        }
                        break;
                    case ListSummary:
                        ListSummary listSummary = (ListSummary) frame.getData();
                        // A 2x3 titled carousel goes to recommendations. A text-tiled list goes to
                        // clips only if its first item has the PlayModuleItem_16x9 view context,
                        // so a text-tiled list led by any other item goes nowhere.
                        if (frame.getData().hasViewContext(ViewContext.TitledCarouselListModule_2x3)) {
                            recommendationsCallback.callback(listSummary);
                        } else if (frame.getData().hasViewContext(ViewContext.TextTiledModule) &&
                                listSummary.getItems() != null &&
                                !listSummary.getItems().isEmpty() &&
                                listSummary.getItems().get(0).getViewContext() == ViewContext.PlayModuleItem_16x9.getValue()) {
                            // The clip list is passed whole; only its first item was checked.
                            clipsCallback.callback(listSummary);
                        }
                        break;
                    case RatingSummary:
                        RatingSummaryDM rating = (RatingSummaryDM) frame.getData();
                        ratingCallback.callback(rating);
                        break;
                    // Credits are sent only when they contain at least one carousel handle, so an
                    // empty cast module produces no cast callback.
                    case CreditSummaryModule:
                        CreditSummaryModuleDM credits = (CreditSummaryModuleDM) frame.getData();
                        if (credits.getCarouselHandles() != null && !credits.getCarouselHandles().isEmpty()) {
                            castCallback.callback(credits);
                        }
                        break;
                    // Every video summary is sent as the trailer, so several of them would each
                    // fire trailerCallback.
                    case VideoSummary:
                        VideoSummaryDM videoSummary = (VideoSummaryDM) frame.getData();
                        trailerCallback.callback(videoSummary);
                        break;
                    case List:
                        Log.i("Module Callbacks", "Got List For Sources");
                        final ListDM selectionListDM = (ListDM) frame.getData();
                        List<DataHandle> dataHandles = new ArrayList<>();
                        // Builds one pivot handle per list item, in the same order, so indexes
                        // line up with the item list.
                        for (DataModelBase item : selectionListDM.getItems()) {
                            dataHandles.add(item.getPivotHandle());
                        }

                        DataHandle.expandIfNecessary(dataHandles, new Callback<List<DataHandle>>() {
                            @Override public void success(List<DataHandle> list) {
                                Log.i("Module Callbacks", "Got List for Sources ASYNC");
                                List<Pair<String, DataHandle>> sources = new ArrayList<>();

                                // Pairs labels with handles by index, which relies on the expanded
                                // list keeping the order and length of the items, each of which is
                                // cast to TextDM. For items labelled "A" and "B" with expanded
                                // handles e0 and e1, the result is [("A", e0), ("B", e1)].
                                int size = list.size();
                                for (int i = 0; i < size; i++) {
                                    final DataHandle expandedHandle = list.get(i);
                                    final String source = ((TextDM) selectionListDM.getItems().get(i)).getText();

                                    sources.add(Pair.create(source, expandedHandle));
                                }

                                sourcesCallback.callback(sources);
                            }

                            @Override public void failure() {
                                // Don't Callback
                            }
                        });
                        // The loop moves on right away; the sources list arrives later through the
                        // nested expansion.
                        break;
                }
            }
        }
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Each call makes a new listener. It reads mHeader at click time, not when the listener
        // was made.
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mHeader != null && mHeader.getPivotHandle() != null) {
                    Intent pivotIntent = PivotHandlerUtil.getPivotIntent(v.getContext(), mHeader.getPivotHandle(), mHeader, mHeader.getViewContext(), true);
                    // If no intent can be built for the header's pivot handle, the click does
                    // nothing.
                    if (pivotIntent != null) {
                        v.getContext().startActivity(pivotIntent);
                    }
                }
            }
        };
    }
}
