package com.garralia.vue.contentcatalog.events;

import com.garralia.vue.model.model.ProgramFormatPlayInfo;

/**
 * Content was sent to a device whose terms of service have not been accepted yet.
 */
public class ToSRequiredEvent {

    private final ProgramFormatPlayInfo playInfo;
    private final String deviceId;

    public ToSRequiredEvent(ProgramFormatPlayInfo playInfo, String deviceId) {
        this.playInfo = playInfo;
        this.deviceId = deviceId;
    }

    public ProgramFormatPlayInfo getPlayInfo() {
        return playInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
