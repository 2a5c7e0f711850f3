package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A device's power state as the power-mode probe reads it.
 */
public class VZPowerStatusValue {

    public enum PowerStatus {
        On,
        Off,
        ActiveStandbyHigh,
        Unknown
    }

    private final PowerStatus powerStatus;

    public VZPowerStatusValue(PowerStatus powerStatus) {
        this.powerStatus = powerStatus;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }
}
