/*
 * Gson-mapped full review view: a title, a secondary title and a list of text views. It offers
 * getters only.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ReviewFullViewDM extends DataModelBase {

    @Expose
    @SerializedName("SecondaryTitle")
    private TextDM mSecondaryTitle;

    @Expose
    @SerializedName("Title")
    private TextDM mTitle;

    /**
     * Each entry is a text block, read in list order by callers.
     */
    @Expose
    @SerializedName("Views")
    private List<TextDM> mViews;

    public ReviewFullViewDM(){
        super(TypeId.ReviewFullView);
    }

    public TextDM getSecondaryTitle(){
        return mSecondaryTitle;
    }

    public TextDM getTitle(){
        return mTitle;
    }

    public List<TextDM> getViews() {
        return mViews;
    }
}
