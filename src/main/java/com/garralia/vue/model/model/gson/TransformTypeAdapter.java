/*
 * Gson converter that stores TransformType as a bare JSON integer. Reading resolves the number
 * through fromInt and writing emits getValue as a Long, and codes with no matching constant throw.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.TransformType;

import java.lang.reflect.Type;

public class TransformTypeAdapter implements JsonDeserializer<TransformType>, JsonSerializer<TransformType> {

    @Override
    public TransformType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsInt truncates a fractional number, so 2.7 is looked up as 2, and a non-numeric
        // string throws NumberFormatException before fromInt runs.
        Integer transform = json.getAsInt();
        TransformType result = TransformType.fromInt(transform);
        if (result == null) {
            throw new RuntimeException("No Transform of type: " + transform.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(TransformType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(Long.valueOf(src.getValue()));
    }
}
