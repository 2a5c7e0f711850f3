/*
 * Gson adapter pair for ImageTreatment. The enum is stored as its getValue number and read back
 * through ImageTreatment.fromInt, so serialize and deserialize are inverses for every constant.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.ImageTreatment;

import java.lang.reflect.Type;

/**
 * Reads and writes ImageTreatment as a bare number.
 */
public class ImageTreatmentAdapter implements JsonDeserializer<ImageTreatment>, JsonSerializer<ImageTreatment> {

    @Override
    public ImageTreatment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Deserialising is strict: an int with no matching constant, such as 5, throws "No
        // ImageTreatment of type: 5" rather than returning null to the field.
        Integer value = json.getAsInt();
        ImageTreatment result = ImageTreatment.fromInt(value);
        if (result == null) {
            throw new RuntimeException("No ImageTreatment of type: " + value.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(ImageTreatment src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
