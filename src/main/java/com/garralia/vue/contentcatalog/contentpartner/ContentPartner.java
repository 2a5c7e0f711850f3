package com.garralia.vue.contentcatalog.contentpartner;

import com.garralia.vue.core.util.ResultCallback2;

/**
 * Plays one item of a content partner on the device it was built for.
 */
public interface ContentPartner {

    void playContent(ResultCallback2<PlaybackResult> callback);
}
