package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_LIST_CEC_DEVICE_V1 item. The app reads only its common fields.
 */
public class ListCecDeviceSetting extends BaseSetting {
}
