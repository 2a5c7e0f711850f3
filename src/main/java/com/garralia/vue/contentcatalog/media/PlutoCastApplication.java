/*
 * Controls a receiver app through custom JSON messages sent to its app id, not through standard
 * media commands. playContent gets a tracking id, then sends an initializePlayback message; once
 * the receiver accepts it, the remote player status is requested. join registers this object as
 * the message callback and asks for metadata. onMessageReceived maps receiver commands to the
 * player state and the content title, then rebuilds the mini controller. Play, pause, stop, seek
 * and metadata each send a fixed command, and the control handlers enable only stop.
 */
package com.garralia.vue.contentcatalog.media;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerButton;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerClickListener;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.ApplicationMessageCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ChromecastInfoDM;
import com.garralia.vue.model.model.util.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class PlutoCastApplication extends RemoteMediaPlayerCastApplication implements Cast.MessageReceivedCallback
{
  /**
   * Each incoming message is first parsed into this type to read the command field; Gson ignores
   * the other fields.
   */
  private static class AppDataMessage
  {
    public String command;
  }

  /**
   * Second parse, used for onClip messages, whose data field holds clip metadata as a JSON string.
   */
  private static class OnClipMessage
  {
    public String command;
    public String data;
  }

  /**
   * Shape of the onClip data payload; only name is read, and it becomes the content title.
   */
  private static class Metadata
  {
    public String author;
    public String name;
    public int duration;
    public int inPoint;
    public String thumbnail;
  }

  private static final String TAG = PlutoCastApplication.class.getSimpleName();

  /**
   * Package-visible guard so join and leave register and remove the callback once per session.
   */
  boolean mApplicationStarted = false;

  /**
   * Play, pause and seek report unsupported, which leaves stop as the only enabled control; the
   * stop action is inherited.
   */
  private class PlutoTVPlayerButtonActions extends RemoteMediaPlayerButtonActions {
    @Override
    public boolean isPlaySupported() {
      return false;
    }

    @Override
    public boolean isPauseSupported() {
      return false;
    }

    @Override
    public boolean isStopSupported() {
      return true;
    }

    @Override
    public boolean isSeekSupported() {
      return false;
    }
  }

  public PlutoCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProviderModel)
  {
    super(castableDevice, contentProviderModel);

    setContentTitle("");
  }

  private void sendMessage(String msg)
  {
    sendMessage(msg, null);
  }
  /**
   * Without a receiver app id the message is not sent and the callback is not invoked.
   */
  private void sendMessage(String msg, ApplicationMessageCallback callback)
  {
    if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getAppId())) {
      mCastableDevice.sendMessageToApplication(mCastReceiverAppInfo.getAppId(), msg, callback);
    }
  }

  @Override
  public boolean hasStreamDuration()
  {
    // Always false, so callers treat this stream as having no duration.
    return false;
  }

  @Override
  public CastApplication.PlayerControlButtonHandlers getPlayerControlButtonHandlers()
  {
    if (mPlayerControlButtons == null) {
      mPlayerControlButtons = new PlutoTVPlayerButtonActions();
    }
    return mPlayerControlButtons;
  }

  @Override
  protected void playContent(final MediaLoadCallback callback)
  {
    // mProgramFormatPlayInfo must be set before this is called, since it is dereferenced without a
    // check.
    final ChromecastInfoDM chromecastInfo = mProgramFormatPlayInfo.getChromecastInfo();
    // Without chromecast info nothing is sent, and the load callback reports an error.
    if (chromecastInfo != null) {
      getTrackingId(new Callback<String>() {
        @Override
        public void success(String trackingId) {
          loadMedia(trackingId);
        }

        // A failed lookup still loads, only without the trackingId field.
        @Override
        public void failure() {
          Log.e(TAG, "Failed to get TrackingId for LoadMedia()");
          loadMedia(null);
        }

        // Builds, for example, {"command":"initializePlayback","channel":id}, adding trackingId
        // and senderModel only when each is non-empty.
        public void loadMedia(String trackingId) {
          JSONObject msgJSON = new JSONObject();
          try {
            msgJSON.put("command", "initializePlayback");
            msgJSON.put("channel", chromecastInfo.getContentId());
            // add tracking id
            if (!TextUtils.isEmpty(trackingId)) {
              msgJSON.put("trackingId", trackingId);
            }
            String deviceModel = DeviceModelProvider.getModel();
            if (!TextUtils.isEmpty(deviceModel)) {
              msgJSON.put("senderModel", deviceModel);
            }
          }
          catch (JSONException e) {
            // A failed put is only printed; any fields already added are still sent.
            e.printStackTrace();
          }

          sendMessage(msgJSON.toString(), new ApplicationMessageCallback() {
            public void onSuccess(Object o) {
              // Once the receiver accepts the message, the remote player status is requested with
              // this object as the listener, and only then is the caller told the load succeeded.
              requestRemoteMediaPlayerStatus(PlutoCastApplication.this);
              if (callback != null) {
                callback.onRemoteMediaLoadSuccess();
              }
            }

            @Override
            public void onError(String message) {
              if (callback != null) {
                callback.onRemoteMediaLoadError(message);
              }
            }
          });
        }
      });
    } else if (callback != null) {
      callback.onRemoteMediaLoadError("No chromecast info");
    }
  }

  @Override
  public void join()
  {
    super.join();
    if(!mApplicationStarted) {
      if(mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getAppId())) {
        mCastableDevice.setMessageReceivedCallbacks(mCastReceiverAppInfo.getAppId(), this);
      }
      // Asks the receiver for metadata right away; any reply arrives through onMessageReceived.
      mediaMetadata();
      mApplicationStarted = true;
    }
  }

  @Override
  public void leave()
  {
    super.leave();
    if (mApplicationStarted) {
      if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getAppId())) {
        mCastableDevice.removeMessageReceivedCallbacks(mCastReceiverAppInfo.getAppId());
      }
      mApplicationStarted = false;
    }
  }

  @Override
  public void mediaPlay()
  {
    sendMessage("{\"command\": \"play\"}");
  }

  @Override
  public void mediaPause()
  {
    sendMessage("{\"command\": \"pause\"}");
  }

  @Override
  public void mediaStop()
  {
    sendMessage("{\"command\": \"stop\"}");
  }

  public void mediaMetadata() {
    sendMessage("{\"command\": \"metadata\"}");
  }

  @Override
  public void mediaSeek(long startPositionInMilliseconds, ResultCallback<RemoteMediaPlayer.MediaChannelResult> mediaChannelResultResultCallback)
  {
    sendMessage("{\"command\": \"seek\"}");
  }

  @Override
  public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    if (!TextUtils.isEmpty(message)) {
      try {
        Gson gson = new Gson();
        // If parsing fails or gives a null result, the exception is caught and logged below, and
        // nothing else runs.
        AppDataMessage appDataMessage = gson.fromJson(message, AppDataMessage.class);
        if (TextUtils.isEmpty(appDataMessage.command)) {
          return;
        }
        switch (appDataMessage.command) {
          case "playerError":
            Log.e(TAG, "Player error");
            break;
          case "paused":
            // Receiver-reported states set the player state directly and notify listeners through
            // onStatusUpdated.
            setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
            onStatusUpdated();
            break;
          case "playing":
            setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
            onStatusUpdated();
            break;
          case "onClip":
            OnClipMessage onClipMessage = gson.fromJson(message, OnClipMessage.class);
            // An onClip message only raises an unknown state to playing; it never overrides a
            // known paused or playing state.
            if (getPlayerState() == MediaStatus.PLAYER_STATE_UNKNOWN) {
              setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
            }
            if (onClipMessage != null && !TextUtils.isEmpty(onClipMessage.data)) {
              // data is itself JSON text, so it is parsed a second time into Metadata.
              setContentTitle(gson.fromJson(onClipMessage.data, Metadata.class).name);
            }
            break;
          // breakpoint falls through to the default branch and is logged like any unrecognized
          // command.
          case "breakpoint":
          default:
            Log.i(TAG, "Unknown command: " + appDataMessage.command + " Message: " + message);
            break;
        }
        // Rebuilt after every message that has a command, so the stop button follows the new
        // state; skipped when the command is empty or parsing throws.
        setUpMiniControllerActionButtons();
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
    }
  }

  @Override
  protected void setUpMiniControllerActionButtons() {
    // The button and its listener read getPlayerState when drawn and when clicked. Only while
    // playing is a stop icon shown and a click sent to stopAction; in any other state the drawable
    // is 0 and clicks do nothing.
    miniControllerActionButtons = new MiniControllerActionButtons() {
      public MiniControllerButton getActionButton() {
        return new MiniControllerButton() {
          public int getDrawableResource() {
            switch (getPlayerState()) {
              case MediaStatus.PLAYER_STATE_PLAYING: return R.drawable.ic_media_stop;
              default: return 0;
            }
          }

          public MiniControllerClickListener getClickListener() {
            return new MiniControllerClickListener() {
              public void onClick(View v) {
                switch (getPlayerState()) {
                  case MediaStatus.PLAYER_STATE_PLAYING:
                    CastApplication.PlayerControlButtonHandlers playerControlButtonHandlers = getPlayerControlButtonHandlers();
                    if (playerControlButtonHandlers != null) {
                      playerControlButtonHandlers.stopAction();
                    }
                    break;
                }
              }
            };
          }
        };
      }
    };
  }

  /**
   * Left empty and without a super call, so the base class metadata handling does not run here.
   */
  @Override
  public void onMetadataUpdated() {
  }
}
