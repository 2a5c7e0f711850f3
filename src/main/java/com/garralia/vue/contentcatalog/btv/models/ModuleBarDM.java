/*
 * Module bar model with info summaries and an action button; its cache key combines the local
 * cache keys of the bar and its parts.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.SimpleSummaryDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ModuleBarDM extends DataModelBase {
    @SerializedName("InfoSummaries")
    @Expose
    private List<SimpleSummaryDM> mInfoSummaries;

    @SerializedName("ActionButton")
    @Expose
    private ButtonDM mActionButton;

    public ModuleBarDM() {
        super(TypeId.ModuleBar);
    }

    public List<SimpleSummaryDM> getInfoSummaries() {
        return mInfoSummaries;
    }

    public ButtonDM getActionButton() {
        return mActionButton;
    }

    @Override
    public String getCacheKey() {
        StringBuilder key = new StringBuilder();
        // The order is the bar's own local key, then the button's, then each summary's in list
        // order, so parts keyed "a", "b", "c", "d" give "abcd".
        key.append(super.getLocalCacheKey());

        // A missing button or summary list adds nothing to the key.
        if (mActionButton != null) {
            key.append(mActionButton.getLocalCacheKey());
        }

        if (mInfoSummaries != null) {
            for (SimpleSummaryDM simpleSummaryDM : mInfoSummaries) {
                key.append(simpleSummaryDM.getLocalCacheKey());
            }
        }
        return key.toString();
    }
}
