/*
 * Loads media built by getMediaInfo. When receiver metadata changes, it takes the title from the
 * current media's custom data and passes it to setContentTitle, then runs the superclass handling.
 * Each custom value is the first element of a JSON array under its key. Missing keys, empty arrays
 * and parse failures all give "".
 */
package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VuduCastApplication extends RemoteMediaPlayerCastApplication {

	private static final String TAG = VuduCastApplication.class.getSimpleName();
	private static final String CUSTOM_KEY_TITLE = "title";
	private static final String CUSTOM_KEY_THUMBNAIL_BASE_URI = "thumbnailsBaseUri";
	private static final String CUSTOM_KEY_THUMBNAIL_SUFFIX_URI = "thumbnailsUriSuffix";
	public VuduCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel configModel) {
		super(castableDevice, configModel);
	}
	/**
	 * Example: {"title":["Movie"]} with key "title" gives "Movie", and {"title":[]} gives "". A
	 * missing key logs a warning naming the content id. A value that is not an array is logged as
	 * an error. Both return "".
	 */
	public String extractCustomValue(JSONObject customDataJson, String key, String contentId){
		try{
			if(customDataJson.has(key)){
				JSONArray jsonArray = customDataJson.getJSONArray(key);
				if (jsonArray.length() > 0){ return jsonArray.getString(0); }
			}else{
				Logger.entry().tag(TAG).message("%s metadata missing for content id [%s]", key, contentId).warn();
			}
		}catch (JSONException e){
			Logger.entry().tag(TAG).source(VuduCastApplication.class).message("Error retrieving custom value from a vudu cast.").throwable(e).error();
		}
		return "";
	}
	@Override
	public void onMetadataUpdated() {
		// Each null check falls through to super.onMetadataUpdated, so the superclass still runs
		// when there is no player, media or custom data.
		if (mRemoteMediaPlayer != null) {
			MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
			if (mediaInfo != null) {
				if (mediaInfo.getCustomData() != null) {
					JSONObject customDataJson = mediaInfo.getCustomData();
					String contentId = mediaInfo.getContentId();
					String title = extractCustomValue(customDataJson, CUSTOM_KEY_TITLE, contentId);
					String thumbnailBaseUriData = extractCustomValue(customDataJson, CUSTOM_KEY_THUMBNAIL_BASE_URI, contentId);
					String thumbnailSuffixUriData = extractCustomValue(customDataJson, CUSTOM_KEY_THUMBNAIL_SUFFIX_URI, contentId);
					// An empty title leaves any title set earlier unchanged.
					if (StringUtils.isNotEmpty(title)){ setContentTitle(title); }
				}
			}
		}
		super.onMetadataUpdated();
	}

	@Override
	protected void playContent(final MediaLoadCallback callback) {
		final MediaInfo mediaInfo = getMediaInfo();

		if (mediaInfo != null) {
			loadMedia(mediaInfo, callback);
		}
	}
}
