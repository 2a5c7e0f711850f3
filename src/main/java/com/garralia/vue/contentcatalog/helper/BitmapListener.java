/*
 * Bitmap-typed ResultCallback2 with an extra onStart hook.
 */
package com.garralia.vue.contentcatalog.helper;

import android.graphics.Bitmap;

import com.garralia.vue.core.util.ResultCallback2;

public interface BitmapListener extends ResultCallback2<Bitmap>{

    void onStart();
}
