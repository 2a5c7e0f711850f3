package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.events.NetworkStatusEvent;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.application.cast.CastApplicationUpdateListener;
import com.garralia.vue.devicecontrol.ApplicationMessageCallback;
import com.garralia.vue.devicecontrol.ConnectCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;
import com.garralia.vue.devicecontrol.models.DeviceRemote;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.net.Inet4Address;
import java.util.BitSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * The {@link GoogleCastableDevice} is a {@link ContentProviderDevice}
 * that is cast to by Google Cast.
 */
public interface GoogleCastableDevice extends CastApplicationUpdateListener, GoogleApiClientManager.GoogleApiClientConnectionListener, ContentProviderDevice {

    /**
     * Build a {@link MediaInfo} object using {@link MediaMetadata} and custom data
     *
     * @param mediaId           user provided content id. Can be {@code null}.
     * @param contentType       MIME content type of the media.
     *                          Ex: <code>"video/mp4"</code>
     * @param duration          Duration of the media in milliseconds
     * @param streamType        one of {@link MediaInfo#STREAM_TYPE_BUFFERED},
     *                          {@link MediaInfo#STREAM_TYPE_LIVE},
     *                          {@link MediaInfo#STREAM_TYPE_INVALID},
     *                          {@link MediaInfo#STREAM_TYPE_NONE}
     * @param metadata          Metadata of the media (title, artist, etc.). Can be {@code null}.
     * @param customDataJSONObj Custom application-specific data for the media item as
     *                          a {@link JSONObject}, or {@code null}.
     * @return {@link MediaInfo}
     */
    MediaInfo buildMediaInfo(String mediaId, String contentType, long duration, int streamType, MediaMetadata metadata, JSONObject customDataJSONObj);

    /**
     * Build a {@link MediaInfo} object using custom data
     *
     * @param mediaId           user provided content id. Can be {@code null}.
     * @param contentType       MIME content type of the media.
     *                          Ex: <code>"video/mp4"</code>
     * @param duration          Duration of the media in milliseconds
     * @param streamType        one of {@link MediaInfo#STREAM_TYPE_BUFFERED},
     *                          {@link MediaInfo#STREAM_TYPE_LIVE},
     *                          {@link MediaInfo#STREAM_TYPE_INVALID},
     *                          {@link MediaInfo#STREAM_TYPE_NONE}
     * @param customDataJSONObj Custom application-specific data for the media item as
     *                          a {@link JSONObject}, or {@code null}.
     * @return {@link MediaInfo}
     */
    MediaInfo buildMediaInfo(String mediaId, String contentType, int streamType, int duration, JSONObject customDataJSONObj);

    /**
     * Build a {@link MediaInfo} object using {@link MediaMetadata}
     *
     * @param mediaId     user provided content id. Can be {@code null}.
     * @param contentType MIME content type of the media.
     *                    Ex: <code>"video/mp4"</code>
     * @param duration    Duration of the media in milliseconds
     * @param streamType  one of {@link MediaInfo#STREAM_TYPE_BUFFERED},
     *                    {@link MediaInfo#STREAM_TYPE_LIVE},
     *                    {@link MediaInfo#STREAM_TYPE_INVALID},
     *                    {@link MediaInfo#STREAM_TYPE_NONE}
     * @param metadataType the {@link MediaMetadata} media type
     * @return {@link MediaInfo}
     */
    MediaInfo buildMediaInfo(String mediaId, String contentType, long duration, int streamType, int metadataType);

    /**
     * Determines whether content can be cast to this device.
     *
     * @return whether the {@link GoogleCastableDevice} can be cast to
     */
    boolean canCast();

    /**
     * Performs this operation, communicating to the Google Cast API that we are no longer
     * in some {@link CastApplication}.
     */
    boolean leaveApplication();

    /**
     * Perform the operation of disconnecting from the {@link ContentProviderDevice} and those
     * resources that were used to communicate with it through Android's MediaRouter and the
     * Google Cast SDK.
     */
    void disconnect();

    /**
     * Un-selects the {@link ContentProviderDevice}
     * @return whether the device was able to be unselected
     */
    boolean unselect();

    /**
     * Connects to the {@link GoogleCastableDevice} in the given {@link Context}
     * @param context the {@link Context} in which to connect the {@link GoogleCastableDevice}
     * @param callback the {@link ConnectCallback} that will be notified as/when the
     *                 {@link Context} is connected
     */
    void connect(Context context, ConnectCallback callback);

    /**
     * Selects the {@link ContentProviderDevice}
     */
    void select();

    /**
     * Selects the {@link ContentProviderDevice} and allows connecting
     * @param context the {@link Context} in which to connect the {@link GoogleCastableDevice}
     * @param callback the {@link ConnectCallback} that will be notified as/when the
     *                 {@link Context} is connected
     */
    void select(Context context, ConnectCallback callback);

    /**
     * Sets whether the {@link ContentProviderDevice} is selected
     * @param selected whether the {@link ContentProviderDevice} is selected
     */
    void setSelected(boolean selected);

    /**
     * Reports whether the {@link ContentProviderDevice} is selected
     */
    boolean getSelected();

    /**
     * Get the serial number of the {@link ContentProviderDevice}
     *
     * @return the serial number
     */
    String getSerialNumber();

    /**
     * Reports whether this {@link ContentProviderDevice} requires pairing.
     */
    boolean isPairingRequired();

    /**
     * Returns whether this {@link ContentProviderDevice} requires
     * hand shaking before we are able to communicate with it.
     */
    boolean needPairing();

    /**
     * Returns whether this {@link ContentProviderDevice} requires
     * that the user configures it before it can be used.
     *
     * @return whether the {@link ContentProviderDevice} needs setup
     */
    boolean needSetup();

    /**
     * Force this device to be updated to the {@link CastApplication}
     * given.
     */
    void setCastApplication(CastApplication castApplication);

    /**
     * Note whether this device is currently enabled.
     *
     * @param enabled → whether this device should be enabled for usage
     */
    void enabled(boolean enabled);

    /**
     * Return whether this device is enabled.
     *
     * @return whether this device is enabled
     */
    boolean isEnabled();

    /**
     * Encounters the device (sets encountered to <b>true</b>) and establishes
     * the encounteredAt time to <b>Now</b>
     */
    void encountered();

    /**
     * This device is no longer being encountered, possibly due to connection loss,
     * disconnect, or power off.
     */
    void noLongerEncountered();

    /**
     * Reports whether the device has been encountered
     *
     * @return whether the device has been encountered
     */
    boolean isCurrentlyAvailable();

    /**
     * Gets the time of when this device was last encountered.
     *
     * @return last encountered at
     */
    long lastEncounteredAt();

    /**
     * Gets the {@link Drawable} that represents
     * this {@link ContentProviderDevice}
     *
     * @param context the {@link Context} used for retrieving a {@link Drawable}
     * @return the {@link Drawable}
     */
    Drawable getIconDrawable(Context context);

    /**
     * Gets the outlined {@link Drawable} that represents
     * this {@link ContentProviderDevice}
     *
     * @param context the {@link Context} used for retrieving a {@link Drawable}
     * @return the outlined {@link Drawable}
     */
    Drawable getOutlineIconDrawable(Context context);

    /**
     * Gets the most recent network status of the {@link ContentProviderDevice}
     */
    NetworkStatusEvent.NetworkStatus getNetworkStatus();

    /**
     * Records the status that getNetworkStatus returns next.
     */
    void setNetworkStatus(NetworkStatusEvent.NetworkStatus networkStatus);

    /**
     * Determines whether they device this is describing is an audio
     * device to us
     *
     * @return whether the device is an audio device
     */
    boolean isAudioDevice();

    /**
     * Determines whether they device this is describing is an audio
     * group to us.
     *
     * @return whether the device is an audio group
     */
    boolean isAudioGrouped();

    /**
     * Send a message through the {@link GoogleCastableDevice} object
     *
     * @param namespace urn namespace of messaging
     * @param message the message data to send
     * @param callback callback providing error/success information
     */
    void sendMessageToApplication(String namespace, String message, ApplicationMessageCallback callback);

    /**
     * Sets whether the media should play muted
     * @param value whether the media should play muted
     */
    void setMute(boolean value);

    /**
     * Returns whether the {@link GoogleCastableDevice} is currently muted
     */
    boolean isMuted();

    /**
     * Reports whether the {@link GoogleCastableDevice} supports adjusting its aspect ratio
     */
    boolean isAspectRatioSupported();

    /**
     * Reports whether the {@link GoogleCastableDevice} is enabled to toggle power on/off
     */
    boolean isPowerSupported();

    /**
     * Reports whether the {@link GoogleCastableDevice} is enabled to adjust its picture
     * mode format.
     */
    boolean isPictureModeSupported();

    /**
     * Gets the preferred device rank for sorting this {@link ContentProviderDevice}
     */
    int getDeviceRank();

    /**
     * Sets the route info and cast device of the {@link ContentProviderDevice} from the given
     * {@code MediaRouter.RouteInfo} and {@code CastDevice} bundle.
     */
    void setRouteInfoWithCastDevice(MediaRouter.RouteInfo route, CastDevice castDevice);

    /**
     * Report the cast device.
     */
    CastDevice getCastDevice();

    /**
     * Report whether we're currently casting to a {@link CastApplication}
     * that we recognize
     */
    boolean isCurrentlyCastingKnownApplication();

    /**
     * Returns whether the {@link GoogleCastableDevice}'s {@link GoogleApiClient}
     * has been instantiated.
     */
    boolean hasGoogleApiClient();

    /**
     * Delivers the current {@link CastApplication} to the given callback.
     */
    void getCastApplication(ResultCallback2<CastApplication> callback);

    /**
     * Joins a {@link CastApplication}
     */
    void joinApplication();

    /**
     * Launches the application with the given identifier with the given {@link MediaInfo}.
     */
    void launchApplication(String identifier, MediaInfo mediaInfo, MediaLoadCallback mediaLoadCallback);

    /**
     * launches a {@link CastApplication} based on the given identifier
     *
     * @param identifier    the identifier of the application to launch
     * @param playInfo      the {@link ProgramFormatPlayInfo} used to build the intended media
     * @param loadCallback  the {@link MediaLoadCallback} used to provide feedback as to whether
     *                      the device could play or not
     */
    void launchApplication(String identifier, ProgramFormatPlayInfo playInfo, MediaLoadCallback loadCallback);

    /**
     * Stop the current application
     */
    void stopApplication();

    /**
     * Attempts to join a session for the {@link MediaRouter.RouteInfo} selected & joining.
     *
     * @param identifier the identifying of the application to join
     * @param resultCallbackApplication  the object to notify of success, one member {@link CastApplication}
     */
    void joinApplication(String identifier, ResultCallback2<CastApplication> resultCallbackApplication);

    /**
     * Attempts to join a session for the {@link MediaRouter.RouteInfo} selected & joining.
     *
     * @param identifier the identifying of the application to join
     * @param session    the session used to identify this device with the <b>Web Receiver</b>
     * @param resultCallback  the object to notify of success
     */
    void joinApplication(String identifier, String session, ResultCallback2<CastApplication> resultCallback);

    /**
     * Attempts to join a session for the {@link MediaRouter.RouteInfo} selected & joining.
     *
     * @param resultCallback  the object to notify of success
     */
    void joinApplication(ResultCallback2<CastApplication> resultCallback);

    /**
     * Joins a {@link CastApplication} based on the given identifier
     *
     * @param identifier    the identifying of the application to join
     */
    void joinApplication(String identifier, String session, GoogleCastableDevice device, ResultCallback2<CastApplication> resultCallback);

    /**
     * The listener for the events of the device's cast connection and joined application.
     */
    Cast.Listener getCastListener();

    /**
     * Sets the namespace callback if for the given {@link Cast.MessageReceivedCallback}
     * @param namespace the namespace to set the callback for
     * @param callback the callback to set
     */
    void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback);

    /**
     * Removes the namespace callback for the given {@link Cast.MessageReceivedCallback}
     * @param namespace the namespace to remove callback for
     */
    void removeMessageReceivedCallbacks(String namespace);

    void channelUp();
    void channelDown();
    void prevChannel();
    void volumeUp();
    void volumeDown();
    double getMaxVolume();
    double getVolumeLevel();

    String getRouteDescription();

    boolean hasInputs();

    boolean hasSettings();

    boolean isSelected();

    public void setSerialNumber(String serialNumber);

    GoogleApiClient getGoogleApiClient();

    void handleKeyCommand(int i);

    /**
     * Abstract class handling preference saved fields and provides simple defaults to
     * unimplemented methods.
     */
    public abstract class SimplifiedGoogleCastableDevice implements GoogleCastableDevice {

        /**
         * Serial number of the {@link ContentProviderDevice}
         */
        @Expose
        @SerializedName("serialNumber")
        protected String serialNumber;

        /**
         * Type of {@link ContentProviderDevice}
         */
        @Expose
        @SerializedName("deviceVueType")
        protected String deviceType;

        @Expose
        @SerializedName("portName")
        protected String portName;

        @Expose
        @SerializedName("portCName")
        protected String portCName;

        @Expose
        @SerializedName("portDefaultName")
        protected String portDefaultName;

        /**
         * Whether this device is selected, meaning run-time active / being used
         */
        private boolean selected;

        /**
         * Holds a time in milliseconds since the epoch. Every write in this class puts it one
         * second past the moment it was recorded.
         */
        protected long encounteredAt;

        /**
         * Offset in milliseconds added to every stored encounter time. It is an instance field, so
         * each object holds its own copy of the constant.
         */
        private final long ADDED_BUFFER_MILLIS = 1000;

        public SimplifiedGoogleCastableDevice() {
            // The stored time is set one second ahead of the clock, so a new device already has a
            // lastEncounteredAt value before encountered() is ever called. For example, a device
            // created at 50,000 ms reports 51,000 ms, which stays later than the current time for
            // the first second.
            encounteredAt = System.currentTimeMillis() + ADDED_BUFFER_MILLIS;
        }

        /**
         * Last known network status of the {@link GoogleCastableDevice}
         */
        private NetworkStatusEvent.NetworkStatus mNetworkStatus = NetworkStatusEvent.NetworkStatus.Unknown;

        @Override
        public boolean isCurrentlyAvailable() {
            // Availability depends only on the encountered flag. Neither the timestamp nor the
            // network status is consulted.
            return encountered;
        }

        @Expose(deserialize = false, serialize = false)
        private boolean encountered;

        @Override
        public long lastEncounteredAt() {
            return encounteredAt;
        }

        /**
         * By default every device can be cast to. needPairing, needSetup and isPairingRequired
         * likewise default to false.
         */
        @Override
        public boolean canCast() {
            return true;
        }

        /**
         * The default always reports success, since clearing the flag cannot fail.
         */
        @Override
        public boolean unselect() {
            setSelected(false);
            return true;
        }

        @Override
        public void select() {
            setSelected(true);
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean getSelected() {
            return this.selected;
        }

        @Override
        public void encountered() {
            encountered = true;
            // Refreshes the timestamp with the same one-second offset as the constructor, so every
            // value from lastEncounteredAt is ADDED_BUFFER_MILLIS past the moment of the call.
            encounteredAt = System.currentTimeMillis() + ADDED_BUFFER_MILLIS;
        }

        @Override
        public void noLongerEncountered() {
            // Only the flag is cleared. encounteredAt keeps the time of the last sighting, so
            // lastEncounteredAt still reports it after the device drops out.
            this.encountered = false;
        }

        @Override
        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        public boolean isSelected() {
            // Delegates to getSelected, so overriding getSelected changes both accessors.
            return getSelected();
        }

        @Override
        public boolean needPairing() {
            return false;
        }

        @Override
        public boolean needSetup() {
            return false;
        }

        /**
         * The default ignores the application, and the device keeps whatever state it had.
         */
        @Override
        public void setCastApplication(CastApplication castApplication) {
            // No implementation
        }

        @Override
        public NetworkStatusEvent.NetworkStatus getNetworkStatus() {
            return mNetworkStatus;
        }

        /**
         * Nothing here rejects null. After setNetworkStatus(null), getNetworkStatus returns null
         * rather than Unknown.
         */
        @Override
        public void setNetworkStatus(NetworkStatusEvent.NetworkStatus networkStatus) {
            mNetworkStatus = networkStatus;
        }

        /**
         * By default, no capability is reported as supported.
         */
        @Override
        public boolean isCapabilitySupported(DeviceCapability capability) {
            return false;
        }

        /**
         * The default returns null, as do getCapabilitiesMap, getCapabilitiesBitset and
         * provideRemote below. Callers relying on these defaults must handle null.
         */
        @Override
        public ContentProviderDevice specialize() {
            return null;
        }

        public Map<DeviceCapability, String> getCapabilitiesMap() {
            return null;
        }

        public BitSet getCapabilitiesBitset() {
            return null;
        }

        /**
         * The address is discarded by default. Nothing in this class stores it.
         */
        @Override
        public void setIpAddress(Inet4Address inet4Address) {
            // No implementation
        }

        @Override
        public String getPortName() {
            return portName;
        }

        @Override
        public void setPortName(String portName) {
            this.portName = portName;
        }

        @Override
        public String getPortCName() {
            return portCName;
        }

        @Override
        public void setPortCName(String portCName) {
            this.portCName = portCName;
        }

        @Override
        public String getPortDefaultName() {
            return portDefaultName;
        }

        @Override
        public void setPortDefaultName(String portDefaultName) {
            this.portDefaultName = portDefaultName;
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            // A missing cast device, or any device with video output, gets the Chromecast icon.
            // Only audio-only devices are told apart by model name.
            if (getCastDevice() == null || getCastDevice().hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)) {
                return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_chromecast);
            }

            // Reached only with a non-null cast device that lacks video output.
            String model = getCastDevice().getModelName();

            // Besides choosing the fallback icon, this keeps a null model out of the switch below,
            // since switching on a null string throws a NullPointerException.
            if (TextUtils.isEmpty(model)) {
                return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_speaker);
            }

            // Exact, case-sensitive match on the model name. Any other name falls through to the
            // generic speaker icon.
            switch (model) {
                case "Google Cast Group": {
                    return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_speakergroup);
                }
                case "Google Home": {
                    return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_google_home);
                }
                case "Chromecast Audio": {
                    return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_chromecast_speaker);
                }
                default:
                    break;
            }

            return ContextCompat.getDrawable(context, R.drawable.ic_dialog_castable_devices_speaker);
        }

        @Override
        public Drawable getOutlineIconDrawable(Context context) {
            // Follows the same checks as getIconDrawable, but the outline set has fewer shapes.
            // "Chromecast Audio", an empty model and any unlisted model all map to the same audio
            // outline.
            if (getCastDevice() == null || getCastDevice().hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)) {
                return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_chromecast);
            }

            String model = getCastDevice().getModelName();

            // Also keeps a null model out of the switch, which would throw on a null string.
            if (TextUtils.isEmpty(model)) {
                return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_audio);
            }

            switch (model) {
                case "Google Cast Group": {
                    return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_audio_group);
                }
                case "Google Home": {
                    return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_home);
                }
                case "Chromecast Audio": {
                    return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_audio);
                }
                default:
                    break;
            }

            return ContextCompat.getDrawable(context, R.drawable.ic_mini_castable_devices_audio);
        }

        @Override
        public boolean isPairingRequired() {
            return false;
        }

        @Override
        public boolean isAudioDevice() {
            // Uses the same tests as getIconDrawable but is stricter. An audio-only device whose
            // model is empty, or is not one of the three listed names, gets a speaker icon yet
            // returns false here. Names must match exactly, including case.
            if (getCastDevice() == null || getCastDevice().hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)) {
                return false;
            }

            String model = getCastDevice().getModelName();

            if (TextUtils.isEmpty(model)) {
                return false;
            }

            switch (model) {
                case "Google Cast Group": {
                    return true;
                }
                case "Google Home": {
                    return true;
                }
                case "Chromecast Audio": {
                    return true;
                }
                default:
                    break;
            }

            return false;
        }

        @Override
        public boolean isAudioGrouped() {
            // Unlike the icon methods and isAudioDevice, this does not check for video output. A
            // device reporting "Google Cast Group" therefore counts as grouped even if it has
            // video out, while isAudioDevice returns false for it. TextUtils.equals accepts a null
            // model name.
            if (getCastDevice() == null) {
                return false;
            }

            String model = getCastDevice().getModelName();
            if (TextUtils.equals("Google Cast Group", model)) {
                return true;
            }

            return false;
        }

        @Override
        public String getDeviceType() {
            return deviceType;
        }

        @Override
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public DeviceRemote provideRemote() {
            return null;
        }

        @Override
        public void performCapabilityButton(DeviceCapability button) {
            // No implementation
        }

        @Override
        public void performCapabilityAction(DeviceCapability capability, String action) {
            // No implementation
        }

        /**
         * By default the device's cast events need no action.
         */
        @Override
        public Cast.Listener getCastListener() {
            return new Cast.Listener();
        }

        /**
         * The default does nothing with the message and never invokes the callback.
         */
        @Override
        public void sendMessageToApplication(String namespace, String message, ApplicationMessageCallback callback) {
            // No implementation
        }

        public void setDeviceId(String deviceId) {
            // No implementation
        }
    }

}
