package com.garralia.vue.core.util;

import android.support.v4.util.Pair;

import com.garralia.vue.analytics.models.AnalyticsEvent;
import com.garralia.vue.launcher.LauncherApplicationBase;

import java.util.Map;

/**
 * Analytics events: each one is a name (e.g. "ContentView" or "6.5" for category 6, action 5) with
 * its attributes, handed to the application's analytics sink as an {@link AnalyticsEvent}.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** An event given by category and action codes, with its attributes (may be null). */
    public static void track(int category, int action, Map<String, ?> attributes) {
        LauncherApplicationBase.getAnalytics().track(event(category + "." + action, attributes).build());
    }

    /**
     * A detail page was shown: its title, vibe scope name and vibe cache key (null when the
     * handle has none) join the given attributes.
     */
    public static void trackContentView(String title, String scopeName, String vibeCacheKey, Map<String, ?> attributes) {
        LauncherApplicationBase.getAnalytics().track(event("ContentView", attributes)
                .property(new Pair<>("title", title))
                .property(new Pair<>("scope", scopeName))
                .property(new Pair<>("vibeCacheKey", vibeCacheKey)).build());
    }

    private static AnalyticsEvent.AnalyticsEventBuilder event(String name, Map<String, ?> attributes) {
        AnalyticsEvent.AnalyticsEventBuilder builder = AnalyticsEvent.builder().name(name);
        if (attributes != null) {
            for (Map.Entry<String, ?> attribute : attributes.entrySet()) {
                builder.property(new Pair<>(attribute.getKey(), String.valueOf(attribute.getValue())));
            }
        }
        return builder;
    }
}
