package com.garralia.vue.model.model.ui;

import android.view.View;

import com.garralia.vue.core.item.Item;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

/**
 * A base interface for any UI-based model. This is for portraying an item on the user interface
 * mainly through an image.
 */
public interface DisplayableItem extends Item, TitledItem {

    long getItemType();
    ProgramFormatPlayInfo getProgramFormatPlayInfo();
    String getImageAltText();
    /**
     * The callback comes first, then height before width. Swapped sizes still compile.
     */
    void getImageUrl(ResultCallback2<String> callback, int maxHeight, int maxWidth);
    /**
     * Boxed Boolean: check for null before unboxing.
     */
    Boolean isCastable();
    Boolean isFromCatalog();
    void setIsFromCatalog(boolean isFromCatalog);

    int getViewType();
    void getClickListener(ResultCallback2<View.OnClickListener> callback, String selectedApp);
}
