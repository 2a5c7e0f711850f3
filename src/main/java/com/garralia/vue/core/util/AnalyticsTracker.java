package com.garralia.vue.core.util;

import com.garralia.vue.launcher.LauncherApplicationBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events: each one is a name with its attributes, handed to the application's analytics
 * sink.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /**
     * A tracked event: its name (e.g. "ContentView" or "6.5" for category 6, action 5) and its
     * attributes.
     */
    public static class Event {
        private final String name;
        private final Map<String, Object> attributes;

        Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getAttributes() {
            return attributes;
        }

        @Override
        public String toString() {
            return name + " " + attributes;
        }
    }

    /** An event given by category and action codes, with its attributes (may be null). */
    public static void track(int category, int action, Map<String, ?> attributes) {
        send(new Event(category + "." + action, copy(attributes)));
    }

    /**
     * A detail page was shown: its title, vibe scope name and vibe cache key (null when the
     * handle has none) join the given attributes.
     */
    public static void trackContentView(String title, String scopeName, String vibeCacheKey, Map<String, ?> attributes) {
        Map<String, Object> all = copy(attributes);
        all.put("title", title);
        all.put("scope", scopeName);
        all.put("vibeCacheKey", vibeCacheKey);
        send(new Event("ContentView", all));
    }

    private static Map<String, Object> copy(Map<String, ?> attributes) {
        Map<String, Object> copy = new HashMap<>();
        if (attributes != null) {
            copy.putAll(attributes);
        }
        return copy;
    }

    private static void send(Event event) {
        LauncherApplicationBase.getAnalytics().track(event);
    }
}
