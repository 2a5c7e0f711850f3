/*
 * Wraps a value that may be absent. A null value becomes the single shared empty instance, and
 * ifPresent calls the consumer only when the value is non-null, so an empty one never calls it.
 */
package com.garralia.vue.core.common.optional;

import java.util.function.Consumer;

/**
 * A value that may be absent.
 */
public final class OptionalValue<T> {

    /**
     * One instance serves every type, and its null value is what makes it empty.
     */
    private static final OptionalValue<?> EMPTY = new OptionalValue<>(null);

    private final T value;

    private OptionalValue(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    /**
     * A null value gives the empty one.
     */
    public static <T> OptionalValue<T> of(T value) {
        return value == null ? OptionalValue.<T>empty() : new OptionalValue<>(value);
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
