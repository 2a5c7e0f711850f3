/*
 * Widget list item node typed WidgetListItemBom. It adds display text (title, subtitle, details),
 * generic models for the action button, summary, extra content and index, and a list of badge
 * buttons, all read from JSON and returned through getters. It also carries a pinned-to-collection
 * flag that callers set and read at run time.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Base model object for Widget list item
 */

@SuppressWarnings("unused")
public class WidgetListItemBom extends WidgetBom {
    @Expose
    @SerializedName("Title")
    private TextDM mTitle;

    @Expose
    @SerializedName("SubTitle")
    private TextDM mSubtitle;

    @Expose
    @SerializedName("Details")
    private TextDM mDetails;

    /**
     * Typed only as DataModelBase, like Summary, Extra and Index, so callers must check the
     * concrete type before casting.
     */
    @Expose
    @SerializedName("ActionButton")
    private DataModelBase mActionButton;

    @Expose
    @SerializedName("Summary")
    private DataModelBase mSummary;

    @Expose
    @SerializedName("Extra")
    private DataModelBase mExtra;

    @Expose
    @SerializedName("Index")
    private DataModelBase mIndex;

    @Expose
    @SerializedName("Badges")
    private List<ButtonDM> mBadges;

    /**
     * Has no serialization annotations, unlike the fields above; it starts false and changes only
     * through setPinnedToCollection.
     */
    private boolean mPinnedToCollection;

    public WidgetListItemBom() {
        super(TypeId.WidgetListItemBom);
    }

    public TextDM getTitle() {
        return mTitle;
    }

    public TextDM getSubtitle() {
        return mSubtitle;
    }

    public TextDM getDetails() {
        return mDetails;
    }

    public DataModelBase getActionButton() {
        return mActionButton;
    }

    public DataModelBase getSummary() {
        return mSummary;
    }

    public DataModelBase getExtra() {
        return mExtra;
    }

    public DataModelBase getIndex() {
        return mIndex;
    }

    public List<ButtonDM> getBadges() {
        return mBadges;
    }

    public boolean isPinnedToCollection() {
        return mPinnedToCollection;
    }

    public void setPinnedToCollection(boolean pinnedToCollection) {
        mPinnedToCollection = pinnedToCollection;
    }


}
