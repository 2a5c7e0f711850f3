/*
 * Owns at most one GoogleApiClient, built for a CastDevice, and tracks two flags: one for a
 * connect or reconnect in progress, and one for a disconnect requested while connecting.
 * bootstrapGoogleApiClient builds the client the first time and connects it. The GoogleApiClient
 * callbacks onConnected, onConnectionFailed and onConnectionSuspended clear the flags and forward
 * the result to the GoogleApiClientConnectionListener. A disconnect asked for during connecting is
 * put off until onConnected. The two static tables map status codes to readable text for messages.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garralia.vue.core.util.Logger;

/**
 * Handles the connecting and disconnecting of a google api client from a device
 */
public class GoogleApiClientManager implements GoogleApiClient.ConnectionCallbacks,
                                               GoogleApiClient.OnConnectionFailedListener
{
  /**
   * Maps ConnectionResult codes to display text. SparseArray.get returns null for any code not
   * listed.
   */
  public static final SparseArray<String> CONNECTION_STATUS_RESULTS;
  /**
   * Holds CommonStatusCodes and CastStatusCodes in one table. Any later put with a key equal to an
   * earlier one replaces the earlier text.
   */
  public static final SparseArray<String> CAST_STATUS_CODES;

  static
  {
    CONNECTION_STATUS_RESULTS = new SparseArray<>();
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.SUCCESS, "Success");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.SERVICE_MISSING, "Service Missing");
    CONNECTION_STATUS_RESULTS
        .put(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, "Service Version Update Required");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.SERVICE_DISABLED, "Service Disabled");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.SIGN_IN_REQUIRED, "Sign-in Required");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.INVALID_ACCOUNT, "Invalid Account");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.RESOLUTION_REQUIRED, "Resolution Required");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.NETWORK_ERROR, "Network Error");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.INTERNAL_ERROR, "Internal Error");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.SERVICE_INVALID, "Service Invalid");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.DEVELOPER_ERROR, "Developer Error");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.LICENSE_CHECK_FAILED, "License Check Failed");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.CANCELED, "Cancelled");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.TIMEOUT, "Timeout");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.INTERRUPTED, "Interrupted");
    CONNECTION_STATUS_RESULTS.put(ConnectionResult.API_UNAVAILABLE, "API Unavailable");
  }

  static
  {
    CAST_STATUS_CODES = new SparseArray<>();
    CAST_STATUS_CODES.put(CommonStatusCodes.SUCCESS, "Success");
    CAST_STATUS_CODES.put(CommonStatusCodes.NETWORK_ERROR, "Network Error");
    CAST_STATUS_CODES.put(CommonStatusCodes.INTERNAL_ERROR, "Internal Error");
    CAST_STATUS_CODES.put(CommonStatusCodes.ERROR, "Unknown Error");
    CAST_STATUS_CODES.put(CommonStatusCodes.TIMEOUT, "Timeout");

    CAST_STATUS_CODES.put(CastStatusCodes.AUTHENTICATION_FAILED, "Authentication Failed");
    CAST_STATUS_CODES.put(CastStatusCodes.CANCELED, "Cancelled");
    CAST_STATUS_CODES.put(CastStatusCodes.NOT_ALLOWED, "Not Allowed");
    CAST_STATUS_CODES.put(CastStatusCodes.APPLICATION_NOT_FOUND, "Application Not Found");
    CAST_STATUS_CODES.put(CastStatusCodes.APPLICATION_NOT_RUNNING, "Application Not Running");
  }

  private GoogleApiClient googleApiClient;
  /**
   * Set to true when connect or reconnect is issued, and cleared by any connection callback. While
   * true, connectGoogleApiClient and reconnectGoogleApiClient do nothing.
   */
  private boolean googleApiClientWaitingForConnect = false;
  /**
   * Set when a disconnect is requested while the client is still connecting. onConnected checks it
   * and tears the client down instead of reporting a connection.
   */
  private boolean waitingForConnectToDisconnect    = false;
  private GoogleApiClientConnectionListener googleApiClientConnectionListener;
  /**
   * Used only in log messages. It is filled from the cast device's friendly name when a client is
   * bootstrapped.
   */
  private      String debugCastDeviceName                = "";

  public GoogleApiClientManager(GoogleApiClientConnectionListener googleApiClientConnectionListener)
  {
    this.googleApiClientConnectionListener = googleApiClientConnectionListener;
  }

  public void bootstrapGoogleApiClient(final Context deviceContext,
                                       final CastDevice mCastDevice,
                                       final Cast.Listener mCastListener)
  {
    // With no device, nothing is built and the listener is not notified.
    if (mCastDevice == null)
    {
      return;
    }
    // There are three cases: with no client, one is built and connected; with a client that is not
    // connected, a connect is started; with a connected client, the listener is told at once.
    if (!hasGoogleApiClient())
    {
      //create googleApiClient
      this.debugCastDeviceName = mCastDevice.getFriendlyName();
      if (googleApiClient == null)
      {
        Logger.log(getClass(), debugCastDeviceName, "Cast API Service - googleAPIClient created...");
        // The builder registers this object as the connection and failure listener, so the
        // onConnected and onConnectionFailed methods below receive this client's results.
        Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mCastDevice, mCastListener);
        apiOptionsBuilder.setVerboseLoggingEnabled(true);
        googleApiClient = new GoogleApiClient.Builder(deviceContext).addApi(Cast.API, apiOptionsBuilder.build())
            .addConnectionCallbacks(GoogleApiClientManager.this)
            .addOnConnectionFailedListener(GoogleApiClientManager.this)
            .build();
      }
      connectGoogleApiClient();
    } else if (!isGoogleApiClientConnected())
    {
      // A new bootstrap cancels any disconnect put off earlier, so the pending connect is reported
      // to the listener rather than torn down.
      waitingForConnectToDisconnect = false;
      connectGoogleApiClient();
    } else if (googleApiClientConnectionListener != null)
    {
      googleApiClientConnectionListener.clientConnected();
    }
  }

  public void connectGoogleApiClient()
  {
    // Returns without doing anything if a connect is already pending, there is no client, or the
    // client is connected or connecting. Repeated calls therefore issue only one connect.
    if (googleApiClientWaitingForConnect ||
        !hasGoogleApiClient() ||
        googleApiClient.isConnected() ||
        googleApiClient.isConnecting())
    {
      return;
    }
    Logger.log(getClass(), debugCastDeviceName, "Cast API Service - connect()...");
    googleApiClientWaitingForConnect = true;
    googleApiClient.connect();
  }

  public void disconnectGoogleApiClient()
  {
    if (hasGoogleApiClient())
    {
      // The client is only torn down when it is not connecting. Listeners are unregistered first
      // so this object gets no more callbacks from it. The field is then nulled, so the next
      // bootstrap builds a fresh client.
      if (!googleApiClient.isConnecting())
      {
        googleApiClientWaitingForConnect = false;
        Logger.log(getClass(), debugCastDeviceName, "Cast API Service - disconnect()...");
        googleApiClient.unregisterConnectionFailedListener(GoogleApiClientManager.this);
        googleApiClient.unregisterConnectionCallbacks(GoogleApiClientManager.this);
        googleApiClient.disconnect();
        googleApiClient = null;
      } else
      {
        // The disconnect is put off. onConnected will call this method again once the connect
        // finishes.
        waitingForConnectToDisconnect = true;
      }
    }
  }

  public GoogleApiClient getGoogleApiClient()
  {
    return googleApiClient;
  }

  public boolean hasGoogleApiClient()
  {
    return googleApiClient != null;
  }

  public boolean isGoogleApiClientConnected()
  {
    return hasGoogleApiClient() && googleApiClient.isConnected();
  }

  public boolean isWaitingForReconnect()
  {
    // The name says reconnect, but the flag is also set by a plain connect.
    return googleApiClientWaitingForConnect;
  }

  @Override
  public void onConnected(Bundle connectionHint)
  {
    /*
     * If a disconnect was requested while the client was still connecting,
     * disconnect now instead of reporting the connection to the listener.
     */
    Logger.log(getClass(), debugCastDeviceName, "Cast API Service - Connected");
    // Trace: bootstrap sets the pending flag and calls connect; a disconnect while connecting sets
    // waitingForConnectToDisconnect; here both flags are cleared and disconnectGoogleApiClient
    // runs again. The client is no longer connecting, so it is torn down, and clientConnected is
    // never sent.
    if (waitingForConnectToDisconnect)
    {
      Logger.log(getClass(), debugCastDeviceName,
               "Cast API Service - was waiting for connection so disconnecting");
      waitingForConnectToDisconnect = false;
      googleApiClientWaitingForConnect = false;
      disconnectGoogleApiClient();
    } else
    {
      googleApiClientWaitingForConnect = false;
      if (googleApiClientConnectionListener != null)
      {
        googleApiClientConnectionListener.clientConnected();
      }
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result)
  {
    Logger.log(getClass(), debugCastDeviceName, "Cast API Service - connection failed");
    // Both flags are cleared so the next connect passes the guard. The client object is kept, so a
    // later connect or reconnect reuses it.
    googleApiClientWaitingForConnect = false;
    waitingForConnectToDisconnect = false;
    if (googleApiClientConnectionListener != null)
    {
      // The raw code is passed on; CONNECTION_STATUS_RESULTS can turn it into text.
      googleApiClientConnectionListener.clientFailed(result.getErrorCode());
    }
  }

  @Override
  public void onConnectionSuspended(int cause)
  {
    Logger.log(getClass(), debugCastDeviceName, "Cast API Service - connection suspended");
    googleApiClientWaitingForConnect = false;
    waitingForConnectToDisconnect = false;
    if (googleApiClientConnectionListener != null)
    {
      googleApiClientConnectionListener.clientSuspended(cause);
    }
  }

  public void reconnectGoogleApiClient()
  {
    // Same guard as connectGoogleApiClient, but it calls reconnect instead of connect.
    if (googleApiClientWaitingForConnect ||
        !hasGoogleApiClient() ||
        googleApiClient.isConnected() ||
        googleApiClient.isConnecting())
    {
      return;
    }
    Logger.log(getClass(), debugCastDeviceName, "Cast API Service - reconnect...");
    googleApiClientWaitingForConnect = true;
    googleApiClient.reconnect();
  }

  public void reconnectGoogleApiClientOnSupended()
  {
    // Unlike reconnectGoogleApiClient, this ignores the pending flag and isConnecting. It issues
    // reconnect whenever a client exists and is not connected, even while a connect is already
    // under way.
    if (hasGoogleApiClient() && !googleApiClient.isConnected())
    {
      Logger.log(getClass(), debugCastDeviceName,
               "Cast API Service - [reconnectGoogleApiClientOnSupended] Executed googleApiClient.reconnect...");
      googleApiClientWaitingForConnect = true;
      googleApiClient.reconnect();
    }
  }

  public void setWaitingForReconnect(boolean mWaitingForReconnect)
  {
    // Sets the pending flag directly, bypassing every guard. Setting it to true makes connect and
    // reconnect do nothing until a connection callback clears it.
    this.googleApiClientWaitingForConnect = mWaitingForReconnect;
  }

  /**
   * This class calls clientConnected, clientFailed and clientSuspended, but never
   * clientReconnected.
   */
  public static interface GoogleApiClientConnectionListener
  {
    void clientConnected();

    void clientReconnected();

    void clientSuspended(int cause);

    void clientFailed(int errorCode);
  }

}
