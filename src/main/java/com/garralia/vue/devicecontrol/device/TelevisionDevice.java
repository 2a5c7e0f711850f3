/*
 * Drives a networked TV: throttled remote commands, channel changes, input discovery and port
 * state, IP lookup, cable-box input naming, and setting or confirming the system PIN through
 * dialogs. Most requests pick a transport in the same order: Wi-Fi to the host address when
 * isOnWifi() allows it, otherwise a queued BLE request to the Bluetooth MAC, otherwise an
 * immediate failure result. Aspect-ratio and picture-mode commands share the
 * waitingCommandCallback flag with commandThrottlingHandler, so only one command is in flight at a
 * time. Setting a PIN always needs a hash value from the TV, either supplied by the caller or
 * fetched first. Confirming the PIN gets a hash, sends the entered PIN and, on success, opens the
 * new-PIN dialog.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.api.VZDeviceConnectionInfo;
import com.garralia.vue.devicecontrol.api.VZRestApiUtils;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.InputPortStateModel;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TelevisionDevice extends GarraliaDevice {

	/**
	 * Input names are compared case-insensitively against these two values, so "tuner" or "Tv"
	 * also match.
	 */
	public static final String TUNER_INPUT = "TUNER";
	public static final String TV_INPUT = "TV";

	/**
	 * Used only by the log line in writeCableBoxNameToInput.
	 */
	private static String TAG = TelevisionDevice.class.getName();

	public static boolean isMarvellTv(GarraliaDeviceInfo deviceInfo) {
		// Only devices at or below API spec version 1.0.0.0 that list a TV
		// input count as Marvell TVs
		if (deviceInfo.getApiSpecVersion().getId() <= VZRestApiUtils.ApiSpecVersion.VER_1_0_0_0.getId()) {
			List<String> deviceInputs = Arrays.asList(deviceInfo.getInputs());
			for (String inputName : deviceInputs) {
				if (inputName.equalsIgnoreCase(TV_INPUT)) {
					return true;
				}
			}
		}
		return false;
	}

	public TelevisionDevice() {
		super();
		deviceType = "SmartCast Display";
	}

	public TelevisionDevice(MediaRouter.RouteInfo routeInfo) {
		super(routeInfo);
		deviceType = "SmartCast Display";
	}

	public TelevisionDevice(GoogleCastableDevice googleCastableDevice) {
		super(googleCastableDevice);
		deviceType = "SmartCast Display";
	}

	/**
	 * deviceType is set before updateFromPersisted runs, so any deviceType that call assigns
	 * replaces "SmartCast Display".
	 */
	public TelevisionDevice(GarraliaDevice device) {
		deviceType = "SmartCast Display";
		updateFromPersisted(device);
	}

	/**
	 * Call this method to cycle through various common aspect ratio modes on
	 * the TV.
	 */
	public void aspectRatioCycle() {
		// No need to cycle through aspect ratio if this is an "Audio device"
		if (isAudioDevice()) {
			return;
		}

		// While the flag is true, further calls are dropped silently. It is raised before the send
		// so a second tap during the request is ignored. After a successful send it stays set, so
		// commandThrottlingHandler is what must clear it.
		if (waitingCommandCallback == false) {
			try {
				waitingCommandCallback = true;
				getRemoteControl().cycleAspectRatio(commandThrottlingHandler);
			} catch (Exception e) {
				// Lowering the flag when the send throws keeps later commands from being blocked
				// forever. The exception itself is discarded.
				waitingCommandCallback = false;
				return;
			}
		}
	}

	/**
	 * Check if the current input is a Tuner input or a TV input and the channel
	 * is not null and not empty
	 * 
	 * @param channel
	 *            The channel to check
	 * @return True if the current input is a TUNER or TV and the provided
	 *         channel is not empty or null
	 */
	public boolean canChangeChannel(String channel) {
		// The && chain short-circuits, so toUpperCase() below only runs on a non-null input. For
		// example, input "tuner" with channel "5-1" gives true, while input "HDMI-1" or channel ""
		// gives false.
		boolean canChange = (this.getSelectedInput() != null);

		canChange = canChange && !TextUtils.isEmpty(channel);
		// if input has not been set, we don't know for sure is this a tv
		// channel
		// also need to make sure channel is not empty or null
		canChange = canChange
				&& (this.getSelectedInput().toUpperCase().equals(TelevisionDevice.TUNER_INPUT) || this.getSelectedInput().toUpperCase()
						.equals(TelevisionDevice.TV_INPUT));

		return canChange;
	}

	/**
	 * This method changes the channel on the selected input. This handles
	 * changing it based on if the current input is TV or TUNER.
	 * 
	 * @param channel
	 *            Channel to be selected.
	 */
	public void changeTunerChannel(String channel, ResultCallback2<String> callback) {
		final String newChannel = channel;
		final ResultCallback2<String> newCallback = callback;

		// The current input is fetched first. If that fetch fails, the callback gets null and no
		// channel request is sent.
		requestCurrentInput(new RequestCurrentInputCallback() {
			@Override
			public void onError(VolleyError volleyError, RestConstants.RestError restError) {
				if (newCallback != null) {
					newCallback.callback(null);
				}
			}

			@Override
			public void currentInput(String currentInputName) {
				String newInputName = currentInputName;
				// On a Marvell TV, any input other than TUNER or TV is reported as TV, so "HDMI-2"
				// becomes "TV". Other TVs report the input name unchanged. The channel request
				// below is sent whichever input is reported.
				if (isMarvellTv(getGarraliaDeviceInfo())) {
					if (!(newInputName.equalsIgnoreCase(TUNER_INPUT) || newInputName.equalsIgnoreCase(TV_INPUT))) {
						newInputName = TV_INPUT;
					}
				}

				if (newCallback != null) {
					// The caller learns the input name before the channel request is sent; the
					// outcome of the channel change only clears the command throttle.
					newCallback.callback(newInputName);
				}
				changeToChannel(newChannel, commandThrottlingHandler);
			}
		});
	}

	private void changeToChannel(String channel, ResponseListener<BatteryState> callback) {
		final String newChannel = channel;

		String localChannel = newChannel;
		// replace changes every dot, so "7.1" becomes "7-1" and "5.1.2" becomes "5-1-2".
		if (newChannel.contains(".")) {
			localChannel = newChannel.replace(".", "-");
		}

		// The body is {"REQUEST":"MODIFY","VALUE":"7-1"}, sent at HIGH priority. connectionInfo
		// carries both the Wi-Fi details (token, host) and the BLE details (MAC, serial), so
		// setValueFor chooses the transport.
		JsonObject channelPutData = new JsonObject();
		channelPutData.addProperty("REQUEST", "MODIFY");
		channelPutData.addProperty("VALUE", localChannel);

		GarraliaDeviceApi garraliaDeviceApi = GarraliaDeviceApi.getInstance();
		String endpointUrl = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_CURRENT_CHANNEL);

		VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());
		garraliaDeviceApi.setValueFor(Request.Priority.HIGH, connectionInfo, endpointUrl, channelPutData, callback);
	}

	private void checkInputPortState(String portName, ResultCallback2<Boolean> callback) {
		// Over BLE the port name itself is the request path. Both transports report through
		// getInputPortStateHandler. With neither transport available, the callback gets false at
		// once.
		if (isOnWifi()) {
			GarraliaDeviceApi.getInstance().requestInputPortState(getAuthToken(), getHostAddress(), portName, getInputPortStateHandler(callback));
		} else if (!TextUtils.isEmpty(getBluetoothMac())) {
			BLERequest request = new BLERequest(getBluetoothMac(), null, RestConstants.RestRequestType.GET, "dynamic", portName,
					null, getInputPortStateHandler(callback));
			GarraliaDeviceApi.getInstance().queueBLERequest(request);
		} else if (callback != null) {
			callback.callback(false);
		}
	}

	public boolean hasTuner() {
		// Unlike isMarvellTv, there is no spec-version check, and either TV or TUNER counts.
		List<String> deviceInputs = Arrays.asList(getGarraliaDeviceInfo().getInputs());
		for (String inputName : deviceInputs) {
			if (inputName.equalsIgnoreCase(TV_INPUT) || inputName.equalsIgnoreCase(TUNER_INPUT)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only success or failure reaches the caller; the BatteryState payload is ignored.
	 */
	private ResponseListener<BatteryState> getDiscoverInputsHandler(final DiscoverInputsCallback callback) {
		return new ResponseListener<BatteryState>() {

			@Override
			public void success(BatteryState data) {
				if (callback != null) {
					callback.discoverInputsComplete(true);
				}
			}

			@Override
			public void error(VolleyError error, RestConstants.RestError errorCode) {
				if (callback != null) {
					callback.discoverInputsComplete(false);
				}
			}
		};
	}

	private void doSetSystemPin(final Context context, final String newPin, final Long originalHashVal, final boolean onlyUseBLE,
			final ConfirmPINCallback callback) {
		// A null context returns without calling the callback.
		if (context == null) {
			return;
		}

		if (!TextUtils.isEmpty(newPin)) {
			final GarraliaDeviceApi garraliaDeviceApi = GarraliaDeviceApi.getInstance();
			final VZRestEndpoint setPinEndpoint = VZRestEndpoint.S_SET_PIN;

			final JsonObject pinPutData = new JsonObject();
			pinPutData.addProperty("REQUEST", "MODIFY");
			pinPutData.addProperty("VALUE", newPin);

			// With a caller-supplied hash, the PUT goes out at once. Without one, a fresh hash is
			// fetched first (the else branch). onlyUseBLE skips Wi-Fi even when it is available.
			if (originalHashVal != null) {
				pinPutData.addProperty("HASHVAL", originalHashVal);
				if (!onlyUseBLE && isOnWifi()) {
					String endpoint = VZRestEndpoint.buildEndpointUrl(getHostAddress(), setPinEndpoint).toString();

					// The handler receives the non-null originalHashVal, so if this PUT fails it
					// retries doSetSystemPin once with a null hash, which fetches a fresh one.
					garraliaDeviceApi.performJSONAction(getAuthToken(), endpoint, pinPutData, getSetSystemPinHandler(context, newPin, originalHashVal, onlyUseBLE, callback));
				} else if (!TextUtils.isEmpty(getBluetoothMac())) {
					// BLE requests carry only the endpoint path; the host is needed only for Wi-Fi
					// URLs.
					String endpoint = VZRestEndpoint.pathOrEmpty(setPinEndpoint);
					garraliaDeviceApi.queueBLERequest(new BLERequest(getBluetoothMac(), null, RestConstants.RestRequestType.PUT, "json",
							endpoint, pinPutData, getSetSystemPinHandler(context, newPin, originalHashVal, onlyUseBLE, callback)));
				} else {
					callback.onFailure("Unable to communicate with Garralia Device.");
				}
			} else {
				// Request a new hash value
				final VZRestEndpoint hashEndpoint = VZRestEndpoint.G_SYSTEM_PIN;
				GarraliaDeviceApi.HashCallback<Long> hashListener = new GarraliaDeviceApi.HashCallback<Long>() {
					@Override
					public void success(Long hash) {
						pinPutData.addProperty("HASHVAL", hash);
						if (!TextUtils.isEmpty(newPin)) {
							String endpoint = null;
							if (onlyUseBLE == false && isOnWifi()) {
								endpoint = VZRestEndpoint.buildEndpointUrl(getHostAddress(), setPinEndpoint).toString();
								// originalHashVal is null in this branch, so a failure of this PUT
								// goes straight to onFailure. That limits the whole flow to at
								// most one hash refetch.
								garraliaDeviceApi.performJSONAction(getAuthToken(), endpoint, pinPutData, getSetSystemPinHandler(context, newPin, originalHashVal, onlyUseBLE, callback));
							} else if (!TextUtils.isEmpty(getBluetoothMac())) {
								String urlStr = VZRestEndpoint.pathOrEmpty(setPinEndpoint);
								garraliaDeviceApi.queueBLERequest(new BLERequest(getBluetoothMac(), null, RestConstants.RestRequestType.PUT,
										"json", urlStr, pinPutData, getSetSystemPinHandler(context, newPin, originalHashVal, onlyUseBLE,
												callback)));
							} else {
								if (callback != null) {
									callback.onFailure("Failed to save the PIN");
								}
							}
						} else {
							if (callback != null) {
								callback.onFailure("Cannot save PIN");
							}
						}
					}

					@Override
					public void failure(VolleyError error) {
						if (callback != null) {
							callback.onFailure("Failed to save the PIN");
						}
					}
				};
				// The same menu-tree path serves both fetches; the Wi-Fi fetch also gets the host
				// and auth token.
				String urlPath = buildDynamicMenuTreeEndpointFor(hashEndpoint);
				if (!onlyUseBLE && isOnWifi()) {
					// One hash callback serves the fetch over Wi-Fi and over BLE; the hash goes into
					// the PIN body before it is sent.
					garraliaDeviceApi.fetchHashForSetting(getAuthToken(), getHostAddress(), urlPath, hashListener);
				} else if (!TextUtils.isEmpty(getBluetoothMac())) {
					garraliaDeviceApi.fetchHashForSettingViaBLE(getBluetoothMac(), urlPath, hashListener);
				} else {
					callback.onFailure("Unable to communicate with Garralia Device.");
				}
			}

		} else {
			Log.v("VZPin_settingsx", "Cannot save PIN");
			if (callback != null) {
				callback.onFailure("Cannot save PIN");
			}
		}

	}

	private ResponseListener<InputPortStateModel> getInputPortStateHandler(final ResultCallback2<Boolean> callback) {
		return new ResponseListener<InputPortStateModel>() {

			@Override
			public void success(InputPortStateModel data) {
				// The match is exact and case-sensitive: "active" gives true, while "Active",
				// "inactive", a null model or any error gives false.
				boolean isActive = data != null && "active".equals(data.getState());

				if (callback != null) {
					callback.callback(isActive);
				}
			}

			@Override
			public void error(VolleyError error, RestConstants.RestError errorCode) {
				if (callback != null) {
					callback.callback(false);
				}
			}
		};
	}

	private ResponseListener<JSONObject> getSetSystemPinHandler(final Context context, final String newPin, final Long originalHashVal,
			final boolean onlyUseBLE, final ConfirmPINCallback callback) {
		return new ResponseListener<JSONObject>() {

			@Override
			public void success(JSONObject data) {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void error(VolleyError error, RestConstants.RestError errorCode) {
				// The retry passes a null hash, so if it fails too, this handler reaches the
				// onFailure branch instead of retrying again.
				if (originalHashVal != null) {
					// Recalculate the hash
					doSetSystemPin(context, newPin, null, onlyUseBLE, callback);
				} else {
					if (callback != null) {
						callback.onFailure("Failed to save the PIN");
					}
				}
			}
		};
	}

	@Override
	public void confirmPin(final Context context, final boolean onlyUseBLE, final ConfirmPINCallback callback) {
		// A null context returns without calling the callback.
		if (context == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		View dismissLayout = inflater.inflate(R.layout.alert_dialog_numeric_password_input, null);

		final EditText textInputEditText = (EditText) dismissLayout.findViewById(R.id.popup_pin_edittext);

		// The focus and keyboard request is posted with a 50 ms delay, so it runs after this
		// method has built and shown the dialog on the same thread.
		textInputEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				textInputEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(textInputEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 50);

		// A correct current PIN chains straight into setSystemPin with a null hash, so the new-PIN
		// save fetches its own fresh hash. Failure and cancel are passed through unchanged.
		final ConfirmPINCallback newCallback = new ConfirmPINCallback() {
			@Override
			public void onSuccess() {
				setSystemPin(context, null, onlyUseBLE, callback);
			}

			@Override
			public void onFailure(String errorMessage) {
				if (callback != null) {
					callback.onFailure(errorMessage);
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onCancel();
				}
			}
		};

		((TextView) dismissLayout.findViewById(R.id.popup_textview)).setText(context.getString(R.string.action_enter_confirm_pin_message));
		// canceledOnTouchOutside(false) and cancelable(false) mean only the two buttons close this
		// dialog.
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).title(R.string.confirm_system_pin_title).customView(dismissLayout, false).negativeText(R.string.btn_label_cancel)
				.positiveText(R.string.btn_label_submit).canceledOnTouchOutside(false).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						final String enteredVal = textInputEditText.getText().toString();
						Logger.log(TelevisionDevice.class, "settingsx", "Requesting hash");

						// First step: a menu request to the confirmation endpoint returns a hash.
						// Second step: that hash and the entered PIN are sent to S_SET_PIN.
						String urlPath = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_SYSTEM_PIN_CONFIRMATION);

						final GarraliaDeviceApi api = GarraliaDeviceApi.getInstance();
						ResponseListener<List<ArrayList<ArrayList<String>>>> postMenuListener = new ResponseListener<List<ArrayList<ArrayList<String>>>>() {
							@Override
							public void success(List<ArrayList<ArrayList<String>>> data) {
								Logger.log(TelevisionDevice.class, "settingsx", "Hash response: " + data);
								Long hashVal = VZRestApiUtils.extractHashValueFromPostMenuData(data);
								if (hashVal != null) {
									// This is the same MODIFY/VALUE/HASHVAL body shape that
									// doSetSystemPin sends, and it is used for both Wi-Fi and BLE.
									JsonObject bluetoothValue = new JsonObject();
									bluetoothValue.addProperty("REQUEST", "MODIFY");
									bluetoothValue.addProperty("VALUE", enteredVal);
									bluetoothValue.addProperty("HASHVAL", hashVal);

									VZRestEndpoint endpoint = VZRestEndpoint.S_SET_PIN;
									// This local shadows the outer urlPath. It is a full URL for
									// Wi-Fi, while the BLE branch uses pathOrEmpty(endpoint)
									// instead.
									String urlPath = VZRestEndpoint.buildEndpointUrl(getHostAddress(), endpoint).toString();

									ResponseListener<JSONObject> setPinListener = new ResponseListener<JSONObject>() {
										@Override
										public void success(JSONObject data) {
											// Success continues through newCallback, which opens
											// the new-PIN dialog.
											newCallback.onSuccess();
										}

										@Override
										public void error(VolleyError error, RestConstants.RestError errorCode) {
											// callback with error message
											if (callback != null) {
												Logger.log(TelevisionDevice.class, "settingsx", "Setting PIN failed with error: " + error);
												callback.onFailure(error != null ? error.getMessage() : null);
											}
										}
									};
									if (onlyUseBLE == false && isOnWifi()) {
										api.performJSONAction(getAuthToken(), urlPath, bluetoothValue, setPinListener);
									} else if (!TextUtils.isEmpty(getBluetoothMac())) {
										api.queueBLERequest(new BLERequest(getBluetoothMac(), null, RestConstants.RestRequestType.PUT,
												"json", VZRestEndpoint.pathOrEmpty(endpoint), bluetoothValue, setPinListener));
									} else {
										Logger.log(TelevisionDevice.class, "settingsx", "Unable to communicate with Garralia Device.");
										callback.onFailure("Unable to communicate with Garralia Device.");
									}

								} else {
									// probably had a network
									// error hash might not be
									// properly generated
									if (callback != null) {
										Logger.log(TelevisionDevice.class, "settingsx", "Hash might not be properly generated");
										callback.onFailure("Hash might not be properly generated");
									}
								}
							}

							@Override
							public void error(VolleyError error, RestConstants.RestError errorCode) {
								// callback with error message
								if (callback != null) {
									Logger.log(TelevisionDevice.class, "settingsx", "Failed to enter PIN: " + error);
									callback.onFailure(error != null ? error.getMessage() : null);
								}
							}
						};
						// Transport choice for the hash request follows the same order as the PIN
						// request.
						if (onlyUseBLE == false && isOnWifi()) {
							api.performPostMenu(getAuthToken(), getHostAddress(), urlPath, postMenuListener);
						} else if (!TextUtils.isEmpty(getBluetoothMac())) {
							api.performPostMenuViaBLE(getBluetoothMac(), urlPath, postMenuListener);
						} else {
							callback.onFailure("Unable to communicate with Garralia Device.");
						}
					}
				});
		// If the context can no longer show a dialog, the caller gets a failure instead. The
		// keyboard runnable has already been posted either way.
		if (ContextUtils.isContextValid(context)) {
			dialogBuilder.show();
		} else if (callback != null) {
			Logger.log(TelevisionDevice.class, "settingsx", "Couldn't show confirm PIN dialog.");
			callback.onFailure("Couldn't show confirm PIN dialog.");
		}
	}

	@Override
	public void discoverInputs(final DiscoverInputsCallback callback) {
		String requestUrl = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_DISCOVER_INPUTS);
		if (isOnWifi()) {
			// Wi-Fi uses the full-data settings request, keyed by serial number. BLE sends a
			// request named after the MAC at priority 4.
			GarraliaDeviceApi.getInstance().requestFullDataSettings(getSerialNumber(), getAuthToken(), getHostAddress(), requestUrl,
					getDiscoverInputsHandler(callback));
		} else if (!TextUtils.isEmpty(getBluetoothMac())) {
			BLERequest request = new BLERequest(getBluetoothMac(), "discover_inputs_" + getBluetoothMac(), RestConstants.RestRequestType.GET,
					"dynamic", requestUrl, null, getDiscoverInputsHandler(callback));
			request.setPriority(4);
			GarraliaDeviceApi.getInstance().queueBLERequest(request);
		} else if (callback != null) {
			callback.discoverInputsComplete(false);
		}
	}

	@Override
	public int getDeviceRank() {
		// This TV reports rank 1; ThisDevice reports 1000.
		return 1;
	}

	/**
	 * Similar to aspectRatioCycle but for picture mode.
	 */
	public void pictureModeCycle() {
		// Same throttle as aspectRatioCycle, but without the audio-device check.
		if (waitingCommandCallback == false) {
			try {
				waitingCommandCallback = true;
				getRemoteControl().cyclePictureMode(commandThrottlingHandler);
			} catch (Exception e) {
				waitingCommandCallback = false;
				return;
			}
		}
	}

	@Override
	public void requestCurrentSmartCastApplication(String authToken, String hostAddress, final ResponseListener<JSONObject> callback) {
		VZRestEndpoint currentApp = VZRestEndpoint.APP_CURRENT;
		// Uses the token and host passed in, not this device's own. There is no BLE fallback here.
		String url = VZRestEndpoint.buildEndpointUrlForPath(hostAddress, VZRestEndpoint.pathOrEmpty(currentApp)).toString();
		GarraliaDeviceApi garraliaDeviceApi = GarraliaDeviceApi.getInstance();

		garraliaDeviceApi.performJSONGetAction(authToken, url, callback);
	}

	public void requestIPOverBluetooth(final ResultCallback2<Boolean> callback) {
		// When connected over BLE, request the IP address from the menu

		if (!TextUtils.isEmpty(getBluetoothMac())) {
			final String ipValueRequestPath = buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_IP_ADDRESS);
			BLERequest request = new BLERequest(getBluetoothMac(), "Get TV IP", RestConstants.RestRequestType.GET, "dynamic",
					ipValueRequestPath, null, new ResponseListener<JSONObject>() {
				@Override
				public void success(JSONObject data) {
					// A reply with no IP, or an empty one, leaves the address unchanged but still
					// reports true. For example, {"IP":""} gives callback(true) and no
					// setIpAddress call.
					if (data != null && !TextUtils.isEmpty(data.optString("IP"))) {
						String foundIP = data.optString("IP");
						TelevisionDevice.this.setIpAddress(foundIP);
					}

					if (callback != null) {
						callback.callback(true);
					}
				}

				@Override
				public void error(VolleyError error, RestConstants.RestError errorCode) {
					if (callback != null) {
						callback.callback(false);
					}
				}
			});
			GarraliaDeviceApi.getInstance().queueBLERequest(request);
		} else {
			callback.callback(false);
		}
	}

	@Override
	public void setSystemPin(final Context context, final Long originalHashVal, final boolean onlyUseBLE, final ConfirmPINCallback callback) {
		// A null context returns without calling the callback.
		if (context == null) {
			return;
		}

		Logger.log(getClass(), "settingsx", "Now setting new system PIN");
		LayoutInflater inflater = LayoutInflater.from(context);
		View dismissLayout = inflater.inflate(R.layout.alert_dialog_new_system_pin, null);

		final TextInputLayout pinInputWrapper = (TextInputLayout) dismissLayout.findViewById(R.id.popup_pin_wrapper);
		TextInputLayout pinInputWrapperConfirm = (TextInputLayout) dismissLayout.findViewById(R.id.popup_pin_confirm_wrapper);
		final EditText textInputEditText = (EditText) dismissLayout.findViewById(R.id.popup_pin_edittext);
		final EditText textInputEditTextConfirm = (EditText) dismissLayout.findViewById(R.id.popup_pin_confirm_edittext);

		pinInputWrapper.setHint(context.getString(R.string.action_enter_new_pin_message));
		pinInputWrapperConfirm.setHint(context.getString(R.string.action_enter_new_pin_confirm_message));

		textInputEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				textInputEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(textInputEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 50);
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
		// Unlike the confirm dialog, this one does not call cancelable(false). Only touches
		// outside it are ignored.
		dialogBuilder.title(context.getString(R.string.system_pin)).customView(dismissLayout, false).negativeText(R.string.btn_label_cancel).positiveText(R.string.save).canceledOnTouchOutside(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						String newPin = textInputEditText.getText().toString();
						String confirmNewPin = textInputEditTextConfirm.getText().toString();

						if (newPin != null && newPin.length() > 0) {
							// Mismatched entries such as "1234" and "1243" clear both fields and
							// reopen the dialog through recursion. An empty first entry reopens it
							// the same way. Each reopen inflates a fresh layout.
							if (newPin.equals(confirmNewPin)) {
								doSetSystemPin(context, newPin, originalHashVal, onlyUseBLE, callback);
							} else {
								// in this case this is a bad pin
								textInputEditText.getText().clear();
								textInputEditTextConfirm.getText().clear();
								setSystemPin(context, originalHashVal, onlyUseBLE, callback);
							}
						} else {
							setSystemPin(context, originalHashVal, onlyUseBLE, callback);
						}
					}
				});
		// If the context can no longer show the dialog, the caller gets a failure instead of a
		// dialog.
		if (ContextUtils.isContextValid(context)) {
			dialogBuilder.show();
		} else if (callback != null) {
			callback.onFailure("Can't show PIN dialog");
		}
	}

	@Override
	public void stopApplication() {
		handleKeyCommand(17);
	}

	public void writeCableBoxNameToInput(String inputPort, CableBoxUPNPDevice cableBox, ResponseListener<BatteryState> callback) {
		// An empty port logs and returns without calling the callback.
		if (TextUtils.isEmpty(inputPort)) {
			Log.v(TAG, "Attempting to update Input port name, but can't find the TV...");
			return;
		}

		GarraliaDeviceApi garraliaDeviceApi = GarraliaDeviceApi.getInstance();
		// GET and PUT DATA
		StringBuilder endpoint = new StringBuilder();
		endpoint.append(buildDynamicMenuTreeEndpointFor(VZRestEndpoint.G_NAME_INPUT));
		// The path ends with the cable box's own port C name. inputPort is used only for the empty
		// check above.
		endpoint.append("/").append(cableBox.getPortCName());
		JsonObject putData = new JsonObject();
		JsonObject metadataData = new JsonObject();
		metadataData.addProperty("type", cableBox.getDeviceType());
		metadataData.addProperty("uid", cableBox.getSerialNumber());
		JsonObject cableBoxData = new JsonObject();
		cableBoxData.addProperty("NAME", cableBox.getFriendlyName());
		// METADATA is stored as a JSON string of {type, uid}, not as a nested object. VALUE, by
		// contrast, is a nested object.
		cableBoxData.addProperty("METADATA", metadataData.toString());
		putData.addProperty("REQUEST", "MODIFY");
		putData.add("VALUE", cableBoxData);

		VZDeviceConnectionInfo connectionInfo = new VZDeviceConnectionInfo(getAuthToken(), getBluetoothMac(), getHostAddress(), getSerialNumber());
		garraliaDeviceApi.setValueFor(Request.Priority.NORMAL, connectionInfo, endpoint.toString(), putData, callback);
	}
}
