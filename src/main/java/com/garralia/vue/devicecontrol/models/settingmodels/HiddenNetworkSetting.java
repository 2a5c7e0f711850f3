package com.garralia.vue.devicecontrol.models.settingmodels;

import com.garralia.vue.devicecontrol.api.enums.VZSettingType;

/**
 * A hidden-network item: a T_MENU_V1 item whose CNAME names the hidden network menu.
 */
public class HiddenNetworkSetting extends BaseSetting {

    @Override
    public VZSettingType getType() {
        return VZSettingType.T_HIDDEN_NETWORK_V1;
    }
}
