package com.garralia.vue.contentcatalog.views;

import android.content.Context;

import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.model.HeaderDM;

/**
 * The home screen's hero header: the header's image with its title and subtitles centred.
 */
public class HomeView extends HeroModuleBase {

    public HomeView(Context context) {
        super(context);
    }

    public void setupFromScreen(HeaderDM header) {
        bindHeaderItem(header, true);
        setOnClickListener(header.getClickListener());
    }
}
