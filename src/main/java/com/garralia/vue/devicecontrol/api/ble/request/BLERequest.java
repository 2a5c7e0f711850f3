package com.garralia.vue.devicecontrol.api.ble.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceBLEApi;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.models.settingmodels.BaseSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.StaticSettingValue;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One REST call queued on the BLE link. The reply is parsed into the type the listener declares
 * (ResponseListener<X>); a listener without a declared type gets the mode's type: "dynamic" a
 * BatteryState, "static" a StaticSettingValue, "json" a JSONObject. A start-server request sends
 * nothing and answers with no body.
 */
public class BLERequest<T> {
    /** A fetched hash is taken as current for this long. */
    private static final long HASH_LIFETIME = 30000;

    public String mac;
    public String tag;
    public String path;
    public RestConstants.RestRequestType requestType;
    public ResponseListener<T> responseListener;
    public int requestId;
    public boolean hashPending;
    public boolean isHashFetch;
    public BLERequest chainedRequest;
    public Long hashExpiry;

    private final String mode;
    private JsonObject body;
    private int priority;
    private boolean done;

    public BLERequest(String mac, String tag, RestConstants.RestRequestType requestType, String mode, String path, JsonObject body, ResponseListener<T> responseListener) {
        this.mac = mac;
        // Callers queue untagged requests with a null tag; tag removal compares against "".
        this.tag = tag == null ? "" : tag;
        this.requestType = requestType;
        this.mode = mode;
        this.path = path;
        this.body = body;
        this.responseListener = responseListener;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(path) && requestType != null;
    }

    public boolean isDone() {
        return done;
    }

    /** True when nothing has to go over the link: the start-server request. */
    public boolean isRequestSent() {
        return GarraliaDeviceBLEApi.BLE_START_SERVER_TAG.equals(mode);
    }

    public Object getBody() {
        return body;
    }

    /**
     * A hash fetch writes the reply's HASHVAL into the chained request and reports chained work.
     * Any other request answers its listener and reports none.
     */
    @SuppressWarnings("unchecked")
    public void process(String resp, PostProcessListener postProcessListener) {
        done = true;
        if (isHashFetch) {
            Long hashValue = readHashValue(resp);
            if (hashValue != null && chainedRequest != null) {
                if (chainedRequest.body == null) {
                    chainedRequest.body = new JsonObject();
                }
                chainedRequest.body.addProperty("HASHVAL", hashValue);
                chainedRequest.hashExpiry = System.currentTimeMillis() + HASH_LIFETIME;
            }
            postProcessListener.onPostProcess(true);
            return;
        }

        if (responseListener != null) {
            Object response;
            try {
                response = parse(resp);
            } catch (Exception e) {
                responseListener.error(null, RestConstants.RestError.FAILURE);
                postProcessListener.onPostProcess(false);
                return;
            }
            responseListener.success((T) response);
        }
        postProcessListener.onPostProcess(false);
    }

    private Object parse(String resp) throws Exception {
        if (isRequestSent()) {
            return null;
        }

        Type type = listenerType();
        if (type == null) {
            if (GarraliaDeviceApi.JSON_MODE.equals(mode)) {
                type = JSONObject.class;
            } else if (GarraliaDeviceApi.STATIC_MODE.equals(mode)) {
                type = StaticSettingValue.class;
            } else {
                type = BatteryState.class;
            }
        }

        if (type == JSONObject.class) {
            return new JSONObject(resp);
        } else if (type == String.class) {
            return resp;
        }
        return GarraliaDeviceApi.getInstance().getTVGson().fromJson(resp, type);
    }

    private Type listenerType() {
        for (Type face : responseListener.getClass().getGenericInterfaces()) {
            if (face instanceof ParameterizedType && ((ParameterizedType) face).getRawType() == ResponseListener.class) {
                Type argument = ((ParameterizedType) face).getActualTypeArguments()[0];
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
            }
        }
        return null;
    }

    private static Long readHashValue(String resp) {
        try {
            BatteryState reply = GarraliaDeviceApi.getInstance().getTVGson().fromJson(resp, BatteryState.class);
            if (reply != null && reply.hasItems()) {
                BaseSetting first = reply.getItems()[0];
                return first == null ? null : first.getHashValue();
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public interface PostProcessListener {
        void onPostProcess(boolean hasChainedWork);
    }
}
