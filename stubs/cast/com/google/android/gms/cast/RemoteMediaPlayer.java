/*
 * A plain stand-in for the Cast SDK's RemoteMediaPlayer, not the SDK itself: it sends media
 * channel requests (LOAD, PLAY, PAUSE, STOP, SEEK, GET_STATUS, EDIT_TRACKS_INFO) to the running
 * receiver application and keeps the MEDIA_STATUS the receiver sends back, once the sender
 * registers it for the media namespace.
 */
package com.google.android.gms.cast;

import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    static final String NAMESPACE = "urn:x-cast:com.google.cast.media";
    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    private final Map<Long, CastPendingResult<MediaChannelResult>> pending = new ConcurrentHashMap<>();
    private MediaStatus mediaStatus;
    private long statusTime;
    private OnStatusUpdatedListener statusUpdatedListener;
    private OnMetadataUpdatedListener metadataUpdatedListener;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusUpdatedListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataUpdatedListener = listener;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus == null ? null : mediaStatus.getMediaInfo();
    }

    public long getStreamDuration() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0 : Math.max(0, info.getStreamDuration());
    }

    /**
     * The last reported position, moved on by the time since then while playing.
     */
    public long getApproximateStreamPosition() {
        if (mediaStatus == null) {
            return 0;
        }
        long position = mediaStatus.getStreamPosition();
        if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            // The position moves on one millisecond per elapsed millisecond here, whereas the
            // SDK's estimate also scales the elapsed time by the playback rate the receiver
            // reports.
            position += SystemClock.elapsedRealtime() - statusTime;
        }
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        return load(client, mediaInfo, autoplay, 0, null);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay,
                                                  long playPosition, JSONObject customData) {
        try {
            JSONObject request = new JSONObject();
            request.put("media", mediaInfo.toJson());
            request.put("autoplay", autoplay);
            request.put("currentTime", playPosition / 1000.0);
            request.putOpt("customData", customData);
            return send(client, "LOAD", request);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return sessionRequest(client, "PLAY", new JSONObject());
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return sessionRequest(client, "PAUSE", new JSONObject());
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return sessionRequest(client, "STOP", new JSONObject());
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        try {
            return sessionRequest(client, "SEEK", new JSONObject().put("currentTime", position / 1000.0));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(GoogleApiClient client, long[] trackIds) {
        try {
            JSONArray ids = new JSONArray();
            for (long id : trackIds) {
                ids.put(id);
            }
            return sessionRequest(client, "EDIT_TRACKS_INFO", new JSONObject().put("activeTrackIds", ids));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return send(client, "GET_STATUS", new JSONObject());
    }

    private PendingResult<MediaChannelResult> sessionRequest(GoogleApiClient client, String type, JSONObject request) {
        if (mediaStatus == null) {
            throw new IllegalStateException("No current media session");
        }
        try {
            request.put("mediaSessionId", mediaStatus.getMediaSessionId());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return send(client, type, request);
    }

    private PendingResult<MediaChannelResult> send(GoogleApiClient client, String type, JSONObject request) {
        CastClient castClient = CastClient.connected(client);
        CastPendingResult<MediaChannelResult> result = new CastPendingResult<>(castClient.handler(),
                new CastPendingResult.Failure<MediaChannelResult>() {
                    @Override
                    public MediaChannelResult fail(Status status) {
                        return channelResult(status);
                    }
                });
        long requestId = REQUEST_IDS.incrementAndGet();
        try {
            request.put("type", type);
            request.put("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        pending.put(requestId, result);
        Status sent = castClient.receiver().receiveMessage(castClient, NAMESPACE, request.toString());
        if (!sent.isSuccess()) {
            pending.remove(requestId);
            result.fail(sent);
        }
        return result;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            CastPendingResult<MediaChannelResult> result = pending.remove(json.optLong("requestId"));
            if ("MEDIA_STATUS".equals(type)) {
                JSONArray statuses = json.getJSONArray("status");
                MediaInfo before = getMediaInfo();
                mediaStatus = statuses.length() > 0 ? MediaStatus.fromJson(statuses.getJSONObject(0)) : null;
                statusTime = SystemClock.elapsedRealtime();
                MediaInfo after = getMediaInfo();
                // Because a status without media gives null media info here, unlike the SDK, which
                // keeps the earlier media, such an update counts as a media change and fires the
                // metadata listener.
                boolean mediaChanged = before == null ? after != null
                        : after == null || !before.getContentId().equals(after.getContentId());
                if (mediaChanged && metadataUpdatedListener != null) {
                    metadataUpdatedListener.onMetadataUpdated();
                }
                if (statusUpdatedListener != null) {
                    statusUpdatedListener.onStatusUpdated();
                }
                if (result != null) {
                    result.setResult(channelResult(Status.RESULT_SUCCESS));
                }
            } else if (result != null) {
                result.setResult(channelResult(new Status(CommonStatusCodes.ERROR, type)));
            }
        } catch (JSONException e) {
            // Not a media channel message.
        }
    }

    private static MediaChannelResult channelResult(final Status status) {
        return new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }
}
