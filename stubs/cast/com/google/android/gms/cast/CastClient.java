/*
 * A plain stand-in for the Cast SDK's connection to a device, not the SDK itself: the Api.Client
 * that the real GoogleApiClient connects, talking to the in-process CastReceiver that its
 * CastDevice names. Results and receiver messages reach the sender on the client's looper.
 */
package com.google.android.gms.cast;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * connect() polls CastReceiver.find on the handler every CONNECT_RETRY_MS until the device's
 * receiver appears or CONNECT_TIMEOUT_MS passes, then reports through the progress callback;
 * getRemoteService() then attaches to that receiver and calls onConnected. The attempts counter
 * stops an older connect() loop once a newer one starts, and disconnect() clearing connecting
 * stops it too. Message and volume callbacks are posted to the handler and dropped if the client
 * is no longer connected when they run; the application-ended notice fires only for the session in
 * joinedSessionId.
 */
final class CastClient implements Api.Client {

    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long CONNECT_RETRY_MS = 500;

    private final Handler handler;
    private final Cast.CastOptions options;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new ConcurrentHashMap<>();
    private volatile CastReceiver receiver;
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile int attempts;
    /**
     * The application session this sender launched or joined; its end is reported to the listener.
     */
    volatile String joinedSessionId;

    CastClient(Looper looper, Cast.CastOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
               GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.handler = new Handler(looper);
        this.options = options;
        this.callbacks = callbacks;
    }

    /**
     * The client's Cast connection; the SDK refuses every call while it is not connected.
     */
    static CastClient connected(GoogleApiClient client) {
        CastClient castClient = client.getClient(Cast.CLIENT_KEY);
        if (!castClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected to the cast device");
        }
        return castClient;
    }

    CastReceiver receiver() {
        return receiver;
    }

    CastDevice device() {
        return options.castDevice;
    }

    Handler handler() {
        return handler;
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        connecting = true;
        final int attempt = ++attempts;
        final long deadline = SystemClock.uptimeMillis() + CONNECT_TIMEOUT_MS;
        // Like a real connection attempt, an unreachable device keeps the client connecting until
        // it shows up or the attempt times out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting || attempt != attempts) {
                    return;
                }
                CastReceiver found = CastReceiver.find(options.castDevice.getDeviceId());
                if (found != null) {
                    receiver = found;
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                } else if (SystemClock.uptimeMillis() >= deadline) {
                    connecting = false;
                    progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                } else {
                    handler.postDelayed(this, CONNECT_RETRY_MS);
                }
            }
        });
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connecting && receiver != null) {
                    receiver.attach(CastClient.this);
                    connecting = false;
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        CastReceiver current = receiver;
        if (current != null) {
            current.detach(this);
        }
        connected = false;
        connecting = false;
        joinedSessionId = null;
        messageCallbacks.clear();
    }

    /**
     * The device went away under a connected sender.
     */
    void lost() {
        connected = false;
        joinedSessionId = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST);
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    void setMessageCallback(String namespace, Cast.MessageReceivedCallback callback) {
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("Namespace cannot be null or empty");
        }
        if (callback == null) {
            messageCallbacks.remove(namespace);
        } else {
            messageCallbacks.put(namespace, callback);
        }
    }

    void deliverMessage(final String namespace, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback callback = messageCallbacks.get(namespace);
                if (callback != null && connected) {
                    callback.onMessageReceived(options.castDevice, namespace, message);
                }
            }
        });
    }

    void applicationEnded(String sessionId, final int statusCode) {
        if (sessionId != null && sessionId.equals(joinedSessionId)) {
            joinedSessionId = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (options.castListener != null) {
                        options.castListener.onApplicationDisconnected(statusCode);
                    }
                }
            });
        }
    }

    void volumeChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (options.castListener != null && connected) {
                    options.castListener.onVolumeChanged();
                }
            }
        });
    }

    PendingResult<Cast.ApplicationConnectionResult> connectionResult(final CastReceiver.Outcome outcome) {
        CastPendingResult<Cast.ApplicationConnectionResult> pending =
                new CastPendingResult<>(handler, new CastPendingResult.Failure<Cast.ApplicationConnectionResult>() {
                    @Override
                    public Cast.ApplicationConnectionResult fail(Status status) {
                        return new CastReceiver.Outcome(status);
                    }
                });
        pending.setResult(outcome);
        return pending;
    }

    PendingResult<Status> statusResult(Status status) {
        CastPendingResult<Status> pending = new CastPendingResult<>(handler, new CastPendingResult.Failure<Status>() {
            @Override
            public Status fail(Status failure) {
                return failure;
            }
        });
        pending.setResult(status);
        return pending;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
        signOutCallbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        // This returns false, so connecting never goes through Google Play services here, unlike
        // the SDK's Cast client, which runs inside Play services.
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("CastClient connected=").append(String.valueOf(connected)).append('\n');
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms";
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }
}
