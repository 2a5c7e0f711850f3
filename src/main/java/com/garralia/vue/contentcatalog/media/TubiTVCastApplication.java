/*
 * Extends the message-receiver cast application to follow ad playback and end of content for one
 * receiver app. onMessageReceived sets an ad flag from receiver messages, and the lazily built
 * button handlers report play, pause and seek as unsupported while that flag is set.
 * onStatusUpdated checks the media status and stops the receiver application once playback
 * finishes, without passing that status to the superclass.
 */
package com.garralia.vue.contentcatalog.media;

import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

/**
 * Cast application for the TubiTV receiver app.
 * <p/>
 * Play, pause and seek are reported as unsupported while the receiver reports that an ad is playing.
 */
public class TubiTVCastApplication extends MessageReceiverCastApplication {

    private static final String TAG = TubiTVCastApplication.class.getSimpleName();

    /**
     * Written by onMessageReceived and read by each support query, so button availability follows
     * the most recent ad message.
     */
    private boolean isAdPlaying = false;

    public TubiTVCastApplication (GoogleCastableDevice castableDevice,
                                  ContentProviderModel contentProviderModel) {
        super(castableDevice, contentProviderModel);
    }

    @Override
    public CastApplication.PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        if (mPlayerControlButtons == null) {
            // The anonymous subclass overrides only the three support queries; the actions and
            // every other method come from RemoteMediaPlayerButtonActions, and the super calls
            // apply its checks when no ad is playing.
            mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {

                @Override
                public boolean isPlaySupported () {
                    if (isAdPlaying) return false;

                    return super.isPlaySupported();
                }

                @Override
                public boolean isPauseSupported () {
                    if (isAdPlaying) return false;

                    return super.isPauseSupported();
                }

                @Override
                public boolean isSeekSupported () {
                    if (isAdPlaying) return false;

                    return super.isSeekSupported();
                }

            };
        }

        return mPlayerControlButtons;
    }


    @Override
    public void onMessageReceived (CastDevice castDevice, String namespace, String message) {
        Log.i(TAG, namespace + " " + message);

        // Matching is by substring. "startad" is tested first, so a message containing both sets
        // the flag, and a message containing neither leaves it unchanged.
        if (message.contains("startad")) {
            isAdPlaying = true;
        } else if (message.contains("endad")) {
            isAdPlaying = false;
        }
    }

    @Override
    protected void playContent (final MediaLoadCallback mediaLoadCallback) {
        MediaInfo item = getMediaInfo();
        // Without media info nothing is loaded, and the callback reports an error.
        if (item != null) {
            loadMedia(item, mediaLoadCallback);
        } else if (mediaLoadCallback != null) {
            mediaLoadCallback.onRemoteMediaLoadError("No media info");
        }
    }

    @Override
    public void onStatusUpdated () {
        boolean canCallSuper = true;

        if (mRemoteMediaPlayer != null) {
            MediaStatus status = mRemoteMediaPlayer.getMediaStatus();

            if (status != null) {
                switch (status.getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_IDLE:
                        // Only an idle state with reason finished stops the application and skips
                        // super; other idle reasons and all other player states reach the
                        // superclass handler.
                        switch (status.getIdleReason()) {
                            case MediaStatus.IDLE_REASON_FINISHED:
                                canCallSuper = false;

                                mCastableDevice.stopApplication();
                                break;
                        }
                        break;
                }
            }
        }

        // Also reached when there is no player or no status, so the superclass still receives
        // those updates.
        if (canCallSuper) {
            super.onStatusUpdated();
        }
    }
}
