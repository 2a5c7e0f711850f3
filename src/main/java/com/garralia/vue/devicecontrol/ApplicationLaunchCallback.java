package com.garralia.vue.devicecontrol;

/**
 * The outcome of launching a receiver application.
 */
public interface ApplicationLaunchCallback {
    void onApplicationLaunched(String applicationId);

    void onApplicationError(String applicationId, String error);
}
