/*
 * Gson converter that stores ViewContext as a bare JSON integer, looked up through fromInt on
 * reading and written directly from getValue on output.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.ViewContext;

import java.lang.reflect.Type;

public class ViewContextAdapter implements JsonDeserializer<ViewContext>, JsonSerializer<ViewContext> {

    @Override
    public ViewContext deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A JSON object element makes getAsInt throw before any lookup happens.
        Integer viewType = json.getAsInt();
        ViewContext result = ViewContext.fromInt(viewType);
        if (result == null) {
            throw new RuntimeException("No ViewContext of type: " + viewType.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(ViewContext src, Type typeOfSrc, JsonSerializationContext context) {
        // src is dereferenced without a check, so a null reaching this method throws
        // NullPointerException.
        return new JsonPrimitive(src.getValue());
    }
}
