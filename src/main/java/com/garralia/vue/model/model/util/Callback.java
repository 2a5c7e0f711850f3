package com.garralia.vue.model.model.util;

/**
 * The data layer's callback: success with the value, or failure. A cached read reports through
 * {@link #onCacheHit(Object)} and {@link #onCacheMiss()}, which default to success and failure.
 */
public class Callback<T> {

    public void success(T result) {
    }

    public void failure() {
    }

    protected void onCacheHit(T result) {
        success(result);
    }

    protected void onCacheMiss() {
        failure();
    }

    /** Entry for cache readers in other packages: a hit goes to onCacheHit, a miss to onCacheMiss. */
    public void cacheResult(boolean hit, T result) {
        if (hit) {
            onCacheHit(result);
        } else {
            onCacheMiss();
        }
    }
}
