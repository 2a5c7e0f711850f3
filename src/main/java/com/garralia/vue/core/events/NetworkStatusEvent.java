package com.garralia.vue.core.events;

/**
 * What a device's network reaches.
 */
public class NetworkStatusEvent {

    public enum NetworkStatus {
        /** Not known yet. */
        Unknown,
        /** No network. */
        None,
        /** A network without the internet. */
        NetworkOnly,
        /** A network with the internet. */
        Internet
    }
}
