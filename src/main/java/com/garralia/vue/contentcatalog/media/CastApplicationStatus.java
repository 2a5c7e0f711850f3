/*
 * Keeps the latest media status that a cast receiver sends over a message channel: player state,
 * current time, duration, and whether play, pause and seek are allowed. onMessageReceived parses
 * each JSON message and overwrites these fields, and the getters return whatever the last message
 * left. Before any message the state is unknown with play, pause and seek off. The play and pause
 * flags can also be set through their setters, and are overwritten only by PAUSED or PLAYING
 * messages or by a command mask without the PAUSE bit.
 */
package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * contains the current Cast App Status message
 */
class CastApplicationStatus implements Cast.MessageReceivedCallback {
    private static final String TAG = CastApplicationStatus.class.getSimpleName();

    /**
     * Last currentTime read from a status; kept when a later status lacks it.
     */
    private double currentStreamTime;
    /**
     * Kept from an earlier message when the latest status has no media duration.
     */
    private double durationTime;
    private int playingState;
    private boolean pauseSupported;
    private boolean playSupported;
    /**
     * Follows the SEEK bit of the latest status message.
     */
    private boolean seekSupported = false;

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean isSeekSupported() {
        return seekSupported;
    }

    /**
     * default status method
     */
    CastApplicationStatus() {
        this.playSupported = false;
        this.pauseSupported = false;
        this.playingState = MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    /**
     * get the CastApplication Status
     * this is updated in onMessageReceived
     *
     * @return int
     */
    int getPlayingState() {
        return playingState;
    }

    /**
     * get current stream time
     *
     * @return double
     */
    double getCurrentStreamTime() {
        return currentStreamTime;
    }

    /**
     * get duration time
     *
     * @return double
     */
    double getDurationTime() {
        return durationTime;
    }

    /**
     * @return {@code true} if play is supported
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean isPlaySupported() {
        return playSupported;
    }

    /**
     * @param support to set playSupported
     */
    void setPlaySupported(boolean support) {
        this.playSupported = support;
    }

    /**
     * @return {@code true} if pause is supported
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean isPauseSupported() {
        return pauseSupported;
    }

    /**
     * @param supported to set pauseSupported
     */
    void setPauseSupported(boolean supported) {
        this.pauseSupported = supported;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // Stays null unless a MEDIA_STATUS message reaches its first status entry; the time block
        // below runs only when it is set.
        JSONObject newMediaStatus = null;
        if (StringUtils.isNotEmpty(message)) {
            try {
                JSONObject jsonMessage = new JSONObject(message);
                // A message without a type key sets the state to unknown, but one with another
                // type leaves every field as it was; the type is compared ignoring case.
                if (jsonMessage.has("type")) {
                    if ("MEDIA_STATUS".equalsIgnoreCase(jsonMessage.getString("type"))) {
                        // parse status
                        newMediaStatus = jsonMessage.getJSONArray("status").getJSONObject(0);
                        String playerState = newMediaStatus.getString("playerState");
                        // PlayerState constants are compile-time strings, so they serve as case
                        // labels and match case-sensitively; a missing playerState key throws
                        // JSONException.
                        switch (playerState) {
                            // PAUSED offers play and PLAYING offers pause; IDLE and BUFFERING
                            // leave both flags as they were.
                            case PlayerState.PAUSED:
                                this.playingState = MediaStatus.PLAYER_STATE_PAUSED;
                                this.pauseSupported = false;
                                this.playSupported = true;
                                break;
                            case PlayerState.PLAYING:
                                this.playingState = MediaStatus.PLAYER_STATE_PLAYING;
                                this.pauseSupported = true;
                                this.playSupported = false;
                                break;
                            case PlayerState.IDLE:
                                this.playingState = MediaStatus.PLAYER_STATE_IDLE;
                                break;
                            case PlayerState.BUFFERING:
                            default:
                                this.playingState = MediaStatus.PLAYER_STATE_UNKNOWN;
                        }

                        // Tested bit by bit: the SEEK bit enables seek, and a mask without the
                        // PAUSE bit clears pauseSupported. For example, 3 (PAUSE|SEEK) enables
                        // seek and keeps pause.
                        int supportedMediaCommands = newMediaStatus.getInt("supportedMediaCommands");
                        // A missing supportedMediaCommands key throws after playingState is set,
                        // and the catch replaces it with unknown; for example, PLAYING with mask 2
                        // first sets pauseSupported true, then the PAUSE test clears it, leaving
                        // only seek.
                        this.seekSupported = (supportedMediaCommands & SupportedMediaCommands.SEEK) != 0;
                        if ((supportedMediaCommands & SupportedMediaCommands.PAUSE) == 0) {
                            this.pauseSupported = false;
                        }
                    }
                } else {
                    this.playingState = MediaStatus.PLAYER_STATE_UNKNOWN;
                }
            } catch (JSONException e) {
                // Also reached when playerState is missing after newMediaStatus was already
                // assigned, so the time block below still runs.
                Logger.builder().message("failed to parse Media Status").tag(TAG).error(true).log();
                this.playingState = MediaStatus.PLAYER_STATE_UNKNOWN;
            }

            if (newMediaStatus != null) {
                try {
                    // currentTime is required: when it is missing, the JSONException also skips
                    // the duration update.
                    this.currentStreamTime = newMediaStatus.getDouble("currentTime");
                    if (newMediaStatus.has("media")) {
                        JSONObject media = newMediaStatus.getJSONObject("media");
                        // The duration changes only when both media and duration are present.
                        if (media.has("duration")) {
                            this.durationTime = media.getDouble("duration");
                        }
                    }
                } catch (JSONException e) {
                    Logger.builder().message("failed to parse Media duration and stream time").tag(TAG).error(true).log();
                }
            }
        } else {
            // no status
            this.playingState = MediaStatus.PLAYER_STATE_UNKNOWN;
        }
    }

    /**
     * PlayerState represents the current state of the Google Cast Application
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {
        /**
         * Values of the playerState field of a status entry.
         */
        String BUFFERING = "BUFFERING";
        String IDLE = "IDLE";
        String PAUSED = "PAUSED";
        String PLAYING = "PLAYING";
    }

    /**
     * Bit flags tested against the supportedMediaCommands mask; COMMANDS_COMBINATION is 1 | 2 | 4
     * | 8 = 15.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SupportedMediaCommands {
        int PAUSE = 1;  // 0001
        int SEEK = 2;  // 0010
        int STREAM_VOLUME = 4;  // 0100
        int STREAM_MUTE = 8;  // 1000
        int SKIP_FORWARD = 16; // 0001 0000
        int SKIP_BACKWARD = 32; // 0010 0000
        // media commands combination: PAUSE | SEEK | STREAM_VOLUME | STREAM_MUTE
        int COMMANDS_COMBINATION = 15;
    }
}
