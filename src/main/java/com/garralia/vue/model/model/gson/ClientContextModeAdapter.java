/*
 * Gson converter that stores ClientContextMode as a bare JSON integer: deserialize looks the
 * number up through fromInt and throws when nothing matches, while serialize writes getValue back
 * out. It holds no state.
 */
package com.garralia.vue.model.model.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garralia.vue.model.model.btvresid.ClientContextMode;

import java.lang.reflect.Type;

public class ClientContextModeAdapter implements JsonDeserializer<ClientContextMode>, JsonSerializer<ClientContextMode> {

    @Override
    public ClientContextMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Integer viewType = json.getAsInt();
        ClientContextMode result = ClientContextMode.fromInt(viewType);
        // A null lookup means an unknown code, so 99 throws "No ClientContextMode of type: 99",
        // and the exception leaves the Gson call instead of leaving a null field.
        if (result == null) {
            throw new RuntimeException("No ClientContextMode of type: " + viewType.toString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(ClientContextMode src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
