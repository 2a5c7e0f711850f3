package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.JsonElement;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;

/**
 * An item that came without a TYPE. It keeps the raw item.
 */
public class NoTypeSetting extends BaseSetting {

    private final JsonElement raw;

    public NoTypeSetting(JsonElement raw) {
        this.raw = raw;
        readCommon(raw);
    }

    @Override
    public VZSettingType getType() {
        return VZSettingType.T_NO_TYPE_V1;
    }

    public JsonElement getRaw() {
        return raw;
    }
}
