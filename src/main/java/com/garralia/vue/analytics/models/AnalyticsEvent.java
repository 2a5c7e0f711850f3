package com.garralia.vue.analytics.models;

import android.support.v4.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: where it comes from, its name and action, and its properties.
 */
public class AnalyticsEvent {

    private final String source;
    private final String name;
    private final String action;
    private final Map<String, String> properties;

    private AnalyticsEvent(AnalyticsEventBuilder builder) {
        source = builder.source;
        name = builder.name;
        action = builder.action;
        properties = new LinkedHashMap<>(builder.properties);
    }

    public static AnalyticsEventBuilder builder() {
        return new AnalyticsEventBuilder();
    }

    @Override
    public String toString() {
        return name + " " + action + " " + properties + " (" + source + ")";
    }

    public static class AnalyticsEventBuilder {
        private String source;
        private String name;
        private String action;
        private final Map<String, String> properties = new LinkedHashMap<>();

        public AnalyticsEventBuilder source(String source) {
            this.source = source;
            return this;
        }

        public AnalyticsEventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public AnalyticsEventBuilder action(String action) {
            this.action = action;
            return this;
        }

        public AnalyticsEventBuilder property(Pair<String, String> property) {
            properties.put(property.first, property.second);
            return this;
        }

        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }
    }
}
