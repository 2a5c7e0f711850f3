package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_LIST_PAIRED_DEVICES_V1 item. The app reads only its common fields.
 */
public class ListPairedDevicesSetting extends BaseSetting {
}
