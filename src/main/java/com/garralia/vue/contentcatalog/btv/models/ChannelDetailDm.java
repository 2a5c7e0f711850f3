/*
 * Detail model that Gson fills for a channel's episode: title, a subtitle list, episode summary,
 * time, duration and description texts, more-details and view-all buttons, and an overflow menu.
 * Most of the SubtitledItem methods it implements are inert, returning null or false or having
 * empty bodies. The episode getters turn absent texts into "", while getTitle and getSubtitle use
 * their fields without null checks.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.List;

public class ChannelDetailDm extends DataModelBase implements SubtitledItem {
    @SerializedName("Title")
    @Expose
    protected TextDM mTitle;
    @SerializedName("MoreDetails")
    @Expose
    protected ButtonDM mDetailsButton;
    @SerializedName("EpisodeSummary")
    @Expose
    protected TextDM mEpisodeSummary;
    @SerializedName("Time")
    @Expose
    protected TextDM mTime;
    @SerializedName("Duration")
    @Expose
    protected TextDM mDuration;
    @SerializedName("EpisodeDescription")
    @Expose
    protected TextDM mEpisodeDescription;
    @SerializedName("Subtitles")
    @Expose
    protected List<TextDM> mSubtitles;
    @SerializedName("ViewAll")
    @Expose
    protected ButtonDM mViewAllButton;
    @SerializedName("Overflow")
    @Expose
    protected OverflowMenuBom mOverflowMenu;

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void getClickListener(final ResultCallback2<View.OnClickListener> callback,
                                 final String pItemId) {
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    /**
     * This requires the "Title" key to have been parsed. If it was absent, mTitle is null and this
     * call throws NullPointerException.
     */
    @Override
    public String getTitle() {
        return mTitle.getText();
    }

    /**
     * This requires a non-empty "Subtitles" list and shows only the first entry: ["Live", "HD"]
     * gives "Live". A missing or empty list throws.
     */
    @Override
    public String getSubtitle() {
        return mSubtitles.get(0).getText();
    }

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
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(final String pUrl) {
    }

    /**
     * An absent text gives "", so views can bind the result without null checks. hasEpisodeSummary
     * tells a missing summary apart from an empty one.
     */
    public String getEpisodeSummary() {
        if(mEpisodeSummary != null) {
            return mEpisodeSummary.getText();
        }
        return "";
    }

    public String getTime() {
        if(mTime != null) {
            return mTime.getText();
        }
        return "";
    }

    public String getDuration() {
        if(mDuration != null) {
            return mDuration.getText();
        }
        return "";
    }

    public String getDescription() {
        if(mEpisodeDescription != null) {
            return mEpisodeDescription.getText();
        }
        return "";
    }

    public ButtonDM getDetailsButton() {
        return mDetailsButton;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }

    /**
     * The view type is the inherited view context value itself, so items with the same view
     * context share a view type.
     */
    @Override
    public int getViewType() {
        return getViewContext();
    }

    public OverflowMenuBom getOverflowMenu() {
        return mOverflowMenu;
    }

    public boolean hasEpisodeSummary() {
        return mEpisodeSummary != null;
    }

    public ButtonDM getViewAllButton() {
        return mViewAllButton;
    }
}
