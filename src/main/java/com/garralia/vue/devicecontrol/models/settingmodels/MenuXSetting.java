package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_MENU_X_V1 item. The app reads only its common fields.
 */
public class MenuXSetting extends BaseSetting {
}
