package com.garralia.vue.contentcatalog.views;

import android.content.Context;

import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.HeaderDM;

/**
 * The hero header of a page other than home: image sized by the page handle's view context, title
 * and subtitles at the start.
 */
public class RegularHeroHeader extends HeroModuleBase {

    public RegularHeroHeader(Context context, HeaderDM header, DataHandle handle) {
        super(context);
        if (handle != null) {
            setAspectRatioFromDataHandle(handle);
        }
        bindHeaderItem(header, false);
        setOnClickListener(header.getClickListener());
    }
}
