package com.garralia.vue.core.util;

/**
 * A callback that receives one result.
 */
public interface ResultCallback2<T> {
    void callback(T result);
}
