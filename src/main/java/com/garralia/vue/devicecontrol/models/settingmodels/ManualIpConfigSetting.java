package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_MANUAL_IP_CONFIG_V1 item. The app reads only its common fields.
 */
public class ManualIpConfigSetting extends BaseSetting {
}
