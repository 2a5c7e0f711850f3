/*
 * A plain stand-in for the Cast SDK's MediaMetadata, not the SDK itself: typed key/value metadata
 * and images of a media item, written to and read from the media channel's JSON.
 */
package com.google.android.gms.cast;

import android.net.Uri;

import com.google.android.gms.common.images.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;

    /**
     * The keys are the JSON field names themselves, unlike the Cast SDK, whose keys are namespaced
     * strings that it maps to these fields only when it writes or reads the media channel's JSON.
     */
    public static final String KEY_ALBUM_ARTIST = "albumArtist";
    public static final String KEY_ALBUM_TITLE = "albumName";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_BROADCAST_DATE = "broadcastDate";
    public static final String KEY_COMPOSER = "composer";
    public static final String KEY_CREATION_DATE = "creationDateTime";
    public static final String KEY_DISC_NUMBER = "discNumber";
    public static final String KEY_EPISODE_NUMBER = "episode";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_LOCATION_LATITUDE = "latitude";
    public static final String KEY_LOCATION_LONGITUDE = "longitude";
    public static final String KEY_LOCATION_NAME = "location";
    public static final String KEY_RELEASE_DATE = "releaseDate";
    public static final String KEY_SEASON_NUMBER = "season";
    public static final String KEY_SERIES_TITLE = "seriesTitle";
    public static final String KEY_STUDIO = "studio";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TRACK_NUMBER = "trackNumber";
    public static final String KEY_WIDTH = "width";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final int mediaType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Any stored value comes back as text here, so an int key such as KEY_TRACK_NUMBER gives its
     * number as a string; the Cast SDK throws for a known key whose type is not string.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putDate(String key, Calendar value) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(value.getTimeZone());
        values.put(key, format.format(value.getTime()));
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public List<WebImage> getImages() {
        return images;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("metadataType", mediaType);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        if (!images.isEmpty()) {
            JSONArray array = new JSONArray();
            for (WebImage image : images) {
                array.put(new JSONObject().put("url", image.getUrl().toString()));
            }
            json.put("images", array);
        }
        return json;
    }

    static MediaMetadata fromJson(JSONObject json) throws JSONException {
        MediaMetadata metadata = new MediaMetadata(json.optInt("metadataType", MEDIA_TYPE_GENERIC));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("metadataType".equals(key)) {
                continue;
            }
            if ("images".equals(key)) {
                JSONArray array = json.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    metadata.addImage(new WebImage(Uri.parse(array.getJSONObject(i).getString("url"))));
                }
            } else {
                metadata.values.put(key, json.get(key));
            }
        }
        return metadata;
    }
}
