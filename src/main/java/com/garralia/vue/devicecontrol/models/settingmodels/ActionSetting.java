package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_ACTION_V1 item. The app reads only its common fields.
 */
public class ActionSetting extends BaseSetting {
}
