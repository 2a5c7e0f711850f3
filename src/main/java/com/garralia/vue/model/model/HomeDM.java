/*
 * Exposes the home screen's top, bottom, launchpad and right-side content handle lists, plus one
 * catalogs object, each through a plain getter with no processing.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Home model typed GarraliaHome. Each list stays null when its JSON key is absent, so callers must
 * null-check.
 */
public class HomeDM extends DataModelBase {

    @SerializedName("BottomItems")
    @Expose
    private List<DataHandle> bottomItems = null;

    /**
     * A single Transformable rather than a list; like the lists, it is null when the JSON lacks
     * the key.
     */
    @SerializedName("Catalogs")
    @Expose
    private Transformable catalogs;

    @SerializedName("LaunchpadItems")
    @Expose
    private List<DataHandle> mLaunchpadItems = null;

    @SerializedName("RightContentCatalogs")
    @Expose
    private List<DataHandle> mRightContentCatalogs = null;

    @SerializedName("TopItems")
    @Expose
    private List<DataHandle> topItems = null;

    public HomeDM() {
        super(TypeId.GarraliaHome);
    }

    public List<DataHandle> getBottomItems() {
        return bottomItems;
    }

    public Transformable getCatalogs() {
        return catalogs;
    }

    public List<DataHandle> getLaunchpadItems() {
        return mLaunchpadItems;
    }

    public List<DataHandle> getRightContentCatalogs() {
        return mRightContentCatalogs;
    }

    public List<DataHandle> getTopItems() {
        return topItems;
    }
}
