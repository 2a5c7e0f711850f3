package com.garralia.vue.core.events;

/**
 * Posted when sending something to a cast target has finished, so the loading animation stops.
 */
public class EndCastLoadingAnimationEvent {
}
