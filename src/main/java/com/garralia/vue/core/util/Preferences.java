/*
 * Wraps the SharedPreferences file vue_preferences with typed getters and setters. The get and put
 * overloads pick the stored type from the static type of the default or value. Every write goes
 * through apply(), so it shows in memory at once and reaches disk in the background.
 */
package com.garralia.vue.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, stored in one SharedPreferences file. A typed read of a key stored with
 * another type throws ClassCastException, as SharedPreferences does.
 */
public class Preferences {

    public static final String FILE_NAME = "vue_preferences";

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String get(String key, String def) {
        return getString(key, def);
    }

    /**
     * Overload choice matters: put(key, 5) stores an int, so a later get(key, 5L) reads it as a
     * long and throws ClassCastException.
     */
    public int get(String key, int def) {
        return getInt(key, def);
    }

    public long get(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
