/*
 * Manages a cast receiver application into which playContent loads nothing. The class tracks the
 * session, reports seeking as unsupported and recovers a title from custom data. join and leave
 * register and remove this object as the message callback on the receiver's namespace.
 * mApplicationStarted limits each of these steps to once per join/leave pair. Incoming messages
 * are only logged.
 */
package com.garralia.vue.contentcatalog.media;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GooglePlayVideosCastApplication
        extends RemoteMediaPlayerCastApplication
        implements Cast.MessageReceivedCallback
{
    private static final String TAG = GooglePlayVideosCastApplication.class.getSimpleName();

    /**
     * True between a join and the next leave; stops the callback from being registered or removed
     * twice.
     */
    private boolean mApplicationStarted = false;

    public GooglePlayVideosCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProvider)
    {
        super(castableDevice, contentProvider);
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
                    return false;
                }
            };
        }
        return mPlayerControlButtons;
    }

    @Override
    protected String getTitleFromMediaInfo(MediaInfo mediaInfo) {
        // Falls back to customData.video_info.video_title only when the base lookup gives an empty
        // title; a missing key logs the JSONException and returns the empty base title.
        String title = super.getTitleFromMediaInfo(mediaInfo);
        if (TextUtils.isEmpty(title)) {
            // first check if the custom data exists
            if (mediaInfo != null && mediaInfo.getCustomData() != null) {
                JSONObject customData = mediaInfo.getCustomData();
                try {
                    JSONObject videoInfo = customData.getJSONObject("video_info");
                    if (videoInfo != null) {
                        title = videoInfo.getString("video_title");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }
        }
        return title;
    }

    @Override
    public void join() {
        super.join();
        // The flag is set even when no namespace is available, so a later leave still resets it
        // without touching callbacks.
        if (!mApplicationStarted) {
            if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getNamespace())) {
                mCastableDevice.setMessageReceivedCallbacks(mCastReceiverAppInfo.getNamespace(), this);
            }
            mApplicationStarted = true;
        }
    }

    @Override
    public void leave() {
        super.leave();
        // Only undoes a join that has not yet been undone; a leave without a prior join does
        // nothing beyond super.leave.
        if (mApplicationStarted) {
            if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getNamespace())) {
                mCastableDevice.removeMessageReceivedCallbacks(mCastReceiverAppInfo.getNamespace());
            }
            mApplicationStarted = false;
        }
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message)
    {
        Log.d(TAG, String.format("namespace: %s message: %s", namespace, message));
    }
}
