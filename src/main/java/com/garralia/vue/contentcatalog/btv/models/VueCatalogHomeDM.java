/*
 * Gson-mapped catalog home model holding a title and two lists of data models, read from the
 * Available and Subscribed keys.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;

import java.util.List;

public class VueCatalogHomeDM extends DataModelBase {

    @Expose
    @SerializedName("Title")
    private TextDM mTitle;

    @Expose
    @SerializedName("Available")
    private List<DataModelBase> mAvailableList;

    @Expose
    @SerializedName("Subscribed")
    private List<DataModelBase> mSubscribedList;

    /**
     * Unwraps the TextDM to its string; unlike getTitleTextDM, it requires the title to be
     * present.
     */
    public String getTitleText(){
        return mTitle.getText();
    }

    public TextDM getTitleTextDM(){
        return mTitle;
    }

    public List<DataModelBase> getAvailableList(){
        return mAvailableList;
    }

    public List<DataModelBase> getSubscribedList(){
        return mSubscribedList;
    }

}
