package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_IETF_2822_STRING_V1 item. The app reads only its common fields.
 */
public class Ietf2822StringSetting extends BaseSetting {
}
