/*
 * Gson adapter pair for VisibilityMode. Each constant is written as its getValue number, and
 * deserialize turns that number back into the constant through VisibilityMode.fromInt.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.VisibilityMode;

import java.lang.reflect.Type;

/**
 * Reads and writes VisibilityMode as a bare number.
 */
public class VisibilityModeAdapter implements JsonDeserializer<VisibilityMode>, JsonSerializer<VisibilityMode> {

    @Override
    public VisibilityMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Integer value = json.getAsInt();
        // fromInt gives null for a number outside 0 to 2. That case is turned into an exception,
        // so for example 3 fails with "No VisibilityMode of type: 3".
        VisibilityMode result = VisibilityMode.fromInt(value);
        if (result == null) {
            throw new RuntimeException("No VisibilityMode of type: " + value.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(VisibilityMode src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
