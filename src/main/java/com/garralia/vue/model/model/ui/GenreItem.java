/*
 * Url-bearing item holding a prefix string and a list of titled genres.
 */
package com.garralia.vue.model.model.ui;

import java.util.List;

public interface GenreItem extends BaseItem {

    String getPrefix();
    List<TitledItem> getGenres();

}
