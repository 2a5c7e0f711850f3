/*
 * Tracks playback state that a Viacom receiver reports in custom messages, and uses the ad flag
 * from those messages to turn off play, pause and seek on the player buttons. onMessageReceived
 * parses each "Playing" message into mDataBundle. mDataBundle is the state shared with the lazily
 * created button handlers, which read the ad flag again on every query. playContent loads the
 * MediaInfo built by getMediaInfo.
 */
package com.garralia.vue.contentcatalog.media;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;

import org.json.JSONException;
import org.json.JSONObject;

public class ViacomCastApplication extends MessageReceiverCastApplication {

	private static final String TAG = ViacomCastApplication.class.getSimpleName();
	/**
	 * Holds the latest values parsed from receiver messages. It starts empty, so every read falls
	 * back to its default (ad playing false) until the first Playing message.
	 */
	private Bundle mDataBundle = new Bundle();

	public ViacomCastApplication(GoogleCastableDevice castableDevice) {
		// Delegates with a null config model.
		this(castableDevice, null);
	}

	public ViacomCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel configModel) {
		super(castableDevice, configModel);
	}

	/**
	 * Bundle keys for the values parsed from receiver messages.
	 */
	private class Constants {
		public static final String PROCESSED_BUNDLE_BUFFERING = "PROCESSED_BUNDLE_BUFFERING";
		public static final String PROCESSED_BUNDLE_PLAYHEAD = "PROCESSED_BUNDLE_PLAYHEAD ";
		public static final String PROCESSED_BUNDLE_STREAM_POSITION = "PROCESSED_BUNDLE_STREAM_POSITION";

		public static final String PROCESSED_BUNDLE_SEGMENT = "PROCESSED_BUNDLE_SEGMENT";
		public static final String PROCESSED_BUNDLE_INDEX = "PROCESSED_BUNDLE_INDEX";

		public static final String PROCESSED_BUNDLE_CAPTIONS_ENABLED = "PROCESSED_BUNDLE_CAPTIONS_ENABLED";
		public static final String PROCESSED_BUNDLE_CAPTIONS_PRESENT = "PROCESSED_BUNDLE_CAPTIONS_PRESENT";

		public static final String PROCESSED_BUNDLE_IS_AD_PLAYING = "PROCESSED_BUNDLE_IS_AD_PLAYING";
		public static final String PROCESSED_BUNDLE_AD_DURATION = "PROCESSED_BUNDLE_AD_DURATION";
	}

	@Override
	public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
		if (mPlayerControlButtons == null) {
			// Created once. isAdPlaying reads the bundle on every call, so newly parsed messages
			// take effect without rebuilding the handlers.
			mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {

				private boolean isAdPlaying() {
					return mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_IS_AD_PLAYING, false);
				}

				@Override
				public boolean isPauseSupported() {
					return isAdPlaying() ? false : super.isPauseSupported();
				}

				@Override
				public boolean isPlaySupported() {
					return isAdPlaying() ? false : super.isPlaySupported();
				}

				@Override
				public boolean isSeekSupported() {
					return isAdPlaying() ? false : super.isSeekSupported();
				}
			};
		}
		return mPlayerControlButtons;
	}

	@Override
	protected void playContent(final MediaLoadCallback callback) {
		final MediaInfo mediaInfo = getMediaInfo();

		if (mediaInfo != null) {
			loadMedia(mediaInfo, callback);
		}
	}


	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

		android.util.Log.i("TEST", String.format("Message Received - namespace: %s  message: %s", namespace, message));

		// A JSONException ends handling silently. Causes include text that is not JSON, a missing
		// "message" object, or a missing or non-numeric segment or relativeTime. Values stored
		// before the failure stay in the bundle.
		try {

			JSONObject json = new JSONObject(message);
			if (json.has("type")) {
				String type = json.getString("type");

				// The match is case-sensitive; only "Playing" changes stored state, and every
				// other type is ignored.
				if (type.equals("Playing")) {

					JSONObject messageJson = json.getJSONObject("message");
					mDataBundle.putString(Constants.PROCESSED_BUNDLE_STREAM_POSITION, messageJson.getString("position"));

					mDataBundle.putInt(Constants.PROCESSED_BUNDLE_SEGMENT, messageJson.getInt("segment"));
					// The receiver's relativeTime value is stored under the index key.
					mDataBundle.putInt(Constants.PROCESSED_BUNDLE_INDEX, messageJson.getInt("relativeTime"));

					// Captions-present only ever turns on. "true" sets it, and any other value
					// keeps the previous value, so once true it stays true for this object's life.
					if (messageJson.has("unicornCaptionsPresent")) {
						boolean captionsPresent = mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_PRESENT, false);
						String unicornCaptionsPresent = messageJson.getString("unicornCaptionsPresent");
						if (unicornCaptionsPresent.equals("true")) {
							captionsPresent = true;
						}
						mDataBundle.putBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_PRESENT, captionsPresent);
					}

					// Captions-enabled follows the message: exactly "true" sets it, and any other
					// string clears it. An absent key leaves it unchanged.
					if (messageJson.has("closedCaptionsEnabled")) {
						boolean captionsEnabled = mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_ENABLED, false);
						String closedCaptionsEnabled = messageJson.getString("closedCaptionsEnabled");
						if (closedCaptionsEnabled.equals("true")) {
							if (!captionsEnabled) {
								captionsEnabled = true;
							}
						}
						else {
							if (captionsEnabled) {
								captionsEnabled = false;
							}
						}
						mDataBundle.putBoolean(Constants.PROCESSED_BUNDLE_CAPTIONS_ENABLED, captionsEnabled);
					}

					boolean wasAdPlaying = mDataBundle.getBoolean(Constants.PROCESSED_BUNDLE_IS_AD_PLAYING, false);
					boolean isAdPlaying = false;


					try {
						// The flag follows the value of the "isAd" key.
						// Each Playing message without the key clears it.
						if (messageJson.has("isAd")) {
							// optBoolean accepts a JSON boolean or the strings "true" or "false"
							// in any letter case; anything else gives false.
							isAdPlaying = messageJson.optBoolean("isAd", false);
						}
						else {
							isAdPlaying = false;
						}
					} catch (NullPointerException e) {
						isAdPlaying = false;
					}

					mDataBundle.putBoolean(Constants.PROCESSED_BUNDLE_IS_AD_PLAYING, isAdPlaying);

					try {
						// Written only when present, so a message without it keeps the last value.
						// A non-integer value throws JSONException after the ad flag has already
						// been stored.
						if (messageJson.has("adDurationLeft")) {
							Log.i("LIB", "Ad Duration Left is: " + messageJson.getInt("adDurationLeft"));
							mDataBundle.putInt(Constants.PROCESSED_BUNDLE_AD_DURATION, messageJson.getInt("adDurationLeft"));
						}
					} catch (NullPointerException e) {
						mDataBundle.putInt(Constants.PROCESSED_BUNDLE_AD_DURATION, 0);
					}
				} else if (type.equals("VideoFinishedPlaying")) {

				}
			}
		} catch (JSONException e) {
			return;
		}
	}
}
