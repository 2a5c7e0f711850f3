package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_DEVICE_V1 item. The app reads only its common fields.
 */
public class DeviceSetting extends BaseSetting {
}
