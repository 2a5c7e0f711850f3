/*
 * A plain in-process cast receiver for the Cast SDK stand-in; it is not part of the SDK and not a
 * real device. It keeps what a receiver device keeps: its known applications, the one running
 * application and its session id, the media session of that application (load, play, pause,
 * seek, stop, tracks, status), volume and mute, and messages on custom namespaces both ways.
 * Senders find it by the device id of its CastDevice while it is powered on.
 */
package com.google.android.gms.cast;

import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An in-process cast device. While it is between powerOn and powerOff, the POWERED_ON map lets a
 * CastClient find it by device id. Senders drive it through launchFor, joinFor, stopFor and
 * receiveMessage, and the public methods drive it from the device side. Requests on the
 * RemoteMediaPlayer namespace are parsed here and answered with MEDIA_STATUS or error replies to
 * every connected sender, while messages on other namespaces are only stored. Playback time does
 * not run by itself: the position moves on only when currentPosition is called, by adding
 * elapsedRealtime deltas.
 */
public final class CastReceiver {

    private static final Map<String, CastReceiver> POWERED_ON = new ConcurrentHashMap<>();

    private final CastDevice device;
    private final CopyOnWriteArraySet<CastClient> senders = new CopyOnWriteArraySet<>();
    private final Map<String, String> applications = new LinkedHashMap<>();
    private final List<String[]> messages = new ArrayList<>();
    private String applicationId;
    private String applicationName;
    private String sessionId;
    private int sessions;
    private double volume = 0.5;
    private boolean muted;

    private JSONObject media;
    private long mediaSessionId;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionTime;
    private long supportedMediaCommands = MediaStatus.COMMAND_PAUSE | MediaStatus.COMMAND_SEEK
            | MediaStatus.COMMAND_SET_VOLUME | MediaStatus.COMMAND_TOGGLE_MUTE;
    private long[] activeTrackIds = new long[0];
    private final List<MediaTrack> tracks = new ArrayList<>();

    public CastReceiver(String deviceId, String friendlyName, String modelName, String ipAddress, int capabilities) {
        device = new CastDevice(deviceId, friendlyName, modelName, ipAddress, capabilities);
    }

    static CastReceiver find(String deviceId) {
        return deviceId == null ? null : POWERED_ON.get(deviceId);
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public CastReceiver powerOn() {
        POWERED_ON.put(device.getDeviceId(), this);
        return this;
    }

    /**
     * Turns the device off: every connected sender loses its connection.
     */
    public void powerOff() {
        POWERED_ON.remove(device.getDeviceId(), this);
        List<CastClient> lost = new ArrayList<>(senders);
        senders.clear();
        for (CastClient sender : lost) {
            sender.lost();
        }
        synchronized (this) {
            endApplication(null);
        }
    }

    public synchronized CastReceiver addApplication(String appId, String name) {
        applications.put(appId, name);
        return this;
    }

    /**
     * Starts an application from the device side (not through a sender). Returns its session id,
     * or null when the device has no such application.
     */
    public synchronized String launch(String appId) {
        if (!applications.containsKey(appId)) {
            return null;
        }
        endApplication(null);
        startApplication(appId);
        return sessionId;
    }

    public synchronized void stopApplication() {
        endApplication(null);
    }

    public synchronized String getApplicationId() {
        return applicationId;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int getConnectedSenders() {
        return senders.size();
    }

    /**
     * The messages that senders sent on a custom namespace, oldest first.
     */
    public synchronized List<String> getMessages(String namespace) {
        List<String> result = new ArrayList<>();
        for (String[] message : messages) {
            if (message[0].equals(namespace)) {
                result.add(message[1]);
            }
        }
        return result;
    }

    /**
     * The running application sends a message on a namespace to every connected sender.
     */
    public void sendMessage(String namespace, String message) {
        for (CastClient sender : senders) {
            sender.deliverMessage(namespace, message);
        }
    }

    public synchronized void setMediaTracks(MediaTrack... mediaTracks) {
        tracks.clear();
        for (MediaTrack track : mediaTracks) {
            tracks.add(track);
        }
    }

    public synchronized void setSupportedMediaCommands(long commands) {
        supportedMediaCommands = commands;
    }

    /**
     * The loaded media as the sender sent it in LOAD, or null.
     */
    public synchronized JSONObject getMedia() {
        return media;
    }

    public synchronized int getPlayerState() {
        currentPosition();
        return playerState;
    }

    public synchronized long getPosition() {
        return currentPosition();
    }

    public synchronized long[] getActiveTrackIds() {
        return activeTrackIds.clone();
    }

    void attach(CastClient sender) {
        senders.add(sender);
    }

    void detach(CastClient sender) {
        senders.remove(sender);
    }

    void setVolume(double level) {
        synchronized (this) {
            volume = Math.max(0, Math.min(1, level));
        }
        volumeChanged();
    }

    void setMuted(boolean mute) {
        synchronized (this) {
            muted = mute;
        }
        volumeChanged();
    }

    private void volumeChanged() {
        for (CastClient sender : senders) {
            sender.volumeChanged();
        }
    }

    synchronized Outcome launchFor(CastClient sender, String appId, boolean relaunchIfRunning) {
        if (!applications.containsKey(appId)) {
            return new Outcome(new Status(CastStatusCodes.APPLICATION_NOT_FOUND, "Application not found: " + appId));
        }
        if (appId.equals(applicationId) && !relaunchIfRunning) {
            sender.joinedSessionId = sessionId;
            return new Outcome(this, false);
        }
        endApplication(sender);
        startApplication(appId);
        sender.joinedSessionId = sessionId;
        return new Outcome(this, true);
    }

    synchronized Outcome joinFor(CastClient sender, String appId, String session) {
        if (applicationId == null || appId != null && !appId.equals(applicationId)
                || session != null && !session.equals(sessionId)) {
            return new Outcome(new Status(CastStatusCodes.APPLICATION_NOT_RUNNING, "Application not running"));
        }
        sender.joinedSessionId = sessionId;
        return new Outcome(this, false);
    }

    synchronized Status leaveFor(CastClient sender) {
        sender.joinedSessionId = null;
        return Status.RESULT_SUCCESS;
    }

    synchronized Status stopFor(CastClient sender) {
        endApplication(sender);
        return Status.RESULT_SUCCESS;
    }

    synchronized Status receiveMessage(CastClient sender, String namespace, String message) {
        if (applicationId == null) {
            return new Status(CastStatusCodes.APPLICATION_NOT_RUNNING, "No application is running");
        }
        if (RemoteMediaPlayer.NAMESPACE.equals(namespace)) {
            return handleMediaRequest(message);
        }
        messages.add(new String[]{namespace, message});
        return Status.RESULT_SUCCESS;
    }

    private void startApplication(String appId) {
        applicationId = appId;
        applicationName = applications.get(appId);
        sessionId = String.format("%s-session-%d", device.getDeviceId(), ++sessions);
        clearMedia();
    }

    /**
     * Ends the running application; the senders that joined it hear about it, except the one that
     * asked for it.
     */
    private void endApplication(CastClient actingSender) {
        String endedSession = sessionId;
        applicationId = null;
        applicationName = null;
        sessionId = null;
        clearMedia();
        for (CastClient sender : senders) {
            if (sender == actingSender) {
                sender.joinedSessionId = null;
            } else {
                sender.applicationEnded(endedSession, CastStatusCodes.SUCCESS);
            }
        }
    }

    private void clearMedia() {
        media = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        position = 0;
        activeTrackIds = new long[0];
    }

    private Status handleMediaRequest(String message) {
        try {
            JSONObject request = new JSONObject(message);
            long requestId = request.optLong("requestId");
            String type = request.getString("type");
            if ("GET_STATUS".equals(type)) {
                broadcastStatus(requestId);
                return Status.RESULT_SUCCESS;
            }
            if ("LOAD".equals(type)) {
                load(request, requestId);
                return Status.RESULT_SUCCESS;
            }
            if (media == null || request.optLong("mediaSessionId") != mediaSessionId) {
                reply(requestId, "INVALID_REQUEST", "INVALID_MEDIA_SESSION_ID");
                return Status.RESULT_SUCCESS;
            }
            long now = currentPosition();
            switch (type) {
                case "PLAY":
                    setPosition(now, MediaStatus.PLAYER_STATE_PLAYING);
                    break;
                case "PAUSE":
                    setPosition(now, MediaStatus.PLAYER_STATE_PAUSED);
                    break;
                case "STOP":
                    setPosition(now, MediaStatus.PLAYER_STATE_IDLE);
                    idleReason = MediaStatus.IDLE_REASON_CANCELED;
                    break;
                case "SEEK":
                    long target = (long) (request.getDouble("currentTime") * 1000);
                    setPosition(Math.max(0, Math.min(duration(), target)), playerState);
                    break;
                case "EDIT_TRACKS_INFO":
                    JSONArray ids = request.getJSONArray("activeTrackIds");
                    activeTrackIds = new long[ids.length()];
                    for (int i = 0; i < ids.length(); i++) {
                        activeTrackIds[i] = ids.getLong(i);
                    }
                    break;
                default:
                    reply(requestId, "INVALID_REQUEST", "INVALID_COMMAND");
                    return Status.RESULT_SUCCESS;
            }
            broadcastStatus(requestId);
            return Status.RESULT_SUCCESS;
        } catch (JSONException e) {
            return new Status(CastStatusCodes.ERROR, "Malformed media request");
        }
    }

    private void load(JSONObject request, long requestId) throws JSONException {
        JSONObject loaded = request.optJSONObject("media");
        if (loaded == null || loaded.optString("contentId").isEmpty()) {
            reply(requestId, "LOAD_FAILED", null);
            return;
        }
        if (!tracks.isEmpty() && !loaded.has("tracks")) {
            JSONArray trackJson = new JSONArray();
            for (MediaTrack track : tracks) {
                trackJson.put(track.toJson());
            }
            loaded.put("tracks", trackJson);
        }
        media = loaded;
        mediaSessionId++;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        activeTrackIds = new long[0];
        setPosition((long) (request.optDouble("currentTime", 0) * 1000),
                request.optBoolean("autoplay", true) ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        broadcastStatus(requestId);
    }

    private void setPosition(long positionMs, int state) {
        position = positionMs;
        positionTime = SystemClock.elapsedRealtime();
        playerState = state;
    }

    private long duration() {
        return media == null ? 0 : (long) (media.optDouble("duration", 0) * 1000);
    }

    /**
     * The playing position now; media that has played to its end turns idle.
     */
    private long currentPosition() {
        if (media != null && playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            long now = SystemClock.elapsedRealtime();
            position += now - positionTime;
            positionTime = now;
            if (duration() > 0 && position >= duration()) {
                position = duration();
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                idleReason = MediaStatus.IDLE_REASON_FINISHED;
            }
        }
        return position;
    }

    private void reply(long requestId, String type, String reason) throws JSONException {
        JSONObject json = new JSONObject().put("type", type).put("requestId", requestId);
        json.putOpt("reason", reason);
        sendMessage(RemoteMediaPlayer.NAMESPACE, json.toString());
    }

    private void broadcastStatus(long requestId) {
        try {
            JSONArray statuses = new JSONArray();
            if (media != null) {
                JSONObject status = new JSONObject();
                status.put("mediaSessionId", mediaSessionId);
                status.put("playerState", MediaStatus.PLAYER_STATES[playerState]);
                if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                    status.put("idleReason", MediaStatus.IDLE_REASONS[idleReason]);
                }
                status.put("currentTime", currentPosition() / 1000.0);
                status.put("supportedMediaCommands", supportedMediaCommands);
                status.put("volume", new JSONObject().put("level", volume).put("muted", muted));
                JSONArray active = new JSONArray();
                for (long id : activeTrackIds) {
                    active.put(id);
                }
                status.put("activeTrackIds", active);
                status.put("media", media);
                statuses.put(status);
            }
            sendMessage(RemoteMediaPlayer.NAMESPACE, new JSONObject().put("type", "MEDIA_STATUS")
                    .put("requestId", requestId).put("status", statuses).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The answer to a launch or join.
     */
    static final class Outcome implements Cast.ApplicationConnectionResult {
        private final Status status;
        private final ApplicationMetadata metadata;
        private final String sessionId;
        private final boolean launched;

        Outcome(Status failure) {
            status = failure;
            metadata = null;
            sessionId = null;
            launched = false;
        }

        Outcome(CastReceiver receiver, boolean launched) {
            status = Status.RESULT_SUCCESS;
            metadata = new ApplicationMetadata(receiver.applicationId, receiver.applicationName);
            sessionId = receiver.sessionId;
            this.launched = launched;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public ApplicationMetadata getApplicationMetadata() {
            return metadata;
        }

        @Override
        public String getApplicationStatus() {
            return metadata == null ? null : metadata.getName();
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public boolean getWasLaunched() {
            return launched;
        }
    }
}
