package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_SOFTAP_CONFIG_V1 item. The app reads only its common fields.
 */
public class SoftApConfigSetting extends BaseSetting {
}
