/*
 * Sends a string body with Volley and parses the raw response bytes into an instance of the given
 * class, using the shared Gson from GarraliaDeviceApi. Both constructors lead to the one taking a
 * priority, which sets a 10-second timeout with no retries. Volley calls parseNetworkResponse and
 * then deliverResponse with the parsed object. Any exception while parsing becomes a ParseError
 * for the error listener. Headers and params are always empty maps, and the priority can be
 * changed after construction through the chainable setter.
 */
package com.garralia.vue.devicecontrol.callback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a request and converts the response to the class passed in as an argument.
 */
public class GsonRequest<T> extends JsonRequest<T> {

    /**
     * Timeout in milliseconds given to DefaultRetryPolicy.
     */
    private static final int DEFAULT_VOLLEY_TIMEOUT = 10000; //10 seconds
    /**
     * With zero retries, a timed-out request fails after its single attempt.
     */
    private static final int DEFAULT_VOLLEY_MAX_RETRIES = 0; //no retries

    /**
     * Replaced by the constructor and by setPriority; Volley reads it through getPriority.
     */
    private Priority priority = Priority.NORMAL; //default priority
    private final Class<T> mResponseClass;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, String requestBody, Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // Passes NORMAL as the priority.
        this(Priority.NORMAL, method, url, requestBody, responseClass, listener, errorListener);
    }

    public GsonRequest(Priority priority, int method, String url, String requestBody, Class<T> responseClass,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The listener also goes to super, but deliverResponse is overridden to call the stored
        // field instead.
        super(method, url, requestBody, listener, errorListener);
        this.priority = priority;
        mListener = listener;
        mResponseClass = responseClass;

        // Replaces Volley's default retry policy on every instance.
        setRetryPolicy(new DefaultRetryPolicy(
            DEFAULT_VOLLEY_TIMEOUT,
            DEFAULT_VOLLEY_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String,String> getHeaders(){
        return new HashMap<>();
    }

    @Override
    public Map<String,String> getParams(){
        return new HashMap<>();
    }

    @Override
    public Priority getPriority(){
        return priority;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The fixed header always resolves to UTF-8, whatever Content-Type the server actually
        // sent.
        try {
            //Pull the charset from a fixed JSON content type.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(headers));

            // Uses the shared Gson from GarraliaDeviceApi rather than a new instance.
            Gson gson = GarraliaDeviceApi.getInstance().getTVGson();

            //now parse to a real java object
            return Response.success(
                gson.fromJson(jsonString, mResponseClass),
                HttpHeaderParser.parseCacheHeaders(response)
            );
        } catch (Throwable t) {
            // Catching Throwable sends any Gson failure, such as malformed JSON, to the error
            // listener as a ParseError instead of letting it escape the request.
            return Response.error(new ParseError(t));
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public GsonRequest<T> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }
}
