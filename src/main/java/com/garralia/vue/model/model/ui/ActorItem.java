/*
 * Displayable person item with a header, birth date and place strings, and past-history modules
 * delivered through a callback.
 */
package com.garralia.vue.model.model.ui;

import com.garralia.vue.core.util.ResultCallback2;

import java.util.List;

public interface ActorItem extends DisplayableItem {

    HeaderItem getHeaderItem();
    String getBirthDate();
    String getBirthPlace();
    void getPastHistory(ResultCallback2<List<ModuleItem>> result);
}
