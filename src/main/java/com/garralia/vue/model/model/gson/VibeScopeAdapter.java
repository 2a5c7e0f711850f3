/*
 * Gson converter that stores VibeScope as a bare JSON number: reading resolves it through fromLong
 * and throws on a null result, and writing emits getValue as a Long.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.VibeScope;

import java.lang.reflect.Type;

public class VibeScopeAdapter implements JsonDeserializer<VibeScope>, JsonSerializer<VibeScope> {

    @Override
    public VibeScope deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Integer vibeScope = json.getAsInt();
        VibeScope result = VibeScope.fromLong(vibeScope.intValue());
        // Without this check an unknown scope would be returned as null, so for 42 it throws "No
        // VibeScope of type: 42" instead.
        if (result == null) {
            throw new RuntimeException("No VibeScope of type: " + vibeScope.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(VibeScope src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(Long.valueOf(src.getValue()));
    }
}
