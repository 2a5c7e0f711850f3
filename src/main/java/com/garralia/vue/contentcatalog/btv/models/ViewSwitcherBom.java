/*
 * Gson-mapped node typed ViewSwitcherBom whose Options list holds the buttons offered for
 * switching; the list is returned as deserialized and is null when the JSON leaves it out.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ViewSwitcherBom extends Node {
    @Expose
    @SerializedName("Options")
    private List<ButtonDM> mOptions;

    public ViewSwitcherBom() {
        super(TypeId.ViewSwitcherBom);
    }

    public List<ButtonDM> getOptions() {
        return mOptions;
    }
}
