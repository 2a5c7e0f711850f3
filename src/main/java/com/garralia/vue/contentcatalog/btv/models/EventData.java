/*
 * Transformable event model with a key and a maximum occurrence count read from JSON; subclasses
 * pass their own TypeId through the second constructor.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class EventData extends Transformable {

    public EventData() {
        super(TypeId.EventData);
    }

    public EventData(TypeId childType) {
        super(childType);
    }

    @SerializedName("Key")
    @Expose
    private String key;

    /**
     * Stays 0 when the JSON has no MaxOccurrences field.
     */
    @SerializedName("MaxOccurrences")
    @Expose
    private int maxOccurrences;

    public String getKey() {
        return key;
    }

    public int getMaxOccurrences() {
        return maxOccurrences;
    }


    @Override
    public String getCacheKey() {
        // Every instance returns the same empty cache key, whatever its key field holds.
        return "";
    }
}
