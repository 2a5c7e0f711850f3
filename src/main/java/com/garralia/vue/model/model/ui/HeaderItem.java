/*
 * Header contract for a screen, covering titles, splash and filter texts, and brand, background
 * and auxiliary-button images sized to the given bounds. It also builds a hero view and subviews
 * for an Android context.
 */
package com.garralia.vue.model.model.ui;

import android.content.Context;
import android.view.View;

import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.util.Callback;

import java.util.List;

public interface HeaderItem extends TitledItem {

    Integer getViewType();
    String getSplashText();
    String getFiltersTitle();
    String getPromotedTitle();

    String getContentUrl();
    String getBrandImage(int maxHeight, int maxWidth);
    String getBackgroundImage(int maxHeight, int maxWidth);


    String getAuxButtonImageUrl(int maxHeight, int maxWidth);
    boolean hasAuxButton();

    HeroModuleBase getHeaderView(Context context, DataHandle viewContext);
    List<View> getSubviews(Context context, boolean fromCatalog);
    /**
     * Categories arrive through this package's Callback rather than ResultCallback2.
     */
    void getCategoriesList(Callback<List<TitledItem>> callback);

}
