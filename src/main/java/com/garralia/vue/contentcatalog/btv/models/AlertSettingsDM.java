/*
 * Mutable alert settings that Gson reads from JSON: a notification flag, a filter id, a lead time
 * in minutes and a publish-to-local flag. Each field can be read and set through the same
 * serialized keys, and the constructor tags instances with the alert-settings type id.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

public class AlertSettingsDM extends DataModelBase {

    /**
     * The key string must match the payload exactly as written. If its spelling changes here, Gson
     * skips the incoming value and the flag stays false.
     */
    @SerializedName("DoSendNofitication")
    @Expose
    private boolean mDoSendNotification;

    @SerializedName("FilterId")
    @Expose
    private long mFilterId;

    @SerializedName("MinutesBefore")
    @Expose
    private int mMinutesBefore;

    /**
     * Both flags and the two numbers are primitives, so absent keys leave false or 0, never null.
     */
    @SerializedName("PublishToLocal")
    @Expose
    private boolean mPublishToLocal;

    public AlertSettingsDM() {
        super(TypeId.AlertSettings);
    }

    public long getFilterId() {
        return mFilterId;
    }

    public int getMinutesBefore() {
        return mMinutesBefore;
    }

    public boolean isDoSendNotification() {
        return mDoSendNotification;
    }

    public boolean isPublishToLocal() {
        return mPublishToLocal;
    }

    public void setDoSendNotification(final boolean pDoSendNotification) {
        mDoSendNotification = pDoSendNotification;
    }

    public void setFilterId(final long pFilterId) {
        mFilterId = pFilterId;
    }

    public void setMinutesBefore(final int pMinutesBefore) {
        mMinutesBefore = pMinutesBefore;
    }

    public void setPublishToLocal(final boolean pPublishToLocal) {
        mPublishToLocal = pPublishToLocal;
    }
}
