package com.garralia.vue.core.util.result;

import com.garralia.vue.core.util.ResultCallback2;

import java.util.function.Consumer;

/**
 * A result that may hold no value, e.g. an auth response offered to skip a sign-in, or custom data
 * an auth response may carry.
 */
public class BypassResult<T> {

    private static final BypassResult<?> EMPTY = new BypassResult<>(null);

    protected final T value;

    protected BypassResult(T value) {
        this.value = value;
    }

    public static <T> BypassResult<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new BypassResult<>(value);
    }

    public static <T> BypassResult<T> ofNullable(T value) {
        return value == null ? BypassResult.<T>empty() : new BypassResult<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> BypassResult<T> empty() {
        return (BypassResult<T>) EMPTY;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * Hands the value to the callback now, when there is one; an empty result calls nothing.
     */
    public void setCallback(ResultCallback2<? super T> callback) {
        if (value != null) {
            callback.callback(value);
        }
    }
}
