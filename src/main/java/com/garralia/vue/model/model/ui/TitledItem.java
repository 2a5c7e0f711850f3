/*
 * Url-bearing item with a title and a click listener for tapping it.
 */
package com.garralia.vue.model.model.ui;

import android.view.View;

public interface TitledItem extends BaseItem {

    String getTitle();
    View.OnClickListener getClickListener();

}
