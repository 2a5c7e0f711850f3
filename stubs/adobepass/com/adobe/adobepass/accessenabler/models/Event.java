/*
 * A plain stand-in for the sign-in SDK's tracking event (the SDK is not served), not the SDK
 * itself. a() is the event type: 0 authentication detection, 1 authorization detection,
 * 2 provider selection.
 */
package com.adobe.adobepass.accessenabler.models;

public class Event {

    public static final int AUTHENTICATION_DETECTION = 0;
    public static final int AUTHORIZATION_DETECTION = 1;
    public static final int MVPD_SELECTION = 2;

    private final int type;

    public Event(int type) {
        this.type = type;
    }

    public int a() {
        return type;
    }
}
