/*
 * Action list model with a display mode and an indicator model, both read from JSON and tagged
 * with TypeId.IndicatorActionBom.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.ActionList;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

public class IndicatorActionBom extends ActionList {
    /**
     * getDisplayMode returns the raw int field, not this enum; the code shown does no conversion
     * between them.
     */
    public enum DisplayMode {
        None,
        Reveal
    }

    @SerializedName("Display")
    @Expose
    private int mDisplayMode;

    @SerializedName("Indicator")
    @Expose
    private DataModelBase mIndicator;

    public IndicatorActionBom() {
        super(TypeId.IndicatorActionBom);
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public DataModelBase getIndicator() {
        return mIndicator;
    }
}
