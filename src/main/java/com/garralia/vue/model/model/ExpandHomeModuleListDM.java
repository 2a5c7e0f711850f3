package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ScreenItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's home: the list of screens it offers.
 */
public class ExpandHomeModuleListDM extends DataModelBase
{
    @Expose
    @SerializedName("Screens")
    protected List<DataModelBase> mScreens;

    public ExpandHomeModuleListDM()
    {
        super(TypeId.HomePage);
    }

    /**
     * The screens in order; entries that are no screen are left out.
     */
    public List<ScreenItem> getScreenList()
    {
        List<ScreenItem> screens = new ArrayList<>();
        if (mScreens != null)
        {
            for (DataModelBase screen : mScreens)
            {
                if (screen instanceof ScreenItem)
                {
                    screens.add((ScreenItem) screen);
                }
            }
        }
        return screens;
    }
}
