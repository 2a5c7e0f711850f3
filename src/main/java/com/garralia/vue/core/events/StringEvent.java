package com.garralia.vue.core.events;

/**
 * A plain notice named by a string (e.g. the device to choose next).
 */
public class StringEvent {

    private final String value;

    public StringEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
