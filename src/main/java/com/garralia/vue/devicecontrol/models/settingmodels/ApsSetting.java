package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_APS_V1 item. The app reads only its common fields.
 */
public class ApsSetting extends BaseSetting {
}
