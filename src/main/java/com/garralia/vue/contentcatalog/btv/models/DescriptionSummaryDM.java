/*
 * Data model exposing one public description text, filled by Gson from the "Description" field.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;

public class DescriptionSummaryDM extends DataModelBase {
    @SerializedName("Description")
    @Expose
    public TextDM Description;
}
