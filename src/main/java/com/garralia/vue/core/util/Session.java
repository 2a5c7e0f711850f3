package com.garralia.vue.core.util;

/**
 * The signed-in session: its token, kept in the preferences so that it outlives the process.
 */
public class Session {

    static final String PREF_SESSION_TOKEN = "pref-session-token";

    private final Preferences preferences;

    public Session(Preferences preferences) {
        this.preferences = preferences;
    }

    /** The session token, or null when nobody is signed in. */
    public String getToken() {
        return preferences.getString(PREF_SESSION_TOKEN, null);
    }
}
