package com.garralia.vue.core.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus (Otto). Events posted off the main thread are delivered on the main thread,
 * where subscribers touch views.
 */
public class AppEventBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppEventBus() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppEventBus.super.post(event);
                }
            });
        }
    }
}
