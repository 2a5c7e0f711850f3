/*
 * Cast application for a receiver that, beyond the remote media player behavior it extends, sends
 * custom messages about captions and ad breaks. On the first join after a leave it registers
 * itself as the message callback for every non-empty namespace in mCastReceiverAppInfo; leave
 * removes those callbacks and clears mApplicationStarted. Incoming messages update
 * isClosedCaptionsSupported and isAdPlaying, then call onStatusUpdated. The player button handlers
 * combine these flags with the parent's checks, so play, pause and seek are refused during an ad
 * break.
 */
package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

public class CWCastApplication extends RemoteMediaPlayerCastApplication implements Cast.MessageReceivedCallback {

    private static final String TAG = CWCastApplication.class.getSimpleName();
    /**
     * True between a join that registered callbacks and the next leave, which keeps a repeated
     * join from registering again.
     */
    private boolean mApplicationStarted;
    private Gson gson = new Gson();
    /**
     * Set by ad-break messages; while true the play, pause and seek checks report unsupported.
     */
    private boolean isAdPlaying = false;
    /**
     * Starts true so caption support follows the parent's answer until the receiver says
     * otherwise.
     */
    private boolean isClosedCaptionsSupported = true;


    public CWCastApplication(GoogleCastableDevice castableDevice, final ContentProviderModel contentProviderModel) {
        super(castableDevice, contentProviderModel);
    }

    @Override
    protected MediaInfo getMediaInfo() {
        return super.getMediaInfo();

    }

    /**
     * Created lazily and stored in the inherited mPlayerControlButtons so the same handler object
     * is reused.
     */
    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        if (mPlayerControlButtons == null) {
            mPlayerControlButtons = new CWPlayerButtonActions();
        }
        return mPlayerControlButtons;
    }

    @Override
    public void join() {
        super.join();
        // Only the first join after a leave registers namespace callbacks and resets the ad and
        // caption flags.
        if (!mApplicationStarted) {
            if (mCastReceiverAppInfo != null) {
                final String[] namespaces = mCastReceiverAppInfo.getNamespaces();
                if (namespaces != null) {
                    for (final String namespace : namespaces) {
                        if (StringUtils.isNotEmpty(namespace)) {
                            mCastableDevice.setMessageReceivedCallbacks(namespace, this);
                        }
                    }
                }
            }
            mApplicationStarted = true;

            isAdPlaying = false;
            isClosedCaptionsSupported = true;
        }
    }


    /**
     * Removes callbacks for the namespaces currently listed in mCastReceiverAppInfo; resetting the
     * flag lets the next join register again.
     */
    @Override
    public void leave() {
        super.leave();
        if (mCastReceiverAppInfo != null) {
            final String[] namespaces = mCastReceiverAppInfo.getNamespaces();
            if (namespaces != null) {
                for (final String namespace : namespaces) {
                    if (StringUtils.isNotEmpty(namespace)) {
                        mCastableDevice.removeMessageReceivedCallbacks(namespace);
                    }
                }
            }
        }
        mApplicationStarted = false;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, final String namespace, final String message) {

        // Empty or null messages are ignored without logging.
        if (StringUtils.isNotEmpty(message)) {

            Logger.getInstance().tag(TAG).message("namespace: %s  message: %s", namespace, message).log();

            // Namespaces other than these two fall through the switch and are ignored.
            switch (namespace) {
                case "urn:x-cast:com.dsm.player.Captions":
                    AppDataMessageCaption appDataMessageCaption = gson.fromJson(message, AppDataMessageCaption.class);
                    // A message without an available field leaves it false, so a message of {}
                    // turns caption support off.
                    isClosedCaptionsSupported = appDataMessageCaption.isAvailable();
                    onStatusUpdated();
                    break;

                case "urn:x-cast:com.dsm.player.Ads":
                    AppDataMessageAd appDataMessageAd = gson.fromJson(message, AppDataMessageAd.class);
                    String type = appDataMessageAd.getType();
                    // Only the exact types adbreakstart and adbreakcomplete change the flag; any
                    // other or missing type leaves it as is and sends no status update.
                    if ("adbreakstart".equals(type)) {
                        isAdPlaying = true;
                        onStatusUpdated();
                    } else if ("adbreakcomplete".equals(type)) {
                        isAdPlaying = false;
                        onStatusUpdated();
                    }
                    break;
            }
        }
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        // When no media info is available nothing is loaded and the callback reports an error.
        MediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo != null) {
            loadMedia(mediaInfo, mediaLoadCallback);
        } else if (mediaLoadCallback != null) {
            mediaLoadCallback.onRemoteMediaLoadError("No media info");
        }
    }

    /**
     * JSON shape of a caption message; enabled is parsed but only available is read here.
     */
    private class AppDataMessageCaption {
        @Expose
        private boolean available;

        @Expose
        private boolean enabled;

        private boolean isAvailable() {
            return available;
        }


        private boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * JSON shape of an ad message, whose type names the ad-break event.
     */
    private class AppDataMessageAd {
        @Expose
        private String type;

        private String getType() {
            return type;
        }
    }

    /**
     * Each check can only narrow the parent's answer, never widen it: during an ad,
     * isPlaySupported is false even when the parent says true.
     */
    private class CWPlayerButtonActions extends RemoteMediaPlayerButtonActions {

        @Override
        public boolean isClosedCaptionsSupported() {
            return (isClosedCaptionsSupported && super.isClosedCaptionsSupported());
        }

        @Override
        public boolean isPauseSupported() {
            return (!isAdPlaying && super.isPauseSupported());
        }

        @Override
        public boolean isPlaySupported() {
            return (!isAdPlaying && super.isPlaySupported());
        }

        @Override
        public boolean isSeekSupported() {
            return (!isAdPlaying && super.isSeekSupported());
        }
    }
}
