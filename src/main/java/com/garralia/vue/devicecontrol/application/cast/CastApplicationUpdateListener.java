package com.garralia.vue.devicecontrol.application.cast;

/**
 * Told when an application's remote-facing values change.
 */
public interface CastApplicationUpdateListener {
    void castApplicationUpdated(CastApplication castApplication);
}
