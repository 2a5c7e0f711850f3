/*
 * Keeps strings in the private SharedPreferences file "key_value_store", apart from the file
 * Preferences uses; reads return the caller's default for a missing key, and put and remove save
 * with apply(), which writes to disk in the background.
 */
package com.garralia.vue.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A persistent store of strings by key (e.g. the partners' cached sign-ins).
 */
public class KeyValueStore {

    private final SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
