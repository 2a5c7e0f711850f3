/*
 * Gson-mapped base node for widgets, holding named data-handle roots, a disabled flag and an
 * overflow menu. Subclasses pass their own TypeId through the one-argument constructor, while the
 * no-argument constructor tags a generic WidgetBom.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Base model object for view model for Widget.
 */
public class WidgetBom extends Node {
    @Expose
    @SerializedName("DataHandleRoots")
    private List<NamedItem> mDataHandleRoots;

    @Expose
    @SerializedName("Disabled")
    private boolean mDisabled;

    @Expose
    @SerializedName("Overflow")
    private OverflowMenuBom mOverflowMenu;

    public WidgetBom(TypeId typeId) {
        super(typeId);
    }

    public WidgetBom() {
        super(TypeId.WidgetBom);
    }

    public List<NamedItem> getDataHandleRoots() {
        return mDataHandleRoots;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    /**
     * The only setter here, so the disabled flag can change after deserialization while the other
     * fields keep the values read from JSON.
     */
    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public OverflowMenuBom getOverflowMenu() {
        return mOverflowMenu;
    }

}
