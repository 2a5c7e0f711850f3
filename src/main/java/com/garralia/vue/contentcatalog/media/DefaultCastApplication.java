/*
 * A RemoteMediaPlayerCastApplication that plays by loading the media info it already holds. A
 * non-empty appId replaces the application id, while a null or empty one, as from the model-only
 * constructor, leaves whatever the superclass set.
 */
package com.garralia.vue.contentcatalog.media;

import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

/**
 * DefaultCastApplication
 * <p>
 * the default google cast application of type RemoteMediaPlayer
 */
public class DefaultCastApplication extends RemoteMediaPlayerCastApplication {
    private static final String TAG = DefaultCastApplication.class.getSimpleName();

    public DefaultCastApplication(String applicationId, GoogleCastableDevice castableDevice) {
        this(applicationId, castableDevice, null);
    }

    public DefaultCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel model) {
        this(null, castableDevice, model);
    }

    /**
     * DefaultCastApplication to be used for displaying media
     */
    public DefaultCastApplication(String appId, GoogleCastableDevice castableDevice, ContentProviderModel contentProviderModel) {
        super(castableDevice, contentProviderModel);
        // TextUtils.isEmpty is true for both null and "".
        if (!TextUtils.isEmpty(appId)) {
            this.setApplicationId(appId);
        }
    }

    @Override
    protected void playContent(final MediaLoadCallback mediaLoadCallback) {
        // The held media info is loaded through loadMedia, which receives the caller's callback.
        MediaInfo mediaInfo = this.getMediaInfo();
        // Without media info, nothing is loaded and the callback reports an error.
        if (mediaInfo != null) {
            this.loadMedia(mediaInfo, mediaLoadCallback);
        } else if (mediaLoadCallback != null) {
            mediaLoadCallback.onRemoteMediaLoadError("No media info");
        }

    }
}
