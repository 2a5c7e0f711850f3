package com.garralia.vue.devicecontrol.models.settingmodels;

import com.garralia.vue.devicecontrol.api.enums.VZSettingType;

/**
 * A daylight-saving-time item: a T_LIST_V1 item whose CNAME names daylight saving time.
 */
public class DstListSetting extends BaseSetting {

    @Override
    public VZSettingType getType() {
        return VZSettingType.T_DST_LIST_V1;
    }
}
