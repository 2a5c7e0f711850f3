/*
 * A plain stand-in for the Cast SDK's Cast entry point (play-services-cast is not served), not the
 * SDK itself. Cast.API plugs a CastClient into the real GoogleApiClient; Cast.CastApi carries each
 * call to the in-process CastReceiver that the CastDevice names.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

import java.io.IOException;

/**
 * Each CastApi call first goes through CastClient.connected, which throws IllegalStateException
 * unless the GoogleApiClient's Cast client is connected. It then asks that client's CastReceiver
 * and wraps the returned outcome or status through connectionResult or statusResult; the shorter
 * joinApplication forms pass null for the missing application or session id.
 */
public final class Cast {

    static final Api.ClientKey<CastClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<CastOptions> API = new Api<>("Cast.API",
            new Api.AbstractClientBuilder<CastClient, CastOptions>() {
                @Override
                public CastClient buildClient(Context context, Looper looper, ClientSettings settings, CastOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new CastClient(looper, options, callbacks, failedListener);
                }
            }, CLIENT_KEY);

    public static final CastApi CastApi = new CastApi.CastApiImpl();

    private Cast() {
    }

    /**
     * The sender's view of the device: volume, receiver applications and message channels.
     */
    public interface CastApi {

        /**
         * This stub's CastApi offers only these calls, unlike the SDK's, which also has calls such
         * as requestStatus, getApplicationMetadata and getApplicationStatus.
         */
        double getVolume(GoogleApiClient client) throws IllegalStateException;

        boolean isMute(GoogleApiClient client) throws IllegalStateException;

        void setVolume(GoogleApiClient client, double volume) throws IOException;

        void setMute(GoogleApiClient client, boolean mute) throws IOException;

        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions options);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client);

        PendingResult<Status> leaveApplication(GoogleApiClient client);

        PendingResult<Status> stopApplication(GoogleApiClient client);

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callback) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

        final class CastApiImpl implements CastApi {

            @Override
            public double getVolume(GoogleApiClient client) {
                return CastClient.connected(client).receiver().getVolume();
            }

            @Override
            public boolean isMute(GoogleApiClient client) {
                return CastClient.connected(client).receiver().isMuted();
            }

            @Override
            public void setVolume(GoogleApiClient client, double volume) throws IOException {
                CastClient.connected(client).receiver().setVolume(volume);
            }

            @Override
            public void setMute(GoogleApiClient client, boolean mute) throws IOException {
                CastClient.connected(client).receiver().setMuted(mute);
            }

            @Override
            public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions options) {
                CastClient castClient = CastClient.connected(client);
                return castClient.connectionResult(castClient.receiver().launchFor(castClient, applicationId,
                        options != null && options.getRelaunchIfRunning()));
            }

            @Override
            public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId) {
                CastClient castClient = CastClient.connected(client);
                return castClient.connectionResult(castClient.receiver().joinFor(castClient, applicationId, sessionId));
            }

            @Override
            public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId) {
                return joinApplication(client, applicationId, null);
            }

            @Override
            public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client) {
                return joinApplication(client, null, null);
            }

            @Override
            public PendingResult<Status> leaveApplication(GoogleApiClient client) {
                CastClient castClient = CastClient.connected(client);
                return castClient.statusResult(castClient.receiver().leaveFor(castClient));
            }

            @Override
            public PendingResult<Status> stopApplication(GoogleApiClient client) {
                CastClient castClient = CastClient.connected(client);
                return castClient.statusResult(castClient.receiver().stopFor(castClient));
            }

            @Override
            public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
                CastClient castClient = CastClient.connected(client);
                return castClient.statusResult(castClient.receiver().receiveMessage(castClient, namespace, message));
            }

            @Override
            public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callback) throws IOException {
                CastClient.connected(client).setMessageCallback(namespace, callback);
            }

            @Override
            public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
                CastClient.connected(client).setMessageCallback(namespace, null);
            }
        }
    }

    /**
     * Events of the device and of the application this sender joined.
     */
    public static class Listener {

        /**
         * This stub's Listener has only these two events, unlike the SDK's, which also reports
         * changes to application status and metadata, active input and standby state.
         */
        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice castDevice;
        final Listener castListener;
        final boolean verboseLogging;

        private CastOptions(Builder builder) {
            castDevice = builder.castDevice;
            castListener = builder.castListener;
            verboseLogging = builder.verboseLogging;
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener castListener;
            private boolean verboseLogging;

            private Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
                this.castListener = castListener;
            }

            public Builder setVerboseLoggingEnabled(boolean enabled) {
                verboseLogging = enabled;
                return this;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }
}
