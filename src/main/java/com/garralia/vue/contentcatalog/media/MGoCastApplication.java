/*
 * Loads media from the inherited getMediaInfo onto the cast receiver and shuts the receiver
 * application down when playback ends. onStatusUpdated inspects the remote player's status. An
 * idle player whose idle reason is "finished" triggers stopApplication and suppresses the base
 * status notification; every other state passes through to super.onStatusUpdated. Receiver
 * messages are logged, and the button handlers refuse seek, pause and play whenever isAdPlaying is
 * true.
 */
package com.garralia.vue.contentcatalog.media;

import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;

public class MGoCastApplication extends MessageReceiverCastApplication
{
    private static final String TAG = TubiTVCastApplication.class.getSimpleName();

    /**
     * Read by the button handlers on every check; while false, the base handler alone decides.
     */
    private boolean isAdPlaying = false;

    public MGoCastApplication(GoogleCastableDevice castableDevice) {
        this(castableDevice, null);
    }

    public MGoCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProvider)
    {
        super(castableDevice, contentProvider);
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        // A null result from getMediaInfo is reported to the callback as "No media info" instead
        // of loading anything.
        MediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo != null)
            loadMedia(mediaInfo, mediaLoadCallback);
        else if (mediaLoadCallback != null)
            mediaLoadCallback.onRemoteMediaLoadError("No media info");

    }


    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message)
    {
        // Matches on the raw message text by substring rather than by parsing it as JSON.
        Log.i(TAG, namespace + " " + message);
        if (message.contains("toggle_cc")) {
        } else if (message.contains("authenticate")) {
        }
    }

    @Override
    public void onStatusUpdated() {

        // Defaults to notifying. Only the finished-idle case below clears it, so a missing player
        // or status still reaches the base notification.
        boolean shouldNotify = true;
        if (mRemoteMediaPlayer != null)
        {
            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            if (mediaStatus != null) {
                switch (mediaStatus.getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_IDLE:
                        switch (mediaStatus.getIdleReason()) {
                            // Playback reached its end: the receiver application is stopped and
                            // this status is not forwarded.
                            case MediaStatus.IDLE_REASON_FINISHED:
                                shouldNotify = false;
                                mCastableDevice.stopApplication();
                                break;
                            case MediaStatus.IDLE_REASON_CANCELED:
                            // Canceled, interrupted, error and unlisted idle reasons are forwarded
                            // unchanged.
                            case MediaStatus.IDLE_REASON_INTERRUPTED:
                            case MediaStatus.IDLE_REASON_ERROR:
                            default:
                                break;
                        }
                        break;
                    case MediaStatus.PLAYER_STATE_BUFFERING:
                    case MediaStatus.PLAYER_STATE_PAUSED:
                    case MediaStatus.PLAYER_STATE_PLAYING:
                    case MediaStatus.PLAYER_STATE_UNKNOWN:
                    default:
                        break;
                }
            }
        }

        if (shouldNotify) {
            super.onStatusUpdated();
        }
    }

    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        if (mPlayerControlButtons == null) {
            // Built once and cached; each check reads isAdPlaying at call time.
            mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {
                @Override
                public boolean isSeekSupported() {
                    return !isAdPlaying && super.isSeekSupported();
                }

                @Override
                public boolean isPauseSupported() {
                    return !isAdPlaying && super.isPauseSupported();
                }

                @Override
                public boolean isPlaySupported()
                {
                    return !isAdPlaying && super.isPlaySupported();
                }
            };
        }
        return mPlayerControlButtons;
    }
}
