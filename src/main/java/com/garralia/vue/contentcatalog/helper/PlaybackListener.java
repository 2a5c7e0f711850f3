/*
 * Playback callbacks: a readiness query, progress in milliseconds, completion, play state changes
 * and position reset.
 */
package com.garralia.vue.contentcatalog.helper;

public interface PlaybackListener {

    boolean isReady();

    void onProgress(long positionMs, long durationMs);

    void onComplete();

    void onPlayingChanged(boolean playing);

    void resetPosition();
}
