package com.garralia.vue.devicecontrol.models;

import com.garralia.vue.devicecontrol.models.settingmodels.VZPowerStatusValue;

/**
 * Receives the power state a power-mode probe found.
 */
public interface PowerStatusHandler {
    void onPowerStatus(VZPowerStatusValue powerStatusValue);
}
