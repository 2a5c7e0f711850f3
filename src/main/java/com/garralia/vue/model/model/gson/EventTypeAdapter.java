/*
 * Gson adapter pair for EventType. serialize writes getValue as a JSON number; deserialize reads
 * an int and maps it back with EventType.fromInt, so a value written here reads back as the same
 * constant.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.EventType;

import java.lang.reflect.Type;

/**
 * Reads and writes EventType as a bare number.
 */
public class EventTypeAdapter implements JsonDeserializer<EventType>, JsonSerializer<EventType> {

    @Override
    public EventType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsInt fails on elements Gson cannot read as an int. A number with no constant, such
        // as 7, throws "No EventType of type: 7" instead of yielding null.
        Integer value = json.getAsInt();
        EventType result = EventType.fromInt(value);
        if (result == null) {
            throw new RuntimeException("No EventType of type: " + value.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(EventType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
