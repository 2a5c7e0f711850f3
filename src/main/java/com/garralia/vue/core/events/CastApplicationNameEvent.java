package com.garralia.vue.core.events;

/**
 * The name of the partner application being launched on a cast receiver, for the loading screen.
 */
public class CastApplicationNameEvent {

    private final String name;

    public CastApplicationNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
