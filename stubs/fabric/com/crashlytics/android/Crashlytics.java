// A plain stand-in for the crash reporting kit's Crashlytics class, not the kit itself: it keeps
// the custom keys a crash report would carry, in memory.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final Map<String, String> KEYS = new HashMap<>();

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }
}
