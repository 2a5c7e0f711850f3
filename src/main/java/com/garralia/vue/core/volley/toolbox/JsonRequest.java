package com.garralia.vue.core.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request that sends a JSON object and reads a JSON object back, queued at a given priority.
 */
public class JsonRequest extends JsonObjectRequest {

    private final Priority priority;

    public JsonRequest(Priority priority, int method, String url, JSONObject jsonRequest,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
