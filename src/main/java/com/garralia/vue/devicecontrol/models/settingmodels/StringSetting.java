package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;

/**
 * A T_STRING_V1 item. It also holds any item that could not be read as its own type: then the
 * VALUE is kept as text and the item counts as a string item, so it is cast and cached as one.
 */
public class StringSetting extends BaseSetting {

    @Expose
    @SerializedName("VALUE")
    private String value;

    public StringSetting() {
    }

    public StringSetting(String wireType, JsonElement raw) {
        this.type = VZSettingType.T_STRING_V1.name();
        readCommon(raw);
        if (raw != null && raw.isJsonObject() && raw.getAsJsonObject().has("VALUE")) {
            JsonElement valueElement = raw.getAsJsonObject().get("VALUE");
            value = valueElement.isJsonPrimitive() ? valueElement.getAsString() : valueElement.toString();
        }
    }

    public String getValue() {
        return value;
    }
}
