/*
 * A Gson deserializer for the cable box model. It reads the stored type string, maps it to a
 * concrete device class, and hands the same JSON back to Gson's context to build that class. Input
 * that is missing or is not a JSON object yields null rather than an error.
 */
package com.garralia.vue.devicecontrol.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garralia.vue.devicecontrol.device.BaseCableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.device.DirecTVUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishHopperUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishJoeyUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishUPNPDevice;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;

import java.lang.reflect.Type;

/**
 * Reads a stored cable box back as the class it was stored from, picked by its stored type
 * ("deviceVueType"). Unknown types, the virtual device included, read as a plain UPnP box.
 */
public class CableBoxUPNPDeserializer implements JsonDeserializer<CableBoxUPNPDevice> {

    @Override
    public CableBoxUPNPDevice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing or JSON-null type becomes an empty string, which falls to the default case.
        String deviceType = jsonObject.has("deviceVueType") && !jsonObject.get("deviceVueType").isJsonNull()
                ? jsonObject.get("deviceVueType").getAsString() : "";

        Class<? extends BaseCableBoxUPNPDevice> deviceClass;
        // Matching ignores case because the type is upper-cased, so "vue-dish-joey" picks the joey
        // class.
        switch (deviceType.toUpperCase()) {
            case "VUE-DIRECTV":
                deviceClass = DirecTVUPNPDevice.class;
                break;
            case "VUE-DISH":
                deviceClass = DishUPNPDevice.class;
                break;
            case "VUE-DISH-HOPPER":
                deviceClass = DishHopperUPNPDevice.class;
                break;
            case "VUE-DISH-JOEY":
                deviceClass = DishJoeyUPNPDevice.class;
                break;
            default:
                deviceClass = BaseCableBoxUPNPDevice.class;
                break;
        }
        // The whole object, type field included, is read into the chosen class.
        return context.deserialize(jsonObject, deviceClass);
    }
}
