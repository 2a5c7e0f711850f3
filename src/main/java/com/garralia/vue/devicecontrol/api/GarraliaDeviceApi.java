/*
 * Acts as a single shared gateway for talking to Garralia devices, over WiFi through Volley
 * requests and over BLE by handing work to GarraliaDeviceBLEApi. Reading a setting is usually two
 * steps: its static description is read first, and cached per serial through
 * VZTVStaticCacheHelper, then its dynamic values are read. Writes carry a HASHVAL, which is
 * fetched with a dynamic GET when the caller has none. Every WiFi request goes through
 * queueRequest onto the app's shared request queue, with an AUTH header when a token is given.
 * Replies reach ResponseListener handlers, and most callbacks first record the endpoint for crash
 * reporting. The class also shows a Bluetooth-enable dialog, reads STATUS out of error bodies, and
 * checks a silent device before unpairing it.
 */
package com.garralia.vue.devicecontrol.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.garralia.bleproximity.RestOverBle.RestBleService;
import com.garralia.bleproximity.listener.WakeOnBleCallback;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.events.DeviceRemovedEvent;
import com.garralia.vue.core.events.StringEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.AppEventBus;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.core.volley.toolbox.JsonRequest;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;
import com.garralia.vue.devicecontrol.callback.GsonRequest;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.BaseSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.InputPortStateModel;
import com.garralia.vue.devicecontrol.models.settingmodels.StaticSettingValue;
import com.garralia.vue.devicecontrol.models.settingmodels.StatusInfo;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfoSetting;
import com.garralia.vue.model.api.CacheStorage;
import com.garralia.vue.model.model.CachedItem;

import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper API for REST communication with Garralia devices over WiFi and BLE.
 */
public class GarraliaDeviceApi {

    /**
     * Built once in the constructor with the BaseSetting deserializer and Expose-only fields. The
     * same instance goes to the BLE API, serializes PUT bodies, parses POST menu replies and is
     * handed out by getTVGson.
     */
    private Gson mGson;
    /**
     * Used only by the two private cache helpers near the end. The request paths read and write
     * static settings through staticCacheHelper instead.
     */
    private CacheStorage cacheStorage = new CacheStorage();

    private static final String WIFI_DEBUG_TAG = "wifix";
    private static final int OOBE_RETRIES = 6;
    /**
     * Gson needs a TypeToken subclass to keep the nested generic type, and it is built once here.
     * It parses performPostMenu replies into rows, each row a list of string pairs.
     */
    private static final Type POST_MENU_TYPE = new TypeToken<List<ArrayList<ArrayList<String>>>>(){}.getType();

    /**
     * Values for the REQUEST field of a PUT body. confirmSystemPIN sends MODIFY, and
     * performPutAction writes the same text as ACTION through a literal.
     */
    public static final String ACTION = "ACTION";
    public static final String MODIFY = "MODIFY";
    public static final String RESET = "RESET";

    /**
     * Mode path segments. requestStaticSettings turns a "/dynamic/" path into a "/static/" one
     * with these values, and BLE requests receive DYNAMIC_MODE as their mode.
     */
    public static final String JSON_MODE = "json";
    public static final String DYNAMIC_MODE = "dynamic";
    public static final String STATIC_MODE = "static";

    /**
     * Holds successful static replies keyed by serial and path. requestStaticSettings consults it
     * before every static GET, and flushStaticCache clears one serial's entries.
     */
    private VZTVStaticCacheHelper staticCacheHelper = new VZTVStaticCacheHelper();

    /**
     * Owns the BLE connection and its request queue. Each BLE method in this class delegates to
     * it.
     */
    private GarraliaDeviceBLEApi bleQueueApi;


    /**
     * Only InstanceHolder calls this. Gson has to be built first, because the BLE API receives it
     * as an argument.
     */
    private GarraliaDeviceApi() {

        mGson = new GsonBuilder()
                .registerTypeAdapter(BaseSetting.class, new VZSettingsDeserializer())
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        bleQueueApi = new GarraliaDeviceBLEApi(mGson);
    }


    /**
     * Uses the holder idiom: the JVM initializes InstanceHolder once, on first use, so every call
     * returns the same instance without explicit locking.
     */
    public static GarraliaDeviceApi getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Request a ble wakeup. Any running BLE server is stopped first.
     * @param bleMac
     * @param wakeupType
     * @param deviceType
     * @param notes
     * @param delegate
     */
    public void wakeupDeviceViaBle(String bleMac, RestBleService.WakeupType wakeupType, String deviceType, String notes, WakeOnBleCallback delegate){
        // The literal "ble_force_kill" matches the special case in stopBLEServer, so any running
        // server is shut down whatever mac it serves before the wakeup is queued.
        stopBLEServer("ble_force_kill");
        bleQueueApi.wakeupDevice(bleMac, wakeupType, deviceType, notes, delegate);
    }

    /**
     * Starts the BLE server for the given mac. The listener receives the BLEServerEnableListener
     * callbacks from the BLE API.
     */
    public void startBLEServer(String bleMac, final BLEServerEnableListener listener){
        bleQueueApi.startBLEServer(bleMac, listener);
    }

    /**
     * Hands the request to the BLE queue and returns the int the BLE API gives back, unchanged.
     */
    public int queueTaggedBLERequest(BLERequest bleRequest){
        return bleQueueApi.queueTaggedBLERequest(bleRequest);
    }
    public void queueBLERequest(BLERequest bleRequest){
        bleQueueApi.queueBLERequest(bleRequest);
    }
    public void queueBLERequestPutFetchHash(BLERequest bleRequest){
        bleQueueApi.queueBLERequestPutFetchHash(bleRequest);
    }
    public void removeBLERequestById(int id){
        bleQueueApi.removeBLERequestById(id);
    }
    /**
     * Removes each tag in turn. With no tags the loop does nothing.
     */
    public void removeAllBLERequestsOfTags(String... tags){
        for(String tag : tags)
            bleQueueApi.removeAllBLERequestsOfTag(tag);
    }
    public String getConnectedBLEMac(){
        return bleQueueApi.getConnectedBLEMac();
    }
    public void removeBLEDeviceFromDB(String mac){
        bleQueueApi.removeBLEDeviceFromDB(mac);
    }
    /**
     * A null or empty mac does nothing. A shutdown happens only when the mac is the connected one
     * or the force-kill literal, and any other mac is ignored.
     */
    public void stopBLEServer(String mac){
        if(TextUtils.isEmpty(mac))
            return;
        if(mac.equals(bleQueueApi.getConnectedBLEMac()) || mac.equals("ble_force_kill"))
            bleQueueApi.shutdownBLEServer(true);
    }

    /**
     * An empty serial is ignored. Otherwise every cached static setting for that serial is
     * dropped, so the next requestStaticSettings call fetches again over WiFi.
     */
    public void flushStaticCache(String serial){
        if(TextUtils.isEmpty(serial))
            return;
        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG, "Flushing static cache for TV: " + serial);
        staticCacheHelper.flushStaticSettings(serial);
    }

    /**
     * PUTs {"REQUEST":"ACTION","HASHVAL":h} to the setting URL. With hashVal 42 the body is
     * {"REQUEST":"ACTION","HASHVAL":42}. With a null hashVal the hash is fetched first through a
     * dynamic GET, and a failed fetch goes to handler.error with a null RestError, so no PUT is
     * sent.
     */
    public void performPutAction(Request.Priority priority, final String token, final String hostAddr, final String setting, final Long hashVal, final ResponseListener<BatteryState> handler){

        final String finalGetUrl = VZRestEndpoint.buildUri(hostAddr, setting).toString();

        // Declared final so the hash callback can add HASHVAL to it later, after the fetch
        // returns.
        final JsonObject jo = new JsonObject();
        jo.addProperty("REQUEST", "ACTION");

        Logger.debug(getClass(), WIFI_DEBUG_TAG,"WIFI performing Put Action GET/PUT for: " + finalGetUrl + " with hashVal: " + hashVal);

        if(hashVal == null) {
            fetchHashForSetting(token, hostAddr, setting, new HashCallback<Long>() {
                @Override
                public void success(Long hashval) {
                    GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                    jo.addProperty("HASHVAL", hashval);
                    // The PUT is queued only from inside the callback, so it always carries the
                    // freshly fetched hash.
                    queueRequest(putDynamicRequest(priority, token, finalGetUrl, mGson.toJson(jo), handler));
                }

                @Override
                public void failure(VolleyError error) {
                    handler.error(error, null);
                }
            });
        } else {
            jo.addProperty("HASHVAL", hashVal);
            queueRequest(putDynamicRequest(priority, token, finalGetUrl, mGson.toJson(jo), handler));
        }
    }
    /**
     * Same as the overload above, at NORMAL priority.
     */
    public void performPutAction(String token, String hostAddr, String setting, Long hashVal, final ResponseListener<BatteryState> handler){
        performPutAction(Request.Priority.NORMAL, token, hostAddr, setting, hashVal, handler);
    }


    /**
     * Sends a plain GET whose reply is parsed into BatteryState and passed to the handler as is.
     * Unlike requestDynamicSettings, a STATUS error in the reply is not turned into an error
     * callback.
     */
    public void performGetAction(Request.Priority priority, final String token, final String hostAddr, final String setting, final ResponseListener<BatteryState> handler){

        final String finalGetUrl = VZRestEndpoint.buildUri(hostAddr, setting).toString();

        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI GET value for dynamic: " + finalGetUrl);

        queueRequest(getDynamicRequest(priority, token, finalGetUrl, handler));
    }
    public void performGetAction(String token, String hostAddr, String setting, final ResponseListener<BatteryState> handler){
        performGetAction(Request.Priority.NORMAL, token, hostAddr, setting, handler);
    }


    /**
     * Sends a JSON GET. A null body becomes an empty JSONObject in buildJSONRequest, and retries
     * follow that method's policy.
     */
    public void performJSONGetAction(Request.Priority priority, final String token, final String url, final ResponseListener<JSONObject> handler){
        Logger.debug(getClass(), WIFI_DEBUG_TAG,"WIFI performing Action GET for: " + url);
        queueRequest(buildJSONRequest(priority, token, Request.Method.GET, url, null, handler));
    }
    public void performJSONGetAction(String token, String url, final ResponseListener<JSONObject> handler){
        performJSONGetAction(Request.Priority.NORMAL, token, url, handler);
    }

    /**
     * Without an explicit method the JSON action is a PUT.
     */
    public void performJSONAction(Request.Priority priority, String token, String url, JsonObject body, ResponseListener<JSONObject> handler){
        performJSONAction(priority, token, Request.Method.PUT, url, body, handler);
    }
    /**
     * The method goes to the request unchanged. infoStr is only for the log, so every method other
     * than GET, POST included, is logged as PUT.
     */
    public void performJSONAction(Request.Priority priority, String token, int method, String url, JsonObject body, ResponseListener<JSONObject> handler){

        String infoStr = "";
        if(method == Request.Method.GET)
            infoStr = "GET";
        else
            infoStr = "PUT";

        String payloadStr;
        // A null body is logged as an empty string and later sent as an empty JSON object.
        if(body == null)
            payloadStr = "";
        else
            payloadStr = body.toString();

        Logger.debug(getClass(), WIFI_DEBUG_TAG,"WIFI performing JSON Action " + infoStr + " for: " + url + " and payload: " +  payloadStr);
        queueRequest(buildJSONRequest(priority, token, method, url, body, handler));
    }
    public void performJSONAction(String token, String url, JsonObject body, ResponseListener<JSONObject> handler){
        performJSONAction(Request.Priority.NORMAL, token, url, body, handler);
    }
    public void performJSONAction(String token, int method, String url, JsonObject body, ResponseListener<JSONObject> handler){
        performJSONAction(Request.Priority.NORMAL, token, method, url, body, handler);
    }

    /**
     * POSTs to a menu path. The device answers with one row per item, each row a list of
     * [name, value] pairs, e.g. [[["CNAME","x"],["HASHVAL","42"]]].
     */
    public void performPostMenu(final String token, String hostAddr, final String setting, final ResponseListener<List<ArrayList<ArrayList<String>>>> handler){
        // Unlike the static GET, no query parameters are added to this URL.
        final String finalPostUrl = VZRestEndpoint.buildUri(hostAddr, setting).toString();
        Logger.debug(getClass(), WIFI_DEBUG_TAG,"WIFI performing POST menu for: " + finalPostUrl);

        // A StringRequest is used so the raw body can be parsed here with POST_MENU_TYPE, which a
        // single-class GsonRequest cannot express.
        StringRequest req = new StringRequest(Request.Method.POST, finalPostUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                List<ArrayList<ArrayList<String>>> rows;
                // Malformed JSON ends in error with a ParseError and FAILURE, and success is not
                // called. Gson returns null for an empty body, so an empty reply reaches success
                // as null.
                try {
                    rows = mGson.fromJson(response, POST_MENU_TYPE);
                } catch (JsonParseException e) {
                    handler.error(new ParseError(e), RestConstants.RestError.FAILURE);
                    return;
                }
                handler.success(rows);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GarraliaDeviceApi.reportCaughtException(error, setting);
                handler.error(error, RestConstants.RestError.FAILURE);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                // The AUTH header is added only when the token is non-empty. Otherwise the request
                // carries no custom headers.
                Map<String, String> headers = new HashMap<>();
                if(!TextUtils.isEmpty(token))
                    headers.put("AUTH", token);
                return headers;
            }
        };
        // A 15000 ms timeout with zero retries gives a single attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queueRequest(req);
    }

    /**
     * The same menu action over BLE. The path goes out as given.
     */
    public void performPostMenuViaBLE(String bleMac, String setting, ResponseListener<List<ArrayList<ArrayList<String>>>> handler){
        // Queued under the tag "post_menu" as PUT_NO_HASH in dynamic mode with no payload, so no
        // hash is fetched first.
        queueBLERequest(new BLERequest<>(bleMac, "post_menu", RestConstants.RestRequestType.PUT_NO_HASH, DYNAMIC_MODE, setting, null, handler));
    }

    /**
     * Sends a PIN to the paired device with the given serial for confirmation. A right PIN is
     * answered with a JSON object holding HASHVAL.
     */
    public void confirmSystemPIN(String uuid, String token, String pin, ResponseListener<JSONObject> handler){
        // Looks up the paired device by serial. A missing device, or one without a host address,
        // fails at once with INVALID_REQUEST and nothing is sent.
        GarraliaDevice device = GarraliaDevicesManager.getInstance().findDevice(uuid);
        if(device == null || TextUtils.isEmpty(device.getHostAddress())){
            handler.error(new VolleyError("No paired device with serial " + uuid), RestConstants.RestError.INVALID_REQUEST);
            return;
        }
        // For pin "1234" the body is {"REQUEST":"MODIFY","VALUE":"1234"}. No HASHVAL is added, and
        // it goes out as a NORMAL-priority JSON PUT.
        JsonObject body = new JsonObject();
        body.addProperty("REQUEST", MODIFY);
        body.addProperty("VALUE", pin);
        performJSONAction(token, VZRestEndpoint.buildEndpointUrl(device.getHostAddress(), VZRestEndpoint.S_CONFIRM_PIN), body, handler);
    }


    // Fetches the static part of a setting first, then its dynamic values.
    public void requestFullDataSettings(final String ble_mac, final String token, final String hostAddr, final String setting, final ResponseListener<BatteryState> responseHandler){

        // ble_mac is passed as the serial to requestStaticSettings, so it becomes the static
        // cache's serial. The static reply only gates the next step: the handler receives the
        // dynamic BatteryState, or an empty-marked one, never the static value.
        requestStaticSettings(ble_mac, token, hostAddr, setting, new ResponseListener<StaticSettingValue>() {
            @Override
            public void success(final StaticSettingValue conf) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                // A null static reply is reported as an error with a null RestError.
                if(conf == null){
                    responseHandler.error(new VolleyError("Static response is null"), null);
                } else {

                    // isEmpty is checked before the status, so an empty static reply counts as
                    // success even if it also carries an error status.
                    if(conf.isEmpty()){
                        BatteryState bState = new BatteryState();
                        bState.markEmpty();
                        responseHandler.success(bState);
                    } else if(conf.getStatus() == null || !conf.getStatus().isError()){
                        // Dynamic values are fetched only when the static reply is successful and
                        // has items. Their success and error pass straight through to
                        // responseHandler.
                        if(conf.isSuccess() && conf.hasItems()){

                            requestDynamicSettings(token, hostAddr, setting, new ResponseListener<BatteryState>() {
                                @Override
                                public void success(BatteryState dyn) {
                                    responseHandler.success(dyn);
                                }

                                @Override
                                public void error(VolleyError error, RestConstants.RestError bleError) {
                                    responseHandler.error(error, bleError);
                                }
                            });
                        } else {
                            // A static answer without items has nothing to read: it ends like an
                            // empty one.
                            BatteryState bState = new BatteryState();
                            bState.markEmpty();
                            responseHandler.success(bState);
                        }
                    } else{
                        // The static reply is serialized back to JSON and wrapped as the body of a
                        // network response, so callers can read its STATUS with
                        // fetchStatusFromError just as they would for a device error.
                        NetworkResponse netResp = new NetworkResponse(GarraliaDeviceApi.this.getTVGson().toJson(conf).getBytes(StandardCharsets.UTF_8));
                        VolleyError verr = new VolleyError(netResp);
                        responseHandler.error(verr,null);
                    }
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {
                // The failure is reported as a non-fatal crash event, then forwarded unchanged
                // with its RestError.
                GarraliaDeviceApi.reportCaughtException(error, setting);
                responseHandler.error(error, bleError);
            }
        });
    }


    // Errors are logged, then passed on to the response handler.
    public void requestGenericTVSettings(final String token, final String hostAddr, final String setting, final ResponseListener<BatteryState> responseHandler){

        // GETs a dynamic path and passes any parsed reply to success, even one whose STATUS is an
        // error, unlike requestDynamicSettings. Errors are forwarded with their RestError.
        final String finalDynamicUrl = VZRestEndpoint.buildUri(hostAddr, setting).toString();

        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI requesting GET for GENERIC: " + finalDynamicUrl);

        // Built at NORMAL priority without being queued yet, so the retry policy can still be
        // changed below.
        Request req = getDynamicRequest(token, finalDynamicUrl, new ResponseListener<BatteryState>() {
            @Override
            public void success(final BatteryState battState) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                // Used only for the log line. It stays empty when the reply or its status is null.
                String battStateStr = "";
                if(battState != null && battState.getStatus() != null)
                    battStateStr = battState.getStatus().toString();

                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI got GET generic response: " + finalDynamicUrl + " with response status: " + battStateStr);
                responseHandler.success(battState);
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {

                GarraliaDeviceApi.reportCaughtException(error, setting);

                String verrMsg = "";
                if(error != null)
                    verrMsg = error.getMessage();
                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"Got ERROR for: " + finalDynamicUrl + " ---> "+ verrMsg);
                responseHandler.error(error, bleError);
            }
        });

        // Shorter timeout and no retries for the power mode state
        if(setting.contains(VZRestEndpoint.getEndpoint(VZRestEndpoint.STATE_DEVICE_POWER_MODE))) {
            // The match is a substring check on the setting, so any path containing the power mode
            // endpoint gets 4000 ms and a single attempt. Every other request keeps the policy it
            // was built with.
            req.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
        }
        queueRequest(req);
    }



    /**
     * Wires only the two buttons to result: OK hands result to the BLE API, which enables
     * Bluetooth, and Cancel calls result with false. The dialog is always returned, so the caller
     * can dismiss it later.
     */
    public MaterialDialog confirmAndEnableBluetooth(Context context, final ResultCallback2<Boolean> result){
        MaterialDialog md = new MaterialDialog.Builder(context)
                .title(R.string.pair_process)
                .content(R.string.enable_bluetooth)
                .positiveText(R.string.btn_label_ok)
                .positiveColorRes(R.color.blue_button)
                .negativeText(R.string.btn_label_cancel)
                .negativeColorRes(R.color.blue_button)
                .iconRes(android.R.drawable.ic_dialog_alert)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        bleQueueApi.doEnableBluetooth(result);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        result.callback(false);
                    }
                })
                .build();
        // When the context is not usable the dialog is built but never shown, so result is never
        // called from here.
        if(ContextUtils.isUsable(context))
            md.show();
        return md;
    }
    /**
     * A null result does nothing, and Bluetooth is not enabled. The dialog's OK path calls the
     * same BLE method without this check.
     */
    public void doEnableBluetooth(final ResultCallback2<Boolean> result){

        if(result != null)
            bleQueueApi.doEnableBluetooth(result);
    }

    public boolean isBluetoothActive(){
        return bleQueueApi.isRestConnected();
    }

    // Returns FALSE only if BLE is supported but disabled, or the device is a BLE peripheral
    public boolean isConfirmedNoBleSupport(){
        // Traced case by case: an unsupported adapter returns true; a supported but disabled one
        // returns false; a supported, enabled peripheral returns false; and a supported, enabled
        // non-peripheral returns true.
        if(bleQueueApi.isBleSupported()){
            if(!bleQueueApi.isBleEnabled())
                return false;
            else if(bleQueueApi.isBlePeripheralDevice())
                return false;
        }
        return true;
    }

    /**
     * Reads a setting's static description, answering from the per-serial cache when it can. A
     * cache hit calls success synchronously, before this method returns, and sends nothing. Only a
     * successful reply with a non-empty serial and key is stored.
     */
    public void requestStaticSettings(Request.Priority priority, final String serial, final String token, final String hostAddr, final String setting, final ResponseListener<StaticSettingValue> responseHandler){

        // String.replace swaps every "/dynamic/" occurrence, so "a/dynamic/b" becomes
        // "a/static/b". A path without that segment is requested unchanged.
        final String staticSetting = setting.replace("/" + DYNAMIC_MODE + "/", "/" + STATIC_MODE + "/");
        // HELPTEXT=FALSE goes only into the URL, not into staticSetting, so it never affects the
        // cache key.
        String finalStaticUrl = VZRestEndpoint.buildUri(hostAddr, staticSetting)
                .appendQueryParameter("HELPTEXT", "FALSE")
                .toString();

        // Null when the serial or path is empty. The save step below then skips caching, because
        // it tests the key for emptiness.
        String staticCacheKey = makeStaticCacheKey(serial, staticSetting);

        // Check our local cache
        StaticSettingValue cachedStatic = staticCacheHelper.findStaticSetting(serial, staticCacheKey);
        // A cached value is returned without a new request, so a changed static description is
        // seen only after flushStaticCache.
        if(cachedStatic != null){
            Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"Has static cache: " + staticCacheKey + " @ " + serial);
            responseHandler.success(cachedStatic);
            return;
        }
        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"Don't have static cache... so fetching static");

        // Saved static cache not found, so let's actually do a request
        queueRequest(buildGetStaticRequest(priority, token, finalStaticUrl, new ResponseListener<StaticSettingValue>() {
            @Override
            public void success(StaticSettingValue value) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                String statusStr= "";
                if(value != null && value.getStatus() != null)
                    statusStr = value.getStatus().toString();
                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI got GET static response: " + finalStaticUrl + " with response status: " + statusStr);

                // Only save successful responses
                if(!TextUtils.isEmpty(serial) && !TextUtils.isEmpty(staticCacheKey) && (value!=null && value.isSuccess())) {
                    Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"Saving static cache for: " + staticCacheKey + " @ " + serial);
                    staticCacheHelper.addStaticSettingCache(serial, staticCacheKey, value);
                } else {
                    Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"NOT Saving static cache for: " + staticCacheKey + " @ " + serial);
                }
                // The handler receives the reply whether or not it was cached, so a null or
                // unsuccessful static value still arrives through success.
                responseHandler.success(value);
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {

                GarraliaDeviceApi.reportCaughtException(error, setting);

                String verrMsg = "";
                if(error != null)
                    verrMsg = error.getMessage();
                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI error static request to: " + staticSetting + " --- "+ verrMsg);
                // Failed requests are never cached, so the next call tries the network again.
                responseHandler.error(error, bleError);
            }
        }));
    }

    /**
     * Same as above, at NORMAL priority.
     */
    public void requestStaticSettings(String serial, String token, String hostAddr, String setting, final ResponseListener<StaticSettingValue> responseHandler){
        requestStaticSettings(Request.Priority.NORMAL, serial, token, hostAddr, setting, responseHandler);
    }

    /**
     * GETs the path and parses the reply straight into InputPortStateModel. A null handler is
     * allowed, and errors map to FAILURE. Unlike the other readers, the crash-reporting endpoint
     * recorded on success is the full URL rather than the setting path.
     */
    public void requestInputPortState(final String token, final String hostAddr, final String setting, final ResponseListener<InputPortStateModel> responseHandler){

        final String finalDynamicUrl = VZRestEndpoint.buildUri(hostAddr, setting).toString();

        GsonRequest<InputPortStateModel> gRequest = new GsonRequest<InputPortStateModel>(Request.Method.GET,
                finalDynamicUrl,
                null,
                InputPortStateModel.class,
                new Response.Listener<InputPortStateModel>() {
                    @Override
                    public void onResponse(InputPortStateModel response) {
                        GarraliaDeviceApi.updateCrashReportingEndpoint(finalDynamicUrl);
                        if(responseHandler != null)
                            responseHandler.success(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GarraliaDeviceApi.reportCaughtException(error, setting);
                        if(responseHandler != null)
                            responseHandler.error(error, RestConstants.RestError.FAILURE);
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh map each time, holding only AUTH when a token is present.
                Map<String, String> headers = new HashMap<>();

                if (!TextUtils.isEmpty(token)) {
                    if (headers != null)
                        headers.put("AUTH", token);
                }
                return headers;
            }
        };
        queueRequest(gRequest);
    }



    /**
     * Runs the static then the dynamic read over BLE. The static value only gates the dynamic read
     * and is not passed on, so the handler receives the dynamic BatteryState or an error.
     */
    public void requestMergedSettingsViaBLE(final String ble_mac, final String bleRequestUuid, final String setting, final ResponseListener<BatteryState> responseHandler){

        bleQueueApi.requestStaticTVSettingsViaBLE(ble_mac, bleRequestUuid, setting, new ResponseListener<StaticSettingValue>() {
            @Override
            public void success(final StaticSettingValue bleSetting) {
                // Only a null items array blocks the dynamic read. An empty but non-null array
                // still lets it run.
                if(bleSetting == null || !bleSetting.isSuccess() || bleSetting.getItems() == null){
                    // The VolleyError here is null, so handlers must accept a null error and rely
                    // on the FAILURE value.
                    responseHandler.error(null, RestConstants.RestError.FAILURE);
                } else {
                    bleQueueApi.requestDynamicTVSettingsViaBLE(ble_mac, bleRequestUuid, setting, new ResponseListener<BatteryState>() {
                        @Override
                        public void success(BatteryState bDyn) {
                            responseHandler.success(bDyn);
                        }

                        @Override
                        public void error(VolleyError error, RestConstants.RestError bleError) {
                            responseHandler.error(error, bleError);
                        }
                    });
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {

                GarraliaDeviceApi.reportCaughtException(error, setting);

                responseHandler.error(error, bleError);
            }
        });
    }
    /**
     * Passes straight through to the BLE API, with tag forwarded as given.
     */
    public void requestDynamicTVSettingsViaBLE(final String bleMac, final String tag, final String setting, final ResponseListener<BatteryState> responseHandler){
        bleQueueApi.requestDynamicTVSettingsViaBLE(bleMac, tag, setting, responseHandler);
    }




    /**
     * GETs dynamic values. A reply whose STATUS is an error becomes handler.error with the reply
     * as its body and a null RestError. A null reply is passed to success as null.
     */
    public void requestDynamicSettings(Request.Priority priority, String token, String hostAddr, final String setting, final ResponseListener<BatteryState> responseHandler){

        final String finalDynamicUrl = VZRestEndpoint.buildUri(hostAddr, setting).toString();

        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI requesting GET for dynamic: " + finalDynamicUrl);

        queueRequest(getDynamicRequest(priority, token, finalDynamicUrl, new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState battState) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                String battStateStr = "";
                if(battState != null && battState.getStatus() != null)
                    battStateStr = battState.getStatus().toString();

                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI got GET dynamic response: " + finalDynamicUrl + " with response status: " + battStateStr);

                if(battState != null && battState.getStatus() != null && battState.getStatus().isError()){
                    // Wrapping the reply as a network response body lets callers pull its RESULT
                    // and DETAIL through fetchStatusFromError.
                    NetworkResponse netResp = new NetworkResponse(GarraliaDeviceApi.this.getTVGson().toJson(battState).getBytes(StandardCharsets.UTF_8));
                    VolleyError verr = new VolleyError(netResp);
                    responseHandler.error(verr, null);
                } else {
                    responseHandler.success(battState);
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {

                // Transport failures are reported as non-fatal and forwarded with the RestError
                // that buildDynamicRequest set, which is FAILURE.
                GarraliaDeviceApi.reportCaughtException(error, setting);

                String verrMsg = "";
                if(error != null)
                    verrMsg = error.getMessage();
                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI error dynamic request to: " + finalDynamicUrl + " --- "+ verrMsg);
                responseHandler.error(error, bleError);
            }
        }));
    }
    public void requestDynamicSettings(String token, String hostAddr, String setting, final ResponseListener<BatteryState> responseHandler){
        requestDynamicSettings(Request.Priority.NORMAL, token, hostAddr, setting, responseHandler);
    }


    // PUTs the payload over WiFi, fetching the HASHVAL first if the payload has none.
    // A WiFi failure is retried over BLE when the device has a BLE mac.
    public void setValueFor(Request.Priority priority, final VZDeviceConnectionInfo connectionInfo, final String settingEndpoint, final JsonObject payload, final ResponseListener<BatteryState> handler){
        // Thrown synchronously before any request is built or any callback runs. A null payload
        // fails with a NullPointerException in the log line just below.
        if(StringUtils.isEmpty(connectionInfo.hostAddress))
            throw new IllegalArgumentException("Host address cannot be Empty");

        final String finalPutUrl = VZRestEndpoint.buildUri(connectionInfo.hostAddress, settingEndpoint).toString();

        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI PUT value for dynamic: " + finalPutUrl + " and payload: " + payload.toString());

        // Wraps the caller's handler to log outcomes and to try BLE when the WiFi PUT fails. It is
        // used only for the PUT, not for the hash fetch.
        final ResponseListener<BatteryState> internalHandler = new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState battState) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(settingEndpoint);
                String battStateStr = "";
                if(battState != null && battState.getStatus() != null)
                    battStateStr = battState.getStatus().toString();

                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI success PUT value to dynamic: " + finalPutUrl + " with response status: " + battStateStr);
                handler.success(battState);
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {

                GarraliaDeviceApi.reportCaughtException(error, settingEndpoint);

                String verrMsg = "";
                if(error != null)
                    verrMsg = error.getMessage();
                if(bleError != null)
                    verrMsg = verrMsg + " bleError: " + bleError.name();
                Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"WIFI failed PUT value to dynamic: " + finalPutUrl + " and payload: " + payload.toString() + "\nReason: " + verrMsg);

                // With a BLE mac, the caller receives the BLE result instead of the WiFi error.
                // The payload sent over BLE already holds any HASHVAL added below.
                if(StringUtils.isNotEmpty(connectionInfo.bleMac)){
                    putRequestViaBLE(connectionInfo, settingEndpoint, payload, handler);
                    return;
                }
                handler.error(error, bleError);
            }
        };

        // Any existing HASHVAL key, whatever its value, skips the fetch.
        if(!payload.has("HASHVAL")){
            fetchHashForSetting(connectionInfo.authToken, connectionInfo.hostAddress, settingEndpoint, new HashCallback<Long>() {
                @Override
                public void success(Long hashval) {
                    // This adds the key to the caller's own JsonObject, so reusing that payload
                    // later skips the fetch and sends the same hash again.
                    payload.addProperty("HASHVAL", hashval);
                    queueRequest(putDynamicRequest(priority, connectionInfo.authToken, finalPutUrl, mGson.toJson(payload), internalHandler));
                }

                @Override
                public void failure(VolleyError error) {
                    // A failed hash fetch goes straight to the caller with a null RestError. It
                    // bypasses internalHandler, so there is no BLE fallback and no failure log
                    // here.
                    handler.error(error, null);
                }
            });
            return;
        }
        queueRequest(putDynamicRequest(priority, connectionInfo.authToken, finalPutUrl, mGson.toJson(payload), internalHandler));
    }
    /**
     * Same as above, at NORMAL priority.
     */
    public void setValueFor(VZDeviceConnectionInfo connectionInfo, String settingEndpoint, JsonObject payload, final ResponseListener<BatteryState> handler){
        setValueFor(Request.Priority.NORMAL, connectionInfo, settingEndpoint, payload, handler);
    }

    /**
     * Queued under the tag "blex" as a dynamic PUT with the payload. The handler receives the BLE
     * outcome directly, with no further fallback.
     */
    private void putRequestViaBLE(VZDeviceConnectionInfo connectionInfo, String settingEndpoint, JsonObject payload, ResponseListener<BatteryState> handler){
        // The setting is already the full menu path, and goes out over BLE as given.
        queueBLERequest(new BLERequest<>(connectionInfo.bleMac, "blex", RestConstants.RestRequestType.PUT, DYNAMIC_MODE, settingEndpoint, payload, handler));
    }


    /**
     * Passed through startBLEServer to the BLE API, which reports readiness with a mac, a start
     * error, a start and a stop through these callbacks.
     */
    public interface BLEServerEnableListener {
        void onBLEServerReady(String mac);

        void onBLEServerStartError(RestConstants.RestError error);

        void onBLEServerStarted();

        void onBLEServerStopped();
    }

    /**
     * Reports either the fetched hash or the VolleyError that stopped the fetch. Every use here
     * sets T to Long.
     */
    public interface HashCallback<T>{
        public void success(T hash);
        public void failure(VolleyError verr);
    }

    /**
     * Uses requestDynamicSettings, so a reply with an error STATUS arrives as error and becomes
     * failure. Only the first item's HASHVAL is used: items with hashes 42 and 7 give success(42).
     * With a null hashCallback the GET is still sent, but nothing is called.
     */
    public void fetchHashForSetting(String token, String hostAddr, final String setting, final HashCallback<Long> hashCallback){

        Logger.debug(getClass(), WIFI_DEBUG_TAG,"WIFI fetching HASH for: " + setting);

        requestDynamicSettings(token, hostAddr, setting, new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState battState) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                // The default message is kept when the reply is null or has no status. Otherwise
                // the status detail replaces it, even when that detail is null.
                String errMsg = "Received empty dynamic response.";
                if(battState != null && battState.isSuccess() && battState.hasItems()){
                    Long hashval = null;
                    if(battState.getItems()[0] != null)
                        hashval = battState.getItems()[0].getHashValue();
                    // A missing first item and a null hash both end in "Obtained invalid Hashval".
                    if(hashval == null || hashCallback == null){
                        if(hashCallback != null){
                            VolleyError verr = new VolleyError("Obtained invalid Hashval");
                            hashCallback.failure(verr);
                        }
                    } else {
                        hashCallback.success(hashval);
                    }
                } else {
                    if(hashCallback != null){
                        if(battState != null && battState.getStatus() != null)
                            errMsg = battState.getStatus().getDetail();
                        VolleyError verr = new VolleyError(errMsg);

                        hashCallback.failure(verr);
                    }
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {
                GarraliaDeviceApi.reportCaughtException(error, setting);
                if(hashCallback != null)
                    hashCallback.failure(error);
            }
        });
    }


    /**
     * Makes the same decision as fetchHashForSetting, but the reply comes through the BLE queue
     * under the tag "BLE_SETTINGSX" as a dynamic GET.
     */
    public void fetchHashForSettingViaBLE(final String bleMac, final String setting, final HashCallback<Long> hashCallback){
        // The setting goes out as given, like every other BLE path.
        BLERequest br = new BLERequest<>(bleMac, "BLE_SETTINGSX", RestConstants.RestRequestType.GET, DYNAMIC_MODE, setting, null, new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState battState) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(setting);
                String errMsg = "Received empty dynamic response.";
                if(battState != null && battState.isSuccess() && battState.hasItems()){
                    Long hashval = null;
                    if(battState.getItems()[0] != null)
                        hashval = battState.getItems()[0].getHashValue();
                    if(hashval == null || hashCallback == null){
                        if(hashCallback != null){
                            VolleyError verr = new VolleyError("Obtained invalid Hashval");
                            hashCallback.failure(verr);
                        }
                    } else {
                        hashCallback.success(hashval);
                    }
                } else {
                    if(hashCallback != null){
                        if(battState != null && battState.getStatus() != null)
                            errMsg = battState.getStatus().getDetail();
                        VolleyError verr = new VolleyError(errMsg);

                        hashCallback.failure(verr);
                    }
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {
                GarraliaDeviceApi.reportCaughtException(error, setting);
                if(hashCallback != null)
                    hashCallback.failure(error);
            }
        });
        // Nothing is sent until the request is queued here, after its handler is fully built.
        queueBLERequest(br);
    }


    /**
     * All WiFi requests here go onto the app-wide Volley queue from AppContext, the same queue
     * cancelRequestsWithTag works on, so AppContext has to be set up first.
     */
    public static void queueRequest(Request req){
        AppContext.get().getRequestQueue().add(req);
    }


    public void requestGarraliaDeviceInfo(String hostAddr, final ResponseListener<GarraliaDeviceInfo> responseListener){
        final String endpoint = VZRestEndpoint.getEndpoint(VZRestEndpoint.STATE_DEVICE_INFO);
        // Uses the generic reader with a null token, so no AUTH header is sent and an error STATUS
        // in the reply still arrives through success.
        getInstance().requestGenericTVSettings(null, hostAddr, endpoint, new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState battState) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(endpoint);
                // A null reply yields success(null). A failed or itemless reply yields error with
                // FAILURE. A first item of another type yields success(null).
                if(battState == null)
                    responseListener.success(null);
                else if(!battState.isSuccess() || !battState.hasItems())
                    responseListener.error(new VolleyError("Device info response has no items"), RestConstants.RestError.FAILURE);
                else {
                    // Only the first item is read, and the type check guards the cast to
                    // GarraliaDeviceInfoSetting.
                    BaseSetting bs = battState.getItems()[0];
                    if(bs.getType() == VZSettingType.T_GARRALIA_DEVICE_INFO_V1){
                        GarraliaDeviceInfo vdi = ((GarraliaDeviceInfoSetting)bs).getDeviceInfo();
                        responseListener.success(vdi);
                    } else
                        responseListener.success(null);
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {
                GarraliaDeviceApi.reportCaughtException(error, endpoint);
                responseListener.error(error, bleError);
            }
        });
    }


    /**
     * Reads RESULT and DETAIL from the STATUS object of an error response body.
     * @param error
     * @return the status, or null if the body holds neither value
     */
    public static StatusInfo fetchStatusFromError(VolleyError error){
        // Parses the error body as UTF-8 JSON and reads its STATUS object. A non-JSON body or a
        // missing STATUS leaves statusJson null, and a missing RESULT or DETAIL just leaves that
        // field unset. {"STATUS":{"RESULT":"X"}} returns a status with result "X", while an empty
        // body or "{}" returns null.
        if(error != null){
            NetworkResponse response = error.networkResponse;
            if(response != null && response.data.length > 0){
                StatusInfo statusInfo = new StatusInfo();
                JSONObject statusJson;
                try {
                    // Catching Exception covers both a body that is not a JSON object and a
                    // missing STATUS key.
                    statusJson = new JSONObject(new String(response.data, StandardCharsets.UTF_8)).getJSONObject("STATUS");
                } catch(Exception e){
                    statusJson = null;
                }
                if(statusJson != null){
                    try {
                        statusInfo.setResult(statusJson.getString("RESULT"));
                    } catch(Exception e){}
                    try {
                        statusInfo.setDetail(statusJson.getString("DETAIL"));
                    } catch(Exception e){}
                }
                // The object is returned only if at least one field is non-empty, so a STATUS with
                // both values empty gives null.
                if(!TextUtils.isEmpty(statusInfo.getDetail()) || !TextUtils.isEmpty(statusInfo.getResult()))
                    return statusInfo;
            }
        }
        return null;
    }


    private static class InstanceHolder
    {
        private static final GarraliaDeviceApi INSTANCE = new GarraliaDeviceApi();
    }

    /**
     * The Gson shared by both transports. It serializes only Expose-annotated fields, so JSON
     * written through it omits any unannotated ones.
     */
    public Gson getTVGson(){
        return mGson;
    }


    /**
     * Builds a relative URI from menu_native, then the mode as one encoded segment, then the
     * setting appended already encoded, so its slashes become more segments. Mode "dynamic" with
     * setting "a/b" gives the segments menu_native, dynamic, a, b.
     */
    public Uri.Builder getUriBuilderForBLE(String setting, String mode){
        return Uri.EMPTY
                .buildUpon()
                .appendPath("menu_native")
                .appendPath(mode)
                .appendEncodedPath(setting);
    }


    /**
     * Make a key for fetching the static through the cache.
     * @param serial
     * @param ep
     * @return the endpoint without its query, or null if serial or endpoint is empty
     */
    private String makeStaticCacheKey(String serial, String ep){
        // Drops the query, so "x/static/y?HELPTEXT=FALSE" becomes "x/static/y". An empty serial or
        // endpoint gives null, which disables caching for the request.
        if(!TextUtils.isEmpty(serial) && !TextUtils.isEmpty(ep)){
            int queryStart = ep.indexOf("?");
            if(queryStart > -1)
                ep = ep.substring(0, queryStart);
        } else
            ep = null;
        return ep;
    }

    private void saveStaticGroupToCache(String key, StaticSettingValue group){
        // Serialized with the Expose-only Gson, so only annotated fields reach storage.
        String gsonVal = mGson.toJson(group);
        saveStaticItemToCache(key, gsonVal);
    }

    private void saveStaticItemToCache(String key, String gsonVal){
        final CachedItem cItem = new CachedItem(key, Long.MAX_VALUE, gsonVal);
        cacheStorage.saveCachedItem(cItem);
        Logger.debug(GarraliaDeviceApi.class, WIFI_DEBUG_TAG,"saved static cache for: " + key);
    }
    /**
     * Returns the stored JSON string for the key, as CacheStorage gives it.
     */
    private String getCachedStaticItemJsonStr(String key){
        return cacheStorage.getJsonString(key);
    }


    // Some wrappers to make the TV/REST requests easier....

    private static void updateCrashReportingEndpoint(String endpoint){
        // Returns quietly when Fabric is not initialized, so reporting is a no-op before setup.
        if(!io.fabric.sdk.android.Fabric.isInitialized())
            return;

        // Each call overwrites the same key, so a crash report holds only the latest endpoint. A
        // null or empty endpoint is stored as "unknown".
        Crashlytics.setString("d_last_endpoint", StringUtils.defaultIfEmpty(endpoint, "unknown"));
    }


    /**
     * Builds a GET whose reply Gson parses into StaticSettingValue. A null handler is allowed,
     * every error maps to FAILURE, and no retry policy is set here.
     */
    private static Request buildGetStaticRequest(Request.Priority priority, final String token, final String requestStr,
                                                 final ResponseListener<StaticSettingValue> handler){
        return new GsonRequest<StaticSettingValue>(
                priority,
                Request.Method.GET,
                requestStr,
                null,
                StaticSettingValue.class,
                new Response.Listener<StaticSettingValue>() {
                    @Override
                    public void onResponse(StaticSettingValue response) {
                        GarraliaDeviceApi.updateCrashReportingEndpoint(requestStr);
                        if(handler != null)
                            handler.success(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GarraliaDeviceApi.reportCaughtException(error, requestStr);
                        if(handler != null)
                            handler.error(error, RestConstants.RestError.FAILURE);
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                if(!TextUtils.isEmpty(token)){
                    if(headers != null)
                        headers.put("AUTH", token);
                }
                return headers;
            }
        };
    }



    /**
     * Same as below, at NORMAL priority.
     */
    private static Request buildJSONRequest(final String token, final Integer method, final String requestStr, final JsonObject body,
                                            final ResponseListener handler){
        return buildJSONRequest(Request.Priority.NORMAL, token, method, requestStr, body, handler);
    }
    /**
     * Turns the Gson JsonObject into an org.json JSONObject by round-tripping through its string
     * form. A null body, or one that fails to convert, is sent as an empty object, and the failure
     * is only printed to the stack trace.
     */
    private static Request buildJSONRequest(Request.Priority priority, final String token, final Integer method, final String requestStr, final JsonObject body,
                                            final ResponseListener handler){

        JSONObject jsonBody = new JSONObject();
        if(body != null) {
            try {
                jsonBody = new JSONObject(body.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Request req = new JsonRequest(priority, method, requestStr, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GarraliaDeviceApi.updateCrashReportingEndpoint(requestStr);
                if(handler != null)
                    handler.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GarraliaDeviceApi.reportCaughtException(error, requestStr);
                if(handler != null)
                    handler.error(error, RestConstants.RestError.FAILURE);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                if(!TextUtils.isEmpty(token)){
                    if(headers != null)
                        headers.put("AUTH", token);
                }
                return headers;
            }
        };

        // The OOBE current state endpoint gets retries, everything else none
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 1f);
        // A single 15 s attempt is the default. The OOBE state path gets up to six retries, and
        // with a backoff multiplier of 1 Volley doubles the timeout on each retry: 15 s, 30 s, 60
        // s and so on.
        if(requestStr.contains(VZRestEndpoint.getEndpoint(VZRestEndpoint.OOBE_CURRENT_STATE)))
           retryPolicy = new DefaultRetryPolicy(15000, 6, 1f);
        req.setRetryPolicy(retryPolicy);
        return req;
    }



    /**
     * Shared by every dynamic GET, POST and PUT. json is the raw request body, or null for none,
     * and the reply is parsed into BatteryState. Each error is reported, then mapped to FAILURE.
     */
    private static Request buildDynamicRequest(final Request.Priority priority, final String token, final Integer method, final String requestStr, final String json,
                                               final ResponseListener<BatteryState> handler){
        return new GsonRequest<BatteryState>(
                priority,
                method,
                requestStr,
                json,
                BatteryState.class,
                new Response.Listener<BatteryState>() {
                    @Override
                    public void onResponse(BatteryState response) {
                        GarraliaDeviceApi.updateCrashReportingEndpoint(requestStr);
                        if(handler != null)
                            handler.success(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GarraliaDeviceApi.reportCaughtException(error, requestStr);
                        if(handler != null)
                            handler.error(error, RestConstants.RestError.FAILURE);
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                if(!TextUtils.isEmpty(token)){
                    if(headers != null)
                        headers.put("AUTH", token);
                }
                return headers;
            }
        };
    }




    /**
     * These overloads fix the HTTP method by name. The ones without a priority use NORMAL, and the
     * ones without json send no body.
     */
    public static Request getDynamicRequest(final Request.Priority priority, final String token, final String requestStr, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(priority, token, Request.Method.GET, requestStr, null, handler);
    }
    public static Request getDynamicRequest(final String token, final String requestStr, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(Request.Priority.NORMAL, token, Request.Method.GET, requestStr, null, handler);
    }

    public static Request postDynamicRequest(final Request.Priority priority, final String token, final String requestStr, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(priority, token, Request.Method.POST, requestStr, null, handler);
    }
    public static Request postDynamicRequest(final Request.Priority priority, final String token, final String requestStr, final String json, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(priority, token, Request.Method.POST, requestStr, json, handler);
    }

    public static Request postDynamicRequest(final String token, final String requestStr, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(Request.Priority.NORMAL, token, Request.Method.POST, requestStr, null, handler);
    }
    public static Request postDynamicRequest(final String token, final String requestStr, final String json, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(Request.Priority.NORMAL, token, Request.Method.POST, requestStr, json, handler);
    }

    public static Request putDynamicRequest(final Request.Priority priority, final String token, final String requestStr, final String json, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(priority, token, Request.Method.PUT, requestStr, json, handler);
    }
    public static Request putDynamicRequest(final String token, final String requestStr, final String json, final ResponseListener<BatteryState> handler){
        return buildDynamicRequest(Request.Priority.NORMAL, token, Request.Method.PUT, requestStr, json, handler);
    }



    /**
     * A NORMAL-priority JSON PUT with the same retry rules as buildJSONRequest.
     */
    protected static Request putJSONRequest(final String token, final String requestStr, final JsonObject body,
                                            final ResponseListener handler){
        return buildJSONRequest(Request.Priority.NORMAL, token, Request.Method.PUT, requestStr, body, handler);
    }


    /**
     * Cancels only the queued requests carrying this tag on the shared queue, and leaves the rest
     * in place.
     */
    public static void cancelRequestsWithTag(String tag){
        AppContext.get().getRequestQueue().cancelAll(tag);
    }


    /**
     * Records the endpoint first, then sends the error as a non-fatal report with the endpoint as
     * its message.
     */
    private static void reportCaughtException(VolleyError verr, String endpoint){
        updateCrashReportingEndpoint(endpoint);
        Logger.report().exception(verr).fatal(false).message(endpoint).send();
    }


    // UNPAIR OLD-GARRALIA-DEVICES QUICKFIX
    // Verifies a device that failed to respond before unpairing it.
    public static void ensureAccurateDeviceBeforeUnpairing(final GarraliaDevice suspectDevice){
        // Checks a device that failed to respond before unpairing it. A null device throws a
        // NullPointerException here, and a missing IP logs a warning and keeps the device.
        final Inet4Address ipv4Address = suspectDevice.getIpAddress();
        if (ipv4Address == null) {
            Logger.warning("Device Verification", "Device has no IP address. Not sure why this was called. Not Unpairing.");
            return;
        }

        // First make sure we can communicate with the IP address.
        final String deviceIpStr = ipv4Address.getHostAddress();
        // The address serves as the host for both requests; the device's serial keys the unpairing.
        // Unpairing happens only when device info answers but the serial request fails. If device
        // info fails, the device is kept.
        getInstance().requestGarraliaDeviceInfo(deviceIpStr, new ResponseListener<GarraliaDeviceInfo>() {
            @Override
            public void success(GarraliaDeviceInfo info) {

                // The serial path comes from the suspect device's own dynamic menu tree, while the
                // host is the verified IP.
                final String serialEndpoint = suspectDevice.buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_SERIAL);

                // Request Serial from the same IP.
                GarraliaDeviceApi.getInstance().requestDynamicSettings(null, deviceIpStr, serialEndpoint, new ResponseListener<BatteryState>() {
                    @Override
                    public void success(BatteryState batteryState) {
                        Logger.warning("Device Verification", "Verification success, not unpairing");
                    }

                    @Override
                    public void error(VolleyError error, RestConstants.RestError bleError) {
                        Logger.warning("Device Verification", "Device did not confirm it is a Garralia Device. Attempting to Unpair.");
                        // Unpairing is keyed by the stored serial, not by the IP that was checked.
                        doUnpairDevice(suspectDevice.getSerialNumber());
                    }
                });
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError bleError) {
                Logger.warning("Device Verification", "Unable to get Device Info. Not Unpairing");
            }
        });
    }

    /**
     * An empty id does nothing. Otherwise the device's BLE record is removed first, because its
     * mac has to be read before the cached device is dropped. An unknown id still clears the cache
     * and posts both events.
     */
    private static void doUnpairDevice(String deviceId){
        if(!TextUtils.isEmpty(deviceId)){

            final GarraliaDevicesManager dm = GarraliaDevicesManager.getInstance();
            final AppEventBus bus = AppContext.get().getEventBus();
            GarraliaDevice vd = dm.findDevice(deviceId);

            final String mac = vd != null ? vd.getBluetoothMac() : null;
            if(!TextUtils.isEmpty(mac)) {
                GarraliaDeviceApi.getInstance().removeBLEDeviceFromDB(mac);
            }

            dm.removeCachedGarraliaDevices(deviceId);

            // DeviceRemovedEvent is posted before the choose-device StringEvent, so listeners see
            // the removal first.
            bus.post(new DeviceRemovedEvent(deviceId));
            bus.post(new StringEvent("com.garralia.vue.choosedevice"));
        }
    }

}
