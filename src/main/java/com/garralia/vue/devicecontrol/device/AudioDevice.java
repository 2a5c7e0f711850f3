/*
 * Talks to an audio device either through GarraliaDeviceApi HTTP calls when on Wi-Fi, or by
 * queuing BLERequests when a Bluetooth MAC is known. Each request method tries the transports in
 * the same order: Wi-Fi first, then Bluetooth, and otherwise it fails the callback at once. Each
 * one passes a ResponseListener, built by a matching private factory method, that turns the
 * response into the caller's callback. The input-port handler also rechecks the connection state
 * and posts UpdateConnectionStatusEvent. confirmPin shows a PIN dialog whose submit button sends
 * the typed PIN for confirmation.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.events.UpdateConnectionStatusEvent;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.InputPortStateModel;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The default audio device class.
 */
public class AudioDevice extends GarraliaDevice {
    private static String TAG = AudioDevice.class.getName();

    public AudioDevice() {
        // Every constructor sets this same type label.
        deviceType = "SmartCast Audio";
    }

    public AudioDevice(MediaRouter.RouteInfo routeInfo) {
        super(routeInfo);
        deviceType = "SmartCast Audio";
    }

    public AudioDevice(GoogleCastableDevice castDevice) {
        super(castDevice);
        deviceType = "SmartCast Audio";
    }

    public AudioDevice(GarraliaDevice device) {
        deviceType = "SmartCast Audio";
        // Copies state from an existing device rather than passing it to a super constructor.
        updateFromPersisted(device);
    }


    @Override
    public int getDeviceRank() {
        // A constant rank returned for every audio device, whatever its state.
        return 2;
    }

    /**
     * Asks whether the given input port has CEC available and reports the answer as a boolean.
     * With neither Wi-Fi nor a Bluetooth MAC, it reports false at once.
     */
    private void checkInputPortState(String inputPort, final ResultCallback2<Boolean> callback) {
        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().requestInputPortState(getAuthToken(), getHostAddress(), inputPort, getInputPortStateHandler(callback));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            // Passes null where discoverInputs passes a request identifier, and sends the port
            // name as the path with no body.
            BLERequest request = new BLERequest(getBluetoothMac(), null, RestConstants.RestRequestType.GET, "dynamic", inputPort, null, getInputPortStateHandler(callback));
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            if (callback != null) {
                callback.callback(false);
            }
        }
    }

    /**
     * Confirms a system pin by showing a dialog and passing the pin through the API.
     */
    @Override
    public void confirmPin(final Context context, final boolean showDialogForResult, final ConfirmPINCallback callback) {
        // The view is inflated without a parent because the dialog builder attaches it as a custom
        // view.
        final View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_numeric_password_input, null);
        final EditText inputEditText = ((EditText)view.findViewById(R.id.popup_pin_edittext));
        // The 50 ms delay lets the view be shown before the soft keyboard is requested for the PIN
        // field.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        },50);

        ((TextView) view.findViewById(R.id.popup_textview)).setText(context.getString(R.string.action_enter_confirm_pin_message));

        // The dialog can't be dismissed by the back key or an outside touch, so the user must
        // press Submit or Cancel. Cancel has no handler, so the ConfirmPINCallback hears nothing
        // when the user cancels.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
            .title(R.string.confirm_system_pin_title)
            .customView(view, false)
            .negativeText(R.string.btn_label_cancel)
            .positiveText(R.string.btn_label_submit)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    //check the pin
                    EditText inputEditText = ((EditText)view.findViewById(R.id.popup_pin_edittext));
                    // For example, typing 1234 with showDialogForResult true sends "1234" to
                    // confirmSystemPIN. An empty field instead fails the callback with the no-PIN
                    // message.
                    String inputText = inputEditText.getText().toString();

                    // When showDialogForResult is false, Submit sends nothing and calls no
                    // callback.
                    if (showDialogForResult) {
                        if (!TextUtils.isEmpty(inputText)) {
                            GarraliaDeviceApi.getInstance().confirmSystemPIN(getUuid(), getAuthToken(), inputText, getConfirmPinHandler(callback));
                        } else if (callback != null) {
                            callback.onFailure(context.getString(R.string.action_no_pin_entered));
                        }
                    }
                }
            });
        // If the context is not valid, the dialog is never shown and any callback fails with a
        // fixed message.
        if (ContextUtils.isValid(context)) {
            builder.show();
        } else if (callback != null) {
            Logger.log(TelevisionDevice.class, "settingsx", "Couldn't show confirm PIN dialog.");
            callback.onFailure("Couldn't show confirm PIN dialog.");
        }
    }

    private ResponseListener<InputPortStateModel> getInputPortStateHandler(final ResultCallback2<Boolean> callback) {
        return new ResponseListener<InputPortStateModel>() {
            @Override
            public void success(InputPortStateModel responseObject) {
                // A reply arriving can change the known connection state, so the status is
                // rechecked and broadcast before the result is reported.
                if (hasConnectionValueChanged(getConnectionType())) {
                    postEvent(new UpdateConnectionStatusEvent(AudioDevice.this));
                }

                // The result is whether CEC is available, not merely that the port replied.
                boolean value = responseObject.isCecAvailable();

                if (callback != null) {
                    callback.callback(value);
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError errorCode) {
                // i marks a Bluetooth disconnect. Only then, and only while the device is on
                // Bluetooth, is the connection type cleared and an event posted.
                int i = 0;

                if (errorCode == RestConstants.RestError.BLUETOOTH_DISCONNECTED_ERROR) {
                    i = 1;
                }

                if (i != 0 && isOnBluetooth()) {
                    setConnectionType(null);
                    postEvent(new UpdateConnectionStatusEvent(AudioDevice.this));
                }

                // This runs after the possible reset, so one error may post two status events.
                if (hasConnectionValueChanged(AudioDevice.this.getConnectionType())) {
                    postEvent(new UpdateConnectionStatusEvent(AudioDevice.this));
                }

                if (callback != null) {
                    // Every error reports false, the same result as a port without CEC.
                    callback.callback(false);
                }
            }
        };
    }

    private ResponseListener<JSONObject> getConfirmPinHandler(final ConfirmPINCallback callback) {
        return new ResponseListener<JSONObject>() {
            @Override
            public void success(JSONObject responseObject) {
                try {
                    // org.json getString throws when the key is missing, so a successful reply
                    // without HASHVAL turns into onFailure with an empty message.
                    responseObject.getString("HASHVAL"); //this is checked to determine if the hash val is there or not.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError errorCode) {
                if (callback != null) {
                    // Network errors also fail with an empty message, so callers can't tell them
                    // from a missing HASHVAL.
                    callback.onFailure("");
                }
            }
        };
    }

    @Override
    public void discoverInputs(final DiscoverInputsCallback callback) {
        // Both transports use the same menu-tree path; Wi-Fi also sends the serial number and
        // host.
        String inputRequestPath = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_DISCOVER_INPUTS);
        if (isOnWifi()) {
            GarraliaDeviceApi.getInstance().requestFullDataSettings(getSerialNumber(), getAuthToken(), getHostAddress(), inputRequestPath, getDiscoverInputsHandler(callback));
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            // The identifier ties this BLE request to this device's MAC.
            String identifier = "discover_inputs_" + getBluetoothMac();
            BLERequest request = new BLERequest(getBluetoothMac(), identifier, RestConstants.RestRequestType.GET, "dynamic", inputRequestPath, null, getDiscoverInputsHandler(callback));
            // Of the BLE requests built in this class, only this one sets an explicit priority.
            request.setPriority(4);
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            if (callback != null) {
                callback.discoverInputsComplete(false);
            }
        }
    }

    /**
     * On success, the response is read as BatteryState and its full settings data is given to
     * performDiscoverInput along with the callback. Only the error path completes the callback
     * here, with false.
     */
    private ResponseListener<BatteryState> getDiscoverInputsHandler(final DiscoverInputsCallback callback) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState responseObject) {
                performDiscoverInput(callback, responseObject.getFullDataForSettings());
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError errorCode) {
                if (callback != null) {
                    callback.discoverInputsComplete(false);
                }
            }
        };
    }

    /**
     * Get the battery state.
     * <p/>
     * Since the BLE service uses different endpoints, we send in the endpoint for this request.
     */
    public void getBatteryState(final RequestBatteryStateCallback callback, VZRestEndpoint endpoint) {
        // Wi-Fi needs a full URL built from the host, while BLE takes only the path.
        String batteryStateRequestPath;

        if (isOnWifi()) {
            batteryStateRequestPath = VZRestEndpoint.buildEndpointUrl(getHostAddress(), endpoint);
            Request request = GarraliaDeviceApi.getDynamicRequest(getAuthToken(), batteryStateRequestPath, getBatteryHandler(callback));

            // 4 second timeout with a single retry.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));

            GarraliaDeviceApi.queueRequest(request);
        } else if (!TextUtils.isEmpty(getBluetoothMac())) {
            batteryStateRequestPath = endpoint.getPath();
            BLERequest request = new BLERequest(getBluetoothMac(), null, RestConstants.RestRequestType.GET, "dynamic", batteryStateRequestPath, null, getBatteryHandler(callback));
            GarraliaDeviceApi.getInstance().queueBLERequest(request);
        } else {
            if (callback != null) {
                // Passes null, the same value the battery error handler sends, so callers get one
                // shape for both kinds of failure.
                callback.onError(null);
            }
        }
    }

    private ResponseListener<BatteryState> getBatteryHandler(final RequestBatteryStateCallback callback) {
        return new ResponseListener<BatteryState>() {
            @Override
            public void success(BatteryState responseObject) {
                Serializable serializable;

                // A null response or a null step value still calls success, with null, so success
                // does not promise a value.
                if (responseObject != null && responseObject.getStepValue() != null) {
                    serializable = responseObject.getStepValue();
                } else {
                    serializable = null;
                }

                if (callback != null) {
                    callback.success(serializable);
                }
            }

            @Override
            public void error(VolleyError error, RestConstants.RestError errorCode) {
                Serializable serializable;

                // Errors never carry a value, so onError always receives null.
                serializable = null;

                if (callback != null) {
                    callback.onError(serializable);
                }
            }
        };
    }
}
