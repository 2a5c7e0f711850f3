package com.garralia.vue.core.events;

/**
 * Pause (false) or resume (true) the polling of devices, e.g. around a power-on.
 */
public class StartStopDevicePollingEvent {

    private final boolean start;

    public StartStopDevicePollingEvent(boolean start) {
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }
}
