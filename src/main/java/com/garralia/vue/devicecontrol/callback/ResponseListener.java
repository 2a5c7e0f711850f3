/*
 * Receives a request's parsed result, or its VolleyError with a RestError code.
 */
package com.garralia.vue.devicecontrol.callback;

import com.android.volley.VolleyError;
import com.garralia.bleproximity.util.RestConstants;

public interface ResponseListener<T> {
    void success(T responseObject);
    void error(VolleyError error, RestConstants.RestError errorCode);
}
