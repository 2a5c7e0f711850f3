package com.garralia.vue.core.events;

/**
 * Asks the screen on top to request runtime permissions, explaining why with a title and a
 * message. The answer comes back as a PermissionsRequestResponseEvent.
 */
public class PermissionsRequestEvent {

    private final String title;
    private final String message;
    private final boolean cancelable;
    private final String[] permissions;
    private final int requestCode;

    public PermissionsRequestEvent(String title, String message, boolean cancelable, String[] permissions, int requestCode) {
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
