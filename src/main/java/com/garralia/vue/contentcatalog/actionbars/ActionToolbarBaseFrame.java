package com.garralia.vue.contentcatalog.actionbars;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the app's toolbars: a frame of the standard toolbar height that an activity lays over
 * the top of its content.
 */
public class ActionToolbarBaseFrame extends FrameLayout {

    private static final int TOOLBAR_HEIGHT_DP = 56;

    public ActionToolbarBaseFrame(Context context) {
        super(context);
    }

    public int getToolbarHeight() {
        return Math.round(TOOLBAR_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** The colour the page derived for its toolbar (e.g. from the header image): the page's scrim shows it. */
    public void setToolbarColorReference(int color) {
    }
}
