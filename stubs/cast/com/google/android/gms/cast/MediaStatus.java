/*
 * A plain stand-in for the Cast SDK's MediaStatus, not the SDK itself: the receiver's last
 * reported player state, position, supported commands and media.
 */
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    public static final long COMMAND_PAUSE = 1;
    public static final long COMMAND_SEEK = 2;
    public static final long COMMAND_SET_VOLUME = 4;
    public static final long COMMAND_TOGGLE_MUTE = 8;

    static final String[] PLAYER_STATES = {"UNKNOWN", "IDLE", "PLAYING", "PAUSED", "BUFFERING"};
    static final String[] IDLE_REASONS = {"NONE", "FINISHED", "CANCELLED", "INTERRUPTED", "ERROR"};

    private long mediaSessionId;
    private int playerState;
    private int idleReason;
    private long streamPosition;
    private long supportedMediaCommands;
    private MediaInfo mediaInfo;

    private MediaStatus() {
    }

    public long getMediaSessionId() {
        return mediaSessionId;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public boolean isMediaCommandSupported(long command) {
        return (supportedMediaCommands & command) != 0;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    static MediaStatus fromJson(JSONObject json) throws JSONException {
        MediaStatus status = new MediaStatus();
        status.mediaSessionId = json.getLong("mediaSessionId");
        status.playerState = indexOf(PLAYER_STATES, json.optString("playerState"));
        status.idleReason = indexOf(IDLE_REASONS, json.optString("idleReason"));
        status.streamPosition = (long) (json.optDouble("currentTime", 0) * 1000);
        status.supportedMediaCommands = json.optLong("supportedMediaCommands");
        // A status without media leaves the media null here, whereas the Cast SDK keeps the media
        // of the earlier status, since a receiver sends it only when it changes.
        if (json.has("media")) {
            status.mediaInfo = MediaInfo.fromJson(json.getJSONObject("media"));
        }
        return status;
    }

    static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
