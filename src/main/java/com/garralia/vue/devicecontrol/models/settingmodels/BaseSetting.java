package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;

/**
 * One ITEM of a device settings reply: its TYPE, its CNAME (the path segment it answers for) and
 * the HASHVAL a change of it must carry. The typed subclasses add the VALUE.
 */
public abstract class BaseSetting {

    @Expose
    @SerializedName("TYPE")
    protected String type;

    @Expose
    @SerializedName("CNAME")
    protected String cname;

    @Expose
    @SerializedName("HASHVAL")
    protected Long hashValue;

    /**
     * @return the wire TYPE, or T_UNKNOWN_V1 for a TYPE this app does not know
     */
    public VZSettingType getType() {
        VZSettingType settingType = VZSettingType.fromName(type);
        return settingType != null ? settingType : VZSettingType.T_UNKNOWN_V1;
    }

    public VZSettingType getSettingType() {
        return getType();
    }

    public Long getHashValue() {
        return hashValue;
    }

    /**
     * @return the CNAME, the segment the item answers for (e.g. "serial_number")
     */
    public String getName() {
        return cname;
    }

    /** Takes CNAME and HASHVAL from a raw item that was not read by the typed path. */
    protected void readCommon(JsonElement raw) {
        if (raw != null && raw.isJsonObject()) {
            JsonObject object = raw.getAsJsonObject();
            if (object.has("CNAME") && object.get("CNAME").isJsonPrimitive()) {
                cname = object.get("CNAME").getAsString();
            }
            if (object.has("HASHVAL") && object.get("HASHVAL").isJsonPrimitive()) {
                hashValue = object.get("HASHVAL").getAsLong();
            }
        }
    }
}
