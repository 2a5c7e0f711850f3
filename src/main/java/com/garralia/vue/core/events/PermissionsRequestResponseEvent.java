/*
 * An event that pairs the request code of a permission request with whether it was granted, so a
 * subscriber can match the answer to the request it made.
 */
package com.garralia.vue.core.events;

/**
 * The answer to a PermissionsRequestEvent.
 */
public class PermissionsRequestResponseEvent {

    private final int requestCode;
    private final boolean granted;

    public PermissionsRequestResponseEvent(int requestCode, boolean granted) {
        this.requestCode = requestCode;
        this.granted = granted;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isGranted() {
        return granted;
    }
}
