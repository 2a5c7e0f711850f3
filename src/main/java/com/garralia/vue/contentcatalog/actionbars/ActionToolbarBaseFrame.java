package com.garralia.vue.contentcatalog.actionbars;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the app's toolbars: a frame of the standard toolbar height that an activity lays over
 * the top of its content.
 */
public class ActionToolbarBaseFrame extends FrameLayout {

    private static final int TOOLBAR_HEIGHT_DP = 56;

    private int toolbarColorReference;

    public ActionToolbarBaseFrame(Context context) {
        super(context);
    }

    public int getToolbarHeight() {
        return Math.round(TOOLBAR_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** Remembers the colour the page derived for its toolbar (e.g. from the header image). */
    public void setToolbarColorReference(int color) {
        toolbarColorReference = color;
    }

    public int getToolbarColorReference() {
        return toolbarColorReference;
    }
}
