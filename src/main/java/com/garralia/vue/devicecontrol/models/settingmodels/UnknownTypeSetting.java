package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.JsonElement;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;

/**
 * An item whose TYPE this app does not know. It keeps the raw item.
 */
public class UnknownTypeSetting extends BaseSetting {

    private final JsonElement raw;

    public UnknownTypeSetting(String type, JsonElement raw) {
        this.type = type;
        this.raw = raw;
        readCommon(raw);
    }

    @Override
    public VZSettingType getType() {
        return VZSettingType.T_UNKNOWN_V1;
    }

    public JsonElement getRaw() {
        return raw;
    }
}
