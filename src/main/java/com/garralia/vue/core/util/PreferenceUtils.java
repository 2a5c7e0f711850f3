package com.garralia.vue.core.util;

import android.content.Context;

/**
 * Reads the app's preferences from a Context.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * The stored string, or null when the key is not set.
     */
    public static String getString(Context context, String key) {
        return new Preferences(context).getString(key, null);
    }
}
