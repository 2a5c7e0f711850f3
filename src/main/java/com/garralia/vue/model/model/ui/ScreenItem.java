/*
 * Displayable screen made of a header and a list of module handles. The modules and genres are
 * delivered through callbacks, while the header view is built for a given context.
 */
package com.garralia.vue.model.model.ui;

import android.content.Context;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.model.DataHandle;

import java.util.List;

public interface ScreenItem extends DisplayableItem {

    HeaderItem getHeader();
    HeroModuleBase getHeaderView(Context context, DataHandle viewContext);
    List<DataHandle> getModuleHandles();
    void getModules(ResultCallback2<List<ModuleItem>> callback);

    void getGenres(ResultCallback2<GenreItem> callback);
}
