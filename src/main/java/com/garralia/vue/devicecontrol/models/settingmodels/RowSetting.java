package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_ROW_V1 item. The app reads only its common fields.
 */
public class RowSetting extends BaseSetting {
}
