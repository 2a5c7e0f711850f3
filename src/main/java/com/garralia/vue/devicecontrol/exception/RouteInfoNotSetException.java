package com.garralia.vue.devicecontrol.exception;

/**
 * A command was given to a device the app has no way to reach (no Wi-Fi address and no Bluetooth
 * link).
 */
public class RouteInfoNotSetException extends RuntimeException {

    public RouteInfoNotSetException(String message) {
        super(message);
    }
}
