/*
 * Represents one Cast receiver, found through a MediaRouter route, and drives it through the Play
 * services Cast API: it connects a GoogleApiClient through GoogleApiClientManager, joins or
 * launches receiver applications, loads media, sends messages, and sets volume and mute.
 * Connection results come in through clientConnected, clientFailed and clientSuspended and go to
 * the ConnectCallback that the most recent connect stored. A suspension schedules Handler messages
 * that poll the client and retry reconnecting a bounded number of times. Join and launch results
 * are turned into a CastApplication by CastApplicationFactory, kept in mCastApplication, and given
 * this device as listener, so their updates return here and are posted on the app bus. Most
 * operations first require a connected client and otherwise do nothing, return a default, or
 * report an error or null to their callback.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.otto.Subscribe;
import com.garralia.vue.contentcatalog.media.CastAppStub;
import com.garralia.vue.contentcatalog.media.CastApplicationFactory;
import com.garralia.vue.core.events.ApplicationStreamUpdatedEvent;
import com.garralia.vue.core.events.ApplicationUpdatedEvent;
import com.garralia.vue.core.events.RequestApplicationStatusEvent;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.ApplicationLaunchCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.ApplicationMessageCallback;
import com.garralia.vue.devicecontrol.ConnectCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.cast.CastManager;
import com.garralia.vue.devicecontrol.models.RemoteControl;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class CastableDevice extends GoogleCastableDevice.SimplifiedGoogleCastableDevice implements CastApplication.CastApplicationListener {
    /**
     * Bounds the retry counter, which is checked only in the CHECK_RECONNECTED_STATUS branch. If
     * the client stays connecting, the checks run CONNECTED (count 1, reconnect), RECONNECTED (1 <
     * 2, so count 2, reconnect), CONNECTED (count 3, reconnect), then RECONNECTED (3 >= 2, reset
     * and stop), which makes three reconnect attempts.
     */
    private static final int MAX_ALLOWED_RETRIES = 2;
    /**
     * Handler message codes ("what" values) for the two alternating connection checks run by
     * handleCastMessage.
     */
    private static final int CHECK_CONNECTED_STATUS = 3000;
    private static final int CHECK_RECONNECTED_STATUS = 3001;
    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: SHORT_DELAY (1000) is the first check
     * after a suspension, and CHECK_CONNECTED_STATUS_DELAY (5000) separates each later check.
     */
    public static final int SHORT_DELAY = 1000;
    public static final int CHECK_CONNECTED_STATUS_DELAY = SHORT_DELAY * 5;
    /**
     * Static, so one counter is shared by every CastableDevice instance in the process, not kept
     * per device.
     */
    private static int reconnectRetries = 0;
    /**
     * Built in the constructor from getCallback, so its messages run on the Looper of the thread
     * that constructed the device.
     */
    private Handler handler;
    protected boolean enabled;
    /**
     * Receives the device passed to the four-argument joinApplication when a new join request
     * starts.
     */
    GoogleCastableDevice cachedDevice;
    // membervariables
    protected CastDevice castDevice;
    // The max volume of this device
    protected double maxVolume = 1;
    // route info
    protected MediaRouter.RouteInfo routeInfo;
    // callbacks
    protected ConnectCallback googleApiConnectionCallback;
    /**
     * Copied from the CastDevice in setRouteInfoWithCastDevice and used in events and logs.
     * getDeviceId does not read this field; it asks castDevice or routeInfo directly.
     */
    protected String deviceId;
    // cast api
    protected CastApplication mCastApplication;
    /**
     * Owns the GoogleApiClient. It is created with this device, and the client* methods below
     * forward its connection events to the connect callback.
     */
    protected GoogleApiClientManager googleApiClientManager;
    private static final String TAG = CastableDevice.class.getSimpleName();
    /**
     * True while a Cast joinApplication request is pending. Cleared when it completes, when the
     * receiver app disconnects, or when the route info is replaced.
     */
    private boolean mJoinApplicationInProgress = false;
    /**
     * Callers waiting on the pending join. A set, so the same callback instance added twice is
     * answered only once.
     */
    private HashSet<ResultCallback2<CastApplication>> mJoinApplicationCallbacks = new HashSet<>();
    /**
     * Metadata from the last successful Cast launchApplication, handed to the CastApplication
     * chosen for ProgramFormatPlayInfo playback.
     */
    private ApplicationMetadata launchedApplicationMetadata;

    public CastableDevice() {
        super();
        // The manager is created before the Handler. Neither starts a connection; connect or
        // select does that.
        googleApiClientManager = new GoogleApiClientManager(this);
        deviceType = "VUE-CHROMECAST";
        handler = new Handler(getCallback());
    }

    public CastableDevice(MediaRouter.RouteInfo d) {
        this();
        // setRouteInfo takes the CastDevice from the route's extras, and
        // setRouteInfoWithCastDevice reads its id at once, so the route must carry a CastDevice.
        setRouteInfo(d);
    }

    // Handles the connection checks posted to the handler after the client was suspended.
    static boolean handleCastMessage(CastableDevice target, Message msg) {
        // The return value goes back to Handler.Callback: true means the message was handled here,
        // false lets the Handler pass it on to its own handleMessage.
        boolean hasMatch = true;
        // Read before the switch. It is used only after hasGoogleApiClient confirms that the same
        // manager holds a non-null client.
        GoogleApiClient googleApiClient = target.googleApiClientManager.getGoogleApiClient();

        switch (msg.what) {
            case CHECK_CONNECTED_STATUS: {
                if (target.hasGoogleApiClient()) {
                    if (googleApiClient.isConnecting()) {
                        // Still connecting after a suspension: count one attempt, ask the manager
                        // to reconnect, and check again 5 s later under the other code.
                        ++reconnectRetries;
                        target.googleApiClientManager.reconnectGoogleApiClientOnSupended();
                        // delay and make sure reconnected...
                        target.handler.sendEmptyMessageDelayed(CHECK_RECONNECTED_STATUS, CHECK_CONNECTED_STATUS_DELAY);
                    } else if (googleApiClient.isConnected()) {
                        // Connected again, so the retry chain ends. The counter is reset and the
                        // manager stops waiting for reconnection.
                        reconnectRetries = 0;
                        target.googleApiClientManager.setWaitingForReconnect(false);
                    }
                } else {
                    // With no client there is nothing to poll. The counter is reset and no further
                    // check is posted, which ends the chain.
                    Logger.log(target.getClass(), target.getFriendlyName(), "Cast API Service - [CHECK_CONNECTED_STATUS] hasGoogleApiClient is false");
                    reconnectRetries = 0;
                }
            }
            break;
            case CHECK_RECONNECTED_STATUS: {
                if (target.hasGoogleApiClient()) {
                    if (googleApiClient.isConnecting()) {
                        Logger.log(target.getClass(), target.getFriendlyName(), "Cast API Service - [CHECK_RECONNECTED_STATUS] failed To connect after suspended ...");
                        // Gives up once the shared counter reaches MAX_ALLOWED_RETRIES. Otherwise
                        // it counts one more attempt and goes back to a CHECK_CONNECTED_STATUS
                        // check 5 s later.
                        if (reconnectRetries >= MAX_ALLOWED_RETRIES) {
                            reconnectRetries = 0;
                            // do nothing (give up trying to reconnect)
                        } else {
                            ++reconnectRetries;
                            target.googleApiClientManager.reconnectGoogleApiClientOnSupended();
                            target.handler.sendEmptyMessageDelayed(CHECK_CONNECTED_STATUS, CHECK_CONNECTED_STATUS_DELAY);
                        }
                    } else if (googleApiClient.isConnected()) {
                        // Same ending as the connected case above: reset the counter and clear the
                        // waiting flag.
                        reconnectRetries = 0;
                        target.googleApiClientManager.setWaitingForReconnect(false);
                    }
                } else {
                    Logger.log(target.getClass(), target.getFriendlyName(), "Cast API Service - [CHECK_RECONNECTED_STATUS] hasGoogleApiClient is false");
                    reconnectRetries = 0;
                }
            }
            break;
            default:
                // Any other message code is left unhandled, so the Handler's own handling still
                // runs.
                hasMatch = false;
        }
        return hasMatch;
    }

    @Override
    public MediaInfo buildMediaInfo(String contentId, String contentType, int streamType, int metadataType, JSONObject customData) {
        // Variant without a stream duration. The metadata is an empty MediaMetadata of the given
        // type, and customData travels with the load request.
        MediaMetadata mediaMetadata = new MediaMetadata(metadataType);
        return new MediaInfo.Builder(contentId)
                .setContentType(contentType)
                .setStreamType(streamType)
                .setMetadata(mediaMetadata)
                .setCustomData(customData)
                .build();
    }

    @Override
    public MediaInfo buildMediaInfo(String contentId, String contentType, long streamDuration, int streamType, int metadataType) {
        // Variant with a stream duration and an empty typed MediaMetadata, but no custom data.
        MediaMetadata mediaMetadata = new MediaMetadata(metadataType);
        return new MediaInfo.Builder(contentId)
                .setContentType(contentType)
                .setStreamType(streamType)
                .setStreamDuration(streamDuration)
                .setMetadata(mediaMetadata)
                .build();
    }

    @Override
    public MediaInfo buildMediaInfo(String contentId, String contentType, long streamDuration, int streamType, MediaMetadata mediaMetadata, JSONObject customData) {
        // Variant that takes caller-built metadata together with both duration and custom data.
        return new MediaInfo.Builder(contentId)
                .setContentType(contentType)
                .setStreamType(streamType)
                .setStreamDuration(streamDuration)
                .setMetadata(mediaMetadata)
                .setCustomData(customData)
                .build();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Cast Application Listener - This object will receive notices for when an       //
    // instance of CastApplication is updated.                                            //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void castApplicationStreamUpdated() {
        // Subscribers receive only this device's id and must look up the stream state themselves.
        AppContext.getInstance().getBus().post(new ApplicationStreamUpdatedEvent(getDeviceId()));
    }

    @Override
    public void castApplicationUpdated(CastApplication castApplication) {
        // Unlike the stream event, this event carries the updated application itself.
        ApplicationUpdatedEvent applicationUpdatedEvent = new ApplicationUpdatedEvent(getDeviceId());
        applicationUpdatedEvent.setCastApplication(castApplication);
        AppContext.getInstance().getBus().post(applicationUpdatedEvent);
    }

    @Override
    public void channelDown() {
    }

    @Override
    public void channelUp() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // GoogleApiClient module.                                                            //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void clientConnected() {
        // Connection events are dropped until connect has stored a callback. The caller's
        // onSuccess gets this device's current id.
        if (googleApiConnectionCallback != null) {
            encountered();
            googleApiConnectionCallback.onSuccess(getDeviceId());
        }
    }

    @Override
    public void clientReconnected() {
        // A reconnection is reported to the caller exactly like a first connection.
        clientConnected();
    }

    @Override
    public void clientFailed(int error) {
        if (googleApiConnectionCallback != null) {
            googleApiConnectionCallback.onError(error, getDeviceId());
        }
    }

    @Override
    public void clientSuspended(int error) {
        // A suspension is reported as an error first. Then one CHECK_CONNECTED_STATUS is posted 1
        // s later, but only if no check of either kind is already queued, so repeated suspensions
        // do not start parallel retry chains.
        if (googleApiConnectionCallback != null) {
            googleApiConnectionCallback.onError(error, getDeviceId());
            if ((hasGoogleApiClient() && handler != null)
                    && (!handler.hasMessages(CHECK_CONNECTED_STATUS) && !handler.hasMessages(CHECK_RECONNECTED_STATUS))) {
                handler.sendEmptyMessageDelayed(CHECK_CONNECTED_STATUS, SHORT_DELAY);
            }
        }
    }

    @Override
    public void connect(Context context, ConnectCallback callback) {
        // Replaces any earlier callback, so later connection events, suspensions included, reach
        // only the caller of the most recent connect. The wrapper tolerates a null caller
        // callback.
        googleApiConnectionCallback = new ConnectCallback() {
            @Override
            public void onSuccess(String deviceId) {
                if (callback != null) {
                    callback.onSuccess(deviceId);
                }
            }

            @Override
            public void onError(int error, String deviceId) {
                if (callback != null) {
                    callback.onError(error, deviceId);
                }
            }
        };

        if (googleApiClientManager != null) {
            // The client is built for this CastDevice with a fresh Cast.Listener from
            // getCastListener. The result arrives later through the client* methods.
            googleApiClientManager.bootstrapGoogleApiClient(context, getCastDevice(), getCastListener());
        }
    }

    @Override
    public void disconnect() {
        // Pending status checks are removed first so no queued check asks the manager to reconnect
        // after this explicit disconnect.
        if (googleApiClientManager != null) {
            if (handler != null) {
                if (handler.hasMessages(CHECK_CONNECTED_STATUS)) {
                    handler.removeMessages(CHECK_CONNECTED_STATUS);
                }
                if (handler.hasMessages(CHECK_RECONNECTED_STATUS)) {
                    handler.removeMessages(CHECK_RECONNECTED_STATUS);
                }
            }
            googleApiClientManager.disconnectGoogleApiClient();
        }
    }

    @Override
    public void enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Handler.Callback getCallback() {
        // Delegates to the static handleCastMessage with this device as its target.
        return msg -> {
            boolean hasMatch = handleCastMessage(CastableDevice.this, msg);
            return hasMatch;
        };
    }

    @Override
    public void getCastApplication(ResultCallback2<CastApplication> resultCallback) {
        // With no known application it triggers a join, and the callback is answered when the join
        // completes (with null on failure or when not connected). Otherwise it answers at once
        // with the stored application.
        if (mCastApplication == null) {
            joinApplication(resultCallback);
        } else if (resultCallback != null) {
            resultCallback.callback(mCastApplication);
        }
    }

    @Override
    public CastDevice getCastDevice() {
        return castDevice;
    }

    @Override
    public Cast.Listener getCastListener() {
        // Each call returns a new listener instance. Both callbacks act only while a CastDevice is
        // set.
        return new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int errorCode) {
                super.onApplicationDisconnected(errorCode);
                if (castDevice != null) {
                    Logger.builder().forClass(CastableDevice.class)
                            .tag(TAG)
                            .message("Cast Listener - onApplicationDisconnected: %d", errorCode)
                            .log();
                    // On app disconnect the local application is dropped and the join flag is
                    // cleared so a later join can start. The client is disconnected, and a
                    // CastAppStub is posted so subscribers see that no real application is
                    // running.
                    setCastApplication(null);
                    mJoinApplicationInProgress = false;
                    googleApiClientManager.disconnectGoogleApiClient();
                    ApplicationUpdatedEvent event = new ApplicationUpdatedEvent(deviceId);
                    event.setCastApplication(new CastAppStub());
                    AppContext.getInstance().getBus().post(event);
                }
            }

            @Override
            public void onVolumeChanged() {
                super.onVolumeChanged();
                if (castDevice != null) {
                    Logger.builder().forClass(CastableDevice.class)
                            .tag(TAG)
                            .message("Cast Listener - onVolumeChanged: ")
                            .log();
                }
            }
        };
    }

    @Override
    public String getDeviceId() {
        // Prefers the Cast device id, falls back to the route id, and returns null when neither is
        // set.
        if (castDevice != null) {
            return castDevice.getDeviceId();
        } else if (routeInfo != null) {
            return routeInfo.getId();
        } else {
            return null;
        }
    }

    @Override
    public int getDeviceRank() {
        // Default rank is 5, also used when there is no device or the model name is empty. "Google
        // Cast Group" gives 3, "Google Home" gives 4 and "Chromecast Audio" gives 6.
        int rank = 5;
        if (getCastDevice() != null) {
            String model = getCastDevice().getModelName();
            if (!StringUtils.isEmpty(model)) {
                if ("Google Cast Group".equals(model)) {
                    rank = 3;
                } else if ("Google Home".equals(model)) {
                    rank = 4;
                } else if ("Chromecast Audio".equals(model)) {
                    rank = 6;
                }
            }
        }
        return rank;
    }

    @Override
    public String getFriendlyName() {
        if (castDevice != null) {
            return castDevice.getFriendlyName();
        }
        return null;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        if (googleApiClientManager != null) {
            return googleApiClientManager.getGoogleApiClient();
        }
        return null;
    }

    @Override
    public Inet4Address getIpAddress() {
        if (castDevice != null) {
            return castDevice.getIpAddress();
        }
        return null;
    }

    @Override
    public double getMaxVolume() {
        return maxVolume;
    }

    @Override
    public String getModelName() {
        if (castDevice != null) {
            return castDevice.getModelName();
        } else {
            return null;
        }
    }

    @Override
    public String getRouteDescription() {
        if (routeInfo != null) {
            return routeInfo.getDescription();
        }
        // Returns an empty string rather than null when there is no route.
        return "";
    }

    public MediaRouter.RouteInfo getRouteInfo() {
        return routeInfo;
    }

    @Override
    public double getVolumeLevel() {
        // Returns 0 when there is no connected client, or when the Cast API throws
        // IllegalStateException.
        double volumeLevel = 0;
        try {
            if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
                volumeLevel = Cast.CastApi.getVolume(getGoogleApiClient());
            }
        } catch (IllegalStateException ignored) {
            volumeLevel = 0;
        }
        return volumeLevel;
    }

    @Override
    public void handleKeyCommand(int keycode) {
        // Volume and mute keys map to the methods below. Key codes 17 and 60 stop the receiver
        // application. Any other code is logged with reporting turned on and otherwise ignored.
        switch (keycode) {
            case RemoteControl.KEY_VOLUME_UP:
                volumeUp();
                break;
            case RemoteControl.KEY_VOLUME_DOWN:
                volumeDown();
                break;
            case RemoteControl.KEY_MUTE_TOGGLE:
                setMute(!isMuted());
                break;
            case 17:
            case 60:
                stopApplication();
                break;
            default:
                Logger.builder().forClass(CastableDevice.class)
                        .message("CastableDevice has received an unexpected key command: %d", keycode)
                        .tag(TAG)
                        .report(true)
                        .log();
                break;
        }
    }

    @Override
    public boolean hasGoogleApiClient() {
        // True only when both the manager and its client exist. It says nothing about whether the
        // client is connected.
        if (googleApiClientManager != null && googleApiClientManager.getGoogleApiClient() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasInputs() {
        return false;
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public boolean isAspectRatioSupported() {
        return false;
    }

    @Override
    public boolean isCurrentlyCastingKnownApplication() {
        // Returns false when there is no application or its id is one of the five listed, and true
        // for any other id.
        if (mCastApplication != null) {
            switch (mCastApplication.getApplicationId()) {
                case "VUE-UNKNOWN":
                case "VUE-NONETWORK":
                case "VUE-NOSIGNAL":
                case "CAST_APP_ID_PLACEHOLDER_1":
                case "CAST_APP_ID_PLACEHOLDER_2":
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isMuted() {
        // Returns false when there is no connected client or the Cast API throws
        // IllegalStateException.
        boolean isMuted = false;
        try {
            if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
                isMuted = Cast.CastApi.isMute(getGoogleApiClient());
            }
        } catch (IllegalStateException ignored) {
        }
        return isMuted;
    }

    @Override
    public boolean isPictureModeSupported() {
        return false;
    }

    @Override
    public boolean isPowerSupported() {
        return false;
    }

    @Override
    public void joinApplication() {
        // The overloads below fill in nulls for the missing ids and this device as cachedDevice,
        // and all end in the four-argument version.
        this.joinApplication(null);
    }

    @Override
    public void joinApplication(ResultCallback2<CastApplication> applicationCallBack) {
        this.joinApplication(null, null, applicationCallBack);
    }

    @Override
    public void joinApplication(String applicationId, ResultCallback2<CastApplication> applicationCallBack) {
        this.joinApplication(applicationId, null, applicationCallBack);
    }

    @Override
    public void joinApplication(String applicationId, String sessionId, ResultCallback2<CastApplication> applicationCallBack) {
        this.joinApplication(applicationId, sessionId, this, applicationCallBack);
    }

    @Override
    public void joinApplication(final String applicationId, final String sessionId, final GoogleCastableDevice cachedDevice, final ResultCallback2<CastApplication> applicationCallBack) {
        // Without a connected client the callback gets null at once and is not queued.
        if (!hasGoogleApiClient() || !googleApiClientManager.isGoogleApiClientConnected()) {
            if (applicationCallBack != null) {
                applicationCallBack.callback(null);
            }
            return;
        }

        // The callback is queued before the in-progress check, so a caller arriving during a
        // pending join is answered by that same request.
        if (applicationCallBack != null) {
            mJoinApplicationCallbacks.add(applicationCallBack);
        }

        // Only the first caller starts a Cast request. Later callers just wait in the set until it
        // completes.
        if (!mJoinApplicationInProgress) {
            mJoinApplicationInProgress = true;

            Logger.builder().forClass(CastableDevice.class)
                    .tag("Cast_Tracker")
                    .message("joinApplication starting for device %s ,cast Application ID %s ,mJoinApplicationInProgress %b", getFriendlyName(), applicationId, mJoinApplicationInProgress)
                    .log();

            PendingResult<Cast.ApplicationConnectionResult> pendingResult;
            // A session id selects that session. Otherwise an application id joins that app. With
            // neither, it joins whatever application the receiver is running.
            if (sessionId != null) {
                pendingResult = Cast.CastApi.joinApplication(getGoogleApiClient(), applicationId, sessionId);
            } else if (applicationId != null) {
                pendingResult = Cast.CastApi.joinApplication(getGoogleApiClient(), applicationId);
            } else {
                pendingResult = Cast.CastApi.joinApplication(getGoogleApiClient());
            }

            this.cachedDevice = cachedDevice;
            pendingResult
                    .setResultCallback(
                            new ResultCallback<Cast.ApplicationConnectionResult>() {
                                @Override
                                public void onResult(@NonNull Cast.ApplicationConnectionResult applicationConnectionResult) {

                                    Logger.builder().forClass(CastableDevice.class)
                                            .message("joinApplication completed for device - AppId: %s - joinApplication Result: %b"
                                                    , applicationId, applicationConnectionResult.getStatus().isSuccess())
                                            .warn();

                                    // Cleared before any callback runs, so a callback may start a
                                    // new join.
                                    mJoinApplicationInProgress = false;

                                    if (applicationConnectionResult.getStatus().isSuccess()) {
                                        CastApplication castApplication;
                                        // Through the public overloads, cachedDevice is this
                                        // device, so the factory receives only its listener. The
                                        // other factory call, with the client, is used only when
                                        // null was passed.
                                        if (cachedDevice != null) {
                                            castApplication = CastApplicationFactory.buildCastApplication(applicationConnectionResult, cachedDevice.getCastListener());
                                        } else {
                                            castApplication = CastApplicationFactory.buildCastApplication(applicationConnectionResult, getGoogleApiClient(), getCastListener());
                                        }

                                        if (castApplication != null) {
                                            // The application is tied to cachedDevice when given,
                                            // and stored locally either way, with this device as
                                            // its listener.
                                            castApplication.setCastableDevice(cachedDevice != null ? cachedDevice : CastableDevice.this);
                                            setCastApplication(castApplication);
                                            castApplication.setCastApplicationListener(CastableDevice.this);
                                        }

                                        // Every queued callback gets the result, which may be null
                                        // if the factory returned none. Each is removed as it
                                        // runs, so the set is empty for the next join.
                                        Iterator<ResultCallback2<CastApplication>> it = mJoinApplicationCallbacks.iterator();
                                        while (it.hasNext()) {
                                            ResultCallback2<CastApplication> callback = it.next();
                                            if (callback != null) {
                                                callback.callback(castApplication);
                                            }
                                            it.remove();
                                        }

                                        // Status is requested only after the callbacks have run.
                                        // An IOException from the request is ignored.
                                        if (castApplication != null) {
                                            try {
                                                castApplication.requestStatus();
                                            } catch (IOException ignored) {
                                            }
                                        }
                                    } else {
                                        // A failed join answers every queued callback with null
                                        // and empties the set.
                                        Iterator<ResultCallback2<CastApplication>> it = mJoinApplicationCallbacks.iterator();
                                        while (it.hasNext()) {
                                            ResultCallback2<CastApplication> callback = it.next();
                                            if (callback != null) {
                                                callback.callback(null);
                                            }
                                            it.remove();
                                        }
                                    }
                                }
                            }
                    );
        }
    }

    @Override
    public long lastEncounteredAt() {
        return encounteredAt;
    }

    @Override
    public void launchApplication(String receiverAppId, MediaInfo mediaInfo, MediaLoadCallback mediaLoadCallback) {
        // Passes connectFlags 0, so a successful launch goes to onApplicationLaunched and never to
        // the "already running" error branch.
        launchApplication(receiverAppId, 0,
                new ApplicationLaunchCallback() {
                    @Override
                    public void onApplicationLaunched(final String applicationId) {

                        // A null MediaInfo still launches the app, but the caller then gets an
                        // error with an empty message.
                        if (mediaInfo != null) {
                            Logger.builder().forClass(CastableDevice.class)
                                    .tag(TAG)
                                    .tag("Cast_Tracker")
                                    .message("launchApplication (MediaInfo): Application launched - device %s,cast Application ID %s"
                                            , getFriendlyName(), applicationId)
                                    .log();

                            // A new RemoteMediaPlayer is created per launch and registered under
                            // its own namespace so receiver status messages reach it. Each status
                            // update posts a stream-updated event for this device.
                            final RemoteMediaPlayer remoteMediaPlayer = new RemoteMediaPlayer();
                            remoteMediaPlayer.setOnStatusUpdatedListener(
                                    new RemoteMediaPlayer.OnStatusUpdatedListener() {
                                        @Override
                                        public void onStatusUpdated() {
                                            Logger.builder().forClass(CastableDevice.class)
                                                    .tag(TAG)
                                                    .tag("Cast_Tracker")
                                                    .message("load(MediaInfo) Application Updated - device %s,cast Application ID %s,cast Application Name %s"
                                                            , getFriendlyName(), applicationId, "")
                                                    .log();

                                            AppContext.getInstance().getBus().post(new ApplicationStreamUpdatedEvent(deviceId));
                                        }
                                    });


                            try {
                                Cast.CastApi.setMessageReceivedCallbacks(getGoogleApiClient()
                                        , remoteMediaPlayer.getNamespace()
                                        , remoteMediaPlayer);


                                // The third argument of RemoteMediaPlayer.load turns on autoplay.
                                // Success or failure reaches the caller only through this result
                                // callback.
                                final PendingResult<RemoteMediaPlayer.MediaChannelResult> playerLoadPendingResult =
                                        remoteMediaPlayer
                                                .load(getGoogleApiClient(), mediaInfo, true);
                                playerLoadPendingResult.setResultCallback(
                                        new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                            @Override
                                            public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult result) {
                                                if (mediaLoadCallback != null) {
                                                    Status mediaResultStatus = result.getStatus();
                                                    if (mediaResultStatus.isSuccess()) {
                                                        mediaLoadCallback.onRemoteMediaLoadSuccess();
                                                    } else {
                                                        mediaLoadCallback.onRemoteMediaLoadError(mediaResultStatus.getStatusMessage());
                                                    }
                                                }
                                            }
                                        });
                            } catch (IOException | IllegalArgumentException | NullPointerException ignored) {
                                // Errors thrown while registering or starting the load are
                                // reported with an empty message. The load result is not awaited
                                // in that case.
                                if (mediaLoadCallback != null) {
                                    mediaLoadCallback.onRemoteMediaLoadError("");
                                }
                            }
                        } else {
                            if (mediaLoadCallback != null) {
                                mediaLoadCallback.onRemoteMediaLoadError("");
                            }
                        }
                    }

                    @Override
                    public void onApplicationError(String applicationId, String error) {
                        if (mediaLoadCallback != null) {
                            mediaLoadCallback.onRemoteMediaLoadError(error);
                        }
                    }
                }
        );
    }

    @Override
    public void launchApplication(String receiverAppId, ProgramFormatPlayInfo programFormatPlayInfo, MediaLoadCallback mediaLoadCallback) {
        launchApplication(receiverAppId, 0,
                new ApplicationLaunchCallback() {
                    @Override
                    public void onApplicationLaunched(final String applicationId) {

                        if (programFormatPlayInfo != null) {
                            Logger.builder().forClass(CastableDevice.class)
                                    .tag(TAG)
                                    .tag("Cast_Tracker")
                                    .message("launchApplication (ProgramFormatPlayInfo): Application launched - device %s,cast Application ID %s"
                                            , getFriendlyName(), applicationId)
                                    .log();

                            // The receiver application's own CastApplication (the partner's, found
                            // by its app id through the app configuration) plays the content with
                            // its metadata, tokens and start messages.
                            CastManager.getInstance().getApplicationProvider().getApplication(applicationId, CastableDevice.this, new ResultCallback2<CastApplication>() {
                                @Override
                                public void callback(CastApplication castApplication) {
                                    // If the application provider has no CastApplication for the
                                    // launched id, playback fails with a named error.
                                    if (castApplication == null) {
                                        if (mediaLoadCallback != null) {
                                            mediaLoadCallback.onRemoteMediaLoadError("No application for " + applicationId);
                                        }
                                        return;
                                    }
                                    // A different application held locally is left before the new
                                    // one replaces it.
                                    if (mCastApplication != null && mCastApplication != castApplication) {
                                        mCastApplication.leave();
                                    }
                                    // Only the Cast launch branch of launchApplication sets this
                                    // metadata. When that method takes its join branch, the value
                                    // from an earlier launch remains.
                                    castApplication.setApplicationMetadata(launchedApplicationMetadata);
                                    castApplication.setCastApplicationListener(CastableDevice.this);
                                    setCastApplication(castApplication);
                                    // The application is joined before playContent, which then
                                    // reports to mediaLoadCallback.
                                    castApplication.join();
                                    castApplication.playContent(programFormatPlayInfo, mediaLoadCallback);
                                }
                            });
                        }
                        else {
                            if (mediaLoadCallback != null) {
                                mediaLoadCallback.onRemoteMediaLoadError("");
                            }
                        }
                    }

                    @Override
                    public void onApplicationError(String appId, String s) {
                        if (mediaLoadCallback != null) {
                            mediaLoadCallback.onRemoteMediaLoadError(s);
                        }
                    }
                }
        );
    }

    private void launchApplication(final String applicationId, final int connectFlags, final ApplicationLaunchCallback applicationLaunchCallback) {
        // If the requested id equals the current application's id, it joins instead of
        // relaunching. The callback then calls onApplicationLaunched whatever the join returned,
        // including null.
        if (mCastApplication != null && !TextUtils.isEmpty(mCastApplication.getApplicationId())
                && !TextUtils.isEmpty(applicationId) && mCastApplication.getApplicationId().equals(applicationId)) {
            joinApplication(applicationId, new ResultCallback2<CastApplication>() {
                @Override
                public void callback(CastApplication val) {
                    applicationLaunchCallback.onApplicationLaunched(applicationId);
                }
            });
        } else {
            final GoogleApiClient googleApiClient = getGoogleApiClient();
            // Requires a non-null, connected client. The error names the missing client even when
            // one exists but is not connected.
            if (!hasGoogleApiClient() || googleApiClient == null || !googleApiClient.isConnected()) {
                if (applicationLaunchCallback != null) {
                    applicationLaunchCallback.onApplicationError(applicationId, "No Google Api Client found");
                }
                return;
            }
            // setRelaunchIfRunning(true) makes the receiver relaunch the app even when it is
            // already running.
            Cast.CastApi.launchApplication(googleApiClient, applicationId, new LaunchOptions.Builder().setRelaunchIfRunning(true).build())
                    .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                        @Override
                        public void onResult(@NonNull Cast.ApplicationConnectionResult applicationConnectionResult) {
                            Status status = applicationConnectionResult.getStatus();
                            if (status.isSuccess()) {
                                // Recorded before the application is built, for the
                                // ProgramFormatPlayInfo path.
                                launchedApplicationMetadata = applicationConnectionResult.getApplicationMetadata();
                                CastApplication castApplication = CastApplicationFactory.buildCastApplication(applicationConnectionResult, getGoogleApiClient(), getCastListener());
                                if (castApplication != null) {
                                    castApplication.setCastableDevice(CastableDevice.this);
                                    castApplication.setCastApplicationListener(CastableDevice.this);
                                    setCastApplication(castApplication);
                                }
                                // connectFlags 1 turns a successful launch into an "already
                                // running" error after the new application has been stored. The
                                // public callers pass 0 and always get onApplicationLaunched.
                                if (connectFlags == 1) {
                                    applicationLaunchCallback.onApplicationError(applicationId, "The application is already running. Please retry casting or force launch if that does not work.");
                                    return;
                                } else {
                                    applicationLaunchCallback.onApplicationLaunched(applicationId);
                                    return;
                                }
                            }
                            // Reached only when the launch status is not a success. The Cast
                            // status message is appended to the error.
                            applicationLaunchCallback.onApplicationError(applicationId, "Error launching the application - " + status.getStatusMessage());
                        }
                    });
        }
    }

    @Override
    public boolean leaveApplication() {
        // Without a connected client it returns false and leaves mCastApplication in place.
        if (!hasGoogleApiClient() || !googleApiClientManager.isGoogleApiClientConnected()) {
            return false;
        }

        try {
            Logger.builder().forClass(CastableDevice.class)
                    .tag("Cast_Tracker")
                    .message("Cast.CastApi.leaveApplication API starting for device %s ,cast Application ID %s,cast Application Name %s ,mJoinApplicationInProgress %b"
                            , getFriendlyName(), (mCastApplication != null) ? mCastApplication.getApplicationId() : "null", (mCastApplication != null) ? mCastApplication.getApplicationName() : "null", mJoinApplicationInProgress)
                    .log();

            // An IllegalStateException from the Cast call is only logged, and the local cleanup
            // below still runs.
            Cast.CastApi.leaveApplication(getGoogleApiClient());
        } catch (IllegalStateException e) {
            Logger.builder().forClass(CastableDevice.class)
                    .tag("Cast_Tracker")
                    .message("Cast.CastApi.leaveApplication API -> IllegalStateException  for device %s ,cast Application ID %s,cast Application Name %s ,mJoinApplicationInProgress %b"
                            , getFriendlyName(), (mCastApplication != null) ? mCastApplication.getApplicationId() : "null", (mCastApplication != null) ? mCastApplication.getApplicationName() : "null", mJoinApplicationInProgress)
                    .warn();
        }

        // Returns true only when a local application existed and was left, which unselect uses to
        // decide whether to disconnect.
        if (mCastApplication != null) {
            mCastApplication.leave();
            setCastApplication(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean needPairing() {
        return false;
    }

    @Override
    public void prevChannel() {
    }

    @Override
    public void removeMessageReceivedCallbacks(String namespace) {
        // Does nothing without a connected client. An IOException is logged and not rethrown.
        if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
            try {
                encountered();
                Cast.CastApi.removeMessageReceivedCallbacks(getGoogleApiClient(), namespace);
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * @param e RequestApplicationStatus update via a bus event.
     */
    @Subscribe
    public void requestApplicationStatusUpdate(RequestApplicationStatusEvent e) {

        Logger.builder().forClass(CastableDevice.class)
                .tag("EventBus")
                .message("[SUB] RequestApplicationStatusUpdate for %s", e.getDeviceId())
                .debug();

        // Answers only requests for this device's id by posting a stream-updated event.
        if (e.getDeviceId().equals(getDeviceId())) {
            AppContext.getInstance().getBus().post(new ApplicationStreamUpdatedEvent(getDeviceId()));
        }
    }

    @Override
    public void select(Context context, ConnectCallback callback) {
        // With a connected client it joins the running application, and the caller gets onSuccess
        // even if the join returns null. Otherwise it connects, and the caller hears the
        // connection result.
        select();

        if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
            joinApplication(
                    new ResultCallback2<CastApplication>() {
                        @Override
                        public void callback(CastApplication val) {
                            if (callback != null) {
                                callback.onSuccess(getDeviceId());
                            }
                        }
                    });
        } else {
            connect(context, new ConnectCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    if (callback != null) {
                        callback.onSuccess(deviceId);
                    }
                }

                @Override
                public void onError(int code, String deviceId) {
                    if (callback != null) {
                        callback.onError(code, deviceId);
                    }
                }
            });
        }
    }

    @Override
    public void sendMessageToApplication(String protocol, String data, final ApplicationMessageCallback applicationMessageCallback) {
        // When not connected, the callback gets an error with an empty message and nothing is
        // sent.
        if (!hasGoogleApiClient() || !googleApiClientManager.isGoogleApiClientConnected()) {
            if (applicationMessageCallback != null) {
                applicationMessageCallback.onError("");
            }

            return;
        }

        // The message is sent on the protocol namespace, and the outcome is reported
        // asynchronously through the result.
        Cast.CastApi.sendMessage(getGoogleApiClient(),
                protocol,
                data).setResultCallback(new ResultCallback<Status>() {

            @Override
            public void onResult(@NonNull Status status) {
                // The callback may be null, as in the not-connected branch above.
                if (applicationMessageCallback == null) {
                    return;
                }
                if (status.isSuccess()) {
                    applicationMessageCallback.onSuccess(status);
                } else {
                    applicationMessageCallback.onError("Cant send message.");
                }
            }
        });
    }

    @Override
    public void setCastApplication(CastApplication castApplication) {
        // Plain setter, also used with null to mark that no application is running.
        this.mCastApplication = castApplication;
    }

    @Override
    public void setFriendlyName(String friendlyName) {
    }

    @Override
    public void setMessageReceivedCallbacks(String protocol, Cast.MessageReceivedCallback messageReceivedCallback) {
        if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
            try {
                // The caller's callback is wrapped so encountered() runs before each message is
                // forwarded. Without a connected client nothing is registered, and an IOException
                // is swallowed.
                Cast.CastApi.setMessageReceivedCallbacks(getGoogleApiClient(), protocol, new Cast.MessageReceivedCallback() {
                    @Override
                    public void onMessageReceived(CastDevice castDevice, String protocol, String message) {
                        encountered();
                        if (messageReceivedCallback != null) {
                            messageReceivedCallback.onMessageReceived(castDevice, protocol, message);
                        }
                    }
                });
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public void setMute(boolean on) {
        try {
            // Does nothing without a connected client, and an IOException is swallowed.
            if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
                Cast.CastApi.setMute(getGoogleApiClient(), on);
            }
        } catch (IOException ex) {
        }
    }

    private void setRouteInfo(MediaRouter.RouteInfo info) {
        // Pulls the CastDevice out of the route's extras bundle and stores both together.
        setRouteInfoWithCastDevice(info, CastDevice.getFromBundle(info.getExtras()));
    }

    @Override
    public void setRouteInfoWithCastDevice(MediaRouter.RouteInfo routeInfo, CastDevice castDevice) {
        this.castDevice = castDevice;
        this.routeInfo = routeInfo;
        // Requires a non-null castDevice, because its id is read immediately.
        this.deviceId = this.castDevice.getDeviceId();
        // A new route or device cancels the pending join state, so the next join starts a fresh
        // request.
        mJoinApplicationInProgress = false;
    }

    protected boolean setVolume(double level) {
        try {
            // Returns true once the Cast call returns without an IOException, and false when not
            // connected or on an IOException.
            if (!hasGoogleApiClient() || !googleApiClientManager.isGoogleApiClientConnected()) {
                return false;
            }

            Cast.CastApi.setVolume(getGoogleApiClient(), level);
            return true;
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public void stopApplication() {
        if (hasGoogleApiClient() && googleApiClientManager.isGoogleApiClientConnected()) {
            // Logs an empty app id when no application is held.
            Log.v("Cast_Tracker", String.format("stopApplication deviceId: %s  appId: %s", deviceId, (mCastApplication != null) ? mCastApplication.getApplicationId() : ""));
            Cast.CastApi.stopApplication(getGoogleApiClient());
            if (mCastApplication != null) {
                mCastApplication.leave();
            }
            // The local application is cleared only when a connected client was available.
            // Otherwise the method changes nothing.
            setCastApplication(null);
        }
    }

    @Override
    public final synchronized String toString() {
        // Uses the deviceId field, not getDeviceId.
        return String.format("CastableDevice[deviceId=%s,castDevice=%s]", deviceId, castDevice);
    }

    @Override
    public boolean unselect() {
        // The client is disconnected only when leaveApplication returns true, that is, when a
        // local application existed and the client was connected.
        super.unselect();
        boolean leaveApp = leaveApplication();
        if (leaveApp)
            disconnect();
        return leaveApp;
    }

    @Override
    public void volumeDown() {
        // Steps down by 0.05 and clamps to 0..1. For example, 0.03 becomes -0.02 and is clamped to
        // 0. When not connected, the read gives 0 and setVolume then returns false.
        double v = getVolumeLevel();
        v -= 0.05;
        if (v > 1) {
            v = 1;
        } else if (v < 0) {
            v = 0;
        }
        setVolume(v);
    }

    @Override
    public void volumeUp() {
        double v = getVolumeLevel();
        // Steps up by 0.05 and clamps to 0..1. For example, 0.98 becomes 1.03 and is clamped to 1.
        // maxVolume is not used as the ceiling.
        v += 0.05;
        if (v > 1) {
            v = 1;
        } else if (v < 0) {
            v = 0;
        }
        setVolume(v);
    }
}
