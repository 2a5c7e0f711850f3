/*
 * Represents a selectable device entry that has only a fixed identity: getDeviceId returns
 * DEVICE_ID, and both getFriendlyName and getModelName return FRIENDLY_NAME. Every other override
 * does nothing or returns null, false or zero. Callers that check canCast, hasGoogleApiClient,
 * hasInputs or the is...Supported methods therefore see no capabilities. The connect, select,
 * launch and join methods never invoke the callbacks passed to them. The class holds no fields
 * beyond its constants, so any two instances behave the same.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.ConnectCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.net.Inet4Address;

import org.json.JSONObject;

public class ChooseDevice extends GoogleCastableDevice.SimplifiedGoogleCastableDevice
{
  @SuppressWarnings("unused") private static final String FRIENDLY_NAME     = "Choose A Device to Control";
  @SuppressWarnings("unused") private static final String DEVICE_TYPE       = "CHOOSE_DEVICE";
  /**
   * Public, unlike the other two constants, so code outside the class can compare a device ID
   * against it. getDeviceId returns it unchanged.
   */
  @SuppressWarnings("unused") public static final String  DEVICE_ID         = "com.garralia.vue.choosedevice";

  @Override
  public String getDeviceId()
  {
    return DEVICE_ID;
  }

  @Override
  public CastDevice getCastDevice()
  {
    // No CastDevice backs this entry, so callers must null-check the result.
    // setRouteInfoWithCastDevice also ignores its arguments, so this stays null.
    return null;
  }

  @Override
  public Drawable getIconDrawable(Context context)
  {
    return null;
  }

  @Override
  public String getFriendlyName()
  {
    return FRIENDLY_NAME;
  }

  /**
   * The argument is ignored, so getFriendlyName keeps returning FRIENDLY_NAME after any rename.
   */
  @Override
  public void setFriendlyName(final String newFriendlyName)
  {

  }

  @Override
  public String getModelName()
  {
    // The model name is the same text as the friendly name.
    return FRIENDLY_NAME;
  }

  @Override
  public void volumeUp()
  {

  }

  @Override
  public void volumeDown()
  {

  }

  @Override
  public double getVolumeLevel()
  {
    // getVolumeLevel and getMaxVolume both return 0. In double arithmetic a level-to-max ratio is
    // 0.0 / 0.0, which is NaN rather than an exception.
    return 0;
  }

  @Override
  public void setMute(final boolean mute)
  {

  }

  @Override
  public boolean isMuted()
  {
    return false;
  }

  @Override
  public double getMaxVolume()
  {
    return 0;
  }

  @Override
  public void channelUp()
  {

  }

  @Override
  public void channelDown()
  {

  }

  @Override
  public void prevChannel()
  {

  }

  @Override
  public void clientConnected()
  {

  }

  @Override
  public void clientReconnected()
  {

  }

  @Override
  public void clientSuspended(final int cause)
  {

  }

  @Override
  public void clientFailed(final int errorCode)
  {

  }

  @Override
  public void disconnect()
  {

  }

  @Override
  public int getDeviceRank()
  {
    // Always rank 0, with no state that could change it.
    return 0;
  }

  @Override
  public boolean isCurrentlyCastingKnownApplication()
  {
    return false;
  }

  @Override
  public void setRouteInfoWithCastDevice(MediaRouter.RouteInfo routeInfo, CastDevice castDevice)
  {

  }

  @Override
  public boolean hasGoogleApiClient()
  {
    return false;
  }

  @Override
  public GoogleApiClient getGoogleApiClient()
  {
    return null;
  }

  @Override
  public boolean isPowerSupported()
  {
    return false;
  }

  @Override
  public boolean isAspectRatioSupported()
  {
    return false;
  }

  @Override
  public boolean isPictureModeSupported()
  {
    return false;
  }

  @Override
  public boolean hasSettings()
  {
    return false;
  }

  @Override
  public boolean canCast()
  {
    return false;
  }

  /**
   * loadCallbacks is never called, so a caller waiting on it for a CastApplication receives no
   * result and no error.
   */
  @Override
  public void getCastApplication(ResultCallback2<CastApplication> loadCallbacks)
  {

  }

  @Override
  public void castApplicationUpdated(CastApplication castApplication)
  {

  }

  @Override
  public void encountered()
  {

  }

  @Override
  public long lastEncounteredAt()
  {
    return 0;
  }

  /**
   * Neither connect nor select calls its ConnectCallback, so a caller waiting on it never hears of
   * success or failure.
   */
  @Override
  public void connect(Context applicationContext, ConnectCallback callback)
  {

  }

  @Override
  public void select(Context context, ConnectCallback callback)
  {

  }

  @Override
  public String getRouteDescription()
  {
    return null;
  }

  @Override
  public void launchApplication(String applicationID, MediaInfo mediaInfo, MediaLoadCallback mediaLoadCallback)
  {

  }

  @Override
  public void launchApplication(String applicationID, ProgramFormatPlayInfo mediaPlayInfo, MediaLoadCallback mediaLoadCallback)
  {

  }

  @Override
  public MediaInfo buildMediaInfo(String playURI, String mimeType, long duration, int mediaType, MediaMetadata metadata, JSONObject customData)
  {
    // All three buildMediaInfo overloads return null whatever their arguments, so any result must
    // be null-checked before it is passed to launchApplication.
    return null;
  }

  @Override
  public MediaInfo buildMediaInfo(String playURI, String mimeType, long duration, int mediaType, int streamType)
  {
    return null;
  }

  @Override
  public MediaInfo buildMediaInfo(String playURI, String mimeType, int mediaType, int streamType, JSONObject customData)
  {
    return null;
  }

  @Override
  public void stopApplication()
  {

  }

  @Override
  public void joinApplication(String applicationID, String sessionID, GoogleCastableDevice device, ResultCallback2<CastApplication> applicationCallback)
  {

  }

  @Override
  public void joinApplication(String applicationCategory, ResultCallback2<CastApplication> applicationCallback)
  {

  }

  @Override
  public void joinApplication(ResultCallback2<CastApplication> applicationCallback)
  {

  }

  @Override
  public void joinApplication()
  {

  }

  @Override
  public void joinApplication(String applicationId, String sessionId, ResultCallback2<CastApplication> applicationCallback)
  {

  }

  @Override
  public boolean leaveApplication()
  {
    // Reports that nothing was left, since no application is ever joined.
    return false;
  }

  @Override
  public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback)
  {

  }

  @Override
  public void removeMessageReceivedCallbacks(String namespace)
  {

  }

  @Override
  public void enabled(boolean enabled)
  {

  }

  /**
   * Always false, because enabled() stores nothing.
   */
  @Override
  public boolean isEnabled()
  {
    return false;
  }

  @Override
  public Inet4Address getIpAddress()
  {
    // There is no network address; callers must handle null.
    return null;
  }

  @Override
  public boolean hasInputs()
  {
    return false;
  }

  @Override
  public void handleKeyCommand(final int keyCode)
  {

  }
}
