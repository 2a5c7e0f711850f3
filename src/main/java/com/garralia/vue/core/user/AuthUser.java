package com.garralia.vue.core.user;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Preferences;

/**
 * The signed-in user's credentials, kept in the preferences.
 */
public final class AuthUser {

    static final String PREF_SESSION_TOKEN = "pref-session-token";
    static final String PREF_PROFILE_ID = "pref-profile-id";

    private AuthUser() {
    }

    /**
     * Forgets the session token and the profile of the signed-in user.
     */
    public static void signOut() {
        Preferences preferences = AppContext.getInstance().getPreferences();
        preferences.remove(PREF_SESSION_TOKEN);
        preferences.remove(PREF_PROFILE_ID);
    }
}
