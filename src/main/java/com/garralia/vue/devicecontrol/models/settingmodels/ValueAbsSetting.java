package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_VALUE_ABS_V1 item. The app reads only its common fields.
 */
public class ValueAbsSetting extends BaseSetting {
}
