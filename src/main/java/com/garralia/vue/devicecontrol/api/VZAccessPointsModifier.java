package com.garralia.vue.devicecontrol.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.common.functional.Maybe;
import com.garralia.vue.core.util.wifi.WifiHelper;
import com.garralia.vue.core.util.wifi.WifiServiceLocator;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.VZAccessPointItem;
import com.garralia.vue.devicecontrol.models.settingmodels.BaseSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.IpAddressSetting;

import java.lang.ref.WeakReference;

/**
 * Singleton that configures access points of a device over Bluetooth and reports the result of the ip and
 * network connectivity checks to the listener.
 */
public class VZAccessPointsModifier {
    /**
     * Tag attached to every BLE request queued here, so startBLEServer and the give-up path can
     * purge all of them with removeAllBLERequestsOfTags.
     */
    public static final String BLE_REQUEST_TAG = "tagBLE_APModifier";
    /**
     * Accepts only uppercase hex in six pairs joined by ':' or '-', e.g. "AA:BB:CC:DD:EE:FF";
     * lowercase addresses do not match.
     */
    public static final String MAC_ADDRESS_REGEX = "^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$";
    /**
     * Base delay in ms for IP retries; it is multiplied by the retry count, giving 2000, 4000, ...
     * up to 38000 ms.
     */
    public static final int IP_ADDRESS_DELAY = 2000;
    /**
     * Each failed reachability probe waits 500 ms, so 40 attempts span at least about 20 s.
     */
    private static final int MAX_VERIFY_TABLET_TO_DEVICE_CONNECTIVITY_RETRIES = 40;
    private static final int MAX_IP_RETRIES = 20;
    /**
     * 20 attempts at 500 ms apart, roughly 10 s of polling for the BLE connection test result.
     */
    private static final int MAX_BT_TABLET__RETRIES = 20;
    /**
     * Empty until setupTabletWifi runs; finishNetworkSetup does nothing while it is empty.
     */
    Maybe<WifiHelper> wifiHelper;

    private String wifiToBeCurrentlyConnectedTo = "";
    private String mDeviceAuthToken, mDeviceIp;
    private GarraliaDevice mDevice;

    private WeakReference<ResultCallback2> mCallbackResponse;

    private WeakReference<Context> contextWeakReference;

    /**
     * Holder class is loaded on the first getInstance call, and the JVM runs its static
     * initializer exactly once.
     */
    private final static class InstanceHolder {
        private final static VZAccessPointsModifier INSTANCE = new VZAccessPointsModifier();
    }

    /**
     * Starts at 1 so the first retry delay is 2000 ms rather than 0; setupDevice resets it to 1.
     */
    private int mIPRetrys = 1;
    private int tabletToDeviceConnectivityRetries = 0;
    private int tabletBTRetries = 0;

    public VZAccessPointsModifier() {
        wifiHelper = Maybe.empty();
    }

    public static final VZAccessPointsModifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Retry checking verify device connection
     */
    private void requeueVerifyDeviceConnectionResult(final VZAccessPointItem accessPoint) {
        // Post-increment: the first call sees 0, so attempts 0..19 are requeued before failure is
        // reported.
        final int currentRetries = tabletBTRetries++;
        if (MAX_BT_TABLET__RETRIES > currentRetries) {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkWifiConnection(accessPoint);
                }
            }, 500);
        } else {
            if (mCallbackResponse != null) {
                ResultCallback2 resultCallback = mCallbackResponse.get();
                if (resultCallback != null) {
                    // A null result tells the callback that setup failed.
                    resultCallback.callback(null);
                }
            }
        }
    }

    /**
     * Wait for 500ms to check for device connection again
     */
    private void requeueVerifyTabletToDeviceConnectivity() {
        // No counter here; the limit comes from verifyConnectivity's own retry count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyConnectivity();
            }
        }, 500);
    }

    /**
     * Waits for the tablet to join the access point's network, then verifies that it can reach the device
     */
    private void setupTabletWifi(final VZAccessPointItem accessPoint) {
        // Cleared so an SSID from a previous run cannot satisfy the check below.
        wifiToBeCurrentlyConnectedTo = "";
        if (contextWeakReference != null) {
            final Context context = contextWeakReference.get();
            if (context != null) {
                WifiServiceLocator wifiServiceLocator = WifiServiceLocator.locate(context);
                // A new helper replaces any earlier one, and finishNetworkSetup releases only the
                // latest.
                wifiHelper = Maybe.of(new WifiHelper(wifiServiceLocator));
                wifiHelper.withHelper(new WifiHelper.WifiCallable() {
                    @Override
                    public void call(WifiHelper wifiHelper) {
                        // Quotes are stripped so the name compares against an unquoted SSID.
                        String networkName = accessPoint.name.replace("\"", "");

                        // poll until the tablet reports the access point's network as its current one
                        int RETRIES_TO_WIFI_CHECK = 30;
                        int currentWifiCheckRetries = 0;
                        boolean keepChecking = true;

                        while (keepChecking && currentWifiCheckRetries < RETRIES_TO_WIFI_CHECK) {
                            try {
                                // Blocks the thread running call() for up to 30 × 1 s; an
                                // interrupt is only logged and the loop continues.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Logger.logMessage("APSettings", "Wi-Fi check interrupted: " + e.getMessage());
                            }
                            currentWifiCheckRetries++;

                            boolean isConnected = wifiHelper.isWifiConnectionActive(context);
                            if (isConnected) {
                                wifiToBeCurrentlyConnectedTo = wifiHelper.getSSID(context);
                            }
                            Logger.logMessage("APSettings", "SSID: " + wifiToBeCurrentlyConnectedTo);
                            // Case-insensitive prefix match: network "Home" also matches SSID
                            // "Home_5G". Only an exact match stops polling and runs
                            // verifyConnectivity.
                            if (isConnected && !TextUtils.isEmpty(wifiToBeCurrentlyConnectedTo) && wifiToBeCurrentlyConnectedTo.toLowerCase()
                                    .startsWith(networkName.toLowerCase())) {
                                if (wifiToBeCurrentlyConnectedTo.equalsIgnoreCase(networkName)) {
                                    keepChecking = false;
                                    verifyConnectivity();
                                }
                            }
                        }
                        // Reached only after all 30 polls passed without a matching SSID.
                        if (keepChecking) {
                            // not joined yet, so connect to the network explicitly
                            if (contextWeakReference != null) {
                                Context currentContext = contextWeakReference.get();
                                if (currentContext != null) {
                                    WifiHelper.connectToNetwork(currentContext.getApplicationContext(), networkName.replace("\"", ""), accessPoint.password.replace("\"", ""));
                                    // verifyConnectivity starts right away without waiting for the
                                    // join; its 500 ms retries give the join time to complete.
                                    wifiToBeCurrentlyConnectedTo = networkName;
                                    if (contextWeakReference.get() != null) {
                                        verifyConnectivity();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests the device power mode to check that the tablet reaches the device, retrying up to the limit
     */
    private void verifyConnectivity() {

        // Post-increment gives attempts 0..39; only setupDevice resets the counter.
        final int currentRetries = tabletToDeviceConnectivityRetries++;
        if (MAX_VERIFY_TABLET_TO_DEVICE_CONNECTIVITY_RETRIES > currentRetries) {
            // Power mode is used only as a reachability probe; the response body is ignored.
            String endpoint = VZRestEndpoint.pathOrEmpty(VZRestEndpoint.STATE_DEVICE_POWER_MODE);
            // Goes over the network to the address the device reported over BLE (the host from
            // setupDevice if it reported none), so success means the tablet reaches the device
            // over Wi-Fi.
            GarraliaDeviceApi.getInstance().requestGenericTVSettings(mDeviceAuthToken, mDeviceIp, endpoint,
                    new ResponseListener<BatteryState>() {
                        @Override
                        public void error(VolleyError error, RestConstants.RestError restError) {
                            Logger.logMessage("APSettings", "Not on same network, trying again: " + error);
                            requeueVerifyTabletToDeviceConnectivity();
                        }

                        @Override
                        public void success(BatteryState response) {
                            if (mCallbackResponse != null) {
                                ResultCallback2 resultCallback = mCallbackResponse.get();
                                if (resultCallback != null) {
                                    // A non-null string marks success; every failure path passes
                                    // null instead.
                                    resultCallback.callback("connected_to_tablet_success");
                                }
                            }
                            Logger.logMessage("APSettings", "Connected to tablet!");
                        }
                    });

        } else {
            // Failure
            if (mCallbackResponse != null) {
                ResultCallback2 resultCallback = mCallbackResponse.get();
                if (resultCallback != null) {
                    resultCallback.callback(null);
                }
            }
        }
    }

    /**
     * Handles the network connection test result: asks for the ip address on success, otherwise retries
     */
    private ResponseListener<BatteryState> verifyDeviceConnectionResultHandler(final VZAccessPointItem accessPoint) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void error(VolleyError error, RestConstants.RestError restError) {
                // An interrupted BLE link is taken as the cue to move to the tablet's Wi-Fi rather
                // than retry over Bluetooth.
                if (restError != RestConstants.RestError.BLUETOOTH_DISCONNECTED_ERROR) {
                    requeueVerifyDeviceConnectionResult(accessPoint);
                    Logger.logMessage("BLE", "getVerifyDeviceConnectionResult Error: " + restError);
                } else {
                    // the Bluetooth connection was interrupted; wait before setting up the tablet's Wi-Fi
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupTabletWifi(accessPoint);
                        }
                    }, 2500);
                }
            }

            @Override
            public void success(BatteryState batteryState) {
                // A successful connection test moves on to fetching the device IP over BLE.
                getIpAddress(accessPoint);
            }
        };
    }

    /**
     * Checks for the connection between the tablet and external device while getting the result
     *
     * @param accessPoint The access point for which we're verifying connection
     */
    public void checkWifiConnection(final VZAccessPointItem accessPoint) {
        // Returns without calling the callback when there is no device or no Bluetooth MAC.
        if (mDevice == null || !StringUtils.isNotEmpty(mDevice.getBluetoothMac())) {
            return;
        }

        Logger.logTagged(GarraliaDevice.class.getSimpleName(), "APSettings", "Getting connectivity results using BLE");

        String url = mDevice.buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_NETWORK_TEST_CONN_RESULTS);
        BLERequest request = new BLERequest<>(mDevice.getBluetoothMac(),
                BLE_REQUEST_TAG, RestConstants.RestRequestType.GET, "dynamic", url, null, verifyDeviceConnectionResultHandler(accessPoint));
        GarraliaDeviceApi.getInstance().queueBLERequest(request);
    }

    /**
     * Finish the setup
     */
    public void finishNetworkSetup() {
        // Releases the helper, then registers it again with the application context so no Activity
        // context is held.
        wifiHelper.withHelper(helper -> {
            helper.release();
            if (contextWeakReference != null) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    helper.register(context.getApplicationContext());
                }
            }
        });
    }

    /**
     * This is the BLE response listener for the ip address request
     */
    private ResponseListener<BatteryState> ipAddressResponseHandler(final VZAccessPointItem accessPoint) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState batteryState) {
                // The device has its address on the access point's network: now the tablet joins
                // that network and checks that it reaches the device at the address it reports.
                BaseSetting reported = batteryState.getItem(VZRestEndpoint.G_IP_ADDRESS.getSegment());
                if (reported instanceof IpAddressSetting && StringUtils.isNotEmpty(((IpAddressSetting) reported).getValue())) {
                    mDeviceIp = ((IpAddressSetting) reported).getValue();
                }
                setupTabletWifi(accessPoint);
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError restError) {
                // got an error retrieving the IP address. The json has an error, or it isn't an accepted value.
                // just default to null and return the result

                if (restError == RestConstants.RestError.BLUETOOTH_DISCONNECTED_ERROR) {
                    // the Bluetooth connection was interrupted: wait for a while, then check the connection again

                    if (mIPRetrys < MAX_IP_RETRIES) {
                        // The delay is computed before the increment: 2000 × 1, then 2000 × 2, and
                        // so on; about 380 s in all over 19 retries.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.builder().tag(BLE_REQUEST_TAG).message("Attempting to reconnect to BTLE requests %s", mDevice.getBluetoothMac()).log();
                                // now to be safe, start over at step 1, of checking connectivity
                                checkWifiConnection(accessPoint);
                            }
                        }, IP_ADDRESS_DELAY * mIPRetrys++);

                    } else {
                        Logger.builder().tag(BLE_REQUEST_TAG).message("REALLY Giving up.. %s ", mDevice.getBluetoothMac()).log();
                        // Pending tagged requests are purged before failure is reported, so none
                        // of them fires later.
                        GarraliaDeviceApi.getInstance().removeAllBLERequestsOfTags(BLE_REQUEST_TAG);
                        if (mCallbackResponse != null) {
                            ResultCallback2 resultCallback = mCallbackResponse.get();
                            if (resultCallback != null) {
                                resultCallback.callback(null);
                            }
                        }
                    }
                } else {
                    Logger.builder().tag(BLE_REQUEST_TAG).message("got an error retrieving the IP address. The json has an error, or it isn't an accepted value. just default to null (which the backend is prepared to handle) and return the result: \n Error: %s ", error).log();
                    if (mCallbackResponse != null) {
                        ResultCallback2 resultCallback = mCallbackResponse.get();
                        if (resultCallback != null) {
                            resultCallback.callback(null);
                        }
                    }
                }
            }
        };
    }

    /**
     * Use Garralia device mac address to find dynamic tree endpoint to get the ip by BLE Request
     */
    void getIpAddress(final VZAccessPointItem accessPoint) {
        // Same guard as checkWifiConnection: without a device or MAC nothing is sent and no
        // callback fires.
        if (mDevice == null || !StringUtils.isNotEmpty(mDevice.getBluetoothMac())) {
            return;
        }

        Logger.logMessage("VZAccessPointsActivity", "Getting IP Address");

        String url = mDevice.buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_IP_ADDRESS);
        BLERequest request = new BLERequest<>(mDevice.getBluetoothMac(),
                BLE_REQUEST_TAG, RestConstants.RestRequestType.GET, "dynamic", url, null, ipAddressResponseHandler(accessPoint));
        GarraliaDeviceApi.getInstance().queueBLERequest(request);
    }

    /**
     * Setup the device.
     */
    public void setupDevice(GarraliaDevice garraliaDevice, String authToken, String hostName,
                            Context context, ResultCallback2 resultCallback) {
        // Must be called before startBLEServer; every later step reads the state stored here.
        // Flow: startBLEServer, checkWifiConnection, getIpAddress, then Wi-Fi setup and
        // verifyConnectivity.
        mDevice = garraliaDevice;
        mDeviceAuthToken = authToken;
        mDeviceIp = hostName;
        // Weak references keep the singleton from holding the caller alive. The caller must keep
        // its own reference to the callback, or results are dropped silently.
        contextWeakReference = new WeakReference<>(context);
        mCallbackResponse = new WeakReference<>(resultCallback);
        //Initialize counters
        tabletToDeviceConnectivityRetries = 0;
        // All three counters are reset here; mIPRetrys starts again at 1.
        tabletBTRetries = 0;
        mIPRetrys = 1;

        final WifiManager wifiManager;
        // context must not be null here; Wi-Fi is switched on because the later steps depend on
        // it.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Starts the BLE server for the device when its Bluetooth MAC address is valid, otherwise reports a failure
     */
    public void startBLEServer(final VZAccessPointItem accessPoint, String mac) {
        // Validation uses the device's stored MAC, which must match MAC_ADDRESS_REGEX; on failure
        // the callback receives null.
        if (null != mDevice && StringUtils.isNotEmpty(mDevice.getBluetoothMac()) &&
                mDevice.getBluetoothMac().matches(MAC_ADDRESS_REGEX)) {

            // Drops requests left over from an earlier run so they cannot answer this one.
            GarraliaDeviceApi.getInstance().removeAllBLERequestsOfTags(BLE_REQUEST_TAG);
            GarraliaDeviceApi.getInstance().startBLEServer(mDevice.getBluetoothMac(), new GarraliaDeviceApi.BLEServerEnableListener() {
                @Override
                public void onBLEServerReady(String mac) {
                    checkWifiConnection(accessPoint);
                }

                @Override
                public void onBLEServerStarted() {
                }

                @Override
                public void onBLEServerStopped() {
                }

                @Override
                public void onBLEServerStartError(RestConstants.RestError error) {
                    if (mCallbackResponse != null) {
                        ResultCallback2 resultCallback = mCallbackResponse.get();
                        if (resultCallback != null) {
                            resultCallback.callback(null);
                        }
                    }
                }
            });
        } else if (mCallbackResponse != null) {
            ResultCallback2 resultCallback = mCallbackResponse.get();
            if (resultCallback != null) {
                resultCallback.callback(null);
            }
        }
    }
}
