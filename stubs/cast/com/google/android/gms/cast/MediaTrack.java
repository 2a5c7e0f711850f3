/*
 * A plain stand-in for the Cast SDK's MediaTrack, not the SDK itself: one text, audio or video
 * track of the loaded media.
 */
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaTrack {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    private static final String[] TYPES = {"UNKNOWN", "TEXT", "AUDIO", "VIDEO"};
    private static final String[] SUBTYPES = {"NONE", "SUBTITLES", "CAPTIONS", "DESCRIPTIONS", "CHAPTERS", "METADATA"};

    private final long id;
    private final int type;
    private final int subtype;
    private final String name;
    private final String language;

    public MediaTrack(long id, int type, int subtype, String name, String language) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.name = name;
        this.language = language;
    }

    public long getId() {
        return id;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    /**
     * Only id, type, subtype, name and language reach the JSON; the SDK's MediaTrack also carries
     * a content id, content type and custom data, which are neither written nor read here.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("trackId", id);
        json.put("type", TYPES[type]);
        if (subtype != SUBTYPE_NONE) {
            json.put("subtype", SUBTYPES[subtype]);
        }
        json.putOpt("name", name);
        json.putOpt("language", language);
        return json;
    }

    static MediaTrack fromJson(JSONObject json) throws JSONException {
        return new MediaTrack(json.getLong("trackId"), indexOf(TYPES, json.optString("type")),
                indexOf(SUBTYPES, json.optString("subtype", "NONE")),
                json.has("name") ? json.getString("name") : null,
                json.has("language") ? json.getString("language") : null);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
