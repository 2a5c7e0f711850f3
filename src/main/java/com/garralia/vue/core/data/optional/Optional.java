package com.garralia.vue.core.data.optional;

import com.garralia.vue.core.util.result.BypassResult;

/**
 * A BypassResult of the partners that have nothing to offer: only the empty one is made here.
 */
public class Optional<T> extends BypassResult<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private Optional(T value) {
        super(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }
}
