package com.garralia.vue.core.events;

/**
 * Asks the screen to show the remote control.
 */
public class DisplayRemoteControlEvent {
}
