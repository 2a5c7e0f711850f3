package com.garralia.vue.devicecontrol.device;

import java.io.Serializable;

/**
 * Result of a speaker battery or charging state request: the setting's value, or null.
 */
public interface RequestBatteryStateCallback {
    void success(Serializable value);

    void onError(Serializable value);
}
