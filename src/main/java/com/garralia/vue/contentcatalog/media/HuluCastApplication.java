/*
 * Follows a cast receiver application that reports playback through JSON messages on its own
 * namespace. join registers this object as the message callback once per start, leave removes it,
 * and playContent does nothing. On a "playback_update" event, onMessageReceived stores the content
 * id and the seeking permission and then calls onMetadataUpdated. The cached seek handler reads
 * isSeekingAllowed at call time, so the seek control follows the latest update.
 */
package com.garralia.vue.contentcatalog.media;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HuluCastApplication
        extends RemoteMediaPlayerCastApplication
        implements Cast.MessageReceivedCallback
{
    private static final String TAG = HuluCastApplication.class.getSimpleName();

    private boolean mApplicationStarted = false;
    /**
     * Starts true in the constructor and afterwards changes only through playback_update messages.
     */
    private boolean isSeekingAllowed;

    public HuluCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProvider)
    {
        super(castableDevice, contentProvider);
        isSeekingAllowed = true;
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        // No-Op
    }

    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        if (mPlayerControlButtons == null) {
            mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {
                @Override
                public boolean isSeekSupported() {
                    // Reads the field on each call, so the once-built handler tracks later
                    // playback_update messages.
                    return isSeekingAllowed;
                }
            };
        }
        return mPlayerControlButtons;
    }

    @Override
    public void join() {
        super.join();
        if (!mApplicationStarted) {
            // Registration is skipped when no receiver namespace is known, but the started flag is
            // still set.
            if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getNamespace())) {
                mCastableDevice.setMessageReceivedCallbacks(mCastReceiverAppInfo.getNamespace(), this);
            }
            mApplicationStarted = true;
        }
    }

    @Override
    public void leave() {
        super.leave();
        if (mApplicationStarted) {
            if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getNamespace())) {
                mCastableDevice.removeMessageReceivedCallbacks(mCastReceiverAppInfo.getNamespace());
            }
            mApplicationStarted = false;
        }
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, final String namespace, String message)
    {
        Log.d(TAG, String.format("namespace: %s message: %s", namespace, message));
        if (message != null) {
            try {
                JSONObject object = new JSONObject(message);
                if (object == null) return;
                // A message without event_type throws JSONException, which is printed and ignored.
                // Unknown event types, current_settings and detailed_status all leave state
                // unchanged.
                String eventType = object.getString("event_type");
                switch (eventType) {
                    case "playback_update": // contentId and isSeekingAllowed
                    {
                        JSONObject data = object.getJSONObject("data");
                        // content_id must be an integer (42 becomes "42"); if it is missing,
                        // nothing is updated. If is_seeking_allowed is missing, the content id is
                        // already stored, but seeking and metadata are not updated.
                        String contentId = Integer.toString(data.getInt("content_id"));
                        setContentId(contentId);
                        isSeekingAllowed = data.getBoolean("is_seeking_allowed");
                        // Called only after both the content id and the seeking flag are stored.
                        onMetadataUpdated();
                        break;
                    }
                    case "current_settings":
                    {
                        break;
                    }
                    case "detailed_status":
                    {
                        break;
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
