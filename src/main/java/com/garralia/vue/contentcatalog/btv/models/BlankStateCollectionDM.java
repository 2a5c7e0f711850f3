/*
 * Screen-level container that Gson fills with blank-state items, which it hands out as modules.
 * Nearly every ScreenItem method returns null, false or 0, or has an empty body. The working path
 * is getModules, which copies the parsed BlankStateDM entries into a fresh ModuleItem list and
 * passes that list to the callback.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ui.GenreItem;
import com.garralia.vue.model.model.ui.HeaderItem;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.ScreenItem;

import java.util.ArrayList;
import java.util.List;

/** Collection for <code>BlankStateDM</code> items */
public class BlankStateCollectionDM extends DataModelBase implements ScreenItem {

    /**
     * Set only by Gson from "BlankStates". It stays null when that key is absent, and getModules
     * then passes an empty list.
     */
    @SerializedName("BlankStates")
    @Expose
    List<BlankStateDM> mBlankStates;

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void getGenres(ResultCallback2<GenreItem> callback) {
    }

    /**
     * This delegates to getTitle, which returns null in this class, so the alt text is null too.
     */
    @Override
    public String getImageAltText() {
        return getTitle();
    }

    @Override
    public String getImageUrl(int width, int height) {
        return null;
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int maxWidth, int maxHeight) {
    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> callback, String pItemId) {
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(final String pUrl) {
    }

    @Override
    public HeaderItem getHeader() {
        return null;
    }

    @Override
    public List<DataHandle> getModuleHandles() {
        return null;
    }

    /**
     * The item type is the numeric type id held by DataModelBase.
     */
    @Override
    public long getItemType() {
        return getTypeId();
    }

    /**
     * A new list is built on every call, so callers can change it without touching mBlankStates.
     * The callback is invoked before this method returns.
     */
    @Override
    public void getModules(ResultCallback2<List<ModuleItem>> callback) {
        List<ModuleItem> moduleItemList = new ArrayList<>();
        if (mBlankStates != null) {
            // Each BlankStateDM is already a ModuleItem, so the loop only widens the element type
            // and does not copy the items. Two parsed entries give a two-element list, and a
            // missing "BlankStates" key gives an empty one.
            for (ModuleItem moduleItem: mBlankStates) {
                moduleItemList.add(moduleItem);
            }
        }
        callback.callback(moduleItemList);
    }

    @Override
    public HeroModuleBase getHeaderView(Context context, DataHandle dataInfo) {
        return null;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    public List<BlankStateDM> getBlankStates() {
        return mBlankStates;
    }
}
