package com.garralia.vue.devicecontrol;

/**
 * The outcome of sending a message to a receiver application.
 */
public interface ApplicationMessageCallback {
    void onSuccess(Object response);

    void onError(String message);
}
