package com.garralia.vue.core.common.functional;

import com.garralia.vue.core.util.wifi.WifiHelper;

/**
 * A value that may be absent.
 */
public final class Maybe<T> {
    private static final Maybe<?> EMPTY = new Maybe<>(null);

    private final T value;

    private Maybe(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> empty() {
        return (Maybe<T>) EMPTY;
    }

    public static <T> Maybe<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Maybe.of(null)");
        }
        return new Maybe<>(value);
    }

    /**
     * Hands the helper to the callable when there is one; an empty Maybe does nothing.
     */
    public void withHelper(WifiHelper.WifiCallable callable) {
        if (value != null) {
            callable.call((WifiHelper) value);
        }
    }
}
