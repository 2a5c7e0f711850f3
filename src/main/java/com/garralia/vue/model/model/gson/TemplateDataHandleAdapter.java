/*
 * Gson converter that stores NamedDataHandle as a bare JSON integer: the number read is looked up
 * through fromInt, an unmatched number throws, and writing emits getValue as a Long.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;

import java.lang.reflect.Type;

public class TemplateDataHandleAdapter implements JsonDeserializer<NamedDataHandle>, JsonSerializer<NamedDataHandle> {

    @Override
    public NamedDataHandle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Integer viewType = json.getAsInt();
        NamedDataHandle result = NamedDataHandle.fromInt(viewType);
        // The error text names TemplateDataHandle, so an unknown 7 reads "No TemplateDataHandle of
        // type: 7".
        if (result == null) {
            throw new RuntimeException("No TemplateDataHandle of type: " + viewType.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(NamedDataHandle src, Type typeOfSrc, JsonSerializationContext context) {
        // Boxing as Long gives JsonPrimitive a Number, so the output is a JSON number.
        return new JsonPrimitive(Long.valueOf(src.getValue()));
    }
}
