/*
 * A plain stand-in for the Cast SDK's MediaInfo, not the SDK itself: a media item as it travels
 * on the media channel (content id, type, stream type, duration, metadata, tracks, custom data).
 */
package com.google.android.gms.cast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfo {

    public static final int STREAM_TYPE_INVALID = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private static final String[] STREAM_TYPES = {"NONE", "BUFFERED", "LIVE"};

    private final String contentId;
    private String contentType;
    private int streamType = STREAM_TYPE_INVALID;
    private long streamDuration = -1;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks;
    private JSONObject customData;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("contentId", contentId);
        json.putOpt("contentType", contentType);
        json.put("streamType", streamType >= 0 && streamType < STREAM_TYPES.length ? STREAM_TYPES[streamType] : "NONE");
        if (streamDuration >= 0) {
            json.put("duration", streamDuration / 1000.0);
        }
        if (metadata != null) {
            json.put("metadata", metadata.toJson());
        }
        if (mediaTracks != null) {
            JSONArray tracks = new JSONArray();
            for (MediaTrack track : mediaTracks) {
                tracks.put(track.toJson());
            }
            json.put("tracks", tracks);
        }
        json.putOpt("customData", customData);
        return json;
    }

    static MediaInfo fromJson(JSONObject json) throws JSONException {
        MediaInfo info = new MediaInfo(json.getString("contentId"));
        info.contentType = json.has("contentType") ? json.getString("contentType") : null;
        String streamType = json.optString("streamType", "NONE");
        for (int i = 0; i < STREAM_TYPES.length; i++) {
            if (STREAM_TYPES[i].equals(streamType)) {
                info.streamType = i;
            }
        }
        if (json.has("duration")) {
            info.streamDuration = (long) (json.getDouble("duration") * 1000);
        }
        if (json.has("metadata")) {
            info.metadata = MediaMetadata.fromJson(json.getJSONObject("metadata"));
        }
        if (json.has("tracks")) {
            JSONArray tracks = json.getJSONArray("tracks");
            info.mediaTracks = new ArrayList<>();
            for (int i = 0; i < tracks.length(); i++) {
                info.mediaTracks.add(MediaTrack.fromJson(tracks.getJSONObject(i)));
            }
        }
        info.customData = json.optJSONObject("customData");
        return info;
    }

    /**
     * Unlike the real MediaInfo.Builder, this one has no setMediaTracks, so tracks reach a
     * MediaInfo only through fromJson.
     */
    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException("Content ID cannot be empty");
            }
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            if (streamType < STREAM_TYPE_INVALID || streamType > STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("invalid stream type");
            }
            info.streamType = streamType;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        /**
         * This returns the item without checks, whereas the real builder's build() throws
         * IllegalArgumentException when the content type or a valid stream type is missing.
         */
        public MediaInfo build() {
            return info;
        }
    }
}
