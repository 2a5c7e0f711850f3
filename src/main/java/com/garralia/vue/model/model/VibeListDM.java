package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Vibe list model holding a title and its data handles. Both fields stay null when the response
 * omits them.
 */
public class VibeListDM extends DataModelBase {

    @Expose
    @SerializedName("Handles")
    private List<DataHandle> mDataHandles;
    @Expose
    @SerializedName("Title")
    private String mTitle;

    /**
     * Default ctor that uses the VibeList type ID.
     */
    public VibeListDM() {
        // The type id is fixed to VibeList for every instance.
        super(TypeId.VibeList);
    } // end ctor

    /**
     * Get our data handles for this vibe list.
     *
     * @return Our data handles for this vibe list.
     */
    public List<DataHandle> getDataHandles() {
        return mDataHandles;
    } // end func getDataHandles

    /**
     * Get the title for this vibe list.
     *
     * @return The title for this vibe list.
     */
    public String getTitle() {
        return mTitle;
    } // end func getTitle
} // end class VibeListDM
