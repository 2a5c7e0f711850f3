package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_IP_ADDRESS_V1 item. The app reads only its common fields.
 */
public class IpAddressSetting extends BaseSetting {
}
