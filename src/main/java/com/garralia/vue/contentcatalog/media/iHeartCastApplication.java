/*
 * Loads a program's media on a cast receiver by handing the media info, which the base class
 * supplies, to the base class's loadMedia.
 */
package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

/**
 * Plays the program's stream on the partner's media receiver.
 */
public class iHeartCastApplication extends RemoteMediaPlayerCastApplication {

    public iHeartCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProviderModel) {
        super(castableDevice, contentProviderModel);
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        MediaInfo mediaInfo = getMediaInfo();
        // With no media info nothing is loaded, and this method never calls the callback.
        if (mediaInfo != null) {
            loadMedia(mediaInfo, mediaLoadCallback);
        }
    }
}
