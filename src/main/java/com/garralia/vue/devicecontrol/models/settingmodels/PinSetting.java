package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_PIN_V1 item. The app reads only its common fields.
 */
public class PinSetting extends BaseSetting {
}
