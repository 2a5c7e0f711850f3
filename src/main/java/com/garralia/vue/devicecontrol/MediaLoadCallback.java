package com.garralia.vue.devicecontrol;

/**
 * The outcome of loading media on a receiver application.
 */
public interface MediaLoadCallback {
    void onRemoteMediaLoadSuccess();

    void onRemoteMediaLoadError(String reason);
}
