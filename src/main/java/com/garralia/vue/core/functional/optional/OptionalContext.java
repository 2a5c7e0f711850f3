package com.garralia.vue.core.functional.optional;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Holds a context weakly: ifPresent runs only while the context has not been collected.
 */
public class OptionalContext<T> {

    private final WeakReference<T> reference;

    private OptionalContext(T value) {
        reference = new WeakReference<>(value);
    }

    public static OptionalContext<Context> ofWeak(Context context) {
        return new OptionalContext<>(context);
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T value = reference.get();
        if (value != null) {
            consumer.accept(value);
        }
    }
}
