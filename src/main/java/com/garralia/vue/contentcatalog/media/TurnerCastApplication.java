/*
 * Builds a Google Cast MediaInfo for a Turner receiver from the play info's Chromecast data, and
 * feeds ad start and stop messages from the receiver into the player button state. getMediaInfo
 * merges the stored custom data JSON, the auth token and the user parameters into one custom data
 * object. playContent loads the result, or reports an error to the callback. join registers this
 * object as the message callback on each non-empty receiver namespace, and leave removes those
 * callbacks. onMessageReceived sets the ad flag on the lazily created TurnerPlayerButtonActions,
 * which turns off play, pause and seek while an ad runs.
 */
package com.garralia.vue.contentcatalog.media;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;
import com.garralia.vue.model.CustomData;
import com.garralia.vue.model.model.ChromecastInfoDM;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnerCastApplication extends RemoteMediaPlayerCastApplication implements Cast.MessageReceivedCallback {

	private static final String TURNER_KEY_MEDIA_NAME = "name";
	private static final String TURNER_KEY_ADOBE_TOKEN = "adobeToken";
	private static final String TURNER_KEY_USER_DATA = "userData";
	public static final String USE_TURNER_MEDIA_TYPE = "UseTurnerMediaType";
	private static final String TAG = TurnerCastApplication.class.getSimpleName();

	/**
	 * Makes join() register the namespace callbacks only once until leave() removes them.
	 */
	private boolean applicationStarted = false;
	/**
	 * Read once in the constructor from the provider config; if the lookup throws, it stays false
	 * and the generic media type is used.
	 */
	private boolean specificMediaTypeEnabled;

	public TurnerCastApplication(final GoogleCastableDevice castableDevice, ContentProviderModel contentProviderModel) {
		super(castableDevice, contentProviderModel);
		try {
			// Boolean.parseBoolean gives true only for "true" in any letter case; null or any
			// other text gives false.
			specificMediaTypeEnabled =
					Boolean.parseBoolean(contentProviderModel.getConfig().getAppInfo(USE_TURNER_MEDIA_TYPE));
		} catch(JSONException e) {
			Logger.entry().message("Specific MediaType flag not found in configuration").throwable(e).error();
		}
	}

	@Override
	protected MediaInfo getMediaInfo() {
		ChromecastInfoDM info = mProgramFormatPlayInfo.getChromecastInfo();

		// Without Chromecast info there is nothing to cast, and the null makes playContent report
		// a load error.
		if (info == null) {
			return null;
		}

		try {
			MediaInfo mediaInfo;

			JSONObject customData;
			// Null or empty stored custom data starts a fresh object, so the token and user data
			// can still be added.
			if (TextUtils.isEmpty(info.getCustomData())) {
				customData = new JSONObject();
			} else {
				customData = new JSONObject(info.getCustomData());
			}

			if(!TextUtils.isEmpty(mProgramFormatPlayInfo.getAuthToken())) {
				customData.put(TURNER_KEY_ADOBE_TOKEN, mProgramFormatPlayInfo.getAuthToken());
			}

			// User parameters go into a nested "userData" object, and pairs with a null value are
			// skipped. Example: pairs (a,"1") and (b,null) give userData {"a":"1"}. A JSON failure
			// here is only logged, so playback goes on without the user data.
			mProgramFormatPlayInfo.getCustomData().ifPresent((CustomData data) -> {
				try {
					final JSONObject rawCustomData = new JSONObject();
					for (final Pair<String, String> kvPair : data.getParameters()) {
						if (kvPair.second != null) {
							rawCustomData.put(kvPair.first, kvPair.second);
						}
					}
					customData.put(TURNER_KEY_USER_DATA, rawCustomData);
				} catch (JSONException e) {
					Logger.entry().tag(TAG).message("Error adding custom turner media info, but still playing content.").throwable(e).warn();
				}
			});

			MediaMetadata mediaMetadata;

			// The config flag decides whether the receiver gets the type id from the Chromecast
			// info or the generic media type.
			if(specificMediaTypeEnabled) {
				mediaMetadata = new MediaMetadata(info.getMediaTypeId());
			} else {
				mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
			}

			if (!TextUtils.isEmpty(info.getMediaMetadataJson())) {
				JSONObject json = new JSONObject(info.getMediaMetadataJson());

				// Each top-level key of the stored metadata JSON is passed to setValue together
				// with the metadata being built.
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					setValue(json, mediaMetadata, keys.next());
				}
			}

			if (!TextUtils.isEmpty(info.getImageUrl())) {
				mediaMetadata.addImage(new WebImage(Uri.parse(info.getImageUrl())));
			}

			String contentId = info.getContentId();
			// An empty content id is replaced by "-1", so the builder always receives a non-empty
			// id.
			if (TextUtils.isEmpty(contentId)) {
				contentId = "-1";
			}

			mediaInfo = new MediaInfo.Builder(contentId)
					.setContentType(info.getContentType())
					.setStreamType(info.getStreamTypeId())
					.setStreamDuration(info.getDurationMs())
					.setMetadata(mediaMetadata)
					.setCustomData(customData)
					.build();

			return mediaInfo;
		} catch (Exception e) {
			// Any failure, such as malformed custom data or metadata JSON, returns null instead of
			// throwing, and playContent turns that null into a load error.
			Logger.entry().tag(TAG).message("Error creating media info").throwable(e).error();

			return null;
		}
	}

	@Override
	public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
		// Created on first use and then reused, so the ad state set by onMessageReceived persists
		// between calls.
		if (mPlayerControlButtons == null)
			mPlayerControlButtons = new TurnerPlayerButtonActions();

		return mPlayerControlButtons;
	}

	@Override
	public void join() {
		super.join();

		if (!applicationStarted) {

			// Only non-empty namespaces from the receiver app info get this object as callback.
			// With no app info or no namespaces nothing is registered, but the flag is still set.
			if (mCastReceiverAppInfo != null) {
				String[] applicationNamespaces = mCastReceiverAppInfo.getNamespaces();
				if (applicationNamespaces != null) {
					for (String namespace : applicationNamespaces) {
						if (StringUtils.isNotEmpty(namespace)) {
							mCastableDevice.setMessageReceivedCallbacks(namespace, this);
						}
					}
				}
			}

			applicationStarted = true;
		}
	}

	@Override
	public void leave() {
		super.leave();

		// Unregisters the same namespaces join registered, and clears the flag so a later join
		// registers them again.
		if (mCastReceiverAppInfo != null) {
			String[] applicationNamespaces = mCastReceiverAppInfo.getNamespaces();
			if (applicationNamespaces != null) {
				for (String namespace : applicationNamespaces) {
					if (StringUtils.isNotEmpty(namespace)) {
						mCastableDevice.removeMessageReceivedCallbacks(namespace);
					}
				}
			}
		}
		applicationStarted = false;
	}

	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

		android.util.Log.i(getClass().getSimpleName(), String.format("namespace: %s  messaged: %s", namespace, message));

		try
		{
			// Text that is not JSON ends in the catch below, where it is logged and dropped.
			JSONObject messageDetails = new JSONObject(message);

			// Messages without a name are ignored
			if(!messageDetails.has(TURNER_KEY_MEDIA_NAME))
				return;

			String mediaName = messageDetails.getString(TURNER_KEY_MEDIA_NAME);

			// Names are compared ignoring case. "AdStart" turns off play, pause and seek, and
			// "AdStop" hands them back to the superclass. Each is followed by onStatusUpdated. Any
			// other name is ignored.
			if("AdStart".equalsIgnoreCase(mediaName))
			{
				if(getPlayerControlButtonHandlers() instanceof TurnerPlayerButtonActions)
				{
					((TurnerPlayerButtonActions)getPlayerControlButtonHandlers()).setAdPlaying(true);
					onStatusUpdated();
				}
			}
			else if("AdStop".equalsIgnoreCase(mediaName))
			{
				if(getPlayerControlButtonHandlers() instanceof TurnerPlayerButtonActions)
				{
					((TurnerPlayerButtonActions) getPlayerControlButtonHandlers()).setAdPlaying(false);
					onStatusUpdated();
				}
			}



		}
		catch (JSONException e)
		{
			Logger.entry().tag(TAG).message("Unable to convert message from string to JSONObject").throwable(e).error();
		}

	}

	@Override
	protected void playContent(final MediaLoadCallback callback) {
		final MediaInfo mediaInfo = getMediaInfo();

		if (mediaInfo != null) {
			loadMedia(mediaInfo, callback);
		} else {
			// A null MediaInfo is reported to the callback rather than dropped silently.
			callback.onRemoteMediaLoadError("Failed to create MediaInfo object form payload");
		}
	}

	/**
	 * While an ad plays, play, pause and seek are refused; otherwise the superclass answers.
	 */
	private class TurnerPlayerButtonActions extends RemoteMediaPlayerButtonActions
	{
		/**
		 * Starts false and is changed only by ad messages in onMessageReceived.
		 */
		private boolean isAdPlaying;

		@Override
		public boolean isPauseSupported() {
			return !isAdPlaying && super.isPauseSupported();
		}

		@Override
		public boolean isPlaySupported() {
			return !isAdPlaying && super.isPlaySupported();
		}

		@Override
		public boolean isSeekSupported() {
			return !isAdPlaying && super.isSeekSupported();
		}

		public void setAdPlaying(boolean isAdPlaying) {
			this.isAdPlaying = isAdPlaying;
		}
	}
}
