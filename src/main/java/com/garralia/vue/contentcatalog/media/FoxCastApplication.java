/*
 * Builds a Google Cast MediaInfo from the ChromecastInfoDM held by mProgramFormatPlayInfo and
 * loads it onto the receiver, and gates the player control buttons on an ad flag. playContent
 * calls getMediaInfo. That method parses the custom data and metadata JSON, attaches an image and
 * appends the auth token to the content id through addAuthToken before building. A failure in
 * building yields null, which reaches the load callback as an error. The button handlers are
 * created once, cached in mPlayerControlButtons, and read the ad flag from mDataBundle on every
 * check.
 */
package com.garralia.vue.contentcatalog.media;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;
import com.garralia.vue.model.model.ChromecastInfoDM;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONObject;

public class FoxCastApplication
        extends MessageReceiverCastApplication
{
    private static final String TAG = FoxCastApplication.class.getSimpleName();

    /**
     * Query parameter name under which addAuthToken appends the auth token to the content id URL.
     */
    private static final String AUTH = "auth";
    public static final String USER_DATA = "userData";

    private static final String PROCESSED_BUNDLE_STREAM_POSITION = "PROCESSED_BUNDLE_STREAM_POSITION";
    private static final String PROCESSED_BUNDLE_SEGMENT = "PROCESSED_BUNDLE_SEGMENT";
    private static final String PROCESSED_BUNDLE_INDEX = "PROCESSED_BUNDLE_INDEX";
    private static final String PROCESSED_BUNDLE_CAPTIONS_PRESENT = "PROCESSED_BUNDLE_CAPTIONS_PRESENT";
    private static final String PROCESSED_BUNDLE_CAPTIONS_ENABLED = "PROCESSED_BUNDLE_CAPTIONS_ENABLED";
    private static final String PROCESSED_BUNDLE_IS_AD_PLAYING = "PROCESSED_BUNDLE_IS_AD_PLAYING";
    private static final String PROCESSED_BUNDLE_AD_DURATION = "PROCESSED_BUNDLE_AD_DURATION";
    private static final String PROCESSED_BUNDLE_PLAYHEAD = "PROCESSED_BUNDLE_PLAYHEAD ";
    private static final String PROCESSED_BUNDLE_BUFFERING = "PROCESSED_BUNDLE_BUFFERING";

    /**
     * Processed playback state keyed by the PROCESSED_BUNDLE_* names; the button handlers read the
     * ad-playing flag from it and treat an absent key as false.
     */
    private Bundle mDataBundle = new Bundle();

    /**
     * Delegates to the two-argument constructor with a null content provider.
     */
    public FoxCastApplication(GoogleCastableDevice castableDevice) {
        this(castableDevice, null);
    }

    public FoxCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProvider)
    {
        super(castableDevice, contentProvider);
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        // When getMediaInfo returns null, nothing is loaded and the callback reports an error.
        MediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo != null)
            loadMedia(mediaInfo, mediaLoadCallback);
        else if (mediaLoadCallback != null)
            mediaLoadCallback.onRemoteMediaLoadError("No media info");

    }


    /**
     * Incoming receiver messages are discarded here.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    @Override
    protected MediaInfo getMediaInfo() {
        // With no ChromecastInfoDM the method falls through to return null, which playContent
        // turns into a load error.
        ChromecastInfoDM chromecastInfo = mProgramFormatPlayInfo.getChromecastInfo();
        if (chromecastInfo != null) {
            try {
                // Starts as an empty object so the builder still gets custom data when the string
                // is empty or fails to parse; the inner catch only logs, so building continues.
                JSONObject customJsonData = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(chromecastInfo.getCustomData())) {
                        customJsonData = new JSONObject(chromecastInfo.getCustomData());
                    } else {
                        Logger.getInstance().tag(TAG).message("No customData found for program format id : %s and content id : %s", mProgramFormatPlayInfo.getProgramFormatId(), getContentId()).info();
                    }
                } catch (Exception e) {
                    Logger.getInstance().tag(TAG).message("Error creating media info", new Object[0]).exception(e).error();
                }

                // Generic media type; every key of the metadata JSON is handed to setValue
                // together with the source object and this metadata.
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

                if (!TextUtils.isEmpty(chromecastInfo.getMediaMetadataJson())) {

                    // Unlike the custom data, malformed metadata JSON throws to the outer catch,
                    // so the whole method returns null.
                    JSONObject jsonObject = new JSONObject(chromecastInfo.getMediaMetadataJson());

                    for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        setValue(jsonObject, movieMetadata, key);
                    }
                }

                if (!TextUtils.isEmpty(chromecastInfo.getImageUrl())) {
                    movieMetadata.addImage(new WebImage(Uri.parse(chromecastInfo.getImageUrl())));
                }

                String contentId = chromecastInfo.getContentId();

                // An empty or null content id is replaced by "-1" so the builder always receives a
                // non-empty id.
                if (TextUtils.isEmpty(contentId)) {
                    contentId = "-1";
                }

                // add auth token to the contentId
                contentId = addAuthToken(contentId, mProgramFormatPlayInfo.getAuthToken());

                // Content type, stream type and duration are copied straight from
                // ChromecastInfoDM; an exception from the builder also lands in the outer catch
                // and yields null.
                MediaInfo.Builder builder =
                        new MediaInfo.Builder(contentId)
                                .setContentType(chromecastInfo.getContentType())
                                .setStreamType(chromecastInfo.getStreamTypeId())
                                .setStreamDuration(chromecastInfo.getDurationMs())
                                .setMetadata(movieMetadata)
                                .setCustomData(customJsonData);

                return builder.build();
            } catch (Exception e) {
                Logger.getInstance().tag(TAG).message("Error creating media info", new Object[0]).exception(e).error();
            }
        }
        return null;
    }

    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        // Built lazily on first request and reused; each capability check reads the ad flag at
        // call time, so the cached object follows later changes to mDataBundle.
        if (mPlayerControlButtons == null) {
            mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {
                @Override
                public boolean isSeekSupported() {
                    // Seek, pause and play are all refused while the ad flag is set; otherwise the
                    // base handler decides.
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
                    return mDataBundle.getBoolean(PROCESSED_BUNDLE_IS_AD_PLAYING, false);
                }
            };
        }
        return mPlayerControlButtons;
    }

    private String addAuthToken(String contentId, String authToken) {
        try {
            new URI(contentId);
            return Uri.parse(contentId).buildUpon().appendQueryParameter(FoxCastApplication.AUTH, authToken).build().toString();
        } catch (URISyntaxException e) {
            Logger.getInstance().tag(TAG).message("Unable to create contentId for %s ", contentId).exception(e).debug();
        }
        return contentId;
    }
}
