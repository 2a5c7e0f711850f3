/*
 * Models one display or speaker that the app controls. It combines an optional internal Google
 * Cast receiver with a settings REST API, reached over Wi-Fi or through queued BLE requests. Most
 * actions choose a transport the same way: Wi-Fi when isOnWifi holds, else BLE when
 * getBluetoothMac returns a usable address, else a failure report. Async response listeners update
 * the shared state: castApplication, mSelectedInput, powerStatus and the powering-on/off
 * timestamps. joinApplication then reads that state to pick the application to bind: no-network,
 * power-off, cable box, cast input, plain input or no-signal. Power-off is staged through delayed
 * powerHandler messages, during which uptime-check results that say On are ignored.
 */
package com.garralia.vue.devicecontrol.device;

import com.garralia.vue.core.events.ApplicationJoinEvent;
import com.garralia.vue.core.events.ApplicationUpdatedEvent;
import com.garralia.vue.core.events.InputChangedEvent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.bleproximity.RestOverBle.RestBleService;
import com.garralia.bleproximity.listener.WakeOnBleCallback;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.events.NetworkStatusEvent;
import com.garralia.vue.core.events.SelectedCastDeviceChangedEvent;
import com.garralia.vue.core.events.StartStopDevicePollingEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.AppEventBus;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.core.util.WifiUtils;
import com.garralia.vue.devicecontrol.ApplicationMessageCallback;
import com.garralia.vue.devicecontrol.ConnectCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.WakeOnLanHandler;
import com.garralia.vue.devicecontrol.api.CableBoxManager;
import com.garralia.vue.devicecontrol.api.VZDeviceConnectionInfo;
import com.garralia.vue.devicecontrol.api.VZRestApiUtils;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.GarraliaDevicesManager;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;
import com.garralia.vue.devicecontrol.application.ApplicationProvider;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.cast.CastManager;
import com.garralia.vue.devicecontrol.exception.RouteInfoNotSetException;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;
import com.garralia.vue.devicecontrol.models.PowerStatusHandler;
import com.garralia.vue.devicecontrol.models.RemoteControl;
import com.garralia.vue.devicecontrol.models.settingmodels.BaseSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.ListSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.MacAddressSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.StatusInfo;
import com.garralia.vue.devicecontrol.models.settingmodels.StringSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.VZPowerStatusValue;
import com.garralia.vue.devicecontrol.models.settingmodels.VZPowerStatusValue.PowerStatus;
import com.garralia.vue.devicecontrol.models.settingmodels.ValueSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The device is its own ConnectCallback. connect and select store the caller's callback in
 * castableDeviceConnectionCallback and hand this object to the internal receiver, so onError and
 * onSuccess below relay the outcome to the stored caller. Each connect, select or selectForOOBE
 * replaces the stored callback, so only the most recent caller hears the next result.
 */
public class GarraliaDevice extends GoogleCastableDevice.SimplifiedGoogleCastableDevice implements ConnectCallback {
    /**
     * Key under which the internal receiver is put into portNameContentProviderDevicesMap by
     * select, setInternalChromecast and setRouteInfoWithCastDevice. When mSelectedInput equals it,
     * setSelectedInput reconnects before joining and setRouteInfoWithCastDevice leaves and
     * rejoins.
     */
    public static final String CAST_INPUT = "CAST";
    public static final int MAX_DEVICE_NAME_LENGTH = 24;
    /**
     * Message code for powerHandler. setPowerState(false) posts it 2000 ms ahead, and getCallback
     * turns it into handlePowerOffRequest. While it is still queued, isUpTimeResultCheckSuspended
     * reports true. removeDelayedMessages drops it and forces Off at once.
     */
    public static final int CHECK_POWER_STATUS_OFF = 1000;
    public static final String POWER_MODE_TAG = "POWER_MODE";
    public static final String PICTURE_MODE_TAG = "PICTURE_MODE";
    public static final String COUNTRY_TAG = "COUNTRY_MODE";
    public static final String GARRALIA_CRAVE_GO_MODEL_NUMBER = "sp30";
    public static final String GARRALIA_CRAVE_360_MODEL_NUMBER = "sp50";
    public static final String GARRALIA_CRAVE_PRO_MODEL_NUMBER = "sp70";
    public static final String TAG_HTML_5_PLAYBACK = "HTML5PLAYBACK";
    /**
     * The three pairedMethod values. The annotation has SOURCE retention, so it only marks the
     * intended values for tools; nothing checks them when the code runs.
     */
    @PairedMethod
    public static final int PAIRED_UNKNOWN = 0;
    @PairedMethod
    public static final int PAIRED_LAN = 1;
    @PairedMethod
    public static final int PAIRED_BLE = 2;
    /**
     * Power-mode values that getPowerModeResponseHandler counts as a quick-start setting; a match
     * sets isActiveStandbyWhenOff. HashSet.contains compares exactly, so a value differing only in
     * case or accents does not match.
     */
    private static final Set<String> QUICK_START_DICT;
    /**
     * Number of consecutive uptime-check errors needed before the device is marked Off. Example:
     * the first error leaves errorCount at 1 and nothing changes; a second error makes it 2, which
     * reaches the limit. Any successful response resets errorCount to 0.
     */
    private static final int REQUIRED_ERROR_COUNT = 2;
    /**
     * Message code posted 4000 ms after a power-off command. While it is queued, uptime results
     * reporting On are dropped. When it is delivered, getCallback clears the powering-off flag.
     */
    private static final int SUSPEND_UPTIME_CHECK = 1001;
    private static String TAG;
    /**
     * Process-wide reference kept by setSelected. It is set when a device is selected and cleared
     * only when that same instance is unselected.
     */
    private static GarraliaDevice selectedDevice;
    @Expose
    @SerializedName("auth_token")
    protected String authToken;
    @Expose
    @SerializedName("bluetooth_mac")
    protected String bluetoothMac;
    protected CastApplication castApplication;
    /**
     * Caller waiting on the current connect or select attempt. It receives the results that arrive
     * at this object's own onError and onSuccess.
     */
    private ConnectCallback castableDeviceConnectionCallback;
    /**
     * Shared listener for every remote-control command. Both the error path and the success path
     * clear waitingCommandCallback, which re-opens volumeUp and volumeDown for another step.
     */
    protected ResponseListener<BatteryState> commandThrottlingHandler;
    @Expose
    @SerializedName("deviceId")
    protected String deviceId;
    protected boolean enabled;
    @Expose
    @SerializedName("ethMac")
    protected String ethMac;
    @Expose
    @SerializedName("deviceFriendlyName")
    protected String friendlyName;
    @Expose
    @SerializedName("has_accepted_tos")
    protected boolean hasAcceptedToS;
    @Expose
    @SerializedName("hasPictureModeInfluenced")
    protected boolean hasPictureModeInfluenced;
    @Expose
    @SerializedName("hasPowerModeInfluenced")
    protected boolean hasPowerModeInfluenced;
    /**
     * Optional cast receiver inside the device. Most delegating methods check
     * hasInternalChromecastDevice first. getPortName, getPortCName, setPortName and setPortCName
     * call it directly, so they need it to be set.
     */
    protected GoogleCastableDevice internalChromecast;
    @Expose
    @SerializedName("ip")
    protected String ipAddress;
    @Expose
    @SerializedName("lastKnownSsid")
    protected String lastKnownSsid;
    /**
     * BSSIDs seen for this device. addNetworkBSSID and updateFromPersisted sort the list after
     * adding. tagCurrentBssid appends without sorting but skips duplicates.
     */
    @Expose
    @SerializedName("networkBSSIDList")
    protected List<String> networkBSSIDList;
    @Expose
    @SerializedName("pairedMethod")
    protected int pairedMethod;
    /**
     * Inputs by port name. The selected input is looked up here as a key. Because this is a
     * LinkedHashMap, getContentProviderDevices and getContentProviderDeviceFor see entries in
     * insertion order.
     */
    protected Map<String, ContentProviderDevice> portNameContentProviderDevicesMap;
    @Expose
    @SerializedName("garralia_device_info")
    protected GarraliaDeviceInfo garraliaDeviceInfo;
    @Expose
    @SerializedName("wifiMac")
    protected String wifiMac;
    /**
     * True while a volume step sent through the remote control awaits its response. volumeUp and
     * volumeDown send nothing while it is set.
     */
    protected boolean waitingCommandCallback;
    @Expose
    @SerializedName("selectedInput")
    private String mSelectedInput;
    private boolean muted;
    /**
     * Local volume estimate, used only when there is no internal receiver. It starts at 0.5 and
     * moves in steps of 0.1 within 0.0 to 1.0.
     */
    private double volumeLevel;
    /**
     * Set when the device reports quick-start power mode or an active standby state. It makes
     * setPowerState try the remote power-on command before any wake method.
     */
    private boolean isActiveStandbyWhenOff;
    private long lastPingCheck;
    private PowerStatus powerStatus;
    private WakeOnLanHandler wakeOnHandler;
    private boolean pingCheckPending;
    public boolean isPinPairing;
    /**
     * Powering-off flag paired with poweredOffTime. isPoweringOff honours the flag only for 20 s
     * after it was set.
     */
    private boolean isPoweringOff;
    private long poweredOffTime;
    /**
     * Posts the delayed power-off messages. It is created in the constructor on the constructing
     * thread's Looper, so its messages run on that thread.
     */
    private Handler powerHandler;
    /**
     * Consecutive uptime-check failures. It is reset by the constructor and by each successful
     * uptime response.
     */
    private int errorCount;
    private long lastInputPoll;
    /**
     * Powering-on flag paired with poweredOnTime. isPoweringOn honours the flag only for 30 s
     * after it was set.
     */
    private boolean isPoweringOn;
    private long poweredOnTime;

    private RemoteControl remoteControl;
    /**
     * Last value handed to hasConnectionValueChanged, kept only for that comparison.
     */
    private ConnectivityOption lastReportedConnectionType;

    private NetworkStatusEvent.NetworkStatus mNetworkStatus;

    @Expose
    @SerializedName("vzModelName")
    protected String vzModelName;

    static {
        // Anonymous HashSet subclass filled by an instance initializer block, so the set is
        // complete as soon as the static block runs.
        QUICK_START_DICT = new HashSet<String>() {
            {
                add("Quick Start");
                add("Inicio Rápido");
                add("Démarrage Rapide");
            }
        };

        TAG = GarraliaDevice.class.getSimpleName();
    }

    /**
     * Parameterless Constructors
     */
    public GarraliaDevice() {
        super();
        // The BSSID list starts empty rather than null, so addNetworkBSSID, tagCurrentBssid and
        // updateFromPersisted can use it without null checks.
        networkBSSIDList = new ArrayList<>();
        mSelectedInput = null;
        hasPowerModeInfluenced = false;
        hasPictureModeInfluenced = false;
        lastInputPoll = 0;
        volumeLevel = 0.5;
        muted = false;
        isActiveStandbyWhenOff = false;
        // Power status starts Unknown, which isPoweredOnOrUnknown counts as usable. A new device
        // therefore takes the normal input branches in joinApplication until a check says
        // otherwise.
        powerStatus = PowerStatus.Unknown;
        wakeOnHandler = null;
        isPinPairing = false;
        isPoweringOff = false;
        isPoweringOn = false;
        mNetworkStatus = NetworkStatusEvent.NetworkStatus.Unknown;
        errorCount = 0;
        deviceType = "SmartCast Device";
        // A LinkedHashMap keeps the inputs in the order they were added.
        portNameContentProviderDevicesMap = new LinkedHashMap<>();
        wakeOnHandler = new WakeOnLanHandler();

        // Logs the error text, or "unknown error" when the error or its message is missing. Either
        // outcome re-opens the volume throttle.
        commandThrottlingHandler = new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                String msg = volleyError != null ? volleyError.getLocalizedMessage() : null;
                if (TextUtils.isEmpty(msg)) {
                    msg = "unknown error";
                }
                Logger.e(GarraliaDevice.class.getSimpleName(), msg);
                waitingCommandCallback = false;
            }

            @Override
            public void success(BatteryState response) {
                waitingCommandCallback = false;
            }
        };

        // Handler(Callback) binds to the Looper of the thread running this constructor. A
        // GarraliaDevice must therefore be built on a thread with a Looper, or this throws.
        powerHandler = new Handler(getCallback());
        errorCount = 0;

    }

    /**
     * Constructor using a MediaRouter.RouteInfo object.
     *
     * @param info
     */
    public GarraliaDevice(MediaRouter.RouteInfo info) {
        // this() runs first, so every field default is in place before the route data is read.
        // getIpAddress on the new CastableDevice must return an address here, because
        // getHostAddress is called on it without a check.
        this();
        if (info != null) {
            this.internalChromecast = new CastableDevice(info);
            this.friendlyName = internalChromecast.getFriendlyName();
            // The address is stored as a string. getIpAddress parses it back only when the
            // internal receiver has no CastDevice.
            this.ipAddress = internalChromecast.getIpAddress().getHostAddress();
            this.deviceId = internalChromecast.getDeviceId();
        }
    }

    /**
     * GarraliaDevice allows us to handle events that occur on devices at the abstracted level without
     * tightly coupling our event code to the actual device type specifics.  Each device that extends
     * this class has its own set of capabilities and connection tunnel specifics for how those
     * capabilities are called.
     * <p/>
     * This method allows us to pass in a GoogleCastableDevice object and set up its credentials for use.
     *
     * @param internalChromecast
     */
    public GarraliaDevice(GoogleCastableDevice internalChromecast) {
        // Same setup as the route constructor, but it reuses the given receiver. A null receiver
        // leaves a device with only defaults.
        this();
        if (internalChromecast != null) {
            this.internalChromecast = internalChromecast;
            this.friendlyName = this.internalChromecast.getFriendlyName();
            this.ipAddress = this.internalChromecast.getIpAddress().getHostAddress();
            this.deviceId = this.internalChromecast.getDeviceId();
        }
    }

    /**
     * Connects and re-joins the application on the cast device bound to the selected input.
     */
    final void bootStrapAndJoinApplication(final String applicationId, final String applicationName, final GoogleCastableDevice castableDevice, final ResultCallback2<CastApplication> callback) {

        // Works only when the selected input maps to a cast receiver. Otherwise nothing happens
        // and the callback is never called.
        if (portNameContentProviderDevicesMap.get(getSelectedInput()) instanceof GoogleCastableDevice) {

            final GoogleCastableDevice chromecast = (GoogleCastableDevice) portNameContentProviderDevicesMap.get(getSelectedInput());

            // Goes through this device's connect, which replaces castableDeviceConnectionCallback.
            // It does nothing when there is no internal receiver, so neither branch then runs.
            connect(AppContext.getInstance().getContext(), new ConnectCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {

                    if (callback != null) {

                        Logger.builder()
                                .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                                .message("bootStrapAndJoinApplication[Error] ApplicationId:%s , ApplicationName:%s ", "null", "null")
                                .info();

                        callback.callback(null);

                    }

                }

                @Override
                public void onSuccess(String lastSessionId) {
                    // Joins on the receiver bound to the selected input, not on the internal one.
                    // The castableDevice argument is passed through unchanged.
                    chromecast.joinApplication(applicationId, applicationName, castableDevice, new ResultCallback2<CastApplication>() {
                        @Override
                        public void callback(CastApplication result) {
                            if (result != null) {

                                Logger.builder()
                                        .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                                        .message("bootStrapAndJoinApplication[Success] ApplicationId:%s , ApplicationName:%s , SessionId:%s, ", result.getApplicationId(), result.getApplicationName(), result.getSessionId())
                                        .info();


                                // Binds the result to the input that was selected when the join
                                // finished.
                                result.setBoundInput(getSelectedInput());

                                // In both branches, result replaces castApplication, is pointed
                                // back at this device, is joined and is announced. Only the first
                                // branch also re-binds the input on the stored object.
                                if (castApplication == null || castApplication.getApplicationId() != result.getApplicationId()) {
                                    castApplication = result;
                                    castApplication.setCastableDevice(GarraliaDevice.this);

                                    castApplication.setBoundInput(getSelectedInput());
                                    castApplication.join();

                                    broadcastApplicationJoinEvent(castApplication);
                                } else {
                                    castApplication = result;
                                    castApplication.setCastableDevice(GarraliaDevice.this);
                                    castApplication.join();

                                    broadcastApplicationJoinEvent(castApplication);
                                }


                            } else {

                                Logger.builder()
                                        .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                                        .message("bootStrapAndJoinApplication[Error] ApplicationId:%s , ApplicationName:%s ", applicationId, applicationName)
                                        .info();



                                if (castApplication == null || castApplication.getApplicationId() != null) {
                                    castApplication = result;


                                }
                            }

                            // The caller gets the join result, which is null when the receiver
                            // could not join.
                            if (callback != null) {
                                callback.callback(result);
                            }



                        }
                    });

                }
            });


        }

    }

    /**
     * Broad cast Application information to registered listener
     *
     * @param castApplication
     */

    private void broadcastApplicationJoinEvent(CastApplication castApplication) {

        // EventBus
        Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus ApplicationJoinEvent (GarraliaDevice broadcastApplicationJoinEvent) for %s", getDeviceId()).info();
        // The event carries only the device id. Listeners that need the application read it from
        // this device.
        AppContext.getInstance().getEventBus().post(new ApplicationJoinEvent(getDeviceId()));

    }


    /**
     * A join starts only from a successful current-application response; on error the callback
     * gets null. In this class requestCurrentSmartCastApplication reports an error at once. A
     * missing app_id or session_id throws JSONException, which is logged and likewise leaves the
     * callback uncalled.
     */
    private void checkForSmartcastInputAndJoinApplication(ApplicationProvider appProvider, final String applicationId, final String applicationName, GoogleCastableDevice castableDevice, final ResultCallback2<CastApplication> callback) {

        requestCurrentSmartCastApplication(getAuthToken(), getHostAddress(), new ResponseListener<JSONObject>() {


            @Override
            public void success(JSONObject response) {

                try {
                    // Browser message
                    JSONObject json = response;

                    // Only a selected input that maps to a cast receiver goes on. For any other
                    // input the success path ends here without calling the callback.
                    if (getPortNameContentProviderDevicesMap().get(getSelectedInput()) instanceof GoogleCastableDevice) {


                        final GoogleCastableDevice chromecast = (GoogleCastableDevice) portNameContentProviderDevicesMap.get(getSelectedInput());
                        // getString throws JSONException when the key is missing. The catch below
                        // then logs it and the callback is not called.
                        final String appId = json.getString("app_id");
                        final String sessionId = json.getString("session_id");


                        // Connects the input's own receiver first. bootStrapAndJoinApplication
                        // then connects again through this device's connect before joining.
                        chromecast.connect(AppContext.getInstance().getContext(), new ConnectCallback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {

                                if (callback != null) {

                                    Logger.builder()
                                            .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                                            .message("checkForSmartcastInputAndJoinApplication [Error] ApplicationId:%s , ApplicationName:%s , SessionId:%s", appId, "Browser", sessionId)
                                            .info();

                                    callback.callback(null);

                                }

                            }

                            @Override
                            public void onSuccess(String lastSessionId) {
                               // Passes the caller's application id and name through; the app_id
                               // and session_id read above are used only in the error log.
                               bootStrapAndJoinApplication(applicationId, applicationName, castableDevice, callback);
                            }
                        });

                    }

                } catch (Exception ex) {

                    Logger.builder()
                            .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                            .message("checkForSmartcastInputAndJoinApplication [Exception] ApplicationId:%s , ApplicationName:%s ", applicationId, applicationName)
                            .info();

                    ex.printStackTrace();
                }


            }

            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                Logger.e(GarraliaDevice.class.getSimpleName(), "Cannot get current smartcast application");
                if (callback != null) {
                    callback.callback(null);
                }
            }
        });

    }

    /**
     * Builds the menu tree endpoint for the given endpoint and menu specifier
     * @param endpoint
     * @param specifier
     * @return
     */
    private String commonMenuTreeEndpointBuilder(final VZRestEndpoint endpoint, final String specifier) {
        // Builds the path for a menu-tree endpoint. An endpoint that isSupportedEndpoint accepts
        // keeps its fixed path. The settings-root endpoint is swapped for the endpoint whose
        // segment matches getSettingsRoot. Every other endpoint becomes a path prefixed with the
        // settings root, the API spec version and the given specifier, such as
        // "/menu_native/dynamic".
        VZRestEndpoint endpointFinal = endpoint;

        if (VZRestEndpoint.isSupportedEndpoint(endpoint)) {
            return endpoint.getPath();
        }

        if (endpoint == VZRestEndpoint.G_DEVICE_SETTINGS_ROOT) {

            endpointFinal = VZRestEndpoint.fromSegment(getSettingsRoot());
        }


        return VZRestEndpoint.buildPrefixedPath(getSettingsRoot(), endpointFinal, getSpecVersion(), specifier);
    }

    /**
     * Returns the response parser handler for getting the country setting
     */
    private ResponseListener<BatteryState> getCountryResponseHandler(final ResultCallback2<ListSetting> callback, final boolean legacyCall) {
        // On the first failure it retries once with the legacy country endpoint; on the second
        // failure it reports null. That second error path calls the callback without a null check,
        // so callers must pass one.
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                Logger.builder().withClass(getClass()).message(POWER_MODE_TAG, "get country error").warn();
                if (!legacyCall) {
                    requestCountry(callback, true);
                } else {
                    Logger.builder().withClass(GarraliaDevice.class).message("getCountry() call failed with both G_COUNTRY and G_COUNTRY_LEGACY endpoints").warn();
                    callback.callback(null);
                }
            }

            @Override
            public void success(BatteryState response) {
                encountered();

                ListSetting country = null;
                // Only the first item is read, and it counts only if it is a list setting; any
                // other type leaves the country null.
                if (response != null && response.hasItems()) {
                    Logger.builder().withClass(getClass()).withTag(COUNTRY_TAG).message("dynamic: response is not null").debug();
                    final BaseSetting baseSetting = response.getItems()[0];
                    if (baseSetting != null && baseSetting.getType() == VZSettingType.T_LIST_V1) {
                        country = (ListSetting) baseSetting;
                    }
                }

                // These branches only log. The callback gets the list setting even when its value
                // is null or empty.
                if (country == null) {
                    Logger.builder().withClass(getClass()).withTag(COUNTRY_TAG).message("dynamic: country = null").debug();
                } else if (country.getValue() == null) {
                    Logger.builder().withClass(getClass()).withTag(COUNTRY_TAG).message("dynamic: country.getValue() = null").debug();
                } else if (country.getValue().length() == 0) {
                    Logger.builder().withClass(getClass()).withTag(COUNTRY_TAG).message("dynamic: country.getValue().length() = 0").debug();
                } else {
                    Logger.builder().withClass(getClass()).withTag(COUNTRY_TAG).message("dynamic: get country by sending api call: " + country.getValue()).debug();
                }

                if (callback != null) {
                    callback.callback(country);
                }
            }
        };
    }

    /**
     * Returns the response parser handler for getting the current input
     */
    private ResponseListener<BatteryState> getCurrentInputHandler(final RequestCurrentInputCallback callback) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                if (callback != null) {
                    callback.onError(volleyError, restError);
                }
            }

            @Override
            public void success(BatteryState response) {
                encountered();
                // The response must be a success with items, and the first item must be a string
                // setting. Anything else is reported through onError with both arguments null.
                if (response != null && response.isSuccess() && response.hasItems()) {
                    final BaseSetting baseSetting = response.getItems()[0];
                    if (baseSetting.getType() == VZSettingType.T_STRING_V1) {
                        final StringSetting stringSetting = (StringSetting) baseSetting;

                        final String currentInput = stringSetting.getValue();

                        // The input is stored before the callback runs. setSelectedInput joins a
                        // new application when the value changed, so that join starts before the
                        // caller hears the result.
                        setSelectedInput(currentInput);

                        if (callback != null) {
                            callback.currentInput(currentInput);
                        }
                    } else if (callback != null) {
                        callback.onError(null, null);
                    }
                } else if (callback != null) {
                    callback.onError(null, null);
                }
            }
        };
    }

    /**
     * Returns the response parser handler for getting the power mode setting
     */
    private ResponseListener<BatteryState> getPowerModeResponseHandler(final ResultCallback2<ListSetting> callback) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                // Failure reports null and leaves isActiveStandbyWhenOff as it was.
                Logger.log(getClass(), POWER_MODE_TAG, "get power mode error");
                if (callback != null) {
                    callback.callback(null);
                }
            }

            @Override
            public void success(BatteryState response) {
                encountered();

                ListSetting ls = null;
                // As in the country parser, only the first item is read, and only a list setting
                // is accepted.
                if (response != null && response.hasItems()) {
                    Logger.log(getClass(), POWER_MODE_TAG, "dynamic: response is not null");
                    final BaseSetting baseSetting = response.getItems()[0];
                    if (baseSetting != null && baseSetting.getType() == VZSettingType.T_LIST_V1) {
                        ls = (ListSetting) baseSetting;
                    }
                }

                String powerSetting = null;
                if (ls == null) {
                    Logger.log(getClass(), POWER_MODE_TAG, "dynamic: powerSetting = null");
                } else if (ls.getValue() == null) {
                    Logger.log(getClass(), POWER_MODE_TAG, "dynamic: powerSetting.getValue() = null");
                } else if (ls.getValue().length() == 0) {
                    Logger.log(getClass(), POWER_MODE_TAG, "dynamic: powerSetting.getValue().length() = 0");
                } else {
                    powerSetting = ls.getValue();

                    Logger.log(getClass(), POWER_MODE_TAG, "dynamic: get power setting by sending api call: " + powerSetting);
                }
                // A missing or empty value clears the flag. Example: the value "Quick Start" sets
                // it to true; any value not in QUICK_START_DICT sets it to false.
                isActiveStandbyWhenOff = powerSetting != null && QUICK_START_DICT.contains(powerSetting);

                if (callback != null) {
                    callback.callback(ls);
                }
            }
        };
    }

    /**
     * Handle the response from setting a value to an endpoint
     */
    private ResponseListener<BatteryState> getSettingsChangedResponseHandler(final ResultCallback2<Boolean> callback) {
        // The token is captured when the request is built. On an unauthorized error the device is
        // sent to the unpairing check only if the token is still the one used, or none was held
        // then. This keeps a reply to an old token from undoing a newer pairing.
        final String lastAuthToken = getAuthToken();
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                if (volleyError != null && restError == null) {
                    Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Error changing setting over Wi-Fi").debug();
                } else if (volleyError == null && restError != null) {
                    Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Error changing setting over BLE").debug();
                }

                final StatusInfo status = GarraliaDeviceApi.fetchStatusFromError(volleyError);
                if (status != null && status.isUnauthorized() && StringUtils.isNotEmpty(getAuthToken())) {
                    if (StringUtils.isEmpty(lastAuthToken) || getAuthToken().equalsIgnoreCase(lastAuthToken)) {
                        GarraliaDeviceApi.ensureAccurateDeviceBeforeUnpairing(GarraliaDevice.this);
                    }
                }

                if (callback != null) {
                    callback.callback(false);
                }
            }

            @Override
            public void success(BatteryState response) {
                encountered();
                if (callback != null) {
                    // Success needs a success status and at least one item; a success status with
                    // no items still reports false.
                    callback.callback(response != null && response.isSuccess() && response.hasItems());
                }
            }
        };
    }

    /**
     * Get handler for the response of setting the ToS acceptance state
     */
    private ResponseListener<BatteryState> getToSResponseHandler(final ResultCallback2<Boolean> callback) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                // Both paths store the result through GarraliaDevicesManager and then call the
                // callback without a null check, so a callback is required.
                hasAcceptedToS = false;
                GarraliaDevicesManager.getInstance().updateGarraliaDevice(GarraliaDevice.this);
                callback.callback(false);
            }

            @Override
            public void success(BatteryState response) {

                // Only the status decides acceptance here; the item values are not read.
                if (response != null && response.getStatus().isSuccess()) {
                    hasAcceptedToS = true;
                } else {
                    hasAcceptedToS = false;
                }

                GarraliaDevicesManager.getInstance().updateGarraliaDevice(GarraliaDevice.this);
                callback.callback(hasAcceptedToS);
            }
        };
    }

    /**
     * Get handler for the response of the current ToS acceptance state
     */
    private ResponseListener<BatteryState> getTosAcceptanceStateCallback() {
        // Every item named like the ToS endpoint is checked, and the value "TRUE" in any case
        // means accepted. The error path only clears the in-memory flag, while the success paths
        // also persist it through updateGarraliaDevice.
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                hasAcceptedToS = false;

                Logger.log(GarraliaDevice.class, "blex", "Accepted TOS FALSE! - ERROR");
            }

            @Override
            public void success(BatteryState response) {
                encountered();
                if (response != null && response.isSuccess() && response.hasItems()) {

                    // Each matching item overwrites the flag and stores the device, so with
                    // several matches the last one wins.
                    BaseSetting[] baseSettings = response.getItems();
                    for (BaseSetting setting : baseSettings) {
                        if (setting.getType() == VZSettingType.T_STRING_V1
                                && setting.getName().equalsIgnoreCase(VZRestEndpoint.G_CAST_TOS_ACCEPTED.getSegment())) {
                            StringSetting stringSetting = (StringSetting) setting;
                            // getValue is not checked for null before equalsIgnoreCase, so a
                            // matching item must carry a value.
                            if (stringSetting.getValue().equalsIgnoreCase("TRUE")) {
                                hasAcceptedToS = true;

                                Logger.log(GarraliaDevice.class, "blex", "Accepted TOS TRUE!");
                            } else {
                                hasAcceptedToS = false;
                                Logger.log(GarraliaDevice.class, "blex", "Accepted TOS FALSE!");
                            }

                            GarraliaDevicesManager.getInstance().updateGarraliaDevice(GarraliaDevice.this);
                        }

                    }

                } else {
                    hasAcceptedToS = false;

                    Logger.log(GarraliaDevice.class, "blex", "Accepted TOS FALSE! - No ITEM");

                    GarraliaDevicesManager.getInstance().updateGarraliaDevice(GarraliaDevice.this);

                }
            }
        };
    }


    /**
     * Rest TV Settings using DM api
     */
    private ResponseListener<BatteryState> getUptimeCheckHandler(final ResponseListener<VZPowerStatusValue> uptimeCheckHandler) {
        // Turns the power-mode response into a power status. It updates powerStatus and the
        // powering flags, rejoins the application when the status changes, and reports the status
        // to the optional handler. The error path never calls the handler.
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {

                errorCount = errorCount + 1;

                Logger.log(GarraliaDevice.class, "uptimex", "Got Uptime Check ERROR... responding OFF for device %s errorCount %d", getFriendlyName(), errorCount);

                // Only treat the device as off after repeated failures
                if (errorCount >= REQUIRED_ERROR_COUNT) {
                    try {
                        // When the phone's own Wi-Fi is enabled but not connected, per WifiUtils,
                        // the failure is not counted as the device being off, and the status stays
                        // as it was.
                        if (WifiUtils.isWifiEnabled(AppContext.getInstance().getContext()) && !WifiUtils.isWifiConnected(AppContext.getInstance().getContext())) {
                            return;
                        }
                    } catch (IllegalArgumentException iae) {
                        // An IllegalArgumentException from WifiUtils also leaves the status
                        // untouched.
                        Logger.builder().withClass(GarraliaDevice.class).withTag("uptimex").message("Got Uptime Check ERROR... IllegalArgumentException %s for device %s", iae.getMessage(), getFriendlyName()).warn();

                        return;
                    }

                    // After enough failures the device is marked Off, and the powering-off,
                    // ping-pending and standby flags are all cleared.
                    setPowerStatus(PowerStatus.Off);
                    GarraliaDevice.this.setIsPoweringOff(false);
                    GarraliaDevice.this.setPingCheckPending(false);
                    isActiveStandbyWhenOff = false;
                }
            }

            @Override
            public void success(BatteryState response) {


                // Any success, even one with a bad payload, restarts the error count.
                errorCount = 0;
                if (response != null && response.isSuccess() && response.hasItems()) {

                    BaseSetting[] baseSettings = response.getItems();

                    if (baseSettings != null && baseSettings.length > 0) {

                        BaseSetting setting = baseSettings[0];

                        if (setting.getType() == VZSettingType.T_VALUE_V1) {

                            ValueSetting powerSetting = (ValueSetting) setting;
                            // Exactly 1.0 means On; any other number is treated as active standby.
                            // Example: a value of 0 gives ActiveStandbyHigh.
                            PowerStatus newPowerState = powerSetting.getValue().floatValue() == 1.0F ? PowerStatus.On : PowerStatus.ActiveStandbyHigh;
                            GarraliaDevice.this.encountered();

                            // While the power state update is suspended, an "On" result is ignored
                            if (isUpTimeResultCheckSuspended() && newPowerState == PowerStatus.On) {
                                return;
                            }

                            // The flag is only set here, never cleared. It is cleared by the error
                            // path, performUptimeCheck and getPowerModeResponseHandler.
                            if (newPowerState == PowerStatus.ActiveStandbyHigh) {
                                isActiveStandbyWhenOff = true;
                            }


                            // The old status is read before it is overwritten, so the comparison
                            // below can tell whether a rejoin is needed.
                            VZPowerStatusValue.PowerStatus oldPowerStatus = getPowerStatus();

                            setPowerStatus(newPowerState);

                            // Rejoin the application when the power state changes
                            if (newPowerState != oldPowerStatus) {

                                Logger.builder().withClass(GarraliaDevice.class).withTag("PowerToggle").message("uptimex -PowerState Changing...New PowerState is %s for device %s", newPowerState, getFriendlyName()).info();


                                // The rejoin has a no-op callback. Its effect comes through
                                // castApplication and the join event.
                                joinApplication(new ResultCallback2<CastApplication>() {
                                    @Override
                                    public void callback(CastApplication result) {


                                    }
                                });
                            }


                            // Reaching On ends the 30 s powering-on window early.
                            if (newPowerState == PowerStatus.On && isPoweringOn()) {
                                setIsPoweringOn(false);
                            }

                            GarraliaDevice.this.setPingCheckPending(false);


                            Logger.log(GarraliaDevice.class, "uptimex", "Got Uptime Check Success for device %s: and PowerState is %s", getFriendlyName(), newPowerState.name());

                            // Reporting result.
                            if (uptimeCheckHandler != null) {
                                uptimeCheckHandler.success(new VZPowerStatusValue(newPowerState));
                            }

                            return;
                        }
                    }
                }

                // A success without a usable value item reports the current status unchanged.
                Logger.log(GarraliaDevice.class, "uptimex", "Got Uptime Check Success with bad payload for device %s: and responding with current PowerState... %s", getFriendlyName(), getPowerStatus().name());

                GarraliaDevice.this.setPingCheckPending(false);
                // reporting old power status value.
                if (uptimeCheckHandler != null) {
                    uptimeCheckHandler.success(new VZPowerStatusValue(getPowerStatus()));
                }
            }
        };
    }

    /**
     * Parser for response from attempting to set the viewing data setting
     */
    private ResponseListener<BatteryState> getGarraliaSmartInteractivityResponseHandler(final ResultCallback2<Boolean> callback, final boolean setToOn) {
        // A non-success status reports false. With a null response the
        // callback is not called.
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                Logger.builder().withTag(TAG).message("Error setting Smart Interactivity").debug();
                callback.callback(false);
            }

            @Override
            public void success(BatteryState response) {
                if (response != null) {
                    if (response.getStatus().isSuccess()) {
                        callback.callback(true);
                    } else {
                        callback.callback(false);
                    }
                }
            }
        };
    }

    /**
     * Handle event when this GarraliaDevice.powerOff method is called is called
     */
    private void handlePowerOffRequest() {
        // Runs from powerHandler 2 s after a power-off command. It sets the powering-off flag,
        // marks the device Off and clears the selected input.
        setIsPoweringOff(true);
        setIsPoweringOn(false);
        setPowerStatus(PowerStatus.Off);
        mSelectedInput = null;

        // Because the powering-off flag was just set, isPoweredOnOrUnknown is false.
        // joinApplication therefore takes its power-off branch, unless the no-network branch comes
        // first. InputChangedEvent is posted once the join finishes, whatever its result.
        joinApplication("VUE-POWEROFF", new ResultCallback2<CastApplication>() {
            @Override
            public void callback(CastApplication result) {
                AppContext.getInstance().getEventBus().post(new InputChangedEvent(getDeviceId()));
            }
        });
    }

    private boolean isCurrentNetworkMatchingLastKnownNetwork() {
        boolean matchesLastKnownNetwork = false;

        Context context = AppContext.getInstance().getContext();
        // A null context or an empty stored SSID gives false. Otherwise the stored SSID must equal
        // the phone's current SSID exactly.
        if (context != null && StringUtils.isNotEmpty(lastKnownSsid)) {
            matchesLastKnownNetwork = lastKnownSsid.equals(WifiUtils.getCurrentSsid(context));
        }

        return matchesLastKnownNetwork;
    }


    private boolean isUpTimeResultCheckSuspended() {
        // Suspended while either power-off message is queued. After a power-off command that is up
        // to 4 s.
        if (powerHandler != null && (powerHandler.hasMessages(SUSPEND_UPTIME_CHECK) || powerHandler.hasMessages(CHECK_POWER_STATUS_OFF))) {

            Logger.builder().withClass(GarraliaDevice.class).withTag("UpTimeCheck").message("UpTimeCheck is Suspended for device %s", getFriendlyName()).info();

            return true;
        }

        return false;
    }

    /**
     * Joins the application for the given content provider device, or the no-signal application
     * when there is none.
     *
     * @param cpd
     * @param receiverAppID
     * @param callback
     */
    private void launchDeviceApplication(ContentProviderDevice cpd, String receiverAppID, final MediaLoadCallback callback) {
        // A missing receiver id becomes "VUE-UNKNOWN". With no input device at all, the no-signal
        // application is requested instead.
        if (cpd != null) {

            if (TextUtils.isEmpty(receiverAppID)) {
                receiverAppID = "VUE-UNKNOWN";
            }

            ResultCallback2<CastApplication> cac = new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication result) {
                    // Merges the new result into castApplication. If the current object has the
                    // same id, compared case-insensitively, it is kept and rejoined. Otherwise the
                    // old one is left and the result is adopted, even if null. Example: current
                    // "A", result "a" keeps A; result "B" leaves A and adopts B; result null
                    // leaves A and clears the field. The join event is posted in every case.
                    boolean cacChanged = false;
                    if (castApplication == null) {
                        cacChanged = true;
                    }

                    if (castApplication != null) {
                        if (result != null) {
                            if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        } else {
                            cacChanged = true;
                            castApplication.leave();
                        }
                    }

                    if (cacChanged) {
                        castApplication = result;
                    }

                    if (castApplication != null) {
                        castApplication.setBoundInput(getSelectedInput());
                        castApplication.join();
                    }

                    broadcastApplicationJoinEvent(castApplication);


                    if (callback != null) {
                        callback.onRemoteMediaLoadSuccess();
                    }
                }
            };

            // Cable-box inputs use a fixed receiver id. The replacement callback does the same
            // merge as the generic one.
            if (cpd instanceof CableBoxUPNPDevice) {
                receiverAppID = "00000000";
                cac = new ResultCallback2<CastApplication>() {
                    @Override
                    public void callback(CastApplication result) {
                        boolean cacChanged = false;
                        if (castApplication == null) {
                            cacChanged = true;
                        }

                        if (castApplication != null) {
                            if (result != null) {
                                if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                    cacChanged = true;
                                    castApplication.leave();
                                }
                            } else {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        }

                        if (cacChanged) {
                            castApplication = result;
                        }

                        if (castApplication != null) {
                            castApplication.setBoundInput(getSelectedInput());
                            castApplication.join();
                        }
                        broadcastApplicationJoinEvent(castApplication);


                        if (callback != null) {
                            callback.onRemoteMediaLoadSuccess();
                        }

                    }
                };
            }


            //Call apis for app
            CastManager.getInstance().getApplicationProvider().getApplication(receiverAppID, this, cpd, cac);
        } else {
            // The no-signal callback uses the same merge logic as above.
            CastManager.getInstance().getApplicationProvider().getApplication("VUE-NOSIGNAL", this, new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication result) {
                    boolean cacChanged = false;
                    if (castApplication == null) {
                        cacChanged = true;
                    }

                    if (castApplication != null) {
                        if (result != null) {
                            if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        } else {
                            cacChanged = true;
                            castApplication.leave();
                        }
                    }

                    if (cacChanged) {
                        castApplication = result;
                    }

                    if (castApplication != null) {
                        castApplication.setBoundInput(getSelectedInput());
                        castApplication.join();
                    }
                    broadcastApplicationJoinEvent(castApplication);


                    if (callback != null) {
                        callback.onRemoteMediaLoadSuccess();
                    }
                }
            });
        }
    }

    /**
     * Still updates the selected input from the response; only the report to a caller is skipped.
     */
    private void requestCurrentInput() {
        requestCurrentInput(null);
    }

    /**
     * Request the power mode from a dynamic tv settings endpoint
     */
    private void requestDynamicPowerMode(final ResultCallback2<ListSetting> callback) {

        final String endpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_POWER_MODE);

        // Wi-Fi is tried first, then a queued BLE GET against the same endpoint. With neither
        // available the callback gets null at once.
        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), endpoint, getPowerModeResponseHandler(callback));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            // The BLE request carries no tag and no body. The same listener parses the reply as
            // the Wi-Fi path does.
            final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.GET, "dynamic", endpoint, null, getPowerModeResponseHandler(callback));
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            if (callback != null) {
                callback.callback(null);
            }

            return;
        }
    }

    private void setPictureModeOverBle(final String endpoint, final JsonObject json, final ResultCallback2<Boolean> callback) {
        Logger.builder().withClass(GarraliaDevice.class).withTag(PICTURE_MODE_TAG).message("enter setPictureModeOverBle").debug();

        // Puts are queued through queueBLERequestPutFetchHash, the put variant also used for power
        // mode, input, ToS and viewing-data changes.
        final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.PUT, "dynamic", endpoint, json, getSettingsChangedResponseHandler(callback));
        GarraliaDeviceApi.getInstance().queueBLERequestPutFetchHash(request);
    }

    private void setPictureModeOverWifi(final String endpoint, final JsonObject json, final ResultCallback2<Boolean> callback) {
        Logger.builder().withClass(GarraliaDevice.class).withTag(PICTURE_MODE_TAG).message("enter setPictureModeOverWifi").debug();
        getAuthToken();
        final VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());
        // Picture mode is sent at NORMAL priority; power mode below uses IMMEDIATE.
        GarraliaDeviceApi.getInstance().setValueFor(Request.Priority.NORMAL, connectionInfo, endpoint, json, getSettingsChangedResponseHandler(callback));
    }

    private void setPowerModeOverBle(final String endpoint, final JsonObject json, final ResultCallback2<Boolean> callback) {
        Logger.builder().withClass(GarraliaDevice.class).withTag(POWER_MODE_TAG).message("enter setPowerModeOverBle").debug();

        final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.PUT, "dynamic", endpoint, json, getSettingsChangedResponseHandler(callback));
        GarraliaDeviceApi.getInstance().queueBLERequestPutFetchHash(request);
    }

    private void setPowerModeOverWifi(final String endpoint, final JsonObject json, final ResultCallback2<Boolean> callback) {
        Logger.builder().withClass(GarraliaDevice.class).withTag(POWER_MODE_TAG).message("enter setPowerModeOverWifi").debug();
        final VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());
        // Power-mode changes use IMMEDIATE priority with the same connection info and result
        // handler as picture mode.
        GarraliaDeviceApi.getInstance().setValueFor(Request.Priority.IMMEDIATE, connectionInfo, endpoint, json, getSettingsChangedResponseHandler(callback));
    }

    private void updateRemoteConnectivity() {
        try {
            // Keeps the remote control on the same transport order as every request: Wi-Fi with
            // the current IP, else BLE with the MAC, else none with the MAC cleared.
            // getRemoteControl builds the remote on first use, so calling this also creates it.
            if (isOnWifi()) {
                getRemoteControl().setIpAddress(getIpAddress());
                getRemoteControl().setConnectivityOption(ConnectivityOption.WIFI);
            } else if (!TextUtils.isEmpty(getBluetoothMac())) {
                getRemoteControl().setConnectivityOption(ConnectivityOption.BLUETOOTH);
                getRemoteControl().setBluetoothMac(getBluetoothMac());
            } else {
                getRemoteControl().setConnectivityOption(ConnectivityOption.NONE);
                getRemoteControl().setBluetoothMac("");
            }
        } catch (RouteInfoNotSetException rinse) {
            rinse.printStackTrace();
        }
    }

    /**
     * Add a new BSSID to the network info list
     * and sort the list alphabetically
     *
     * @param newBssid
     */
    public void addNetworkBSSID(final String newBssid) {
        // Empty values are ignored. Duplicates are not filtered, and the list is re-sorted in
        // natural string order after each add. Example: ["b", "c"] plus "a" becomes ["a", "b",
        // "c"].
        if (!TextUtils.isEmpty(newBssid)) {
            networkBSSIDList.add(newBssid);
            Collections.sort(networkBSSIDList);
        }
    }

    public String buildDynamicMenuTreeEndpointFor(final VZRestEndpoint vrme) {
        // Builds dynamic-menu paths with the "/menu_native/dynamic" specifier;
        // buildStaticMenuTreeEndpointFor uses the static one.
        return commonMenuTreeEndpointBuilder(vrme, "/menu_native/dynamic");
    }

    @Override
    public MediaInfo buildMediaInfo(String title, String subTitle, int contentType, int streamType, JSONObject customData) {
        // Each buildMediaInfo variant delegates to the internal receiver and returns null when
        // there is none.
        if (hasInternalChromecastDevice()) {
            return internalChromecast.buildMediaInfo(title, subTitle, contentType, streamType, customData);
        }

        return null;
    }

    @Override
    public MediaInfo buildMediaInfo(String packageAndContentId, String contentCType, long duration, int contentType, int streamType) {
        if (hasInternalChromecastDevice()) {
            return internalChromecast.buildMediaInfo(packageAndContentId, contentCType, duration, contentType, streamType);
        }

        return null;
    }

    @Override
    public MediaInfo buildMediaInfo(final String url, final String contentType, final long duration, final int streamType, final MediaMetadata metadata, final JSONObject customData) {
        if (hasInternalChromecastDevice()) {
            return internalChromecast.buildMediaInfo(url, contentType, duration, streamType, metadata, customData);
        }

        return null;
    }

    /**
     * Like the menu-tree builders but with no specifier. Fixed endpoints keep their path, and
     * others get a path versioned by settings root and spec version.
     */
    public String buildRootlessUriFor(VZRestEndpoint endpoint) {
        String ret = "";

        if (VZRestEndpoint.isSupportedEndpoint(endpoint)) {
            return endpoint.getPath();
        }

        ret = VZRestEndpoint.buildVersionedPath(getSettingsRoot(), endpoint, getSpecVersion());

        return ret;
    }


    /**
     * Construct a static menu tree endpoint
     *
     * @param endpoint
     * @return
     */
    public String buildStaticMenuTreeEndpointFor(final VZRestEndpoint endpoint) {
        return commonMenuTreeEndpointBuilder(endpoint, "/menu_native/static");
    }

    @Override
    public void castApplicationUpdated(CastApplication castApplication) {

        // An update is accepted only when the application has no bound input or is bound to the
        // current input. Updates left over from an earlier input are dropped without an event.
        if (castApplication.getBoundInput() == null || castApplication.getBoundInput().equals(getSelectedInput())) {


            this.castApplication = castApplication;

            // EventBus
            Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus ApplicationUpdateEvent (GarraliaDevice castApplicationUpdated) for %s", getDeviceId()).info();
            AppContext.getInstance().getEventBus().post(new ApplicationUpdatedEvent(getDeviceId()));
        }
    }

    /**
     * Send a channel down command via the remote control
     */
    @Override
    public void channelDown() {
        // These remote commands share the throttling listener but never set
        // waitingCommandCallback, so they are not throttled.
        try {
            getRemoteControl().channelDown(commandThrottlingHandler);
        } catch (RouteInfoNotSetException rinse) {
            rinse.printStackTrace();
        }
    }

    /**
     * Send a channel up command via the remote control
     */
    @Override
    public void channelUp() {
        try {
            getRemoteControl().channelUp(commandThrottlingHandler);
        } catch (RouteInfoNotSetException rinse) {
            rinse.printStackTrace();
        }
    }

    public boolean checkIsActiveStandbyWhenOff() {
        return isActiveStandbyWhenOff;
    }

    public void clearNetworkBSSID() {
        networkBSSIDList.clear();
    }

    @Override
    public void clientConnected() {
        // A new or restored connection rejoins whatever the current state calls for.
        joinApplication();
    }

    @Override
    public void clientFailed(int lastReasonCode) {
        // "VUE-UNKNOWN" is used only in the plain-input and cast-input branches of
        // joinApplication. The no-network, power-off, cable-box and no-signal branches ignore it.
        joinApplication("VUE-UNKNOWN", null);
    }

    @Override
    public void clientReconnected() {
        joinApplication();
    }

    @Override
    public void clientSuspended(int lastReasonCode) {
    }

    /**
     * Confirm the PIN for this device.  Not implemented at this level.
     *
     * @param c
     * @param basePairing
     * @param callback
     */
    public void confirmPin(final Context c, final boolean basePairing, final ConfirmPINCallback callback) {
    }

    @Override
    public void connect(Context c, ConnectCallback callback) {
        // Without an internal receiver nothing happens, and neither the given callback nor the
        // stored one is called.
        if (hasInternalChromecastDevice()) {
            castableDeviceConnectionCallback = callback;
            internalChromecast.connect(c, this);
        }
    }


    /**
     * Cycle through the input list
     */
    public void cycleInputs() {
        try {
            // InputChangedEvent is posted as soon as the command is queued, before any reply. The
            // selected input is not changed here.
            getRemoteControl().cycleInput(commandThrottlingHandler);

            // EventBus
            AppContext.getInstance().getEventBus().post(new InputChangedEvent(getDeviceId()));

        } catch (RouteInfoNotSetException rinse) {
            Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Error switching inputs for device, no media route info.").error();
        }
    }

    @Override
    public void disconnect() {
        if (hasInternalChromecastDevice()) {
            internalChromecast.disconnect();
        }
    }

    /**
     * Interface for updating inputs
     *
     * @param callback
     */
    public void discoverInputs(DiscoverInputsCallback callback) {
        //Override me with specific implementation
    }

    @Override
    public void enabled(boolean enabled) {
        if (hasInternalChromecastDevice()) {
            // The flag is stored locally and also pushed to the internal receiver when there is
            // one.
            internalChromecast.enabled(enabled);
        }

        this.enabled = enabled;
    }

    public void fetchTVProperties(final ResultCallback2<Boolean> callback) {
        if (getIpAddress() != null) {
            // The two requests run only when a Wi-Fi MAC, Ethernet MAC, serial or model name is
            // missing. If all four are present the callback is never called.
            if (TextUtils.isEmpty(getWifiMacAddress()) || TextUtils.isEmpty(getEthernetMacAddress()) || TextUtils.isEmpty(getSerialNumber()) || TextUtils.isEmpty(getModelName())) {
                requestMacAddresses(new ResultCallback2<Boolean>() {
                    @Override
                    public void callback(final Boolean success) { //Success from the first api
                        // The second request runs whatever the first returned. The final result
                        // needs both to succeed and a non-empty name. Example: MACs found and
                        // serial found but an empty name gives false.
                        requestSerialAndModelAndCastName(new ResultCallback2<Boolean>() {
                            @Override
                            public void callback(Boolean result) { //Success from the second api
                                if (result && TextUtils.isEmpty(getFriendlyName())) {
                                    result = false;
                                }

                                if (callback != null) {
                                    callback.callback(success && result);
                                }
                            }
                        });
                    }
                });
            }
        } else if (callback != null) {
            callback.callback(false);
        }
    }

    public void fetchTVPropertiesMin(final ResultCallback2<Boolean> callback) {
        if (getIpAddress() != null) {
            // Skips the MAC request and reports success only when the serial was found and a name
            // is known.
            requestSerialAndModelAndCastName(new ResultCallback2<Boolean>() {
                @Override
                public void callback(Boolean result) { //Success from the second api
                    if (TextUtils.isEmpty(getFriendlyName())) {
                        result = false;
                    }

                    if (callback != null) {
                        callback.callback(result);
                    }
                }
            });
        } else if (callback != null) {
            callback.callback(false);
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getBluetoothMac() {
        // The three placeholder values, compared case-insensitively, count as no address and
        // return null. Every BLE branch therefore treats them as having no BLE path.
        return (bluetoothMac != null && !bluetoothMac.equalsIgnoreCase("ble_mac_last_connected") && !bluetoothMac.equalsIgnoreCase("ble_mac_oobe") && !bluetoothMac.equalsIgnoreCase("ble_mac_unused")) ? bluetoothMac : null;
    }


    /**
     * Callback for handling messages on the
     * Power check handler
     *
     * @return
     */
    public Handler.Callback getCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_POWER_STATUS_OFF:
                        // Returning true marks the message as handled. Other codes return false,
                        // so Handler does not treat them as consumed.
                        handlePowerOffRequest();
                        return true;
                    case SUSPEND_UPTIME_CHECK:

                        // The powering-off window closes 4 s after the off command instead of at
                        // the 20 s limit in isPoweringOff.
                        setIsPoweringOff(false);


                        Logger.builder().withClass(GarraliaDevice.class).withTag("PowerToggle").message("UpTimeCheck -handling SUSPEND_UPTIME_CHECK for device %s", getFriendlyName()).info();

                        return true;
                }
                return false;
            }
        };
    }

    /**
     * Get the current OEM application for this device.
     */
    @Override
    public void getCastApplication(final ResultCallback2<CastApplication> callback) {
        // Points any existing application back at this device before it is handed out.
        if (castApplication != null) {
            castApplication.setCastableDevice(this);
        }

        // When the device is off or powering off, the power-off application is fetched once and
        // then reused. That fetch calls the callback without a null check, so a callback is
        // required.
        if (!isPoweredOnOrUnknown()) {
            if (castApplication == null) {
                CastManager.getInstance().getApplicationProvider().getApplication("VUE-POWEROFF", this, new ResultCallback2<CastApplication>() {
                    @Override
                    public void callback(CastApplication result) {
                        castApplication = result;
                        callback.callback(castApplication);
                    }
                });
            } else {
                if (callback != null) {
                    callback.callback(castApplication);
                }
            }
            return;
        }

        if (castApplication == null) {

            // && binds tighter than ||, so the internal receiver is asked only when it exists and
            // either the cast input is selected or no auth token is held. Example: internal
            // present, input "HDMI-1", token empty gives true.
            if (hasInternalChromecastDevice() && (!TextUtils.isEmpty(getSelectedInput()) && getSelectedInput().equals(CAST_INPUT) || TextUtils.isEmpty(getAuthToken()))) {
                internalChromecast.getCastApplication(new ResultCallback2<CastApplication>() {
                    @Override
                    public void callback(CastApplication result) { //Actual cast application object
                        castApplication = result;
                        if (castApplication == null) {
                            // A null from the receiver is replaced with the provider's unknown
                            // application, so this path never hands back null.
                            castApplication = CastManager.getInstance().getApplicationProvider().getUnknownApplication(GarraliaDevice.this);
                            castApplication.setCastableDevice(GarraliaDevice.this);
                        }
                        if (callback != null) {
                            callback.callback(castApplication);
                        }
                    }
                });
            } else {


                if (castApplication == null) {
                    castApplication = CastManager.getInstance().getApplicationProvider().getUnknownApplication(this);
                }

                if (callback != null) {
                    callback.callback(castApplication);
                }

            }
        } else {


            // An existing application is returned as is. Otherwise the unknown application is
            // used.
            if (castApplication == null) {
                castApplication = CastManager.getInstance().getApplicationProvider().getUnknownApplication(this);
            }

            if (callback != null) {
                callback.callback(castApplication);
            }
        }
    }

    @Override
    public CastDevice getCastDevice() {
        if (hasInternalChromecastDevice()) {
            return internalChromecast.getCastDevice();
        }

        return null;
    }

    public ContentProviderDevice getContentProviderDevice(String portName) {
        // Returns null for an absent port or a null key.
        if (portNameContentProviderDevicesMap.containsKey(portName)) {
            return portNameContentProviderDevicesMap.get(portName);
        }

        return null;
    }

    public ContentProviderDevice getContentProviderDeviceFor(final String withThisDeviceId) {

        ContentProviderDevice ret = null;

        for (Map.Entry<String, ContentProviderDevice> iterEntrySet : portNameContentProviderDevicesMap.entrySet()) {
            ContentProviderDevice cpd = iterEntrySet.getValue();
            // Returns the first device in insertion order whose id matches, ignoring case. Each
            // stored device must have a non-null id.
            if (cpd.getDeviceId().equalsIgnoreCase(withThisDeviceId)) {
                ret = cpd;
                break;
            }
        }

        return ret;
    }

    public List<ContentProviderDevice> getContentProviderDevices() {
        if (portNameContentProviderDevicesMap != null) {
            // Returns a new list each time, so changes to it do not affect the map.
            return new ArrayList<ContentProviderDevice>(portNameContentProviderDevicesMap.values());
        } else {
            return new ArrayList<ContentProviderDevice>();
        }
    }

    public Handler getDelayHandler() {
        // Each call makes a new Handler on the calling thread's Looper, so that thread must have
        // one.
        return new Handler();
    }

    @Override
    public String getDeviceId() {
        // Falls back to the serial number when no device id is set. It may be null when neither is
        // known.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        return serialNumber;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The id the device is known by to the device API: its serial number.
     */
    public String getUuid() {
        return getSerialNumber();
    }

    /**
     * How the remote reaches the device now: Wi-Fi, Bluetooth or none.
     */
    public ConnectivityOption getConnectionType() {
        // Reads the remote control, creating it on first use.
        return getRemoteControl().getConnectivityOption();
    }

    public void setConnectionType(ConnectivityOption connectionType) {
        // Null is stored as NONE, so getConnectionType never returns null after this.
        getRemoteControl().setConnectivityOption(connectionType != null ? connectionType : ConnectivityOption.NONE);
    }

    /**
     * Compares with the connection type last passed here and remembers this one.
     */
    public boolean hasConnectionValueChanged(ConnectivityOption connectionType) {
        // Example: the first call with WIFI after none gives true, a second call with WIFI gives
        // false, and a call with BLUETOOTH then gives true.
        boolean changed = connectionType != lastReportedConnectionType;
        lastReportedConnectionType = connectionType;
        return changed;
    }

    public boolean isOnBluetooth() {
        return getConnectionType() == ConnectivityOption.BLUETOOTH;
    }

    public void postEvent(Object event) {
        AppContext.getInstance().getEventBus().post(event);
    }

    /**
     * Ends an input discovery with the items of the full (static, then dynamic) input read: it
     * succeeds when the device listed inputs.
     */
    public void performDiscoverInput(DiscoverInputsCallback callback, BaseSetting[] inputItems) {
        if (callback != null) {
            // A null or empty item array reports failure.
            callback.discoverInputsComplete(inputItems != null && inputItems.length > 0);
        }
    }

    /**
     * Gets the device lang setting
     *
     * @param callback with results from the device lang setting
     */
    public void getDeviceLang(final ResultCallback2<ListSetting> callback) {
        Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Enter get device lang").debug();

        // Looks the language item up by name rather than by position, so other items in the reply
        // do not matter.
        final ResponseListener<BatteryState> listener = new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("get menuLang error").debug();
                if (callback != null) {
                    callback.callback(null);
                }
            }

            @Override
            public void success(BatteryState response) {
                encountered();

                ListSetting ls = null;
                if (response != null) {
                    Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("dynamic: response is not null").debug();


                    // A missing item or one that is not a list setting reports null.
                    final BaseSetting baseSetting = response.getItem(VZRestEndpoint.G_MENU_LANGUAGE.getSegment());
                    if (baseSetting != null && baseSetting.getType() == VZSettingType.T_LIST_V1) {
                        ls = (ListSetting) baseSetting;
                    }
                }

                if (callback != null) {
                    callback.callback(ls);
                }
            }
        };

        final String lang = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_MENU_LANGUAGE);


        // Same transport order as the other settings reads. BLE requests carry TAG as their tag.
        if (isOnWifi()) {
            Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("menu language get endpoint: " + lang).debug();

            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), lang, listener);
        } else if (StringUtils.isNotEmpty(getBluetoothMac())) {
            final BLERequest request = new BLERequest<>(getBluetoothMac(), TAG, RestConstants.RestRequestType.GET, "dynamic", lang, null, listener);
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Error getting device language - Device is not a suitable display, audio, or TV device").debug();

            if (callback != null) {
                callback.callback(null);
            }
        }
    }

    @Override
    public int getDeviceRank() {
        // Fixed rank for this device type.
        return 2;
    }

    public String getEthernetMacAddress() {
        return ethMac;
    }

    @Override
    public String getFriendlyName() {
        // The internal receiver's name is used only when the receiver has a CastDevice. Otherwise
        // the stored name is used, trimmed, or "" when there is none.
        if (hasInternalChromecastDevice() && internalChromecast.getCastDevice() != null) {
            String friendlyName = internalChromecast.getFriendlyName();

            return !TextUtils.isEmpty(friendlyName) ? friendlyName.trim() : "";
        } else if (friendlyName != null) {
            return friendlyName.trim();
        } else {
            Logger.e("Null Value", "friendlyName in TelevisionDevice.getFriendlyName");
            return "";
        }
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        if (hasInternalChromecastDevice()) {
            return internalChromecast.getGoogleApiClient();
        } else {
            return null;
        }
    }

    public String getHostAddress() {
        String hostAddress = null;

        Inet4Address ip = getIpAddress();
        if (ip != null) {
            // Null when no address is known, which makes isOnWifi false and sends requests over
            // BLE.
            hostAddress = ip.getHostAddress();
        }

        return hostAddress;
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        if (isTvDevice()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_display);
        } else {
            return super.getIconDrawable(context);
        }
    }

    public GoogleCastableDevice getInternalChromecastDevice() {
        return internalChromecast;
    }

    @Override
    public Inet4Address getIpAddress() {
        Inet4Address address = null;

        // The receiver's address wins when it has a CastDevice. Otherwise the stored string is
        // parsed, and a parse failure is logged and yields null.
        if (hasInternalChromecastDevice() && internalChromecast.getCastDevice() != null) {
            address = internalChromecast.getIpAddress();
        } else if (!TextUtils.isEmpty(ipAddress)) {
            try {
                address = (Inet4Address) Inet4Address.getByName(ipAddress);
            } catch (UnknownHostException uhe) {
                uhe.printStackTrace();
            }
        }

        return address;
    }

    public long getLastInputPoll() {
        return lastInputPoll;
    }

    public String getLastKnownSsid() {
        return lastKnownSsid;
    }

    public long getLastPingCheck() {
        return lastPingCheck;
    }

    @Override
    public double getMaxVolume() {
        return 1.0d;
    }

    @Override
    public String getModelName() {
        String modelName = null;

        // Subclasses get a fixed display or speaker label from resources. The receiver's model
        // name is used only when that is empty.
        if (this instanceof TelevisionDevice) {
            modelName = AppContext.getInstance().getContext().getResources().getString(R.string.remote_device_viziodisplay);
        } else if (this instanceof AudioDevice) {
            modelName = AppContext.getInstance().getContext().getResources().getString(R.string.remote_device_viziospeaker);
        }

        if (TextUtils.isEmpty(modelName) && hasInternalChromecastDevice() && internalChromecast.getCastDevice() != null) {
            modelName = internalChromecast.getModelName();
        }

        return modelName;
    }

    /**
     * Handle getting the network BSSID list
     *
     * @return
     */
    public List<String> getNetworkBSSIDList() {
        return networkBSSIDList;
    }

    @Override
    public Drawable getOutlineIconDrawable(Context context) {
        if (isTvDevice()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_display);
        } else {
            return super.getOutlineIconDrawable(context);
        }
    }

    @PairedMethod
    public int getPairedMethod() {
        return pairedMethod;
    }

    public boolean getPingCheckPending() {
        return pingCheckPending;
    }

    @Override
    public String getPortCName() {
        return internalChromecast.getPortCName();
    }

    @Override
    public String getPortName() {
        return internalChromecast.getPortName();
    }

    /**
     * Get the Map of the <PortName,ContentProviderDevices>
     *
     * @return
     */
    public Map<String, ContentProviderDevice> getPortNameContentProviderDevicesMap() {
        return portNameContentProviderDevicesMap;
    }

    /**
     * Gets the power mode setting
     *
     */
    public void getPowerMode(final ResultCallback2<ListSetting> callback) {
        Logger.log(getClass(), POWER_MODE_TAG, "Enter get power mode");

        if (isTvDevice() || isAudioDevice()) {
             requestDynamicPowerMode(callback);
        } else {
            Logger.log(getClass(), POWER_MODE_TAG, "error occurs");

            if (callback != null) {
                callback.callback(null);
            }

            return;
        }
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    /**
     * Built on first use with the IP and token known at that moment. setIpAddress and setAuthToken
     * push later changes into it.
     */
    public RemoteControl getRemoteControl() {
        if (remoteControl != null) {
            return remoteControl;
        }

        remoteControl = new RemoteControl(getIpAddress(), getAuthToken());

        return remoteControl;
    }

    @Override
    public String getRouteDescription() {
        if (hasInternalChromecastDevice()) {
            return internalChromecast.getRouteDescription();
        }

        return null;
    }

    public String getSelectedInput() {
        return mSelectedInput;
    }

    public String getSelectedInputFriendlyName() {
        // Returns null while pairing is needed. Otherwise it looks for the input whose default
        // port name equals the selected input and returns that input's port name, or null when
        // none matches.
        if (needPairing()) {
            return null;
        }
        final String selectedInput = getSelectedInput();
        final List<ContentProviderDevice> contentProviderDevices = getContentProviderDevices();
        for (int i = 0; i < contentProviderDevices.size(); i++) {
            final ContentProviderDevice cpd = contentProviderDevices.get(i);
            if (cpd.getPortDefaultName() != null && selectedInput != null) {
                if (cpd.getPortDefaultName().equals(selectedInput)) {
                    return cpd.getPortName();
                }
            }
        }
        return null;
    }


    @Override
    public String getSerialNumber() {
        return super.getSerialNumber();
    }

    public String getSettingsRoot() {
        String ret = null;

        // A root in the device info wins. Otherwise a television or audio subclass gets its fixed
        // segment, and any other class gets null.
        if (garraliaDeviceInfo != null && !TextUtils.isEmpty(garraliaDeviceInfo.getSettingsRoot())) {
            return garraliaDeviceInfo.getSettingsRoot();
        }

        if (this instanceof TelevisionDevice) {
            ret = VZRestEndpoint.G_TV_SETTINGS_ROOT.getSegment();
        } else if (this instanceof AudioDevice) {
            ret = VZRestEndpoint.G_AUDIO_SETTINGS_ROOT.getSegment();
        }

        return ret;
    }

    protected VZRestApiUtils.ApiSpecVersion getSpecVersion() {
        // Without device info the oldest spec version is assumed.
        return garraliaDeviceInfo == null ? VZRestApiUtils.ApiSpecVersion.VER_1_0_0_0 : garraliaDeviceInfo.getApiSpecVersion();
    }

    public GarraliaDeviceInfo getGarraliaDeviceInfo() {
        return garraliaDeviceInfo;
    }

    /**
     * Get the Garralia model name
     * This method will first use the saved model name, if present
     * If not present, it will use the model name from the device info, if present
     * If all information are not present, it will return null
     *
     * @return
     */
    public String getGarraliaModelName() {
        // The stored model name, set by requestSerialAndModelAndCastName or setTVModelName, comes
        // before the one in device info.
        if (!TextUtils.isEmpty(vzModelName)) {
            return vzModelName;
        }

        if (getGarraliaDeviceInfo() != null && !TextUtils.isEmpty(getGarraliaDeviceInfo().getModelName())) {
            return getGarraliaDeviceInfo().getModelName();
        }

        return null;
    }

    @Override
    public double getVolumeLevel() {
        // Reads the internal receiver's volume when there is one, so volume steps start from that
        // value.
        if (hasInternalChromecastDevice()) {
            return internalChromecast.getVolumeLevel();
        }

        return volumeLevel;
    }

    public String getWifiMacAddress() {
        return wifiMac;
    }

    /**
     * Send a shortcut key command to the device via the remote control
     *
     * @param shortcutKey
     */
    @Override
    public void handleKeyCommand(int shortcutKey) {
        // While pairing is needed, keys go to the internal receiver, if any, instead of the REST
        // remote.
        if (needPairing()) {
            if (hasInternalChromecastDevice()) {
                internalChromecast.handleKeyCommand(shortcutKey);
            }

            return;
        }


        try {
            getRemoteControl().sendKeyCommand(commandThrottlingHandler, shortcutKey);
        } catch (RouteInfoNotSetException rinse) {
            Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Error handling key command: %d", shortcutKey).withStackTrace(true).error();
        }
    }

    public boolean hasAcceptedToS() {
        return hasAcceptedToS;
    }

    @Override
    public boolean hasGoogleApiClient() {
        if (hasInternalChromecastDevice() && internalChromecast.hasGoogleApiClient()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasInputs() {
        // Inputs and settings follow power: inputs while On or Unknown, settings only while On.
        // Both are false during the powering-off window.
        if (isPoweredOnOrUnknown()) {
            return true;
        }

        return false;
    }

    public boolean hasInternalChromecastDevice() {
        return internalChromecast != null;
    }

    public boolean hasPictureModeInfluenced() {
        return hasPictureModeInfluenced;
    }

    public boolean hasPowerModeInfluenced() {
        return hasPowerModeInfluenced;
    }

    @Override
    public boolean hasSettings() {
        if (isPoweredOn()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isAspectRatioSupported() {
        if (isAudioDevice()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isAudioDevice() {
        return this instanceof AudioDevice;
    }

    /**
     * Override this in subclasses if the equality check
     * done is different to this one.
     *
     * @return
     */
    @Override
    public boolean isCurrentlyAvailable() {
        if (super.isCurrentlyAvailable()) {
            return true;
        } else {
            // When the base check fails, being back on the last known SSID still counts as
            // available.
            return isCurrentNetworkMatchingLastKnownNetwork();
        }
    }

    @Override
    public boolean isCurrentlyCastingKnownApplication() {
        if (!hasInternalChromecastDevice()) {
            return false;
        }

        return internalChromecast.isCurrentlyCastingKnownApplication();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInStandby() {
        if (powerStatus == PowerStatus.ActiveStandbyHigh) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    public boolean isOnOrInStandby() {
        if (isPoweredOn() || isInStandby()) {
            return true;
        }

        return false;
    }

    public boolean isOnWifi() {

        // Uses the network status kept by the base class plus a known device IP. Example: status
        // NetworkOnly with an IP gives true, and status None gives false.
        if (getNetworkStatus() != NetworkStatusEvent.NetworkStatus.None
                && getNetworkStatus() != NetworkStatusEvent.NetworkStatus.Unknown
                && getIpAddress() != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isPairingRequired() {
        // As a side effect, a missing token is copied from the stored device with the same serial,
        // which ends the need to pair.
        boolean pairingRequired = TextUtils.isEmpty(authToken);
        if (pairingRequired) {
            if (!TextUtils.isEmpty(getSerialNumber())) {
                GarraliaDevice vd = GarraliaDevicesManager.getInstance().findDevice(getSerialNumber());
                if (vd != null && !TextUtils.isEmpty(vd.getAuthToken())) {
                    setAuthToken(vd.getAuthToken());
                    pairingRequired = false;
                }
            }
        }

        return pairingRequired;
    }

    @Override
    public boolean isPictureModeSupported() {
        if (isAudioDevice()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isPowerSupported() {
        return true;
    }

    public boolean isPoweredOn() {
        // Both checks return false during the powering-off window, whatever powerStatus says.
        return !isPoweringOff() && powerStatus == PowerStatus.On;
    }

    public boolean isPoweredOnOrUnknown() {
        return !isPoweringOff() && (powerStatus == PowerStatus.On || powerStatus == PowerStatus.Unknown);
    }

    public boolean isPoweringOff() {

        // Example: after setIsPoweringOff(true) at time T, this returns true until T + 20000 ms
        // and false after, even though the flag stays set.
        long timePowerOff = 20 * 1000;

        long timeLapse = System.currentTimeMillis();
        if (isPoweringOff && (timeLapse - poweredOffTime) < timePowerOff) {
            // Still within 20 seconds of the power off command
            return true;
        }

        return false;
    }

    public boolean isPoweringOn() {


        // Same scheme as isPoweringOff, with a 30 s window.
        long timePowerOn = 30 * 1000;

        long timeLapse = System.currentTimeMillis();
        if (isPoweringOn && (timeLapse - poweredOnTime) < timePowerOn) {
            return true;
        }

        return false;
    }

    public boolean isTvDevice() {
        return this instanceof TelevisionDevice;
    }

    /**
     * Joins an application given the last selected input.  If the TV is powered off, then it will launch
     * with the proper VUE application ID.
     */
    @Override
    public void joinApplication() {
        // The overloads fill in null receiver id, null external id and this device as the cast
        // target.
        joinApplication(null);
    }

    @Override
    public void joinApplication(ResultCallback2<CastApplication> callback) {
        joinApplication(null, null, callback);
    }

    @Override
    public void joinApplication(String receiverAppID, ResultCallback2<CastApplication> callback) {
        joinApplication(receiverAppID, null, callback);
    }

    @Override
    public void joinApplication(final String receiverAppID, final String externalAppId, ResultCallback2<CastApplication> callback) {

        joinApplication(receiverAppID, externalAppId, this, callback);
    }

    @Override
    public void joinApplication(final String receiverAppID, final String externalAppId, GoogleCastableDevice gcd, final ResultCallback2<CastApplication> callback) {
        final ApplicationProvider appProvider = CastManager.getInstance().getApplicationProvider();
        // Branches run in order: no network without a BLE address, then powered off, then no token
        // with an internal receiver, then a cable-box input, then a cast input, then another
        // input, and finally no input. The first match wins. The no-network branch needs an empty
        // BLE address and a status of None or NetworkOnly.
        if (TextUtils.isEmpty(getBluetoothMac()) && (getNetworkStatus() == NetworkStatusEvent.NetworkStatus.None || getNetworkStatus() == NetworkStatusEvent.NetworkStatus.NetworkOnly)) {
            appProvider.getApplication("VUE-NONETWORK", gcd, new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication result) {
                    // Same merge as in launchDeviceApplication. An application with an equal id is
                    // kept, otherwise the old one is left, and the result is then bound, joined
                    // and announced.
                    boolean cacChanged = false;
                    if (castApplication == null) {
                        cacChanged = true;
                    }

                    if (castApplication != null) {
                        if (result != null) {
                            if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        } else {
                            cacChanged = true;
                            castApplication.leave();
                        }
                    }

                    if (cacChanged) {
                        castApplication = result;
                    }

                    if (castApplication != null) {
                        castApplication.setBoundInput(getSelectedInput());
                        castApplication.join();
                    }

                    broadcastApplicationJoinEvent(castApplication);


                    if (callback != null) {
                        callback.callback(castApplication);
                    }
                }
            });
            return;
        }

        // An Off or standby device, or one in its powering-off window, gets the power-off
        // application whatever receiver id was asked for.
        if (!isPoweredOnOrUnknown()) {
            appProvider.getApplication("VUE-POWEROFF", gcd, new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication result) {
                    boolean cacChanged = false;
                    if (castApplication == null) {
                        cacChanged = true;
                    }

                    if (castApplication != null) {
                        if (result != null) {
                            if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        } else {
                            cacChanged = true;
                            castApplication.leave();
                        }
                    }

                    if (cacChanged) {
                        castApplication = result;
                    }

                    if (castApplication != null) {
                        castApplication.setBoundInput(getSelectedInput());
                        castApplication.join();
                    }

                    broadcastApplicationJoinEvent(castApplication);


                    if (callback != null) {
                        callback.callback(castApplication);
                    }
                }
            });
            return;
        }

        // Without a token, the join goes straight through the internal receiver. The result
        // replaces castApplication without the merge, the leave or the join event.
        if (TextUtils.isEmpty(getAuthToken()) && hasInternalChromecastDevice()) {
            final GoogleCastableDevice chromecast = internalChromecast;
            connect(AppContext.getInstance().getContext(), new ConnectCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.callback(null);
                    }
                }

                @Override
                public void onSuccess(String lastSessionId) {
                    chromecast.joinApplication(receiverAppID, externalAppId, gcd, new ResultCallback2<CastApplication>() {
                        @Override
                        public void callback(CastApplication result) {
                            castApplication = result;


                            if (callback != null) {
                                callback.callback(castApplication);
                            }
                        }
                    });
                }
            });
            return;
        }


        ContentProviderDevice cpd = portNameContentProviderDevicesMap.get(getSelectedInput());

        if (cpd != null) {
            // The map is looked up again for each type test. A cable-box input uses a fixed
            // receiver id and passes the box to the provider.
            if (portNameContentProviderDevicesMap.get(getSelectedInput()) instanceof CableBoxUPNPDevice) {
                final CableBoxUPNPDevice cbd = (CableBoxUPNPDevice) portNameContentProviderDevicesMap.get(getSelectedInput());
                if (cbd != null) {
                    appProvider.getApplication("00000000", gcd, cbd, new ResultCallback2<CastApplication>() {
                        @Override
                        public void callback(CastApplication result) {
                            boolean cacChanged = false;
                            if (castApplication == null) {
                                cacChanged = true;
                            }

                            if (castApplication != null) {
                                if (result != null) {
                                    if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                        cacChanged = true;
                                        castApplication.leave();
                                    }
                                } else {
                                    cacChanged = true;
                                    castApplication.leave();
                                }
                            }

                            if (cacChanged) {
                                castApplication = result;
                            }

                            if (castApplication != null) {
                                castApplication.setBoundInput(getSelectedInput());
                                castApplication.join();
                            }
                            broadcastApplicationJoinEvent(castApplication);


                            if (callback != null) {
                                callback.callback(castApplication);
                            }
                        }
                    });
                }
            } else if (portNameContentProviderDevicesMap.get(getSelectedInput()) instanceof GoogleCastableDevice) {
                // The receiver id and external id are passed on as application id and name.
                checkForSmartcastInputAndJoinApplication(appProvider, receiverAppID, externalAppId, gcd, callback);
            } else {
                // A plain input uses the requested receiver id, or "VUE-UNKNOWN" when none was
                // given.
                final String applicationId = TextUtils.isEmpty(receiverAppID) ? "VUE-UNKNOWN" : receiverAppID;
                appProvider.getApplication(applicationId, this, new ResultCallback2<CastApplication>() {
                    @Override
                    public void callback(CastApplication result) {
                        boolean cacChanged = false;
                        if (castApplication == null) {
                            cacChanged = true;
                        }

                        if (castApplication != null) {
                            if (result != null) {
                                if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                    cacChanged = true;
                                    castApplication.leave();
                                }
                            } else {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        }
                        if (cacChanged) {
                            castApplication = result;
                        }
                        if (castApplication != null) {
                            castApplication.setBoundInput(getSelectedInput());
                            castApplication.join();
                        }
                        broadcastApplicationJoinEvent(castApplication);


                        if (callback != null) {
                            callback.callback(castApplication);
                        }
                    }
                });
            }
        } else {
            // A selected input missing from the map, or a null selected input, gets the no-signal
            // application.
            appProvider.getApplication("VUE-NOSIGNAL", gcd, new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication result) {
                    boolean cacChanged = false;
                    if (castApplication == null) {
                        cacChanged = true;
                    }

                    if (castApplication != null) {
                        if (result != null) {
                            if (!castApplication.getApplicationId().equalsIgnoreCase(result.getApplicationId())) {
                                cacChanged = true;
                                castApplication.leave();
                            }
                        } else {
                            cacChanged = true;
                            castApplication.leave();
                        }
                    }
                    if (cacChanged) {
                        castApplication = result;
                    }

                    if (castApplication != null) {
                        castApplication.setBoundInput(getSelectedInput());
                        castApplication.join();
                    }

                    broadcastApplicationJoinEvent(castApplication);


                    if (callback != null) {
                        callback.callback(castApplication);
                    }
                }
            });
        }


    }

    @Override
    public long lastEncounteredAt() {
        // Without an internal receiver the device reports never having been seen.
        if (hasInternalChromecastDevice()) {
            return super.lastEncounteredAt();
        }

        return 0;
    }

    @Override
    public void launchApplication(String appId, final MediaInfo info, final MediaLoadCallback callback) {
        if (hasInternalChromecastDevice()) {
            internalChromecast.launchApplication(appId, info, callback);
        } else {
            if (callback != null) {
                callback.onRemoteMediaLoadError("No internal chromecast device found.");
            }
        }
    }

    @Override
    public void launchApplication(final String applicationId, final ProgramFormatPlayInfo programFormatPlayInfo, final MediaLoadCallback callback) {
        if (hasInternalChromecastDevice()) {
            internalChromecast.launchApplication(applicationId, programFormatPlayInfo, callback);
        } else {
            if (callback != null) {
                callback.onRemoteMediaLoadError("No internal chromecast device found.");
            }
        }
    }

    @Override
    public boolean leaveApplication() {
        boolean ret = true;

        // Always returns true. The stored application is left by this method when there is no
        // internal receiver, when the receiver's leave returns false, or when the application has
        // the listed special id. The field is cleared in every case.
        if (hasInternalChromecastDevice()) {
            ret = internalChromecast.leaveApplication();
        } else {
            ret = false;
        }

        // The Smartcast HomeCast application is always left explicitly
        if (castApplication != null && "0BBB4852".equals(castApplication.getApplicationId())) {

            Logger.builder()
                    .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                    .message("Leaving SmartcastHomeCastApplication. Name:%s Id:%s ", castApplication.getApplicationName(), castApplication.getApplicationId())
                    .error();

            ret = false;
        }

        if (!ret) {
            if (castApplication != null) {
                castApplication.leave();
            }
        }

        castApplication = null;

        return true;
    }

    @Override
    public boolean needPairing() {
        // An Off or standby device reports no pairing need. Key, mute and volume commands then go
        // over the REST remote instead of the internal receiver.
        if (!isPoweredOnOrUnknown()) {
            Logger.log(GarraliaDevice.class, "pairingx", getFriendlyName() + " power state is " + getPowerStatus());
            return false;
        }

        return isPairingRequired();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (castableDeviceConnectionCallback != null) {
            castableDeviceConnectionCallback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(String lastSessionId) {
        if (castableDeviceConnectionCallback != null) {
            castableDeviceConnectionCallback.onSuccess(lastSessionId);
        }
    }


    /**
     * Checks the device power state over WiFi, or over BLE when not on WiFi and tryBLE is false.
     *
     * @param tryBLE
     * @param uptimeCheckHandler
     */
    public void performUptimeCheck(boolean tryBLE, final ResponseListener<VZPowerStatusValue> uptimeCheckHandler) {
        // Both the Wi-Fi and BLE paths read the same state endpoint, and getUptimeCheckHandler
        // parses the reply.
        final String powerModeEndpoint = VZRestEndpoint.pathOrEmpty(VZRestEndpoint.STATE_DEVICE_POWER_MODE);

        if (!isOnWifi() && !tryBLE) {
            if (!TextUtils.isEmpty(getBluetoothMac())) {
                Logger.log(GarraliaDevice.class, "uptimex", "Doing Uptime Check over BLE...");

                // The tag includes the BLE address, so each device's uptime requests can be told
                // apart in the queue. They run at priority 4.
                final BLERequest request = new BLERequest<>(getBluetoothMac(), "uptime_check_" + getBluetoothMac(), RestConstants.RestRequestType.GET, "dynamic", powerModeEndpoint, null, getUptimeCheckHandler(uptimeCheckHandler));
                request.setPriority(4);

                GarraliaDeviceApi.getInstance().queueBLERequest(request);

            } else {
                Logger.log(GarraliaDevice.class, "uptimex", "Can't Uptime Check over WIFI or BLE...");

                // With no path to the device, Unknown is reported at once. The handler is used
                // without a null check, so it is required.
                uptimeCheckHandler.success(new VZPowerStatusValue(PowerStatus.Unknown));
            }
        } else {
            final String hostAddress = getHostAddress();
            if (!TextUtils.isEmpty(hostAddress)) {
                Logger.builder().withClass(GarraliaDevice.class).withTag("uptimex").message("Doing Uptime Check over WiFi...").debug();
                // The Wi-Fi uptime read sends no auth token.
                GarraliaDeviceApi.getInstance().requestGenericTVSettings(null, hostAddress, powerModeEndpoint, getUptimeCheckHandler(uptimeCheckHandler));
            } else {

                Logger.e(TAG, "performUptimeCheck: host IP address is empty for " + toString());

                // With Wi-Fi in use but no host address, the device is marked Off at once and the
                // handler gets an error with both arguments null.
                setPowerStatus(VZPowerStatusValue.PowerStatus.Off);
                setIsPoweringOff(false);
                setPingCheckPending(false);
                uptimeCheckHandler.error(null, null);
            }
        }

    }

    /**
     * Power the device off
     */
    public void powerOff() {
        setPowerState(false);
    }

    /**
     * Power the device on
     */
    public void powerOn() {
        setPowerState(true);
    }

    /**
     * Send a previous channel command via the remote control
     */
    @Override
    public void prevChannel() {
        try {
            getRemoteControl().previousChannel(commandThrottlingHandler);
        } catch (RouteInfoNotSetException rinse) {
            rinse.printStackTrace();
        }
    }

    /**
     * Removes delayed events from the handler queue
     */
    public void removeDelayedMessages() {
        // Cancels the pending power-off steps. Dropping the off check means handlePowerOffRequest
        // will not run, so Off is set here directly.
        if (powerHandler != null) {
            if (powerHandler.hasMessages(SUSPEND_UPTIME_CHECK)) {
                powerHandler.removeMessages(SUSPEND_UPTIME_CHECK);

                Logger.builder().withClass(GarraliaDevice.class).withTag("UpTimeCheck").message("Removing SUSPEND_UPTIME_CHECK").debug();
            }

            if (powerHandler.hasMessages(CHECK_POWER_STATUS_OFF)) {
                powerHandler.removeMessages(CHECK_POWER_STATUS_OFF);

                final PowerStatus newPowerState = PowerStatus.Off;

                //Force state into Power Off Mode
                setPowerStatus(newPowerState);

                Logger.builder().withClass(GarraliaDevice.class).withTag("UpTimeCheck").message("Removing CHECK_POWER_STATUS_OFF as user switched devices from %s: and set PowerStatus to %s", getFriendlyName(), getPowerStatus().name()).debug();
            }

        }
    }

    /**
     * Remove any registered message callbacks
     *
     * @param namespace
     */
    @Override
    public void removeMessageReceivedCallbacks(final String namespace) {
        if (hasInternalChromecastDevice()) {
            internalChromecast.removeMessageReceivedCallbacks(namespace);
        }
    }

    /**
     * Remove a bssid from the list
     *
     * @param bssid
     */
    public void removeNetworkBSSID(String bssid) {
        networkBSSIDList.remove(bssid);
    }

    public void requestCountry(final ResultCallback2<ListSetting> callback, boolean legacyCall) {
        String endpoint;
        // The legacy endpoint is used only for the retry that getCountryResponseHandler makes
        // after the first call fails.
        if (legacyCall) {
            endpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_COUNTRY_LEGACY);
        } else {
            endpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_COUNTRY);
        }

        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), endpoint, getCountryResponseHandler(callback, legacyCall));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.GET, "dynamic", endpoint, null, getCountryResponseHandler(callback, legacyCall));
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            if (callback != null) {
                callback.callback(null);
            }

            return;
        }
    }

    /**
     * Request the Current Input from the TV
     */
    public void requestCurrentInput(RequestCurrentInputCallback callback) {
        final String endpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_CURRENT_INPUT);
        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), endpoint, getCurrentInputHandler(callback));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            // Tagged per BLE address and queued at priority 4, like the uptime check.
            final BLERequest request = new BLERequest<>(getBluetoothMac(), "current_input_" + getBluetoothMac(), RestConstants.RestRequestType.GET, "dynamic", endpoint, null, getCurrentInputHandler(callback));
            request.setPriority(4);
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            if (callback != null) {
                callback.onError(null, null);
            }

            return;
        }
    }

    public void requestCurrentSmartCastApplication(String authToken,
                                                   String hostAddress,
                                                   ResponseListener<JSONObject> responseListener) {
        // Reports failure at once with both arguments null. Since the method is public and
        // non-final, a subclass can supply a real query. Until then, joins for a cast input end
        // with a null result.
        responseListener.error(null, null);
    }

    /**
     * Requests the NETWORK TV SETTING from a dynamic tv settings endpoint
     * and parses out the mac addresses
     *
     * @param callback
     */
    public void requestMacAddresses(final ResultCallback2<Boolean> callback) {
        // Wi-Fi only: without an IP the callback gets false at once.
        if (getIpAddress() != null) {
            final String requestEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_NETWORK_INFORMATION);
            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), requestEndpoint, new ResponseListener<BatteryState>() {
                @Override
                public void error(VolleyError volleyError, RestConstants.RestError restError) {
                    if (callback != null) {
                        callback.callback(false);
                    }
                }

                @Override
                public void success(BatteryState response) {
                    encountered();
                    if (response != null && response.isSuccess() && response.hasItems()) {

                        MacAddressSetting macAddressSetting;
                        BaseSetting[] baseSettings = response.getItems();
                        boolean wifiMacFound = false;
                        boolean ethernetMacFound = false;
                        // Only MAC-typed items named for WLAN or RJ45 count, and empty values are
                        // ignored. The loop stops once both are found. Example: a Wi-Fi MAC found
                        // but no Ethernet MAC stores wifiMac yet reports false.
                        for (BaseSetting setting : baseSettings) {
                            if (setting.getType() == VZSettingType.T_MAC_ADDRESS_V1) {
                                if (setting.getName().equalsIgnoreCase(VZRestEndpoint.G_WLAN_MAC_ADDRESS.getSegment())) {
                                    macAddressSetting = (MacAddressSetting) setting;
                                    final String macAddress = macAddressSetting.getValue();

                                    if (!TextUtils.isEmpty(macAddress)) {
                                        wifiMac = macAddress;
                                        wifiMacFound = true;
                                    }
                                } else if (setting.getName().equalsIgnoreCase(VZRestEndpoint.G_RJ45_MAC_ADDRESS.getSegment())) {
                                    macAddressSetting = (MacAddressSetting) setting;
                                    final String macAddress = macAddressSetting.getValue();

                                    if (!TextUtils.isEmpty(macAddress)) {
                                        ethMac = macAddress;
                                        ethernetMacFound = true;
                                    }
                                }
                            }

                            // Got WIFI and ETHERNET mac address
                            if (wifiMacFound && ethernetMacFound) {
                                break;
                            }
                        }

                        if (callback != null) {
                            callback.callback(wifiMacFound && ethernetMacFound);
                        }
                    } else if (callback != null) {
                        callback.callback(false);
                    }
                }
            });
        } else if (callback != null) {
            callback.callback(false);
        }
    }


    /**
     * Request Power Mode info from the device power mode endpoint
     *
     * @param responseHandler
     */
    public void requestPowerMode(final PowerStatusHandler responseHandler) {
        // Reports the power status without storing it; the caller decides what to do with it.
        final String powerModeEndpoint = VZRestEndpoint.pathOrEmpty(VZRestEndpoint.STATE_DEVICE_POWER_MODE);
        GarraliaDeviceApi.getInstance().requestGenericTVSettings(getAuthToken(), getHostAddress(), powerModeEndpoint, new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {
                final StatusInfo status = GarraliaDeviceApi.fetchStatusFromError(volleyError);
                if (status != null && status.isUnauthorized() && !TextUtils.isEmpty(getAuthToken())) {
                    GarraliaDeviceApi.ensureAccurateDeviceBeforeUnpairing(GarraliaDevice.this);
                }

                // A ServerError counts as the device being on, since it replied. Any other error
                // counts as Off.
                if (volleyError instanceof ServerError) {
                    //Special Cases.
                    Logger.e("GarraliaDevice", "requestPowerMode: ServerError so moving on");
                    volleyError.printStackTrace();
                    responseHandler.onPowerStatus(new VZPowerStatusValue(PowerStatus.On));
                } else {
                    responseHandler.onPowerStatus(new VZPowerStatusValue(PowerStatus.Off));
                }
            }

            @Override
            public void success(BatteryState response) {
                if (response != null && response.isSuccess() && response.hasItems()) {

                    BaseSetting[] baseSettings = response.getItems();

                    if (baseSettings != null && baseSettings.length > 0) {
                        BaseSetting setting = baseSettings[0];

                        if (setting.getType() == VZSettingType.T_VALUE_V1) {
                            ValueSetting powerSetting = (ValueSetting) setting;

                            PowerStatus newPowerState = powerSetting.getValue().floatValue() == 1.0F ? PowerStatus.On : PowerStatus.ActiveStandbyHigh;
                            responseHandler.onPowerStatus(new VZPowerStatusValue(newPowerState));
                            return;
                        }
                    }
                }

                // A success without a usable value item is also taken as On.
                responseHandler.onPowerStatus(new VZPowerStatusValue(PowerStatus.On));
            }
        });
    }

    /**
     * Requests the Device Serial and Model info from a dynamic tv settings endpoint
     *
     * @param callback
     */
    public void requestSerialAndModelAndCastName(final ResultCallback2<Boolean> callback) {
        if (getIpAddress() != null) {
            final String requestEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_DEVICE_SYSTEM_INFO);
            // Computed before the request, so getGarraliaDeviceInfo() must not be null here. Used
            // when the response carries no model name.
            final String defaultModelName = (isTvDevice() ? getGarraliaDeviceInfo().getDisplayModelName() : getGarraliaDeviceInfo().getModelName());
            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), requestEndpoint, new ResponseListener<BatteryState>() {
                @Override
                public void error(VolleyError volleyError, RestConstants.RestError restError) {
                    if (callback != null) {
                        callback.callback(false);
                    }
                }

                @Override
                public void success(BatteryState response) {
                    encountered();
                    if (response != null && response.isSuccess() && response.hasItems()) {

                        StringSetting stringSetting;
                        BaseSetting[] baseSettings = response.getItems();
                        boolean serialFound = false;
                        boolean modelFound = false;
                        // Only string items are read: cast name, serial and model name, matched by
                        // name ignoring case. Empty values leave the stored ones untouched.
                        for (BaseSetting setting : baseSettings) {
                            if (setting.getType() == VZSettingType.T_STRING_V1) {
                                if (setting.getName().equalsIgnoreCase(VZRestEndpoint.G_CAST_NAME.getSegment())) {
                                    stringSetting = (StringSetting) setting;
                                    final String friendlyName = stringSetting.getValue();

                                    if (!TextUtils.isEmpty(friendlyName)) {
                                        GarraliaDevice.this.friendlyName = friendlyName.trim();
                                    }

                                } else if (setting.getName().equalsIgnoreCase(VZRestEndpoint.G_SERIAL.getSegment())) {
                                    stringSetting = (StringSetting) setting;
                                    final String serial = stringSetting.getValue();

                                    if (!TextUtils.isEmpty(serial)) {
                                        setSerialNumber(serial.trim());

                                        // Found only if the serial stored through setSerialNumber
                                        // reads back non-empty.
                                        serialFound = !TextUtils.isEmpty(getSerialNumber());
                                    }
                                } else if (setting.getName().equalsIgnoreCase(VZRestEndpoint.G_MODEL_NAME.getSegment())) {
                                    stringSetting = (StringSetting) setting;
                                    final String modelName = stringSetting.getValue();

                                    if (!TextUtils.isEmpty(modelName)) {
                                        vzModelName = modelName.trim();
                                        modelFound = true;
                                    }

                                }
                            }

                            // Stop once serial, model and name are known
                            if (serialFound && modelFound && !TextUtils.isEmpty(friendlyName)) {
                                break;
                            }


                        }

                        // With no model item in the reply, the model falls back to the device-info
                        // name captured before the request.
                        if (!modelFound) {
                            vzModelName = defaultModelName;
                        }

                        if (callback != null) {
                            // The result reflects only the serial. A missing model or name does
                            // not make it false.
                            callback.callback(serialFound);
                        }
                    } else if (callback != null) {
                        callback.callback(false);
                    }
                }
            });
        } else if (callback != null) {
            callback.callback(false);
        }
    }

    public void requestToSAcceptanceState() {
        final String endpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_CAST_TOS_ACCEPTED);
        // Wi-Fi is chosen by a known IP alone, not by isOnWifi. With neither IP nor BLE address
        // nothing is sent and the flag is left as it was.
        if (getIpAddress() != null) {
            GarraliaDeviceApi.getInstance().requestDynamicSettings(getAuthToken(), getHostAddress(), endpoint, getTosAcceptanceStateCallback());
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            // Over BLE the setting's hash is fetched first, then sent as HASHVAL in the GET body.
            // A failed or null hash clears the flag without storing the device.
            GarraliaDeviceApi.getInstance().fetchHashForSettingViaBLE(getBluetoothMac(), endpoint, new GarraliaDeviceApi.HashCallback<Long>() {
                @Override
                public void failure(VolleyError objVolleyError) {


                    hasAcceptedToS = false;

                    Logger.log(GarraliaDevice.class, "blex", "Accepted TOS FALSE! - ERROR HASH");
                }

                @Override
                public void success(Long hashVal) {
                    if (hashVal == null) {

                        hasAcceptedToS = false;

                        Logger.log(GarraliaDevice.class, "blex", "Accepted TOS FALSE! - NO HASH");

                        return;
                    }

                    final JsonObject json = new JsonObject();
                    json.addProperty("HASHVAL", hashVal);

                    final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.GET, "dynamic", endpoint, json, getTosAcceptanceStateCallback());
                    GarraliaDeviceApi.getInstance().queueBLERequest(request);
                }
            });
        }
    }

    /**
     * Select this TV by connecting to the TV
     *
     */
    @Override
    public void select() {
        super.select();

        if (hasInternalChromecastDevice()) {
            // Adds the internal receiver as the cast input only if that key is absent. The
            // selected input becomes the cast input only when none was selected.
            if (!portNameContentProviderDevicesMap.containsKey(CAST_INPUT)) {
                portNameContentProviderDevicesMap.put(CAST_INPUT, internalChromecast);
                mSelectedInput = StringUtils.firstNonEmpty(mSelectedInput, CAST_INPUT);
            }
            internalChromecast.select();
        }

        // Reports success at once to whatever connect callback is stored, which may belong to an
        // earlier caller.
        onSuccess(getDeviceId());
    }

    /**
     * Select this TV by connecting to the TV
     *
     * @param c
     * @param callback
     */
    @Override
    public void select(Context c, ConnectCallback callback) {
        // Marks the device selected and stores the callback before any connect starts, so results
        // from the receiver reach this caller.
        setSelected(true);
        castableDeviceConnectionCallback = callback;

        if (hasInternalChromecastDevice()) {
            if (!portNameContentProviderDevicesMap.containsKey(CAST_INPUT)) {
                portNameContentProviderDevicesMap.put(CAST_INPUT, internalChromecast);
                mSelectedInput = StringUtils.firstNonEmpty(mSelectedInput, CAST_INPUT);
            }
            internalChromecast.select(c, this);
        } else {
            // Without an internal receiver there is nothing to connect to, so the application is
            // joined directly.
            joinApplication();
        }

        onSuccess(getDeviceId());
    }

    /**
     * The live device last selected, until it is unselected; copies built from the stored devices
     * never set it.
     */
    public static GarraliaDevice getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Unselecting a device that is not the current one leaves the static reference alone.
        if (selected) {
            selectedDevice = this;
        } else if (selectedDevice == this) {
            selectedDevice = null;
        }
    }

    /**
     * For OOBE, select this TV by calling setSelected(true) and calling success on the callback
     *
     * @param callback
     */
    public void selectForOOBE(ConnectCallback callback) {
        // Skips any connection: the device is marked selected and the callback gets success at
        // once with the device id.
        setSelected(true);

        castableDeviceConnectionCallback = callback;

        onSuccess(getDeviceId());
    }

    /**
     * Select an input from the list of inputs
     *
     * @param hdmiID
     */
    public void selectInput(String hdmiID) {
        selectInput(hdmiID, null);
    }

    public void selectInput(final String hdmiID, final ResultCallback2 callback) {

        // The callback is passed only to the rejoin after a failed change. A successful change
        // never calls it.
        final ResponseListener<BatteryState> inputHandler = new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError volleyError, RestConstants.RestError restError) {

                joinApplication(callback);
            }

            @Override
            public void success(BatteryState response) {
                encountered();
                if (response != null && response.isSuccess() && response.hasItems()) {
                    // When the new input belongs to a known device, that device's id becomes the
                    // current cable box.
                    if (portNameContentProviderDevicesMap.containsKey(hdmiID)) {
                        CableBoxManager.getInstance().setCurrentCableBox(portNameContentProviderDevicesMap.get(hdmiID).getDeviceId());
                    }

                    // setSelectedInput joins the new input's application, and restores the old
                    // input if that join fails.
                    setSelectedInput(hdmiID);

                } else if (response != null && !response.isSuccess()) {
                    joinApplication(callback);
                }
            }
        };

        final String currentInputEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_CURRENT_INPUT);

        final JsonObject json = new JsonObject();
        // The change is sent as a MODIFY request with the input name as the value.
        json.addProperty("REQUEST", "MODIFY");
        json.addProperty("VALUE", hdmiID);
        final VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());

        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().setValueFor(Request.Priority.NORMAL, connectionInfo, currentInputEndpoint, json, inputHandler);
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.PUT, "dynamic", currentInputEndpoint, json, inputHandler);
            GarraliaDeviceApi.getInstance().queueBLERequestPutFetchHash(request);
        } else {
            // With no transport nothing is sent and the callback is never called.
            return;
        }
    }

    @Override
    public void sendMessageToApplication(String chromecastNamespace, String message, ApplicationMessageCallback callback) {
        if (hasInternalChromecastDevice()) {
            internalChromecast.sendMessageToApplication(chromecastNamespace, message, callback);
        }
    }

    public void setAuthToken(final String authToken) {
        this.authToken = authToken;


        // Pushes the token into an existing remote control. A remote built later reads it from
        // this field.
        if (remoteControl != null) {
            remoteControl.setAuthToken(authToken);
        }
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    /**
     * Set this device's cast application data
     *
     * @param application
     */
    @Override
    public void setCastApplication(CastApplication application) {
        // When the current application has the listed special id, the new one is also handed to
        // the internal receiver.
        if (castApplication != null && "0BBB4852".equals(castApplication.getApplicationId())) {
            Logger.builder()
                    .withClass(GarraliaDevice.class).withTag(TAG_HTML_5_PLAYBACK)
                    .message("Executing updating Application ID(0BBB4852) for device %s To Application ID(%s)", getFriendlyName(), application != null ? application.getApplicationId() : "null")
                    .debug();
            if (internalChromecast != null) {
                internalChromecast.setCastApplication(application);
            }
        }

        castApplication = application;
        // The application must be non-null, since it is pointed back at this device without a
        // check.
        castApplication.setCastableDevice(this);
    }

    public void setEthernetMacAddress(String ethMac) {
        this.ethMac = ethMac;
    }

    @Override
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setHasAcceptedToS(boolean hasAcceptedToS) {
        this.hasAcceptedToS = hasAcceptedToS;
    }

    /**
     * Set this device's internal chromecast object
     *
     * @param internalChromecast
     */
    public void setInternalChromecast(GoogleCastableDevice internalChromecast) {
        boolean shouldJoinAfterUpdate = false;

        if (this.internalChromecast != null) {

            // If the selected input was on the old receiver, its application is left before the
            // swap and rejoined after.
            if (portNameContentProviderDevicesMap.get(getSelectedInput()) instanceof GoogleCastableDevice) {
                shouldJoinAfterUpdate = true;
                leaveApplication();
            }
        }

        this.internalChromecast = internalChromecast;
        this.portNameContentProviderDevicesMap.put(CAST_INPUT, this.internalChromecast);
        // The new receiver must be non-null: it replaces the cast input entry and sets the device
        // id.
        this.deviceId = this.internalChromecast.getDeviceId();

        if (shouldJoinAfterUpdate) {
            joinApplication();
        }
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;

        // Pushes the parsed address into an existing remote control.
        if (remoteControl != null) {
            remoteControl.setIpAddress(getIpAddress());
        }
    }

    public void setIsPoweringOff(boolean isPoweringOff) {
        // The timestamp starts the window that isPoweringOff measures. Clearing the flag also
        // zeroes the timestamp.
        poweredOffTime = isPoweringOff ? System.currentTimeMillis() : 0;
        this.isPoweringOff = isPoweringOff;
    }

    public void setIsPoweringOn(boolean isPoweringOn) {
        poweredOnTime = isPoweringOn ? System.currentTimeMillis() : 0;
        this.isPoweringOn = isPoweringOn;
    }

    public void setLastInputPoll(long lastInputPoll) {
        this.lastInputPoll = lastInputPoll;
    }

    public void setLastKnownSsid(String ssid) {
        this.lastKnownSsid = ssid;
    }

    public void setLastPingCheck(long lastPingCheck) {
        this.lastPingCheck = lastPingCheck;
    }

    /**
     * Sets up namespaces for messaging on the internal chromecast object
     *
     * @param namespace
     * @param callback
     */
    @Override
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        Cast.MessageReceivedCallback passThroughMessageCallback;

        if (hasInternalChromecastDevice()) {
            // Wraps the caller's callback so each message marks the device as encountered. An
            // IllegalArgumentException from the callback is logged instead of thrown.
            passThroughMessageCallback = new Cast.MessageReceivedCallback() {
                @Override
                public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
                    encountered();

                    if (callback != null) {
                        try {
                            callback.onMessageReceived(castDevice, namespace, message);
                        } catch (IllegalArgumentException iae) {
                            Logger.builder().message("Error handling message from cast device namespace: %s - message: %s", namespace, message).withClass(GarraliaDevice.class).withThrowable(iae).warn();
                        }
                    }
                }
            };

            internalChromecast.setMessageReceivedCallbacks(namespace, passThroughMessageCallback);
        }
    }

    @Override
    public void setMute(boolean toMute) {
        // While pairing is needed, mute goes to the internal receiver, and the local flag is set
        // only when one exists.
        if (needPairing()) {
            if (hasInternalChromecastDevice()) {
                internalChromecast.setMute(toMute);
                muted = toMute;
            }

            return;
        }
        // The volume throttle is cleared before the command. The mute flag is set as soon as the
        // command is queued, not when the device confirms it.
        waitingCommandCallback = false;
        try {
            if (toMute) {
                getRemoteControl().mute(commandThrottlingHandler);
            } else {
                getRemoteControl().unmute(commandThrottlingHandler);
            }

            muted = toMute;
        } catch (RouteInfoNotSetException rinse) {
            // Mute state stays unchanged when the command can't be sent
        }
    }

    @Override
    public void setNetworkStatus(NetworkStatusEvent.NetworkStatus networkStatus) {
        super.setNetworkStatus(networkStatus);
        // Each network status change moves the remote control to the matching transport.
        updateRemoteConnectivity();
    }

    /**
     * Set the pairingCode method
     *
     * @param pairedMethod
     */
    public void setPairedMethod(@PairedMethod int pairedMethod) {
        this.pairedMethod = pairedMethod;
    }

    /**
     * Sets picture mode setting
     *
     * @param modeValue value to set
     * @param callback  result
     */
    public void setPictureMode(final String modeValue, final ResultCallback2<Boolean> callback) {
        final String setPictureModeEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_PICTURE_MODE);

        final JsonObject json = new JsonObject();
        json.addProperty("REQUEST", "MODIFY");
        json.addProperty("VALUE", modeValue);

        // Over Wi-Fi only a television may change picture mode. The BLE path has no such check.
        if (isOnWifi()) {
            if (isTvDevice()) {
                setPictureModeOverWifi(setPictureModeEndpoint, json, callback);
            } else {
                Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("Shouldn't be able to get here - Picture mode trying to be set on a device without a display").debug();

                if (callback != null) {
                    callback.callback(false);
                }
            }
        } else if (StringUtils.isNotEmpty(getBluetoothMac())) {
            setPictureModeOverBle(setPictureModeEndpoint, json, callback);
        } else if (callback != null) {
            callback.callback(false);
        }
    }

    public void setPictureModeInfluenced(boolean pictureModeInfluenced) {
        this.hasPictureModeInfluenced = pictureModeInfluenced;
    }

    public void setPingCheckPending(boolean pending) {
        pingCheckPending = pending;
    }

    @Override
    public void setPortCName(String cName) {
        internalChromecast.setPortCName(cName);
    }

    @Override
    public void setPortName(String portName) {
        internalChromecast.setPortName(portName);


    }

    /**
     * Sets power mode setting
     *
     * @param modeValue value to set
     * @param callback  result
     */
    public void setPowerMode(final String modeValue, final ResultCallback2<Boolean> callback) {
        Logger.log(getClass(), POWER_MODE_TAG, "ENTER setPowerMode");

        final String setPowerModeEndpoint;

        final JsonObject json = new JsonObject();
        json.addProperty("REQUEST", "MODIFY");
        json.addProperty("VALUE", modeValue);

        if (isOnWifi()) {

            // Over Wi-Fi, audio devices use their own eco power endpoint, and a device that is
            // neither type reports false. Over BLE the TV power-mode endpoint is always used.
            if (isTvDevice()) {
                setPowerModeEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_POWER_MODE);
            } else if (isAudioDevice()) {
                setPowerModeEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_ECO_POWER_AUDIO_ONLY);
            } else {
                setPowerModeEndpoint = null;
            }

            if (setPowerModeEndpoint != null) {
                Logger.log(getClass(), POWER_MODE_TAG, "audio set endpoint: " + setPowerModeEndpoint);
                setPowerModeOverWifi(setPowerModeEndpoint, json, callback);
            } else if (callback != null) {
                callback.callback(false);
            }
        } else if (StringUtils.isNotEmpty(getBluetoothMac())) {
            setPowerModeEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_POWER_MODE);
            setPowerModeOverBle(setPowerModeEndpoint, json, callback);
        } else if (callback != null) {
            callback.callback(false);
        }
    }

    public void setPowerModeInfluenced(boolean powerModeInfluenced) {
        this.hasPowerModeInfluenced = powerModeInfluenced;
    }

    /**
     * Power the device on (remote command, BLE wake or wake-on-LAN) or off
     *
     * @param toPowerOn
     */
    protected void setPowerState(boolean toPowerOn) {
        // The power-on choices run in order: remote command when the device is known to be in
        // standby, else BLE wake when a BLE address is known, else wake-on-LAN when any MAC is
        // known. With none of these, only the powering-on flag is set.
        setLastPingCheck(0);

        if (toPowerOn) {
            setIsPoweringOn(true);

            if (checkIsActiveStandbyWhenOff()) {
                try {
                    // Success marks the device On and resumes polling. An error only clears the
                    // powering-on flag.
                    getRemoteControl().powerOn(new ResponseListener<BatteryState>() {
                        @Override
                        public void error(VolleyError volleyError, RestConstants.RestError restError) {
                            String msg = volleyError != null ? volleyError.getLocalizedMessage() : null;
                            if (TextUtils.isEmpty(msg)) {
                                msg = "unknown error";
                            }
                            Logger.e(GarraliaDevice.class.getSimpleName(), msg);
                            setIsPoweringOn(false);
                        }

                        @Override
                        public void success(BatteryState response) {
                            setIsPoweringOn(false);
                            setIsPoweringOff(false);
                            setPowerStatus(PowerStatus.On);

                            // EventBus
                            AppEventBus eventBus = AppContext.getInstance().getEventBus();
                            Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus StartStopDevicePollingEvent (GarraliaDevice setPowerState) for %s", getDeviceId()).info();
                            eventBus.post(new StartStopDevicePollingEvent(true));
                        }
                    });
                } catch (RouteInfoNotSetException rinse) {
                    rinse.printStackTrace();
                    setIsPoweringOn(false);
                }
            } else if (!TextUtils.isEmpty(getBluetoothMac())) {
                // onWakeStarted pauses device polling. onConnected and onError both rejoin the
                // application and resume polling, and both stop the BLE server when Wi-Fi is
                // available.
                GarraliaDeviceApi.getInstance().wakeupDeviceViaBle(getBluetoothMac(), RestBleService.WakeupType.BLE, getWifiMacAddress(), getEthernetMacAddress(), new WakeOnBleCallback() {
                    @Override
                    public void onConnected() {
                        Logger.log(getClass(), "blex", "Wake device on BLE -> onConnected()");
                        setIsPoweringOn(false);
                        setIsPoweringOff(false);
                        setPowerStatus(PowerStatus.On);

                        if (isOnWifi()) {
                            GarraliaDeviceApi.getInstance().stopBLEServer(getBluetoothMac());
                        }

                        joinApplication(new ResultCallback2<CastApplication>() {
                            @Override
                            public void callback(CastApplication result) {

                            }
                        });

                        // EventBus
                        AppEventBus eventBus = AppContext.getInstance().getEventBus();
                        Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus StartStopDevicePollingEvent (GarraliaDevice setPowerState) for %s", getDeviceId()).info();
                        eventBus.post(new StartStopDevicePollingEvent(true));
                    }

                    @Override
                    public void onWakeStarted() {
                        Logger.log(getClass(), "blex", "Wake device on BLE -> onWakeStarted()");

                        // EventBus

                        AppEventBus eventBus = AppContext.getInstance().getEventBus();
                        Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus StartStopDevicePollingEvent (GarraliaDevice setPowerState) for %s", getDeviceId()).info();
                        eventBus.post(new StartStopDevicePollingEvent(false));
                    }

                    @Override
                    public void onError() {
                        Logger.log(getClass(), "blex", "Wake device on BLE -> onError()");
                        if (isOnWifi()) {
                            GarraliaDeviceApi.getInstance().stopBLEServer(getBluetoothMac());
                        }

                        joinApplication(new ResultCallback2<CastApplication>() {
                            @Override
                            public void callback(CastApplication result) {
                            }
                        });

                        // EventBus
                        AppEventBus eventBus = AppContext.getInstance().getEventBus();
                        Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus StartStopDevicePollingEvent (GarraliaDevice setPowerState) for %s", getDeviceId()).info();
                        eventBus.post(new StartStopDevicePollingEvent(true));
                    }
                });
            } else if (!TextUtils.isEmpty(getWifiMacAddress()) || !TextUtils.isEmpty(getEthernetMacAddress())) {
                // Wake-on-LAN gives no reply. The status is left as it was, and the powering-on
                // flag lapses after 30 s unless an uptime check reports On first.
                wakeOnHandler.sendWakeUp(AppContext.getInstance().getContext(), getWifiMacAddress(), getEthernetMacAddress(), RestBleService.UNIQUE_ID.ANDROID_ID, getBluetoothMac());
            }
            return;
        }

        try {
            if (powerHandler != null) {
                // Example: an off command at time T runs handlePowerOffRequest at T + 2 s. Until T
                // + 4 s, uptime results saying On are ignored, and at T + 4 s the powering-off
                // flag is cleared.
                powerHandler.sendMessageAtTime(Message.obtain(powerHandler, SUSPEND_UPTIME_CHECK), SystemClock.uptimeMillis() + 4000);
                powerHandler.sendMessageAtTime(Message.obtain(powerHandler, CHECK_POWER_STATUS_OFF), SystemClock.uptimeMillis() + 2000);
            }
            getRemoteControl().powerOff(commandThrottlingHandler);
        } catch (RouteInfoNotSetException rinse) {
            rinse.printStackTrace();
        }
    }

    public void setPowerStatus(PowerStatus newPowerState) {
        this.powerStatus = newPowerState;
    }

    @Override
    public void setRouteInfoWithCastDevice(MediaRouter.RouteInfo routeInfo, CastDevice castDevice) {
        // With no receiver yet, one is built from the route, added as the cast input and given the
        // device id. Such a new receiver is never left here.
        boolean cc = (internalChromecast == null);
        boolean skipLeave = cc;
        boolean needJoin = false;

        if (cc) {
            this.internalChromecast = new CastableDevice(routeInfo);
            this.portNameContentProviderDevicesMap.put(CAST_INPUT, this.internalChromecast);

            // Update device ID to what is in castDevice
            deviceId = castDevice.getDeviceId();
        }

        if (internalChromecast.getCastDevice() == null) {
            skipLeave = true;
        }

        // The current application is left only when an existing receiver already had a CastDevice
        // and the cast input is selected; it is rejoined after the route update.
        if (!skipLeave && mSelectedInput != null && mSelectedInput.equals(CAST_INPUT)) {
            leaveApplication();
            needJoin = true;
        }


        // An existing receiver gets the new route, and the device id follows the new CastDevice.
        if (!cc) {
            internalChromecast.setRouteInfoWithCastDevice(routeInfo, castDevice);
            deviceId = castDevice.getDeviceId();
        }


        if (needJoin) {
            final ResultCallback2<CastApplication> cac = new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication result) {

                    Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus SelectedCastDeviceChangedEvent (GarraliaDevice setRouteInfoWithCastDevice) for %s", getDeviceId()).info();
                    AppContext.getInstance().getEventBus().post(new SelectedCastDeviceChangedEvent(getDeviceId()));

                    AppContext.getInstance().getEventBus().post(new ApplicationUpdatedEvent(getDeviceId()));

                }
            };

            // After reconnecting, the rejoin posts SelectedCastDeviceChangedEvent and
            // ApplicationUpdatedEvent. A connect error posts them as well.
            connect(AppContext.getInstance().getContext(), new ConnectCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    cac.callback(null);
                }

                @Override
                public void onSuccess(String lastSessionId) {
                    joinApplication(cac);
                }
            });
        }
    }

    /**
     * Set the currently selected input.
     *
     * @param selectedInput
     */
    public void setSelectedInput(final String selectedInput) {
        // A null input clears the selection, which makes joinApplication pick the no-signal
        // application unless an earlier branch applies.
        if (selectedInput == null) {
            //handle the setting from REST by itself
            mSelectedInput = selectedInput;
            joinApplication();
            return;
        }
        // An unchanged input does nothing. A new one is stored before the join, so the join sees
        // it.
        if (mSelectedInput == null || !mSelectedInput.equals(selectedInput)) {

            final String lastInput = mSelectedInput;
            mSelectedInput = selectedInput;

            final ResultCallback2<CastApplication> ac = new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication castApplication) {
                    if (castApplication == null) {

                        // On a failed join the previous input is put back and its application is
                        // joined again.
                        mSelectedInput = lastInput;
                        joinApplication();
                    } else {

                        Logger.builder().withClass(GarraliaDevice.class).withTag("EventBus").message("[POST] EventBus InputChangedEvent (GarraliaDevice setSelectedInput) for %s", getDeviceId()).info();
                        AppContext.getInstance().getEventBus().post(new InputChangedEvent(getDeviceId()));
                    }
                }
            };

            // A connection error counts as a failed join. Without an internal receiver
            // connect() does nothing and neither callback runs.
            if (mSelectedInput.equals(CAST_INPUT)) {
                // The user switched to CAST_INPUT, so we must reconnect
                connect(AppContext.getInstance().getContext(), new ConnectCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ac.callback(null);
                    }

                    @Override
                    public void onSuccess(String lastSessionId) {
                        joinApplication(ac);
                    }
                });
            } else {
                joinApplication(ac);
            }
        }
    }

    /**
     * Sends the settings API a request to set the sleep timer value
     *
     * @param sleepValue value to set
     */
    public void setSleepTimer(final String sleepValue) {
        // Sent only over Wi-Fi and only to a television. No result reaches the caller; an
        // unauthorized error may start the unpairing check.
        if (getIpAddress() != null && isTvDevice()) {
            final String sleepTimerEndpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_SLEEP_TIMER);

            final JsonObject json = new JsonObject();
            json.addProperty("REQUEST", "MODIFY");
            json.addProperty("VALUE", sleepValue);
            final VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());

            GarraliaDeviceApi.getInstance().setValueFor(Request.Priority.NORMAL, connectionInfo, sleepTimerEndpoint, json, new ResponseListener<BatteryState>() {
                @Override
                public void error(VolleyError volleyError, RestConstants.RestError restError) {
                    final StatusInfo status = GarraliaDeviceApi.fetchStatusFromError(volleyError);
                    if (status != null && status.isUnauthorized() && !TextUtils.isEmpty(getAuthToken())) {
                        GarraliaDeviceApi.ensureAccurateDeviceBeforeUnpairing(GarraliaDevice.this);
                    }

                    Logger.log(GarraliaDevice.class, "settingsx", "setSleepTimer error");
                }

                @Override
                public void success(BatteryState response) {
                    encountered();
                    if (response != null && response.isSuccess() && response.hasItems()) {
                        Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("setSleepTimer success").debug();
                    } else if (response != null && !response.isSuccess()) {
                        Logger.builder().withClass(GarraliaDevice.class).withTag(TAG).message("setSleepTimer failure").debug();
                    }
                }
            });
        }
    }

    /**
     * Sets the PIN for this device.  Not implemented at this level.
     *
     * @param c
     * @param newPin
     * @param basePairing
     * @param callback
     */
    public void setSystemPin(Context c, Long newPin, final boolean basePairing, final ConfirmPINCallback callback) {
    }

    public void setTVModelName(String modelName) {
        vzModelName = modelName;
    }

    /**
     * Accept or reject the ToS of the user
     *
     * @param shouldAccept
     * @param callback
     */
    public void setToSAcceptanceState(boolean shouldAccept, ResultCallback2<Boolean> callback) {
        // The value is sent as "TRUE" or "FALSE". With no transport nothing is sent and the
        // callback is never called.
        final String endpoint = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_CAST_TOS_ACCEPTED);

        final JsonObject json = new JsonObject();
        json.addProperty("REQUEST", "MODIFY");
        json.addProperty("VALUE", shouldAccept ? "TRUE" : "FALSE");
        final VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());

        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().setValueFor(Request.Priority.NORMAL, connectionInfo, endpoint, json, getToSResponseHandler(callback));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            final BLERequest toSRequest = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.PUT, "dynamic", endpoint, json, getToSResponseHandler(callback));
            GarraliaDeviceApi.getInstance().queueBLERequestPutFetchHash(toSRequest);
        }
    }

    /**
     * Set the user preferences for the smart interactivity on off state
     *
     * @param turnOn
     */
    public void setViewingDataAcceptanceState(boolean turnOn, final ResultCallback2<Boolean> callback) {
        // The path comes from the device info rather than from the settings-root builders. The
        // value is "On" or "Off". The no-transport branch calls the callback without a null check.
        final String interactivityEndpoint = VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.G_SMART_INTERACTIVITY, garraliaDeviceInfo);
        final JsonObject json = new JsonObject();
        json.addProperty("REQUEST", "MODIFY");
        json.addProperty("VALUE", turnOn ? "On" : "Off");
        final VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());

        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().setValueFor(Request.Priority.NORMAL, connectionInfo, interactivityEndpoint, json, getGarraliaSmartInteractivityResponseHandler(callback, turnOn));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            final BLERequest request = new BLERequest<>(getBluetoothMac(), null, RestConstants.RestRequestType.PUT, "dynamic", interactivityEndpoint, json, getGarraliaSmartInteractivityResponseHandler(callback, turnOn));
            GarraliaDeviceApi.getInstance().queueBLERequestPutFetchHash(request);
        } else {
            Logger.builder().withTag(TAG).message("Attempting to modify Viewing Data without having a valid communication tunnel").error();
            callback.callback(false);
        }
    }

    public void setGarraliaDeviceInfo(GarraliaDeviceInfo garraliaDeviceInfo) {
        this.garraliaDeviceInfo = garraliaDeviceInfo;
    }

    public void setWifiMacAddress(String macAddress) {
        this.wifiMac = macAddress;
    }

    /**
     * Stop the cast application for this device
     */
    @Override
    public void stopApplication() {
        if (hasInternalChromecastDevice()) {
            internalChromecast.stopApplication();
        }
    }

    public void tagCurrentBssid(Context context) {
        // Stores the current SSID and adds the BSSID only if it is not already listed. The list is
        // not re-sorted here.
        Pair<String, String> networkInfo = WifiUtils.getCurrentNetworkInfo(context);
        if (networkInfo != null) {
            setLastKnownSsid(networkInfo.first);
            if (!networkBSSIDList.contains(networkInfo.second)) {
                networkBSSIDList.add(networkInfo.second);
            }
        }
    }

    @Override
    public final String toString() {
        // Synchronised on this device. The format includes the device id, the trimmed name and
        // whether it is an audio device.
        synchronized (this) {
            return String.format("VizioDevice[deviceId=%s,name=%s,audioDevice=%b]", deviceId, getFriendlyName(), isAudioDevice());
        }
    }

    /**
     * Toggle power event, which simply checks the power status and calls the appropriate methods.
     */
    public void togglePower() {
        // Anything other than a confirmed On, including standby, Unknown or the powering-off
        // window, leads to a power-on attempt.
        if (isPoweredOn()) {
            powerOff();
        } else {
            powerOn();
        }
    }

    @Override
    public boolean unselect() {
        // Always returns true. The application is left and the connection dropped here only when
        // there is no internal receiver or its unselect returns false.
        super.unselect();

        boolean chromecastResult = false;

        if (hasInternalChromecastDevice()) {
            chromecastResult = internalChromecast.unselect();
        }

        if (!chromecastResult) {
            leaveApplication();
            disconnect();
        }

        return true;
    }

    /**
     * Update a non-persisted version of this device with persisted content
     *
     * @param persistedDevice
     */
    public void updateFromPersisted(final GarraliaDevice persistedDevice) {
        // Values are copied through getters, so derived forms are stored. The name is trimmed, the
        // id may be the serial, and a placeholder BLE address becomes null.
        serialNumber = persistedDevice.getSerialNumber();
        friendlyName = persistedDevice.getFriendlyName();
        vzModelName = persistedDevice.getGarraliaModelName();
        deviceId = persistedDevice.getDeviceId();
        pairedMethod = persistedDevice.getPairedMethod();

        final Inet4Address address = persistedDevice.getIpAddress();
        if (address != null) {
            this.ipAddress = address.getHostAddress();
        }

        lastKnownSsid = persistedDevice.getLastKnownSsid();
        wifiMac = persistedDevice.getWifiMacAddress();
        ethMac = persistedDevice.getEthernetMacAddress();
        authToken = persistedDevice.getAuthToken();
        bluetoothMac = persistedDevice.getBluetoothMac();
        garraliaDeviceInfo = persistedDevice.getGarraliaDeviceInfo();
        hasAcceptedToS = persistedDevice.hasAcceptedToS();
        hasPowerModeInfluenced = persistedDevice.hasPowerModeInfluenced();
        hasPictureModeInfluenced = persistedDevice.hasPictureModeInfluenced();

        // Adds the persisted BSSIDs not already present, then sorts. Example: current ["b"] and
        // persisted ["a", "b"] give ["a", "b"].
        final List<String> combinedBssidList = new ArrayList<>(persistedDevice.getNetworkBSSIDList());
        combinedBssidList.removeAll(networkBSSIDList);

        networkBSSIDList.addAll(combinedBssidList);
        Collections.sort(networkBSSIDList);
    }

    /**
     * Request the power mode so the active standby state gets updated
     */
    public void updateIsActiveStandbyWhenOff() {
        // A null callback still runs the power-mode parser, which updates isActiveStandbyWhenOff.
        getPowerMode(null);
    }

    /**
     * Decrement the volume via the remote control
     */
    @Override
    public void volumeDown() {
        if (needPairing()) {
            if (hasInternalChromecastDevice()) {
                internalChromecast.volumeDown();
                // While pairing is needed, the local mute flag is cleared only when the receiver
                // reports it is no longer muted.
                if (muted && !internalChromecast.isMuted()) {
                    muted = false;
                }
            }
        } else {
            // Steps are skipped while one is in flight. Example: a level of 0.05 minus 0.1 gives
            // -0.05, which is clamped to 0.0.
            if (!waitingCommandCallback) {
                volumeLevel = getVolumeLevel() - 0.1d;

                if (volumeLevel > 1.0) {
                    volumeLevel = 1.0;
                } else if (volumeLevel < 0.0) {
                    volumeLevel = 0.0;
                }

                try {
                    waitingCommandCallback = true;
                    getRemoteControl().volumeDown(commandThrottlingHandler);
                } catch (Exception e) {
                    // Any exception while sending re-opens the throttle, since no response will
                    // arrive to clear it.
                    waitingCommandCallback = false;
                }
            }
        }
    }

    /**
     * Increment the volume via the remote control
     */
    @Override
    public void volumeUp() {
        if (needPairing()) {
            if (hasInternalChromecastDevice()) {
                internalChromecast.volumeUp();
                // Raising the volume clears the local mute flag without asking the receiver.
                if (muted) {
                    muted = false;
                }
            }
        } else {
            if (!waitingCommandCallback) {
                // The step starts from getVolumeLevel, so with an internal receiver it starts from
                // that receiver's level. Example: 0.95 plus 0.1 is clamped to 1.0.
                volumeLevel = getVolumeLevel() + 0.1d;
                if (volumeLevel > 1.0) {
                    volumeLevel = 1.0;
                } else if (volumeLevel < 0.0) {
                    volumeLevel = 0.0;
                }
                try {
                    waitingCommandCallback = true;
                    getRemoteControl().volumeUp(commandThrottlingHandler);
                } catch (Exception e) {
                    waitingCommandCallback = false;
                }
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PairedMethod {
    }

    /**
     * Result interface for confirmPin and setSystemPin, both of which do nothing in this class.
     */
    public interface ConfirmPINCallback {
        void onCancel();

        void onFailure(String message);

        void onSuccess();
    }

    public interface DiscoverInputsCallback {
        void discoverInputsComplete(boolean success);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its GarraliaDevice.
     */
    public class PairingChallengeItem {
        public Integer challengeType;
        public Integer pairingToken;

        public PairingChallengeItem(final int challengeType, final int pairingToken) {
            this.challengeType = challengeType;
            this.pairingToken = pairingToken;
        }
    }

    /**
     * Result of requestCurrentInput. onError gets null arguments when the reply is not a usable
     * string setting or no transport exists.
     */
    public interface RequestCurrentInputCallback {
        void currentInput(String input);

        void onError(VolleyError volleyError, RestConstants.RestError restError);
    }

    private interface RequestStringValueCallback {
        void onError();

        void success(String str);
    }
}
