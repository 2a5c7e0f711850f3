/*
 * Gson converter that stores TypeId as a bare JSON number, resolved through fromLong when read and
 * written from getValue as a Long. A number that resolves to nothing throws.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.lang.reflect.Type;

public class TypeIdAdapter implements JsonDeserializer<TypeId>, JsonSerializer<TypeId> {

    @Override
    public TypeId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Integer typeId = json.getAsInt();
        // The value is read as an int and passed to fromLong as one, so only numbers that fit an
        // int reach the lookup.
        TypeId result = TypeId.fromLong(typeId.intValue());
        if (result == null) {
            throw new RuntimeException("No TypeId of type: " + typeId.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(TypeId src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(Long.valueOf(src.getValue()));
    }
}
