/*
 * Runs REST-style requests to a paired device over a BLE peripheral server, one at a time, from a
 * priority queue. Public entry points check Bluetooth support, validate the target MAC and queue a
 * BLERequest. processBLEQueue then either starts advertising through makeBLEServer or dispatches
 * the head request over restBLEServer. Results come back through thisBLEServerListener, which
 * completes or retries the current request and pulls the next one. Timeouts, idle shutdown and the
 * Bluetooth-enable poll are delayed messages on a main-looper Handler, handled in handleMessage.
 * All of this shares the in-progress, pairing, current-request and MAC fields.
 */
package com.garralia.vue.devicecontrol.api;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garralia.bleproximity.RestOverBle.PairingSettings;
import com.garralia.bleproximity.RestOverBle.RestBleService;
import com.garralia.bleproximity.db.BleDevice;
import com.garralia.bleproximity.db.BleDeviceDatabase;
import com.garralia.bleproximity.listener.BLEServerListener;
import com.garralia.bleproximity.listener.WakeOnBleCallback;
import com.garralia.bleproximity.util.BleUtils;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.Preferences;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.StaticSettingValue;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Serves as the Handler.Callback for its own message handler, so timer expiries and queue work are
 * handled on the main looper.
 */
public class GarraliaDeviceBLEApi implements Handler.Callback {
    /**
     * Sentinel meaning no MAC has been chosen or confirmed yet; desiredBLEMac and connectedBLEMac
     * are reset to it whenever the server stops.
     */
    private static final String BLE_MAC_UNSET = "ble_mac_unset";
    /**
     * These three sentinels stand for modes rather than real devices; getAdvertiseTargetIDusingMac
     * maps them to target IDs 0, -1 and -2, and they skip the database check.
     */
    public static final String BLE_MAC_UNUSED = "ble_mac_unused";
    public static final String BLE_MAC_OOBE = "ble_mac_oobe";
    public static final String BLE_MAC_LAST_CONNECTED = "ble_mac_last_connected";
    /**
     * Returned by getAdvertiseTargetIDusingMac when no target can be used; it differs from 0, -1,
     * -2 and every positive database target ID, so callers can compare against it alone.
     */
    private static final int TARGET_ID_UNSET = -31;
    /**
     * Used as tag, area and path of the request that startBLEServer queues; dispatchBLERequest may
     * also complete a request locally with this string as its response.
     */
    public static final String BLE_START_SERVER_TAG = "ble_start_server_tag";
    public static final String BLE_FORCE_KILL = "ble_force_kill";

    /**
     * The four what codes handled in handleMessage; each is posted with sendMessageDelayed and
     * cancelled by removeMessages on this one handler.
     */
    private static final int BLE_CHECK_BLUETOOTH_ENABLE = 10009;
    private static final int BLE_SERVER_START_TIMEDOUT = 10007;
    private static final int BLE_TIMEDOUT = 10005;
    private static final int BLE_TERMINATE = 10006;
    /**
     * Thirty seconds, used both for the per-request BLE_TIMEDOUT and for the server-start
     * BLE_SERVER_START_TIMEDOUT.
     */
    private static final int BLE_TIMEOUT_LENGTH = 30000;
    /**
     * Shared by two separate counters: retryCurrentBLECount for request retries and
     * retryValidDevice for server-start retries, both starting at 1.
     */
    private static final int RETRY_BLE_LIMIT = 3;
    /**
     * Only the initial capacity; a PriorityBlockingQueue grows without bound, so offer never
     * rejects a request.
     */
    private static final int BLUETOOTH_REQUEST_QUEUE_SIZE = 10;
    //Bluetooth specific
    private BluetoothAdapter mBluetoothAdapter;
    public static final String BLE_DEBUG_TAG = "blex";
    private Gson tvGson;
    /**
     * The current request stays in this queue while it is worked on; processBLEQueue only peeks,
     * and the request is removed once it finishes, fails or is dropped.
     */
    private PriorityBlockingQueue<BLERequest> blePriorityQueue;
    private Context appContext;
    private Handler bleMessageHandler;
    private RestBleService restBLEServer;
    /**
     * Sequence number returned by sendRequest for the request in flight; onRestResponse drops
     * responses whose sequence differs. Starts at -1 and is set to 0 on every stop.
     */
    private int currentBLESequence;
    /**
     * True while one request has been sent and awaits its answer; dispatchBLERequest and
     * processBLEQueue do nothing while it is set, so only one request is on the link at a time.
     */
    private boolean isBLEInProgress = false;
    /**
     * True from the start of advertising until a REST connection is reported; makeBLEServer and
     * queueBLERequest wait while it is set instead of starting again.
     */
    private boolean isBLEServerPairing = false;
    /**
     * The queue head being processed, or null between requests; listener callbacks assume any
     * response or error belongs to it.
     */
    private BLERequest currentBLERequest;
    /**
     * MAC the server should advertise for; set from a start call or the first queued request and
     * replaced by the real MAC once a sentinel-mode connection is established.
     */
    private String desiredBLEMac = BLE_MAC_UNSET;
    /**
     * MAC confirmed in onRestEstablished or set by wakeupDevice; BLE_MAC_UNSET means no usable
     * connection and makes processBLEQueue restart the server.
     */
    private String connectedBLEMac = BLE_MAC_UNSET;
    /**
     * Counts retries of the current request; values 1 through RETRY_BLE_LIMIT allow a retry, so a
     * request gets three retries before it fails.
     */
    private int retryCurrentBLECount = 1;
    /**
     * Counts server restarts made because the established connection had a bad target ID, an
     * unknown MAC or the wrong MAC.
     */
    private int retryValidDevice = 1;
    /**
     * Poll count for handleMsgCheckBluetoothEnabled, reset to 1 after each success or give-up.
     */
    private int checkBleEnableRetryCount;
    private PairingSettings pairingSettings;
    /**
     * Caller waiting on startBLEServer; it is called at most once per start and then set to null,
     * and a later OOBE start may replace it.
     */
    private GarraliaDeviceApi.BLEServerEnableListener startBLEServerCallback;
    /**
     * One-shot listener for wakeupDevice; onGATTConnect, onRestError and onRestPowerOn report to
     * it, and the first two clear it.
     */
    private WakeOnBleCallback wakeOnBleCallback;
    private ResultCallback2<Boolean> bleEnableCallback;

    public GarraliaDeviceBLEApi(Gson tvGson) {
        appContext = AppContext.getInstance().getContext();
        currentBLESequence = -1;
        desiredBLEMac = BLE_MAC_UNSET;
        connectedBLEMac = BLE_MAC_UNSET;
        retryCurrentBLECount = 1;
        retryValidDevice = 1;

        //Initialize BLE members
        checkBleEnableRetryCount = 1;
        this.tvGson = tvGson;
        // Bound to the main looper with this object as callback, and also handed to each
        // RestBleService that gets built.
        bleMessageHandler = new Handler(Looper.getMainLooper(), this);
        // May return null on hardware without Bluetooth; isBleSupported checks for that before any
        // adapter call.
        mBluetoothAdapter = BleUtils.getAdapter(appContext);

        // The comparator puts larger getPriority values first. The queue does not keep insertion
        // order among equal priorities.
        blePriorityQueue = new PriorityBlockingQueue<>(BLUETOOTH_REQUEST_QUEUE_SIZE, new Comparator<BLERequest>() {
            @Override
            public int compare(BLERequest lhs, BLERequest rhs) {
                // Example: lhs priority 0 and rhs priority 5 returns 1, so the priority-0 request
                // sorts after the priority-5 one.
                if (lhs.getPriority() < rhs.getPriority()) {
                    return 1;
                } else if (lhs.getPriority() > rhs.getPriority()) {
                    return -1;
                }

                return 0;
            }
        });
    }

    /**
     * Tri-state check. It returns null when there is no server or database yet, or when the MAC is
     * a mode sentinel, and the caller then skips the check. It returns false for a MAC with no
     * database row and true for a known MAC. BLE_MAC_UNSET is not special-cased and is looked up
     * like any MAC.
     */
    private Boolean checkKnownBLEMac(String mac) {
        // only need to check established BLE connections...
        if (restBLEServer == null || restBLEServer.getDatabase() == null || mac.equals(BLE_MAC_UNUSED) || mac.equals(BLE_MAC_OOBE) || mac.equals(BLE_MAC_LAST_CONNECTED)) {
            return null;
        }

        BleDeviceDatabase database = restBLEServer.getDatabase();
        BleDevice device = database.findByMac(mac);
        if (device == null) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "trying to queue/process BLE Request with unknown BLE Mac: " + mac + ".. rejecting");
            return false;
        }

        return true;
    }

    /**
     * Wraps a PUT in a GET of the same path in the dynamic area, used to obtain a hash before the
     * PUT is sent. The PUT rides along as chainedRequest and is queued by
     * processBLEResponseSuccess once the fetch succeeds and its hashExpiry is positive.
     * hashPending marks the PUT so a retry can rebuild a fresh fetch for it.
     */
    private BLERequest makeFetchHashRequest(final BLERequest request) {
        ResponseListener fetchHashListener = new ResponseListener<BatteryState>() {
            // Left empty because a successful fetch is handled by processBLEResponseSuccess, which
            // requeues the chained PUT; only failures need this listener.
            @Override
            public void success(BatteryState response) {

            }

            @Override
            public void error(VolleyError error, RestConstants.RestError restError) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "failed to fetch hashval over BLE for setting: " + request.path);
                // A failed hash fetch is reported to the PUT's own listener, since the caller
                // never saw the fetch request.
                request.responseListener.error(error, restError);
            }
        };

        request.hashPending = true;
        BLERequest hashRequest = new BLERequest<>(request.mac, request.tag, RestConstants.RestRequestType.GET, "dynamic", request.path, null, fetchHashListener);
        hashRequest.isHashFetch = true;
        hashRequest.chainedRequest = request;
        return hashRequest;
    }

    /**
     * Cancels the three timers, terminates any server and resets in-progress, pairing, current
     * request, sequence and connected MAC. With unregisterCallback false, as in restartBLEServer,
     * the start callback and queued requests survive so work can resume after the restart. With
     * true, the start caller learns the server stopped and every queued request is failed.
     */
    private void doStopBLEServer(boolean unregisterCallback, boolean killingServer) {
        // Timers left armed would fire against the next session, for example a stale BLE_TIMEDOUT
        // forcing a retry of a request that never started.
        bleMessageHandler.removeMessages(BLE_TERMINATE);
        bleMessageHandler.removeMessages(BLE_TIMEDOUT);
        bleMessageHandler.removeMessages(BLE_SERVER_START_TIMEDOUT);

        if (restBLEServer != null) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE unregister callback.");
            restBLEServer.terminate();
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE server terminated.");
        }

        isBLEServerPairing = false;
        isBLEInProgress = false;
        currentBLERequest = null;
        // Reset to 0, so any response still arriving for an old sequence fails the match in
        // onRestResponse.
        currentBLESequence = 0;
        connectedBLEMac = BLE_MAC_UNSET;

        if (!unregisterCallback) {
            return;
        }

        if (startBLEServerCallback != null) {
            startBLEServerCallback.onBLEServerStopped();
            // A deliberate kill from shutdownBLEServer reports only the stop; other stops also
            // tell the start caller it is now REST_NOT_CONNECTED.
            if (!killingServer) {
                startBLEServerCallback.onBLEServerStartError(RestConstants.RestError.REST_NOT_CONNECTED);
            }

            startBLEServerCallback = null;
        }

        // Flush non active requests
        flushBLEQueue();
    }

    /**
     * Fails every queued request that is not done and has a listener with FAILURE, then clears the
     * queue, so no caller is left waiting after a full stop or a failed OOBE start.
     */
    private void flushBLEQueue() {
        for (BLERequest req : blePriorityQueue) {
            if (req != null && !req.isDone() && req.responseListener != null) {
                req.responseListener.error(null, RestConstants.RestError.FAILURE);
            }
        }

        blePriorityQueue.clear();
    }

    /**
     * Maps a MAC to the target ID to advertise for. Mode sentinels map straight to 0, -1 and -2,
     * and a real MAC maps to its positive database target ID. Anything else gives TARGET_ID_UNSET.
     * The default branch reads restBLEServer's database, so the server must exist first; both
     * callers build it before calling.
     */
    private int getAdvertiseTargetIDusingMac(String bluetoothMac) {
        int desiredTargetId = TARGET_ID_UNSET;
        // Null or empty input returns TARGET_ID_UNSET at once.
        if (TextUtils.isEmpty(bluetoothMac)) {
            return desiredTargetId;
        }

        switch (bluetoothMac) {
            case BLE_MAC_OOBE:
                desiredTargetId = 0;
                break;
            case BLE_MAC_UNUSED:
                desiredTargetId = -1;
                break;
            case BLE_MAC_LAST_CONNECTED:
                desiredTargetId = -2;
                break;
            default:
                // Example: a row with target ID 7 returns 7. A row with target ID 0 or below, or
                // no row at all, returns TARGET_ID_UNSET, so a real MAC never maps onto a
                // sentinel's ID.
                BleDevice device = restBLEServer.getDatabase().findByMac(bluetoothMac);
                if (device == null) {
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE DBManager can't find device for BLE Mac: " + bluetoothMac);
                    desiredTargetId = TARGET_ID_UNSET;
                    break;
                } else if (device.getTargetId() <= 0) {
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE DBManager found device but with invalid target ID: " + device.getTargetId());
                    desiredTargetId = TARGET_ID_UNSET;
                    break;
                } else {
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE DBManager found device for Mac: " + bluetoothMac + " with target ID: " + device.getTargetId());
                    desiredTargetId = device.getTargetId();
                    break;
                }
        }

        return desiredTargetId;
    }

    /**
     * Does nothing when Bluetooth is off. Otherwise it forgets the desired MAC and does a full
     * stop, which fails queued requests and notifies the start caller. The idle BLE_TERMINATE
     * timer comes here after two minutes.
     */
    public void stopBLEServer() {
        if (!isBleEnabled()) {
            return;
        }

        desiredBLEMac = BLE_MAC_UNSET;
        doStopBLEServer(true, false);
    }

    /**
     * Entry point for every request. Checks run in order: BLE support, adapter enabled, request
     * validity, then the MAC. A failure goes to the listener, if any, with a matching RestError.
     * An accepted request joins the queue and starts processing only when no request is in flight
     * and no pairing is under way. Otherwise it waits for the current work to end.
     */
    public void queueBLERequest(BLERequest request) {
        if (request == null) {
            return;
        } else if (!isBleSupported()) {
            if (request.responseListener != null) {
                if (!BleUtils.hasBluetoothFeature(appContext)) {
                    request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_NOT_SUPPORTED);
                    return;
                }

                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_LE_NOT_SUPPORTED);
            }
            return;
        } else if (!isBleEnabled()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_NOT_ENABLED);
            }
            return;
        } else if (!request.isValid()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.INVALID_REQUEST);
            }
            return;
        }

        // BLE Mac checking
        Boolean knownBleMac = checkKnownBLEMac(request.mac);
        // null from checkKnownBLEMac means the MAC could not be checked yet, so only an explicit
        // false rejects here.
        if (knownBleMac != null && !knownBleMac) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "trying to queue BLE Request with unknown BLE Mac.. rejecting");
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.INVALID_PREFERRED_BLE_MAC);
            }
            return;
        } else {
            // A request for a different real MAC cannot use the link to the connected device; mode
            // sentinels can use any connection.
            boolean isConnected = !connectedBLEMac.equals(BLE_MAC_UNSET);
            // Example: connected to M1 with a request for M2 and other work queued gives
            // INVALID_PREFERRED_BLE_MAC. With an empty queue, the server is stopped and the
            // request is queued, so processBLEQueue advertises for M2.
            if (isConnected && !request.mac.equals(BLE_MAC_OOBE) && !request.mac.equals(BLE_MAC_LAST_CONNECTED) && !request.mac.equals(BLE_MAC_UNUSED) && !connectedBLEMac.equals(request.mac)) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Cannot serve request for another BLE Mac [" + request.mac + "] that isn't already connected [" + connectedBLEMac + "].. rejecting");
                if (!blePriorityQueue.isEmpty() && request.responseListener != null) {
                    request.responseListener.error(null, RestConstants.RestError.INVALID_PREFERRED_BLE_MAC);
                    return;
                }

                // It's ok to restart server
                if (blePriorityQueue.isEmpty()) {
                    // stopBLEServer clears desiredBLEMac, so processBLEQueue takes the new
                    // request's MAC as the one to advertise for.
                    stopBLEServer();
                }
            }
        }

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "++++ BLE queue added: " + request.path + " for BLE Mac: " + request.mac);
        // New work cancels any pending idle shutdown, so the server is not torn down under a
        // request that was just queued.
        bleMessageHandler.removeMessages(BLE_TERMINATE);
        blePriorityQueue.offer(request);

        // When a request is in flight, the queue moves on after its response or failure; during
        // pairing, onRestEstablished restarts processing.
        if (!isBLEInProgress && !isBLEServerPairing) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE processing queue");
            processBLEQueue();
            return;
        }

        if (isBLEInProgress) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "...but waiting on existing call sequence # " + currentBLESequence);
        } else {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "...but waiting on server connection");
        }
    }

    /**
     * Queues a PUT that first fetches a fresh hash. It runs the same checks as queueBLERequest and
     * also requires peripheral mode. The type is PUT_NO_HASH while the checks run and PUT once the
     * request is wrapped in makeFetchHashRequest.
     */
    public void queueBLERequestPutFetchHash(BLERequest request) {
        if (request == null) {
            return;
        }

        request.requestType = RestConstants.RestRequestType.PUT_NO_HASH;
        if (!isBleSupported()) {
            if (request.responseListener != null) {
                if (!BleUtils.hasBluetoothFeature(appContext)) {
                    request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_NOT_SUPPORTED);
                    return;
                }

                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_LE_NOT_SUPPORTED);
            }
            return;
        } else if (!isBleEnabled()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_NOT_ENABLED);
            }
            return;
        } else if (!isBlePeripheralDevice()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_LE_PERIPHERAL_NOT_SUPPORTED);
            }
            return;
        } else if (!request.isValid()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.INVALID_REQUEST);
            }
            return;
        }

        request.requestType = RestConstants.RestRequestType.PUT;
        // Only the hash-fetch wrapper enters the queue; the PUT follows after a successful fetch.
        queueBLERequest(makeFetchHashRequest(request));
    }

    /**
     * Tags the request with its hashCode as requestId so a caller can cancel it later through
     * removeBLERequestById.
     */
    public int queueTaggedBLERequest(BLERequest request) {
        request.requestId = request.hashCode();
        queueBLERequest(request);
        return request.requestId;
    }

    /**
     * Cancels by setting requestId to -1 instead of removing. processBLEQueue drops negative-ID
     * entries, and onRestResponse discards a response for a cancelled current request. Only the
     * first matching entry is marked, and the queue is searched only when the current request does
     * not match.
     */
    public void removeBLERequestById(int requestId) {
        if (currentBLERequest != null && currentBLERequest.requestId == requestId) {
            currentBLERequest.requestId = -1;
        } else {
            for (BLERequest req : blePriorityQueue) {
                if (req.requestId == requestId) {
                    req.requestId = -1;
                    return;
                }
            }
        }
    }

    /**
     * Marks every request whose tag matches, ignoring case, with requestId -1, including the
     * current one; nothing leaves the queue until processBLEQueue or a response reaches it.
     */
    public void removeAllBLERequestsOfTag(String tag) {
        if (currentBLERequest != null && currentBLERequest.tag.equalsIgnoreCase(tag)) {
            currentBLERequest.requestId = -1;
        }

        for (BLERequest req : blePriorityQueue) {
            if (req.tag.equalsIgnoreCase(tag)) {
                req.requestId = -1;
            }
        }
    }

    /**
     * Deletes the device row for a real MAC by its target ID. Empty input, a missing server or
     * database, a mode sentinel, or a row with target ID 0 or below leave the database unchanged.
     */
    public void removeBLEDeviceFromDB(String bleMac) {
        if (TextUtils.isEmpty(bleMac)) {
            return;
        } else if (restBLEServer == null || restBLEServer.getDatabase() == null) {
            return;
        } else if (bleMac.equals(BLE_MAC_UNUSED) || bleMac.equals(BLE_MAC_OOBE) || bleMac.equals(BLE_MAC_LAST_CONNECTED)) {
            return;
        }

        BleDeviceDatabase database = restBLEServer.getDatabase();
        BleDevice device = database.findByMac(bleMac);
        if (device != null && device.getTargetId() > 0) {
            database.deleteByTargetId(device.getTargetId());
        }
    }

    /**
     * The four checks build on one another. Supported needs an adapter and the LE feature, enabled
     * also needs the adapter on, peripheral also needs peripheral mode, and REST-connected also
     * needs a connected server.
     */
    public boolean isBleSupported() {
        return mBluetoothAdapter != null && BleUtils.isBleFeature(appContext);
    }

    public boolean isBleEnabled() {
        return isBleSupported() && mBluetoothAdapter.isEnabled();
    }

    public boolean isBlePeripheralDevice() {
        return isBleEnabled() && BleUtils.isPeripheralMode(appContext);
    }

    public boolean isRestConnected() {
        return isBlePeripheralDevice() && restBLEServer != null && restBLEServer.isConnected();
    }

    /**
     * Asks the device for the MAC to power up over BLE. The outcome comes back through the stored
     * callback from the listener. An empty MAC or null callback does nothing. Missing Bluetooth
     * capability or an unmapped MAC calls onError at once.
     */
    public void wakeupDevice(String bluetoothMac, RestBleService.WakeupType wakeupType, String settingName, String settingValue, WakeOnBleCallback wakeOnBleCallback) {
        if (TextUtils.isEmpty(bluetoothMac) || wakeOnBleCallback == null) {
            return;
        }

        this.wakeOnBleCallback = wakeOnBleCallback;

        if (!isBleSupported() || !isBleEnabled() || !isBlePeripheralDevice()) {
            this.wakeOnBleCallback.onError();
            return;
        }

        // The server is built and the listener registered here as well, because the wake outcome
        // arrives only through thisBLEServerListener.
        if (restBLEServer == null) {
            // Need to construct restBleServer
            restBLEServer = new RestBleService(appContext, RestBleService.SessionType.MULTI_SESSION_NO_INTERRUPT, bleMessageHandler);
            restBLEServer.registerListener(thisBLEServerListener);
        }

        int targetId = getAdvertiseTargetIDusingMac(bluetoothMac);
        if (targetId != TARGET_ID_UNSET) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "WakeUP device via BLE");
            // The MAC is recorded as connected before the wake starts, so requests for it are not
            // rejected as being for another device.
            connectedBLEMac = bluetoothMac;
            restBLEServer.wakeUp(targetId, wakeupType, settingName, settingValue, wakeOnBleCallback);
        } else {
            this.wakeOnBleCallback.onError();
        }
    }

    /**
     * Queues a GET in the dynamic area. An empty MAC fails at once, and so does an empty path when
     * there is a listener to tell; other checks happen in queueBLERequest.
     */
    public void requestDynamicTVSettingsViaBLE(String bluetoothMac, String tag, String path, ResponseListener<BatteryState> responseListener) {
        if (StringUtils.isEmpty(bluetoothMac) || (StringUtils.isEmpty(path) && responseListener != null)) {
            if (responseListener != null) {
                responseListener.error(null, RestConstants.RestError.FAILURE);
            }
            return;
        }

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE requesting: " + path);
        queueBLERequest(new BLERequest<>(bluetoothMac, tag, RestConstants.RestRequestType.GET, "dynamic", path, null, responseListener));
    }

    /**
     * Same as the dynamic read but in the static area.
     */
    public void requestStaticTVSettingsViaBLE(String bluetoothMac, String tag, String path, ResponseListener<StaticSettingValue> responseListener) {
        if (StringUtils.isEmpty(bluetoothMac) || (StringUtils.isEmpty(path) && responseListener != null)) {
            if (responseListener != null) {
                responseListener.error(null, RestConstants.RestError.FAILURE);
            }
            return;
        }

        // String.replace swaps every occurrence, so a path such as /dynamic/x becomes /static/x; a
        // path without /dynamic/ is sent unchanged.
        String cleanPath = path.replace("/dynamic/", "/static/");
        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE requesting: " + cleanPath);
        queueBLERequest(new BLERequest<>(bluetoothMac, tag, RestConstants.RestRequestType.GET, "static", cleanPath, null, responseListener));
    }

    /**
     * Decides what to do after a connection to the wrong or unusable device. With an empty queue,
     * it arms the two-minute idle shutdown if that is not already pending. Otherwise it restarts
     * advertising while retryValidDevice is at most RETRY_BLE_LIMIT, and after that it fails the
     * start with TIMED_OUT.
     */
    private void checkServerStartRetry(String initialRetryMsg) {
        // The start timeout is cancelled because this method now decides the outcome; a stale
        // timeout would otherwise fail the start in the middle of a retry.
        bleMessageHandler.removeMessages(BLE_SERVER_START_TIMEDOUT);

        if (blePriorityQueue.isEmpty() && !bleMessageHandler.hasMessages(BLE_TERMINATE)) {
            // waiting to connect...
            bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_TERMINATE), 120 * 1000);
        } else if (retryValidDevice <= RETRY_BLE_LIMIT) {
            // Counter values 1, 2 and 3 each allow a restart, so the fourth bad connection ends in
            // processBLEStartFailure.
            retryValidDevice++;
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, initialRetryMsg);
            restartBLEServer();
        } else {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Max BLE server Start retry reached... returning error");
            processBLEStartFailure(RestConstants.RestError.TIMED_OUT);
        }
    }

    /**
     * Brings up a session for a MAC by queuing a special request whose completion reports
     * readiness. While connected, an OOBE start or an idle old session is torn down for the new
     * one. A start for the connected MAC succeeds at once, and any other start gets BUSY. While
     * pairing, a repeat for the same MAC is ignored, and an OOBE start replaces or preempts the
     * current one. Any other start gets BUSY.
     */
    public void startBLEServer(String bleMac, GarraliaDeviceApi.BLEServerEnableListener callback) {
        if (TextUtils.isEmpty(bleMac)) {
            if (callback != null) {
                callback.onBLEServerStartError(RestConstants.RestError.INVALID_PREFERRED_BLE_MAC);
            }
            return;
        } else if (!isBleSupported()) {
            if (BleUtils.hasBluetoothFeature(appContext)) {
                callback.onBLEServerStartError(RestConstants.RestError.BLUETOOTH_LE_NOT_SUPPORTED);
                return;
            }

            callback.onBLEServerStartError(RestConstants.RestError.BLUETOOTH_NOT_SUPPORTED);
            return;
        } else if (!isBleEnabled()) {
            callback.onBLEServerStartError(RestConstants.RestError.BLUETOOTH_NOT_ENABLED);
            return;
        } else if (!isBlePeripheralDevice()) {
            callback.onBLEServerStartError(RestConstants.RestError.BLUETOOTH_LE_PERIPHERAL_NOT_SUPPORTED);
            return;
        }

        // Idle means nothing queued and an idle-shutdown timer pending; only then may a different
        // device take over the live connection.
        if (restBLEServer != null && restBLEServer.isConnected()) {
            if (bleMac.equalsIgnoreCase(BLE_MAC_OOBE)) {
                // this is an openOOBE start, prioritize it
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE OOBE start detected... Prioritizing...");
                stopBLEServer();
                // Fall through to dispatch
            } else if (bleMac.equalsIgnoreCase(connectedBLEMac)) {
                // ensure the requested BLE device is what is connected before-hand
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE start request for already connected device... response as ready...");
                callback.onBLEServerStarted();
                callback.onBLEServerReady(connectedBLEMac);
                return;
            } else if (blePriorityQueue.isEmpty() && bleMessageHandler.hasMessages(BLE_TERMINATE)) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE start request for new device and current device's queue is empty... terminate early and service new");
                stopBLEServer();
                // Fall through to dispatch
            } else {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE start request for new device detected, but current device's queue is not empty... rejecting new start request");
                callback.onBLEServerStartError(RestConstants.RestError.BUSY);
                return;
            }
        } else if (isBLEServerPairing && currentBLERequest != null) {
            if (bleMac.equalsIgnoreCase(BLE_MAC_OOBE)) {
                if (currentBLERequest.mac.equalsIgnoreCase(BLE_MAC_OOBE)) {
                    // Changing startCallback to make sure we return callback to latest unregistered request
                    startBLEServerCallback = callback;

                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE OOBE start detected... but already advertising for OOBE... so update callback");
                    return;
                } else {
                    // this is an openOOBE start, prioritize it
                    stopBLEServer();
                    // Fall through to dispatch
                }
            } else if (currentBLERequest.mac.equalsIgnoreCase(bleMac)) {
                // No need to reboot for the same config...
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE start server detected for an already advertised session");
                return;
            } else if (callback != null) {
                // We are already advertising for a different config... send busy
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE start server detected for " + bleMac + ", but is already advertising for " + currentBLERequest.mac);
                callback.onBLEServerStartError(RestConstants.RestError.BUSY);
                return;
            }
        }

        // Kept in a field so a later OOBE start can swap it and so doStopBLEServer can notify it;
        // the success and error handlers below fall back to the method's own callback once the
        // field was cleared.
        startBLEServerCallback = callback;
        desiredBLEMac = bleMac;
        ResponseListener<BatteryState> bleTVStartListener = new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState value) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "startServer call Success!");
                if (startBLEServerCallback != null) {
                    startBLEServerCallback.onBLEServerReady(connectedBLEMac);
                    startBLEServerCallback = null;
                } else {
                    callback.onBLEServerReady(connectedBLEMac);
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError restError) {
                if (startBLEServerCallback != null) {
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "startServer call failed with: " + restError);
                    startBLEServerCallback.onBLEServerStartError(restError);
                    startBLEServerCallback = null;
                } else {
                    callback.onBLEServerStartError(restError);
                }

                // A failed OOBE start fails all queued work too, since nothing can run until a
                // device is paired.
                if (desiredBLEMac.equals(BLE_MAC_OOBE)) {
                    flushBLEQueue();
                }
            }
        };

        // Queued like any request; dispatchBLERequest completes it without a round trip when
        // isRequestSent reports true, which leads to the success handler above.
        queueBLERequest(new BLERequest<>(bleMac, BLE_START_SERVER_TAG, RestConstants.RestRequestType.GET, BLE_START_SERVER_TAG, BLE_START_SERVER_TAG, null, bleTVStartListener));
    }

    /**
     * Stops without notifying the start caller or flushing the queue, then advertises again, so
     * queued requests carry over to the new session.
     */
    public void restartBLEServer() {
        if (restBLEServer != null) {
            doStopBLEServer(false, false);
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE Server restarting...");
        }

        makeBLEServer();
    }

    /**
     * Full stop with killingServer true, so the start caller gets onBLEServerStopped but no start
     * error; the desired MAC is cleared only while Bluetooth is on.
     */
    public void shutdownBLEServer(boolean isClose) {
        if (isBleEnabled()) {
            desiredBLEMac = BLE_MAC_UNSET;
        }

        doStopBLEServer(true, true);
    }

    public String getConnectedBLEMac() {
        return connectedBLEMac;
    }

    /**
     * Sends the head request over the connected server. It returns quietly if a request is already
     * in flight. Capability, validity and connection failures go to the request's listener.
     * Invalid or unconnected requests are also removed from the queue. On success the BLE_TIMEDOUT
     * timer is armed and the sequence number stored for onRestResponse to match.
     */
    private void dispatchBLERequest(BLERequest request) {
        if (request == null || isBLEInProgress) {
            return;
        } else if (!isBleSupported()) {
            if (request.responseListener != null) {
                if (!BleUtils.hasBluetoothFeature(appContext)) {
                    request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_NOT_SUPPORTED);
                    return;
                }

                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_LE_NOT_SUPPORTED);
            }
            return;
        } else if (!isBleEnabled()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_NOT_ENABLED);
            }
            return;
        } else if (!isBlePeripheralDevice()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.BLUETOOTH_LE_PERIPHERAL_NOT_SUPPORTED);
            }
            return;
        }

        if (!request.isValid()) {
            if (request.responseListener != null) {
                request.responseListener.error(null, RestConstants.RestError.INVALID_REQUEST);
            }
            blePriorityQueue.remove(request);
            return;
        }

        if (restBLEServer == null || !restBLEServer.isConnected()) {
            // The request is dropped rather than kept, and the server is not restarted here.
            request.responseListener.error(null, RestConstants.RestError.REST_NOT_CONNECTED);
            blePriorityQueue.remove(request);
            return;
        }

        // Set before sending, so a response or error callback that arrives during sendRequest
        // already sees the request as in flight.
        isBLEInProgress = true;

        // A request that reports it was already sent is finished locally with BLE_START_SERVER_TAG
        // as its response instead of going over the link.
        if (currentBLERequest.isRequestSent()) {
            processBLEResponseSuccess(BLE_START_SERVER_TAG);
            return;
        }

        String body = tvGson.toJson(request.getBody());

        // Armed before sending; if no response or progress arrives within thirty seconds,
        // handleMessage retries the request with a forced server reboot.
        bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_TIMEDOUT), BLE_TIMEOUT_LENGTH);

        RestConstants.RestRequestType requestType = request.requestType;
        // PUT_NO_HASH travels as a plain PUT; the distinct type only exists on the local request.
        if (request.requestType == RestConstants.RestRequestType.PUT_NO_HASH) {
            requestType = RestConstants.RestRequestType.PUT;
        }

        // Any exception from sendRequest counts as a negative sequence, so both paths share the
        // retry below.
        try {
            currentBLESequence = restBLEServer.sendRequest(requestType, request.path, body);
        } catch (Exception e) {
            currentBLESequence = -1;
        }

        if (currentBLESequence < 0) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE dispatching failed with Error: " + currentBLESequence + " for " + request.requestType.name() + " request: " + request.path + " -- with body: " + body);
            // Cleared before retrying, because the non-reboot retry path calls processBLEQueue,
            // which does nothing while a request is in flight.
            isBLEInProgress = false;
            retryCurrentBLERequest(false, RestConstants.RestError.FAILURE);
            return;
        }

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE dispatching sequence # " + currentBLESequence + " for " + request.requestType.name() + " request: " + request.path + " -- with body: " + body);
    }

    /**
     * Ends a failed server start. It clears pairing, the start timeout and both MACs, and fails
     * one request with the given error: the current one, or else the queue head. A full stop then
     * notifies the start caller and fails the rest of the queue.
     */
    private void processBLEStartFailure(RestConstants.RestError restError) {
        isBLEServerPairing = false;
        bleMessageHandler.removeMessages(BLE_SERVER_START_TIMEDOUT);
        connectedBLEMac = BLE_MAC_UNSET;
        desiredBLEMac = BLE_MAC_UNSET;

        if (currentBLERequest != null) {
            retryValidDevice = 1;
            currentBLERequest.responseListener.error(null, restError);
            blePriorityQueue.remove(currentBLERequest);
        } else {
            // Without a current request, the head is the one that triggered the start, so it gets
            // the specific error before the flush sends FAILURE to the rest.
            if (!blePriorityQueue.isEmpty()) {
                retryValidDevice = 1;
                currentBLERequest = blePriorityQueue.peek();
                currentBLERequest.responseListener.error(null, restError);
                blePriorityQueue.remove(currentBLERequest);
            }
        }

        doStopBLEServer(true, false);
    }

    /**
     * Picks the next request and either dispatches it or starts a server for it. An empty queue
     * arms the two-minute idle shutdown once, and a request in flight makes it wait. The loop
     * drops cancelled requests and requests whose MAC is known not to be in the database. A
     * request for a real MAC other than the connected one is failed, and the next one is tried.
     * With no usable connection it calls makeBLEServer, and onRestEstablished re-enters here once
     * connected.
     */
    private void processBLEQueue() {
        if (blePriorityQueue.isEmpty()) {
            if (bleMessageHandler.hasMessages(BLE_TERMINATE)) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE queue is empty... standing by... already pending termination");
            } else {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE queue is empty... standing by... will terminate in 2 minutes");
                bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_TERMINATE), 120 * 1000);
            }
            return;
        } else if (isBLEInProgress) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE queue is already in progress");
            return;
        }

        // The loop repeats only after a continue, and ends when the queue runs dry, leaving
        // currentBLERequest null.
        do {
            currentBLERequest = blePriorityQueue.peek();
            if (currentBLERequest == null) {
                break;
            } else if (currentBLERequest.requestId < 0) {
                blePriorityQueue.remove(currentBLERequest);
                currentBLERequest = null;
                continue;
            }

            // BLE Mac checking
            Boolean knownBLEMac = checkKnownBLEMac(currentBLERequest.mac);
            if (knownBLEMac != null && !knownBLEMac) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "trying to queue BLE Request with unknown BLE Mac.. rejecting");
                if (currentBLERequest.responseListener != null) {
                    currentBLERequest.responseListener.error(null, RestConstants.RestError.INVALID_REQUEST);
                }
                blePriorityQueue.remove(currentBLERequest);
                currentBLERequest = null;
                continue;
            }

            break;
        } while (!blePriorityQueue.isEmpty());

        if (currentBLERequest == null) {
            if (!bleMessageHandler.hasMessages(BLE_TERMINATE)) {
                bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_TERMINATE), 120 * 1000);
            }
            return;
        } else if (desiredBLEMac.equals(BLE_MAC_UNSET)) {
            // The first request after a stop chooses which device to advertise for.
            desiredBLEMac = currentBLERequest.mac;
        } else if (!connectedBLEMac.equals(BLE_MAC_UNSET) && !currentBLERequest.mac.equals(BLE_MAC_OOBE) && !currentBLERequest.mac.equals(BLE_MAC_LAST_CONNECTED) && !currentBLERequest.mac.equals(BLE_MAC_UNUSED) && !connectedBLEMac.equals(currentBLERequest.mac)) {
            // if the connection Mac got set, and we actually connected to that device, but request has a different mac than connected mac
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "connectedBLEMac: " + connectedBLEMac + " Does not match with currentBLERequest.bluetoothMac: " + currentBLERequest.mac);
            currentBLERequest.responseListener.error(null, RestConstants.RestError.INVALID_PREFERRED_BLE_MAC);
            blePriorityQueue.remove(currentBLERequest);
            // The failed request was removed, so the recursive call peeks the next one and
            // overwrites currentBLERequest.
            processBLEQueue();
            return;
        }

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE queue processing item... BLE Mac: " + currentBLERequest.mac + " -- " + currentBLERequest.requestType.name() + " -- " + currentBLERequest.path);
        // An unset connectedBLEMac counts as not connected even when the server reports a
        // connection, because the device's MAC has not been confirmed yet.
        if (restBLEServer == null || !restBLEServer.isConnected() || connectedBLEMac.equals(BLE_MAC_UNSET)) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer isn't connected...");
            makeBLEServer();
            return;
        }

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE all online... dispatching request... connected BLE Mac: " + connectedBLEMac);
        dispatchBLERequest(currentBLERequest);
    }

    /**
     * Reports through callback whether Bluetooth ends up on. It answers at once when BLE is
     * unsupported or already enabled. From STATE_OFF it enables the adapter and polls once a
     * second through BLE_CHECK_BLUETOOTH_ENABLE. In any other adapter state, such as turning on or
     * off, it returns without calling back.
     */
    public void doEnableBluetooth(ResultCallback2<Boolean> callback) {
        if (!isBleSupported()) {
            callback.callback(false);
            return;
        } else if (isBleEnabled()) {
            callback.callback(true);
            return;
        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Enabling bluetooth now...");
            bleEnableCallback = callback;
            mBluetoothAdapter.enable();
        } else {
            return;
        }

        bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_CHECK_BLUETOOTH_ENABLE), 1000);
    }

    /**
     * Starts advertising for desiredBLEMac. Capability problems, an unset MAC or an unmappable
     * target ID go to processBLEStartFailure. A pairing already under way or a connection with a
     * confirmed MAC returns early. Otherwise it registers the listener, builds PairingSettings
     * from preferences, arms the thirty-second start timeout and advertises. Success is reported
     * later by onRestEstablished.
     */
    private void makeBLEServer() {
        if (!isBleSupported()) {
            if (!BleUtils.hasBluetoothFeature(appContext)) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer can't start: Bluetooth not supported");
                processBLEStartFailure(RestConstants.RestError.BLUETOOTH_NOT_SUPPORTED);
                return;
            }

            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer can't start: Bluetooth LE not supported");
            processBLEStartFailure(RestConstants.RestError.BLUETOOTH_LE_NOT_SUPPORTED);
            return;
        } else if (!isBleEnabled()) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer can't start: BLE not enabled");
            processBLEStartFailure(RestConstants.RestError.BLUETOOTH_NOT_ENABLED);
            return;
        } else if (!isBlePeripheralDevice()) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer can't start: BLE not a peripheral device");
            processBLEStartFailure(RestConstants.RestError.BLUETOOTH_LE_PERIPHERAL_NOT_SUPPORTED);
            return;
        } else {
            // While advertising is under way, a second start would terminate it, so the existing
            // attempt is left to finish or time out.
            if (restBLEServer != null) {
                if (isBLEServerPairing) {
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer is already pairing");
                    return; // Already pairing
                }
            }
        }

        if (desiredBLEMac.equals(BLE_MAC_UNSET)) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleServer can't start without valid BLE Mac... found: " + BLE_MAC_UNSET);
            processBLEStartFailure(RestConstants.RestError.INVALID_PREFERRED_BLE_MAC);
            return;
        }

        if (restBLEServer == null) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE no server instance yet... making one...");
            restBLEServer = new RestBleService(appContext, RestBleService.SessionType.MULTI_SESSION_NO_INTERRUPT, bleMessageHandler);
        } else {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE server instance already exists...");
        }

        // Get targetId from desiredBLEMac
        int desiredTargetId = getAdvertiseTargetIDusingMac(desiredBLEMac);
        if (desiredTargetId == TARGET_ID_UNSET) {
            processBLEStartFailure(RestConstants.RestError.INVALID_PREFERRED_BLE_MAC);
            return;
        }

        // already connected with a known BLE Mac
        if (restBLEServer.isConnected() && !connectedBLEMac.equals(BLE_MAC_UNSET)) {
            // Nothing to start: the server is connected and the device's MAC was already
            // confirmed.
            return;
        }

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE registered callback.");
        restBLEServer.registerListener(thisBLEServerListener);
        // Cancelled so neither an idle shutdown nor an old start timeout fires during this new
        // attempt.
        bleMessageHandler.removeMessages(BLE_TERMINATE);
        bleMessageHandler.removeMessages(BLE_SERVER_START_TIMEDOUT);

        boolean enableIndications = true;
        int bleSecurityLevel = 2;
        int deltaRssi = 0;
        boolean enableRssiMeter = false;

        Preferences pref = AppContext.getInstance().getPreferences();
        enableIndications = pref.getBoolean("preference_enable_indications", true);
        // Preference strings must be integers; Integer.parseInt throws NumberFormatException on
        // anything else.
        bleSecurityLevel = Integer.parseInt(pref.getString("preference_blesecuritylevel", "2"));
        // An enabled override takes its value from a separate preference; either way a value of 0
        // or empty leaves deltaRssi at 0.
        if (pref.getBoolean("preference_delta_rssi_override", false)) {
            String deltaRssiValue = pref.getString("preference_delta_rssi_override_value", "0");
            if (!TextUtils.isEmpty(deltaRssiValue) && !deltaRssiValue.equals("0")) {
                deltaRssi = Integer.parseInt(deltaRssiValue);
            }
        } else {
            String deltaRssiValue = pref.getString("pref_key_delta_rssi", "0");
            if (!TextUtils.isEmpty(deltaRssiValue) && !deltaRssiValue.equals("0")) {
                deltaRssi = Integer.parseInt(deltaRssiValue);
            }
        }

        enableRssiMeter = pref.getBoolean("preference_enable_rssi_meter", false);

        // The delta-RSSI override flag follows from the value itself: any nonzero deltaRssi sets
        // it.
        pairingSettings = PairingSettings.builder()
                .setTargetId(desiredTargetId)
                .setUniqueId(RestBleService.UNIQUE_ID.ANDROID_ID)
                .setEnableIndications(enableIndications)
                .setDeltaRssi(deltaRssi)
                .setDeltaRssiOverride(deltaRssi != 0)
                .setRssiMeter(enableRssiMeter)
                .setSecurityLevel(bleSecurityLevel)
                .build();

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE attempting to start BLE [blesigma_6.29] with config: \n" + pairingSettings.toString());
        // If no connection is established within thirty seconds, handleMessage fails the start
        // with TIMED_OUT.
        bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_SERVER_START_TIMEDOUT), BLE_TIMEOUT_LENGTH);

        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE calling terminate before initiate...");
        // Terminated first so advertising starts from a fresh session; the pairing flag is set
        // only afterwards.
        restBLEServer.terminate();
        isBLEServerPairing = true;
        try {
            if (!restBLEServer.startAdvertising(pairingSettings)) {
                processBLEStartFailure(RestConstants.RestError.ADVERTISE_FAILED);
                return;
            }

            // Starts queued through queueBLERequest rather than startBLEServer have no caller
            // waiting for onBLEServerStarted.
            if (startBLEServerCallback == null) {
                return;
            }

            startBLEServerCallback.onBLEServerStarted();
        } catch (IllegalArgumentException e) {
            // For this specific failure the adapter is cycled. A receiver waits for STATE_OFF and
            // then re-enables Bluetooth. After that, makeBLEServer runs again. The start timeout
            // armed above stays pending during the cycle, so a cycle longer than thirty seconds
            // ends in TIMED_OUT.
            if (e.getMessage().equalsIgnoreCase("mGattServer is null") && mBluetoothAdapter != null) {
                // restart Bluetooth and try again once the adapter has reached STATE_OFF
                appContext.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_OFF) {
                            return;
                        }

                        // Unregistered on the first STATE_OFF so one failure triggers one
                        // re-enable.
                        appContext.unregisterReceiver(this);
                        doEnableBluetooth(new ResultCallback2<Boolean>() {
                            @Override
                            public void callback(Boolean response) {
                                if (response) {
                                    // Cleared first because makeBLEServer returns early while the
                                    // flag from the failed attempt is still set.
                                    isBLEServerPairing = false;
                                    makeBLEServer();
                                } else {
                                    processBLEStartFailure(RestConstants.RestError.BLUETOOTH_NOT_SUPPORTED);
                                }
                            }
                        });
                    }
                }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                mBluetoothAdapter.disable();
            } else {
                processBLEStartFailure(RestConstants.RestError.ADVERTISE_FAILED);
            }
        }
    }

    /**
     * Handles one poll of the enable check. Starting from 1, each poll with Bluetooth still off
     * increments the count and re-posts in one second. Example: the polls at 1 through 5 seconds
     * find it off, and the poll at 6 seconds sees a count of 6, above 5, and reports false. A
     * success reports true. Either outcome resets the count and clears the callback.
     */
    private void handleMsgCheckBluetoothEnabled() {
        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Checking BLE enable... " + checkBleEnableRetryCount + "/5");
        if (checkBleEnableRetryCount > 5) {
            // enable failed!
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Max retry checking BLE enable reached...");
            if (bleEnableCallback != null) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleEnableCallback... callback false");
                bleEnableCallback.callback(false);
                bleEnableCallback = null;
            } else {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "NO bleEnableCallback...");
            }
            checkBleEnableRetryCount = 1;
        } else if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Bluetooth not enabled yet... retrying...");
            checkBleEnableRetryCount++;
            bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_CHECK_BLUETOOTH_ENABLE), 1000);
        } else {
            // SUCCESS, invoke listener and clean up
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Bluetooth enabled success!");
            if (bleEnableCallback != null) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "bleEnableCallback... callback true");
                bleEnableCallback.callback(true);
                bleEnableCallback = null;
            }
            checkBleEnableRetryCount = 1;
        }
    }

    /**
     * Hands the response body to the current request to parse and notify its listener. When
     * post-processing reports success, the request is replaced by its chained request, such as the
     * PUT behind a hash fetch, at priority 0. Otherwise the request is just removed. Both paths
     * reset the retry count and move on to the next request.
     */
    private void processBLEResponseSuccess(final String resp) {
        if (currentBLERequest == null) {
            return;
        }

        currentBLERequest.process(resp, new BLERequest.PostProcessListener() {
            @Override
            public void onPostProcess(boolean success) {
                // Cleared before any retry or queue step below, both of which need no request to
                // be in flight.
                isBLEInProgress = false;

                Logger.log(BLERequest.class, BLE_DEBUG_TAG, "BLE request onPostProcess...");
                if (success) {
                    BLERequest chainedRequest = currentBLERequest.chainedRequest;
                    // A hash fetch is useful only if it left a positive hashExpiry on the chained
                    // PUT; null, 0 or negative retries the fetch.
                    if (currentBLERequest.isHashFetch && (chainedRequest.hashExpiry == null || chainedRequest.hashExpiry <= 0)) {
                        Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Hashval is invalid for next call... retrying...");
                        retryCurrentBLERequest(false, RestConstants.RestError.FETCH_HASH_FAILURE);
                        return;
                    }

                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE has chained request... dispatching chained request before moving on in queue");
                    // Removed before the chained request is offered, so the queue holds the
                    // follow-up and not the finished fetch.
                    blePriorityQueue.remove(currentBLERequest);
                    chainedRequest.setPriority(0);
                    blePriorityQueue.offer(chainedRequest);
                } else {
                    int sequenceNum = currentBLESequence;
                    if (currentBLERequest.isRequestSent()) {
                        sequenceNum = 0;
                    }
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE finished with sequence # " + sequenceNum + " for " + currentBLERequest.requestType.name() + " -- " + currentBLERequest.path + " --> removed... moving on in queue");
                    blePriorityQueue.remove(currentBLERequest);
                }

                // The retry budget is per request, so the next one starts again at 1.
                retryCurrentBLECount = 1;
                currentBLERequest = null;
                processBLEQueue();
            }
        });
    }

    /**
     * Retries the current request or gives up on it. While retryCurrentBLECount is at most
     * RETRY_BLE_LIMIT, the count goes up and the queue is retried. The server is rebooted first
     * when a reboot is forced or the server is not connected. Once the budget is spent, the
     * request fails with restError, or TIMED_OUT when that is null, and the queue moves on. The
     * non-reboot path needs isBLEInProgress already false, which every caller arranges.
     */
    private void retryCurrentBLERequest(boolean forceReboot, RestConstants.RestError restError) {
        // Both timers go, so a stale timeout cannot start a second retry and no idle shutdown can
        // cut in.
        bleMessageHandler.removeMessages(BLE_TIMEDOUT);
        bleMessageHandler.removeMessages(BLE_TERMINATE);

        if (retryCurrentBLECount <= RETRY_BLE_LIMIT) {
            String retryMsg = "BLE retrying last request... ";
            // A PUT waiting on a hash is not resent as is; it is wrapped again so a fresh hash is
            // fetched first.
            if (currentBLERequest != null && currentBLERequest.hashPending) {
                retryMsg += "with hash request... ";
                blePriorityQueue.remove(currentBLERequest);
                BLERequest hashRequest = makeFetchHashRequest(currentBLERequest);

                // Example: count 1 logs 1/3 and becomes 2; at count 4 the request is failed and
                // the count is reset to 1.
                hashRequest.setPriority(0);
                blePriorityQueue.offer(hashRequest);
            }

            retryMsg += retryCurrentBLECount + "/" + RETRY_BLE_LIMIT;

            retryCurrentBLECount++;
            // restartBLEServer keeps the queue, so the retried request is picked up once the new
            // session is established.
            if (forceReboot || restBLEServer == null || !restBLEServer.isConnected()) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Rebooting for " + retryMsg);
                restartBLEServer();
            } else {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, retryMsg);
                processBLEQueue();
            }
        } else {
            retryCurrentBLECount = 1;

            if (currentBLERequest != null) {
                if (restError == null) {
                    restError = RestConstants.RestError.TIMED_OUT;
                }

                currentBLERequest.responseListener.error(null, restError);
                blePriorityQueue.remove(currentBLERequest);
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE aborting current request with [" + restError.name() + "]: max retried");
            }

            // The failed request is over, so the queue moves on to the work behind it.
            isBLEInProgress = false;
            processBLEQueue();
        }
    }

    /**
     * Runs on the main looper. Returns true for the four message codes this class posts and false
     * for any other.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BLE_TIMEDOUT:
                // A request timeout always forces a server reboot, since the link is assumed
                // stalled.
                retryCurrentBLERequest(true, null);
                return true;
            case BLE_SERVER_START_TIMEDOUT:
                processBLEStartFailure(RestConstants.RestError.TIMED_OUT);
                return true;
            case BLE_TERMINATE:
                // Reached after the two-minute idle period; stopBLEServer also fails anything
                // queued since then, although queueBLERequest cancels this message on new work.
                stopBLEServer();
                return true;
            case BLE_CHECK_BLUETOOTH_ENABLE:
                handleMsgCheckBluetoothEnabled();
                return true;
            default:
                return false;
        }
    }

    /**
     * Receives session events from restBLEServer. It is registered by makeBLEServer and
     * wakeupDevice, and each method adjusts the shared state and often resumes the queue.
     */
    private BLEServerListener thisBLEServerListener = new BLEServerListener() {
        // Completes a pending wake as connected and forgets the wake listener.
        @Override
        public void onGATTConnect() {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on GATT Server Connected...");
            if (wakeOnBleCallback != null) {
                wakeOnBleCallback.onConnected();
                wakeOnBleCallback = null;
            }
        }

        @Override
        public void onGATTDisconnect() {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on GATT Server Disconnected...");
        }

        // Only clears the pairing flag; the queue resumes from onRestEstablished once the device's
        // target ID is known.
        @Override
        public void onRestConnected() {
            isBLEServerPairing = false;
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "onRestConnected fetching Device Info now...");
        }

        @Override
        public void onRestDisconnected() {
            // Target IDs of 0 or below are the sentinel modes; for a positive target ID a
            // disconnect during advertising is expected and ignored.
            if (restBLEServer == null || restBLEServer.getAdvertisingTargetId() <= 0) {
                //First clear the timeout message if needed
                bleMessageHandler.removeMessages(BLE_TIMEDOUT);
                isBLEInProgress = false;

                // A disconnect while a start is under way is ignored; the start timeout settles
                // that attempt.
                if (isBLEServerPairing) {
                    Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Odd Rest Disconnected called back when trying to start server...");
                    return;
                }

                isBLEServerPairing = false;
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Rest Disconnected...");

                // Pending work triggers a forced reboot; with an empty queue the session is simply
                // left down until new work arrives.
                if (!blePriorityQueue.isEmpty()) {
                    retryCurrentBLERequest(true, null);
                }
            } else {
                // requested an advertise for a non-zero target ID
                // getting disconnect is normal, just wait for connection
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "onRestDisconnected while advertising for a non-zero target ID... should wait for onRestConnected again...");
            }
        }

        // Fails a pending wake, clears timers and ends the current request. An active request gets
        // a forced retry for SEQUENCE_NUMBER_MISMATCH and ADVERTISE_FAILED. Any other error goes
        // to its listener. A cancelled request is dropped without a callback. The queue then moves
        // on.
        @Override
        public void onRestError(RestConstants.RestError error) {
            if (wakeOnBleCallback != null) {
                wakeOnBleCallback.onError();
                wakeOnBleCallback = null;
            }

            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Rest Error..." + error.toString());

            //clear messages for msg timeout and init timeout
            bleMessageHandler.removeMessages(BLE_TIMEDOUT);
            bleMessageHandler.removeMessages(BLE_TERMINATE);
            isBLEInProgress = false;

            if (currentBLERequest != null) {
                boolean shouldEnqueResult = false;

                if (currentBLERequest.requestId >= 0) {
                    switch (error) {
                        case SEQUENCE_NUMBER_MISMATCH:
                        case ADVERTISE_FAILED:
                            retryCurrentBLERequest(true, error);
                            return;
                        default:
                            shouldEnqueResult = true;
                    }
                }

                // Reached only when no retry was started, so the request is finished and its retry
                // budget resets.
                retryCurrentBLECount = 1;
                blePriorityQueue.remove(currentBLERequest);
                if (shouldEnqueResult) {
                    currentBLERequest.responseListener.error(null, error);
                }
                currentBLERequest = null;
            }

            processBLEQueue();
        }

        // Confirms which device the server connected to. It looks up the MAC for the reported
        // target ID. If the desired MAC is a sentinel, it adopts that MAC. If the MAC matches, it
        // records it. Either way the queue resumes. A bad target ID, an unknown MAC or a mismatch
        // triggers checkServerStartRetry instead.
        @Override
        public void onRestEstablished(BleDevice device) {
            int connectedBLETargetId = device.getTargetId();

            // An idle session that is only waiting to shut down does not resume anything.
            if (bleMessageHandler.hasMessages(BLE_TERMINATE) && blePriorityQueue.isEmpty()) {
                return;
            }

            isBLEServerPairing = false;

            // now we have proper rest connection Id... let's ensure we have proper rest session
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE on Rest Established to target ID: " + connectedBLETargetId);
            // Positive target IDs come from the database; 0 or below means the device did not
            // identify itself, so the start is retried.
            if (connectedBLETargetId <= 0) {
                String retryMsg = "BLE established connection to invalid target ID... retrying: " + retryValidDevice + "/" + RETRY_BLE_LIMIT;
                checkServerStartRetry(retryMsg);
                return;
            }
            // This local variable shadows the field. The field is written only via
            // GarraliaDeviceBLEApi.this, and only once the MAC is confirmed.
            String connectedBLEMac = "";
            if (restBLEServer != null && restBLEServer.getDatabase() != null) {
                BleDevice bleDevice = restBLEServer.getDatabase().deviceByTargetId(connectedBLETargetId);
                if (bleDevice != null) {
                    connectedBLEMac = bleDevice.getMac();
                }
            }

            // The connection has been identified, so the start timeout no longer applies; retries
            // below rely on checkServerStartRetry.
            bleMessageHandler.removeMessages(BLE_SERVER_START_TIMEDOUT);
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE established connection to Mac: " + connectedBLEMac);

            if (TextUtils.isEmpty(connectedBLEMac)) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "We couldn't get the BT Mac of the connected BLE device.");
                checkServerStartRetry("BLE established connection to unknown target ID... retrying: " + retryValidDevice + "/" + RETRY_BLE_LIMIT);
                return;
            }

            // Example: desired OOBE and a device with target ID 7 whose row holds MAC M. Both
            // desired and connected become M, so later requests are checked against M.
            if (desiredBLEMac.equals(BLE_MAC_UNSET) || desiredBLEMac.equals(BLE_MAC_OOBE) || desiredBLEMac.equals(BLE_MAC_UNUSED) || desiredBLEMac.equals(BLE_MAC_LAST_CONNECTED)) {
                isBLEInProgress = false;
                retryValidDevice = 1;
                desiredBLEMac = connectedBLEMac;
                GarraliaDeviceBLEApi.this.connectedBLEMac = connectedBLEMac;
                processBLEQueue();
                return;
            } else if (!desiredBLEMac.equals(connectedBLEMac)) {
                String retryMsg = "Missmatched established rest BLE connection Mac... rebroadcasting BLE for Mac: " + desiredBLEMac + " -- retrying: " + retryValidDevice + "/" + RETRY_BLE_LIMIT;
                checkServerStartRetry(retryMsg);
                return;
            } else if (isBLEInProgress) {
                // A request is already in flight on this link; its response or timeout resumes the
                // queue, so it is not dispatched twice.
                return;
            }

            retryValidDevice = 1;
            GarraliaDeviceBLEApi.this.connectedBLEMac = connectedBLEMac;
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Matched BLE Mac... processing queue");
            processBLEQueue();
        }

        // Each progress chunk pushes the request timeout thirty seconds out, so a long transfer is
        // cut off only if progress stops for that long.
        @Override
        public void onRestProgress(int sequenceNum, RestBleService.RestType type, int bytes, int totalBytes) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Rest Progress... sequence # " + sequenceNum + " -- ByteSize: " + bytes + "/" + totalBytes);

            // Repost timeout so we have more time
            bleMessageHandler.removeMessages(BLE_TIMEDOUT);
            bleMessageHandler.sendMessageDelayed(bleMessageHandler.obtainMessage(BLE_TIMEDOUT), BLE_TIMEOUT_LENGTH);
        }

        @Override
        public void onRestResponse(int sequenceNum, int code, RestConstants.RestRequestType requestType, String path, String responseBody) {
            // A response is accepted only for the current request's sequence and with a body.
            // Example: with currentBLESequence 12, a late response for 11 counts as invalid and
            // retries the current request.
            if (currentBLERequest == null || sequenceNum != currentBLESequence || TextUtils.isEmpty(responseBody)) {
                isBLEInProgress = false;

                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "BLE rest invalid... One of the following is not correct: sequence # " + sequenceNum + " for " + requestType.name() + " with data: " + responseBody);
                retryCurrentBLERequest(false, RestConstants.RestError.EMPTY_RESPONSE_BODY);
                return;
            }

            //First clear the timeout message if needed
            bleMessageHandler.removeMessages(BLE_TIMEDOUT);
            bleMessageHandler.removeMessages(BLE_TERMINATE);

            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "Got BLE rest response sequence # " + sequenceNum + " for " + requestType.name() + " with data: " + responseBody);
            // A request cancelled while in flight has its response discarded, and the queue moves
            // on without notifying its listener.
            if (currentBLERequest.requestId < 0) {
                Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "...but request has been invalidated...");
                retryCurrentBLECount = 1;
                isBLEInProgress = false;
                blePriorityQueue.remove(currentBLERequest);
                currentBLERequest = null;
                processBLEQueue();
                return;
            }
            processBLEResponseSuccess(responseBody);
        }

        // Pairing pauses the current request: the timeout is cancelled and in-progress cleared, so
        // the request is dispatched again after onRestEstablished.
        @Override
        public void onRestPairing() {
            bleMessageHandler.removeMessages(BLE_TIMEDOUT);
            isBLEServerPairing = true;
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Rest Pairing...");

            if (currentBLERequest != null) {
                isBLEInProgress = false;
            }
        }

        // Tells a pending wake that power-up has begun; the listener stays set for the connect or
        // error that follows.
        @Override
        public void onRestPowerOn(RestBleService.WakeupType wakeupType) {
            if (wakeOnBleCallback != null) {
                wakeOnBleCallback.onWakeStarted();
            }
        }

        @Override
        public void onRestPowerOff() {

        }

        // Clears the pairing and in-progress flags and the request timeout, and leaves the queue
        // as it is.
        @Override
        public void onRestUnPair() {
            bleMessageHandler.removeMessages(BLE_TIMEDOUT);
            isBLEServerPairing = false;
            isBLEInProgress = false;
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Rest Unpair...");
        }

        public void onRestDeviceInfoUpdate(RestBleService.TVInfoType type) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "onRestDeviceInfoUpdate with TVInfoType: " + type);
        }

        @Override
        public void onUpgradeTVAlert(boolean isUpdating) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Upgrade TV Alert... " + isUpdating);
        }

        @Override
        public void onUpgradeTabletAlert(boolean isUpdating) {
            Logger.log(GarraliaDeviceBLEApi.class, BLE_DEBUG_TAG, "on Upgrade Tablet Alert... " + isUpdating);
        }
    };
}
