/*
 * Tracks playback state that the cast receiver reports over a custom message channel, and uses it
 * to disable player controls during ads. playContent loads whatever the inherited getMediaInfo
 * returns and reports an error to the callback when that is null. onMessageReceived parses each
 * JSON message. For type "Playing" it writes position, segment, relative time, caption flags, the
 * ad flag and the remaining ad duration into mDataBundle, using keys from the nested Constants
 * class. The cached button handlers read the ad flag back from that bundle on every check, so
 * controls stay off as long as the latest Playing message marked an ad.
 */
package com.garralia.vue.contentcatalog.media;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;

import org.json.JSONException;
import org.json.JSONObject;

public class FxCastApplication extends MessageReceiverCastApplication
{
    private static final String TAG = ViacomCastApplication.class.getSimpleName();

    /**
     * Written by onMessageReceived and read by the button handlers. It lives as long as this
     * object, so a field missing from one message keeps its last value; the ad flag is the
     * exception and is reset on every Playing message.
     */
    private Bundle mDataBundle = new Bundle();

    public FxCastApplication(GoogleCastableDevice castableDevice) {
        this(castableDevice, null);
    }

    public FxCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProvider)
    {
        super(castableDevice, contentProvider);
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        MediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo != null)
            loadMedia(mediaInfo, mediaLoadCallback);
        else if (mediaLoadCallback != null)
            mediaLoadCallback.onRemoteMediaLoadError("No media info");

    }


    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message)
    {
        Log.i("TEST", String.format("Message Received - namespace: %s  message: %s", namespace, message));
        try
        {
            // A JSONException from a non-JSON message or a missing required field abandons the
            // message silently; values already stored earlier in the same message stay written.
            JSONObject messageJson = new JSONObject(message);

            // Messages without a type are ignored.
            if (!messageJson.has("type"))
                return;

            if (messageJson.getString("type").equals("Playing"))
            {
                JSONObject payload = messageJson.getJSONObject("message");

                // position, segment and relativeTime are required: if any is absent, getString or
                // getInt throws and none of the later fields of this message are processed.
                // relativeTime is stored under the INDEX key.
                mDataBundle.putString(Constants.PROCESSED_BUNDLE_STREAM_POSITION, payload.getString("position"));
                mDataBundle.putInt(Constants.PROCESSED_BUNDLE_SEGMENT, payload.getInt("segment"));
                mDataBundle.putInt(Constants.PROCESSED_BUNDLE_INDEX, payload.getInt("relativeTime"));

                if (payload.has("unicornCaptionsPresent"))
                {
                    String captionsPresent = payload.getString("unicornCaptionsPresent");
                    // Captions-present is sticky: "true" sets it, while any other value keeps the
                    // previous flag, so once true it stays true for the life of this object.
                    boolean prevCaptionsPresent = mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_PRESENT, false);

                    if(captionsPresent.equals("true"))
                    {
                        prevCaptionsPresent = true;
                    }

                    mDataBundle.putBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_PRESENT, prevCaptionsPresent);
                }

                if (payload.has("closedCaptionsEnabled"))
                {
                    String captionsEnabled = payload.getString("closedCaptionsEnabled");
                    // Unlike captions-present, this follows the payload each time: "true" stores
                    // true and any other string stores false.
                    boolean captionsEnabledNewVal = mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_ENABLED, false);

                    if (captionsEnabled.equals("true"))
                    {
                        if (!captionsEnabledNewVal)
                            captionsEnabledNewVal = true;
                    }
                    else
                    {
                        if (captionsEnabledNewVal)
                            captionsEnabledNewVal = false;
                    }

                    mDataBundle.putBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_ENABLED, captionsEnabledNewVal);
                }

                // The ad flag is rewritten on every Playing message. It follows the value of the
                // payload's "isAd" key, and is false without one.
                boolean isAd = mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_IS_AD_PLAYING, false);
                boolean isAdInBundle = false;

                try
                {
                    isAdInBundle = payload.has("isAd");
                }
                catch (java.lang.NullPointerException exception) {}

                if (isAdInBundle)
                    isAd = payload.optBoolean("isAd", false);
                else
                    isAd = false;

                mDataBundle.putBoolean(Constants.PROCESSED_BUNDLE_IS_AD_PLAYING, isAd);

                // When a Playing message omits adDurationLeft, the stored remaining ad duration
                // keeps its previous value.
                boolean isAdDurationIncluded = false;

                try
                {
                    isAdDurationIncluded = payload.has("adDurationLeft");
                }
                catch (java.lang.NullPointerException exception)
                {
                    mDataBundle.putInt(Constants.PROCESSED_BUNDLE_AD_DURATION, 0);
                }

                if (isAdDurationIncluded)
                {
                    Log.i("LIB", "Ad Duration Left is: " + payload.getInt("adDurationLeft"));
                    // getInt accepts a number or a numeric string; a non-numeric value throws to
                    // the outer catch, after the ad flag has already been stored.
                    mDataBundle.putInt(Constants.PROCESSED_BUNDLE_AD_DURATION, payload.getInt("adDurationLeft"));
                }
            }

            if (messageJson.getString("type").equals("VideoFinishedPlaying"))
                return;
        }
        catch (JSONException e)
        {
            return;
        }
    }

    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        // Created once and cached; the anonymous handlers read mDataBundle at call time, so they
        // reflect the latest Playing message.
        if (mPlayerControlButtons == null) {
            mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {
                @Override
                public boolean isSeekSupported() {
                    return !isAdPlaying() && super.isSeekSupported();
                }

                @Override
                public boolean isPauseSupported() {
                    return !isAdPlaying() && super.isPauseSupported();
                }

                @Override
                public boolean isPlaySupported()
                {
                    return !isAdPlaying() && super.isPlaySupported();
                }

                private boolean isAdPlaying() {
                    return mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_IS_AD_PLAYING, false);
                }
            };
        }
        return mPlayerControlButtons;
    }

    /**
     * Bundle keys shared between onMessageReceived, which writes them, and the button handlers,
     * which read the ad flag.
     */
    private class Constants
    {
        /*
         * Processed data bundle mapping
         */
        public static final String PROCESSED_BUNDLE_STREAM_POSITION = "PROCESSED_BUNDLE_STREAM_POSITION";
        public static final String PROCESSED_BUNDLE_SEGMENT = "PROCESSED_BUNDLE_SEGMENT";
        public static final String PROCESSED_BUNDLE_INDEX = "PROCESSED_BUNDLE_INDEX";
        public static final String PROCESSED_BUNDLE_CAPTIONS_PRESENT = "PROCESSED_BUNDLE_CAPTIONS_PRESENT";
        public static final String PROCESSED_BUNDLE_CAPTIONS_ENABLED = "PROCESSED_BUNDLE_CAPTIONS_ENABLED";
        public static final String PROCESSED_BUNDLE_IS_AD_PLAYING = "PROCESSED_BUNDLE_IS_AD_PLAYING";
        public static final String PROCESSED_BUNDLE_AD_DURATION = "PROCESSED_BUNDLE_AD_DURATION";
        public static final String PROCESSED_BUNDLE_PLAYHEAD = "PROCESSED_BUNDLE_PLAYHEAD ";
        public static final String PROCESSED_BUNDLE_BUFFERING = "PROCESSED_BUNDLE_BUFFERING";
    }
}
