package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_HEADER_V1 item. The app reads only its common fields.
 */
public class HeaderSetting extends BaseSetting {
}
