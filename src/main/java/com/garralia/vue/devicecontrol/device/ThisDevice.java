/*
 * Represents the phone itself as an entry in the castable-device list, with a fixed id, type and
 * rank, and it always reports itself available. Nearly every control and casting member is an
 * empty method or returns null, false or 0, so callers can treat it like any GoogleCastableDevice
 * without a connection. Launch requests report success at once, and join requests report a null
 * application. The enabled flag and the friendly name are its only per-instance state besides the
 * model name read at construction.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.ConnectCallback;
import com.garralia.vue.devicecontrol.cast.CastManager;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.net.Inet4Address;

import org.json.JSONObject;

public class ThisDevice extends GoogleCastableDevice.SimplifiedGoogleCastableDevice {

	/**
	 * Returned by getDeviceId and passed to ConnectCallback.onSuccess when this device is
	 * selected.
	 */
	public static final String DEVICE_ID = "com.garralia.vue.thisdevice";

	public static final String DEVICE_TYPE = "THIS DEVICE";

	private String friendlyName;

	/**
	 * Starts true; only enabled(boolean) changes it.
	 */
	private boolean enabled = true;

	private String modelName = "";

	public ThisDevice() {
		// The model name is read once here and returned unchanged by getModelName.
		modelName = DeviceModelProvider.getModelName();
	}

	@Override
	public MediaInfo buildMediaInfo(String url, String contentType, int streamType, int duration, JSONObject customData) {
		return null;
	}

	@Override
	public MediaInfo buildMediaInfo(String url, String contentType, long startTime, int streamType, int duration) {
		return null;
	}

	@Override
	public MediaInfo buildMediaInfo(String url, String contentType, long startTime, int streamType, MediaMetadata metadata, JSONObject customData) {
		return null;
	}

	@Override
	public boolean canCast() {
		return false;
	}

	@Override
	public void castApplicationUpdated(CastApplication application) {
	}

	@Override
	public void channelDown() {
	}

	@Override
	public void channelUp() {
	}

	@Override
	public void clientConnected() {
	}

	@Override
	public void clientFailed(int errorCode) {
	}

	@Override
	public void clientReconnected() {
	}

	@Override
	public void clientSuspended(int cause) {
	}

	@Override
	public void connect(Context context, ConnectCallback connectionCallback) {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void enabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void getCastApplication(final ResultCallback2<CastApplication> callback) {
		// The application provider is asked for the "VUE-UNKNOWN" id, and its result is forwarded
		// as is. A null callback is tolerated.
		CastManager.getInstance().getApplicationProvider().getApplication("VUE-UNKNOWN", this, new ResultCallback2<CastApplication>() {
			@Override
			public void callback(CastApplication result) {
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
	}

	@Override
	public CastDevice getCastDevice() {
		return null;
	}

	@Override
	public String getDeviceId() {
		return DEVICE_ID;
	}

	@Override
	public int getDeviceRank() {
		// ThisDevice reports rank 1000, while TelevisionDevice reports 1.
		return 1000;
	}

	@Override
	public String getDeviceType() {
		return DEVICE_TYPE;
	}

	@Override
	public String getFriendlyName() {
		// While friendlyName is null, the name is read from the string resource through AppContext
		// on every call.
		if (friendlyName == null) {
			return AppContext.getInstance().getContext().getResources().getString(R.string.device_name_thisdevice);
		}
		return friendlyName;
	}

	@Override
	public GoogleApiClient getGoogleApiClient() {
		return null;
	}

	@Override
	public Drawable getIconDrawable(Context context) {
		return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_android);
	}

	@Override
	public Inet4Address getIpAddress() {
		return null;
	}

	@Override
	public double getMaxVolume() {
		return 0;
	}

	@Override
	public String getModelName() {
		return this.modelName;
	}

	@Override
	public Drawable getOutlineIconDrawable(Context context) {
		return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_mobile);
	}

	@Override
	public String getPortCName() {
		return null;
	}

	@Override
	public String getPortName() {
		return null;
	}

	@Override
	public String getRouteDescription() {
		return null;
	}

	@Override
	public double getVolumeLevel() {
		return 0;
	}

	@Override
	public void handleKeyCommand(int keyCode) {
	}

	@Override
	public boolean hasGoogleApiClient() {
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
	public boolean isCurrentlyAvailable() {
		// Always reports available, since no connection is needed.
		return true;
	}

	@Override
	public boolean isCurrentlyCastingKnownApplication() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean isMuted() {
		return false;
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
		// Each overload fills one more argument with null or this. The last one only hands null to
		// a non-null callback and joins nothing.
		joinApplication(null);
	}

	@Override
	public void joinApplication(final ResultCallback2<CastApplication> callback) {
		joinApplication(null, callback);
	}

	@Override
	public void joinApplication(String applicationId, ResultCallback2<CastApplication> callback) {
		joinApplication(applicationId, null, callback);
	}

	@Override
	public void joinApplication(String applicationId, String sessionId, ResultCallback2<CastApplication> callback) {
		joinApplication(applicationId, sessionId, this, callback);
	}

	@Override
	public void joinApplication(String applicationId, String sessionId, GoogleCastableDevice device, ResultCallback2<CastApplication> callback) {

		if (callback != null) {
			callback.callback(null);
		}
	}

	@Override
	public long lastEncounteredAt() {
		return 0;
	}

	@Override
	public void launchApplication(String appId, MediaInfo mediaInfo, MediaLoadCallback callback) {
		if (callback != null) {
			callback.onRemoteMediaLoadSuccess();
		}
	}

	@Override
	public void launchApplication(String appId, ProgramFormatPlayInfo mediaInfo, MediaLoadCallback callback) {
		if (callback != null) {
			callback.onRemoteMediaLoadSuccess();
		}
	}

	@Override
	public boolean leaveApplication() {
		return true;
	}

	@Override
	public void prevChannel() {
	}

	@Override
	public void removeMessageReceivedCallbacks(String namespace) {
	}

	@Override
	public void select(Context context, ConnectCallback callback) {
		// Order: mark selected, report success with DEVICE_ID, then call joinApplication(), whose
		// chain ends with a null callback and so has no further effect.
		select();
		if (callback != null) {
			callback.onSuccess(getDeviceId());
		}
		joinApplication();
	}

	@Override
	public void setFriendlyName(String friendlyName) {
	}

	@Override
	public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
	}

	@Override
	public void setMute(boolean mute) {

	}

	@Override
	public void setPortCName(String portCName) {

	}

	@Override
	public void setPortName(String portName) {

	}

	@Override
	public void setRouteInfoWithCastDevice(MediaRouter.RouteInfo routeInfo, CastDevice castDevice) {

	}

	@Override
	public void stopApplication() {

	}

	@Override
	public void volumeDown() {

	}

	@Override
	public void volumeUp() {

	}

}
