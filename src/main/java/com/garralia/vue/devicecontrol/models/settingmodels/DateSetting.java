package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_DATE_V1 item. The app reads only its common fields.
 */
public class DateSetting extends BaseSetting {
}
