package com.garralia.vue.core.events;

/**
 * A permission request shown first as an alert with its title and message; it reaches every
 * PermissionsRequestEvent subscriber.
 */
public class AlertEvent extends PermissionsRequestEvent {

    public AlertEvent(String title, String message, boolean cancelable, String[] permissions, int requestCode) {
        super(title, message, cancelable, permissions, requestCode);
    }
}
