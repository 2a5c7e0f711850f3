/*
 * Pairs an event type with an action model and its event data, all filled from JSON under "Event",
 * "Action" and "Data". The class has getters only and no setters.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.EventData;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.EventType;
import com.garralia.vue.model.model.btvresid.TypeId;

@SuppressWarnings("unused")
public class EventAction extends Transformable {

    @Expose
    @SerializedName("Action")
    protected DataModelBase action;

    @Expose
    @SerializedName("Data")
    private EventData data;

    @Expose
    @SerializedName("Event")
    private EventType mEvent;

    public EventAction() {
        super(TypeId.EventActionBom);
    }

    public DataModelBase getAction() {
        return action;
    }

    /**
     * The key is always empty and reflects none of the action, data or event fields.
     */
    @Override
    public String getCacheKey() {
        return "";
    }

    public EventData getData() {
        return data;
    }

    public EventType getEvent() {
        return mEvent;
    }
}
