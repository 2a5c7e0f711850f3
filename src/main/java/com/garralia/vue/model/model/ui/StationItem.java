/*
 * Station with a title and an image url sized to bounds through a callback. Favourite add, check
 * and remove calls report a Boolean through this package's Callback.
 */
package com.garralia.vue.model.model.ui;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.util.Callback;

public interface StationItem {

    public void getImageUrl(ResultCallback2<String> callback, final int maxHeight, final int maxWidth);
    public void addAsFavorite(Callback<Boolean> callback);
    public void isFavoriteStation(Callback<Boolean> callback);
    public void removeAsFavorite(Callback<Boolean> callback);
    public String getTitle();
}
