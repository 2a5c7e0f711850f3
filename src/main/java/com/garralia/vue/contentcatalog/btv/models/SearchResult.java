/*
 * Runs a search by term and returns the matching SearchResult model through a callback. The term
 * fills a named search template handle, that handle is expanded, and the expanded data must be
 * SearchResultData. Every failure along the way reaches callback.failure. The search term and
 * vibe-handle list are then read through getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends DataModelBase {

    @Expose
    @SerializedName("SearchTerm")
    private String mSearchTerm;

    @Expose
    @SerializedName("VibeHandles")
    private ListDM mVibeHandles;

    public SearchResult() {
        super(TypeId.SearchResultData);
    }

    public static void getSearchResults(String searchTerm, final Callback<SearchResult> callback){
        // The template takes a list of terms. Here it has exactly one, the search term, which is
        // added as given, even if null.
        List<Object> terms = new ArrayList<>();
        terms.add(searchTerm);
        NamedDataHandle.SearchDataHandleTemplate.getDataHandle(terms, new Callback<DataHandle>() {
            @Override
            public void success(@NonNull DataHandle resultHandle) {
                // The first stage only builds the handle, and this second stage loads its data
                // frame.
                DataHandle.expandIfNecessary(resultHandle, new Callback<DataHandle>() {
                    @Override
                    public void success(@NonNull DataHandle resultHandle1) {
                        // A missing handle or frame, or data of another type, is reported as
                        // failure and not cast.
                        if (resultHandle1 != null &&
                                resultHandle1.getDataFrame() != null &&
                                resultHandle1.getDataFrame().getData().isOfType(TypeId.SearchResultData)) {
                            SearchResult searchResult =
                                    (SearchResult) resultHandle1.getDataFrame().getData();
                            callback.success(searchResult);
                        } else {
                            callback.failure();
                        }
                    }

                    @Override
                    public void failure() {
                        // Expansion failure ends the same way as a template failure.
                        callback.failure();
                    }
                });
            }

            @Override
            public void failure() {
                // A failure here means no handle could be built for the term.
                callback.failure();
            }
        });
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    public ListDM getVibeHandles() {
        return mVibeHandles;
    }
}
