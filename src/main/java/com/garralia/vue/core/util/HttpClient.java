/*
 * Issues GET requests through a shared Volley queue. The response body goes as a string to one
 * callback, and the Volley error to the other.
 */
package com.garralia.vue.core.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Plain HTTP reads over the app's request queue; replies arrive on the main thread.
 */
public class HttpClient {

    private final RequestQueue queue;

    public HttpClient(RequestQueue queue) {
        this.queue = queue;
    }

    public void get(String url, final ResultCallback2<String> onSuccess, final ResultCallback2<Exception> onFailure) {
        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess.callback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError is passed on as an Exception, so callers see every Volley
                // failure through this one callback.
                onFailure.callback(error);
            }
        }));
    }
}
