/*
 * An event that carries the id of the device whose application changed. The cast application is
 * optional and stays null unless the poster sets it after construction.
 */
package com.garralia.vue.core.events;

import com.garralia.vue.devicecontrol.application.cast.CastApplication;

/**
 * A device's application changed or its remote-facing values did.
 */
public class ApplicationUpdatedEvent {

    private final String deviceId;
    /**
     * Not final: it is set after construction and stays null if never set.
     */
    private CastApplication castApplication;

    public ApplicationUpdatedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CastApplication getCastApplication() {
        return castApplication;
    }

    public void setCastApplication(CastApplication castApplication) {
        this.castApplication = castApplication;
    }
}
