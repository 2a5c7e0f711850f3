package com.garralia.vue.core.events;

/**
 * Pause (false) or resume (true) the polling of devices, e.g. around a power-on.
 */
public class StartStopDevicePollingEvent {

    public StartStopDevicePollingEvent(boolean start) {
    }
}
