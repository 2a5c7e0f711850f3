package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_PASSWORD_V1 item. The app reads only its common fields.
 */
public class PasswordSetting extends BaseSetting {
}
