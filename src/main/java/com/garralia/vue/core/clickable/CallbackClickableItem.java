package com.garralia.vue.core.clickable;

import android.view.View;

import com.garralia.vue.core.util.ResultCallback2;

/**
 * An item that hands out its click listener through a callback, for the app chosen to open it.
 */
public interface CallbackClickableItem {
    void getClickListener(ResultCallback2<View.OnClickListener> callback, String selectedApp);
}
