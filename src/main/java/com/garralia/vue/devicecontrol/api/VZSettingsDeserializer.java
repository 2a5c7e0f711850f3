/*
 * Maps each setting's JSON "TYPE" string to a concrete BaseSetting subclass so Gson can build the
 * right model, and maps a model's VZSettingType back to a class when writing it out.
 * Deserialization reads TYPE and may rewrite a menu or list type to a more specific one based on
 * CNAME. It then looks the class up in the shared static map and lets the Gson context build it,
 * calling initialize() on InitializableSetting results. When the type is missing, unmapped, has an
 * object or array VALUE, or fails to parse, it falls back to NoTypeSetting, UnknownTypeSetting or
 * StringSetting. Serialization uses the same map and throws when no class is found.
 */
package com.garralia.vue.devicecontrol.api;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;
import com.garralia.vue.devicecontrol.models.settingmodels.ActionSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ApSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ApsSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.BaseSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.DateSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.DeviceSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.DstListSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.HeaderSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.HiddenNetworkSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.InitializableSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.Ietf2822StringSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.IpAddressSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ListCecDeviceSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ListPairedDevicesSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ListSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ListXSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.MacAddressSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ManualIpConfigSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.MatrixSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.MenuSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.MenuXSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.NoTypeSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.PasswordSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.PinSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.RowSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.SoftApConfigSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.StringSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.TestConnectionSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.UnknownTypeSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ValueAbsSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.ValueSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfoSetting;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Class that implements the custom json deserializer and json serializer for setting models.
 */
public class VZSettingsDeserializer implements JsonDeserializer<BaseSetting>, JsonSerializer<BaseSetting> {

    /**
     * Connect TYPE with its object class
     */
    private static Map<String, Class<? extends BaseSetting>> VZ_TYPE_OBJECT_MAP = new ArrayMap<String, Class<? extends BaseSetting>>() {
        {
            // Keys are enum constant names, so both deserialize and serialize must look up with
            // name() strings. T_NO_TYPE_V1 has no entry, so serializing a setting of that type
            // throws.
            put(VZSettingType.T_MENU_V1.name(), MenuSetting.class);
            put(VZSettingType.T_MENU_X_V1.name(), MenuXSetting.class);
            put(VZSettingType.T_LIST_V1.name(), ListSetting.class);
            put(VZSettingType.T_LIST_X_V1.name(), ListXSetting.class);
            put(VZSettingType.T_VALUE_V1.name(), ValueSetting.class);
            put(VZSettingType.T_VALUE_ABS_V1.name(), ValueAbsSetting.class);
            put(VZSettingType.T_STRING_V1.name(), StringSetting.class);
            put(VZSettingType.T_PIN_V1.name(), PinSetting.class);
            put(VZSettingType.T_IP_ADDRESS_V1.name(), IpAddressSetting.class);
            put(VZSettingType.T_MAC_ADDRESS_V1.name(), MacAddressSetting.class);
            put(VZSettingType.T_MATRIX_V1.name(), MatrixSetting.class);
            put(VZSettingType.T_HEADER_V1.name(), HeaderSetting.class);
            put(VZSettingType.T_ROW_V1.name(), RowSetting.class);
            put(VZSettingType.T_DEVICE_V1.name(), DeviceSetting.class);
            put(VZSettingType.T_ACTION_V1.name(), ActionSetting.class);
            put(VZSettingType.T_APS_V1.name(), ApsSetting.class);
            put(VZSettingType.T_AP_V1.name(), ApSetting.class);
            put(VZSettingType.T_PASSWORD_V1.name(), PasswordSetting.class);
            put(VZSettingType.T_SOFTAP_CONFIG_V1.name(), SoftApConfigSetting.class);
            put(VZSettingType.T_LIST_PAIRED_DEVICES_V1.name(), ListPairedDevicesSetting.class);
            put(VZSettingType.T_TEST_CONNECTION_V1.name(), TestConnectionSetting.class);
            put(VZSettingType.T_IETF_2822_STRING_V1.name(), Ietf2822StringSetting.class);
            put(VZSettingType.T_DATE_V1.name(), DateSetting.class);
            put(VZSettingType.T_GARRALIA_DEVICE_INFO_V1.name(), GarraliaDeviceInfoSetting.class);
            put(VZSettingType.T_LIST_CEC_DEVICE_V1.name(), ListCecDeviceSetting.class);
            put(VZSettingType.T_MANUAL_IP_CONFIG_V1.name(), ManualIpConfigSetting.class);

            // These two classes are reached when deserialize rewrites a T_MENU_V1 or T_LIST_V1
            // type from its CNAME, or when TYPE carries one of these names directly.
            put(VZSettingType.T_HIDDEN_NETWORK_V1.name(), HiddenNetworkSetting.class);
            put(VZSettingType.T_DST_LIST_V1.name(), DstListSetting.class);

        }
    };


    /**
     * Pass the type in the json and deserialize using custom deserializer.
     */
    @Override
    public BaseSetting deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        String typeJson;
        Class classType;
        try {
            JsonObject jsonObject = element.getAsJsonObject();
            // A missing TYPE makes get() return null, and the NullPointerException from
            // getAsString() is caught below and turns the element into a NoTypeSetting.
            typeJson = jsonObject.get("TYPE").getAsString();
            // A menu or list without CNAME also throws a NullPointerException here, so such an
            // element becomes a NoTypeSetting rather than a MenuSetting or ListSetting.
            if (typeJson.equals(VZSettingType.T_MENU_V1.name())) {
                // Change type hidden network from menu type to hidden type
                String cName = jsonObject.get("CNAME").getAsString();
                // A menu counts as a hidden network only when CNAME equals the endpoint segment
                // exactly.
                if( !TextUtils.isEmpty(cName) && cName.equals(VZRestEndpoint.G_HIDDEN_NETWORK_INFO.getSegment())) {
                    typeJson = VZSettingType.T_HIDDEN_NETWORK_V1.name();
                }
            }
            else if (typeJson.equals(VZSettingType.T_LIST_V1.name())) {
                // Change type dst list from list type to dst list type
                String cName = jsonObject.get("CNAME").getAsString();
                // Uses contains rather than equals, so any CNAME that includes the DST segment
                // anywhere is treated as a DST list.
                if( !TextUtils.isEmpty(cName) && cName.contains(VZRestEndpoint.G_TIME_DST.getSegment())) {
                    typeJson = VZSettingType.T_DST_LIST_V1.name();
                }
            }


            // Gives null when the possibly rewritten type has no entry, which is handled below as
            // an unknown type.
            classType = VZ_TYPE_OBJECT_MAP.get(typeJson);
        } catch (NullPointerException ne)  {
            typeJson = VZSettingType.T_NO_TYPE_V1.name();
            classType = null;
        }
        BaseSetting baseSetting;

        // The comparison ignores case, so a TYPE spelled as T_NO_TYPE_V1 in any case also yields a
        // NoTypeSetting, as does the caught exception above.
        if (!typeJson.equalsIgnoreCase(VZSettingType.T_NO_TYPE_V1.name())) {
            if (classType == null) {
                // Keeps the raw element with its type name, so settings of a type the map lacks
                // still come back instead of failing the whole parse.
                return new UnknownTypeSetting(typeJson, element);
            } else {
                if(typeJson.equalsIgnoreCase(VZSettingType.T_VALUE_V1.name())) {
                    // A VALUE that is an object or array cannot fill a value setting, so the
                    // element is kept as a StringSetting instead. A missing or primitive VALUE
                    // goes on to normal parsing.
                    JsonElement valueJsonElement = element.getAsJsonObject().get("VALUE");
                    // A non-primitive VALUE is kept as a string setting
                    if (valueJsonElement != null && !valueJsonElement.isJsonPrimitive()) {
                        return new StringSetting(typeJson, element);
                    }
                }

                try {
                    // initialize() runs only after Gson has filled the fields, so it can rely on
                    // parsed values.
                    baseSetting = context.deserialize(element, classType);
                    if (baseSetting instanceof  InitializableSetting) {
                        ((InitializableSetting)baseSetting).initialize();
                    }
                    return baseSetting;
                } catch (Exception e) {
                    // Any parse failure in the subclass degrades to a StringSetting that holds the
                    // raw element, rather than aborting the enclosing deserialization.
                    return new StringSetting(typeJson, element);
                }
            }
        } else {
            baseSetting = new NoTypeSetting(element);
            return baseSetting;
        }
    }

    /**
     * Pass the type in the json and serialize using custom serializer.
     */
    @Override
    public JsonElement serialize(BaseSetting src, Type typeOfSrc, JsonSerializationContext context) {
        VZSettingType vzSettingType = src.getSettingType();
        // Both failures throw unchecked exceptions out of Gson's toJson call, not a fallback
        // element.
        if (vzSettingType == null) {
            throw new RuntimeException("Setting Type Cannot Be NULL");
        }
        Class classType = VZ_TYPE_OBJECT_MAP.get(vzSettingType.name());
        if(classType == null) {
            throw new RuntimeException("No Setting Type found");
        }
        return context.serialize(src, classType);
    }
}
