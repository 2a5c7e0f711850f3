package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_AP_V1 item. The app reads only its common fields.
 */
public class ApSetting extends BaseSetting {
}
