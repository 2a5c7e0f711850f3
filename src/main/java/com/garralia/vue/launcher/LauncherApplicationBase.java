package com.garralia.vue.launcher;

import android.app.Application;
import android.content.Context;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.model.model.DataHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Application: sets up {@link AppContext} and keeps the analytics sink.
 */
public class LauncherApplicationBase extends Application {

    private static final String TAG = "Launcher";

    private static LauncherApplicationBase instance;
    private static final Analytics analytics = new Analytics();

    public static LauncherApplicationBase getInstance() {
        return instance;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        Logger.info(TAG, "application started");
    }

    /** Records an analytics event (e.g. "IMPRESSION_EVENT") for a page's data handle, named by its cache key. */
    public void logEvent(DataHandle handle, String eventName, Context context) {
        analytics.track(eventName + ": " + handle.getCacheKey());
    }

    /** Hands a content event to the event bus and records it. */
    public void postContentEvent(Object contentEvent) {
        analytics.track(contentEvent);
        AppContext.getInstance().getEventBus().post(contentEvent);
    }

    /** The analytics sink: it logs each event and keeps the ones sent in this process. */
    public static class Analytics {
        private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

        public void track(Object event) {
            events.add(event);
            Logger.info(TAG, "analytics: %s", event);
        }

        public List<Object> getEvents() {
            return new ArrayList<Object>(events);
        }
    }
}
