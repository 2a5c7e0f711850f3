/*
 * Exposes a closed-captions toggle as the only enabled player control for a receiver app reached
 * through its app id. join registers this object for messages from that receiver, and those
 * messages are only logged. mClosedCaptionsEnabled holds the caption state: it flips when the
 * receiver accepts a toggle message, and it is read again from the media info custom data on each
 * metadata update.
 */
package com.garralia.vue.contentcatalog.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.ApplicationMessageCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SlingTVCastApplication extends RemoteMediaPlayerCastApplication implements Cast.MessageReceivedCallback
{
  private static final String TAG = SlingTVCastApplication.class.getSimpleName();

  boolean mApplicationStarted = false;
  /**
   * Local copy of the receiver's caption state; it decides which service_id the next toggle sends.
   */
  private boolean mClosedCaptionsEnabled = false;

  public SlingTVCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProviderModel)
  {
    super(castableDevice ,contentProviderModel);
  }


  /**
   * Without a receiver app id nothing is sent and the callback is not invoked, so the caption flag
   * stays as it was.
   */
  private void sendMessage(String msg, ApplicationMessageCallback callback)
  {
    if (mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getAppId())) {
      mCastableDevice.sendMessageToApplication(mCastReceiverAppInfo.getAppId(), msg, callback);
    }
  }

  @Override
  public CastApplication.PlayerControlButtonHandlers getPlayerControlButtonHandlers()
  {
    // Built once and reused. Play, pause and seek report unsupported and seeking is always false;
    // captions are supported, and selecting them toggles the state without using the context.
    if(mPlayerControlButtons == null) {
      mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {
        @Override
        public boolean isPlaySupported() {
          return false;
        }

        @Override
        public boolean isPauseSupported() {
          return false;
        }

        @Override
        public boolean isSeeking() {
          return false;
        }

        @Override
        public boolean isSeekSupported() {
          return false;
        }

        @Override
        public boolean isClosedCaptionsSupported() {
          return true;
        }

        @Override
        public void selectClosedCaptions(Context context) {
          toggleClosedCaptions();
        }
      };
    }
    return mPlayerControlButtons;
  }

  private void toggleClosedCaptions() {
    try {
      JSONObject closedCaptionSelect = new JSONObject();
      closedCaptionSelect.put("service_type", 0);
      // Sends the opposite of the current state: when captions are enabled the id is 0, and when
      // disabled it is 1, matching onMetadataUpdated, which treats any non-zero id as on.
      closedCaptionSelect.put("service_id", mClosedCaptionsEnabled ? 0 : 1);

      JSONObject json = new JSONObject();
      json.put("closed_captions", closedCaptionSelect);
      sendMessage(json.toString(), new ApplicationMessageCallback() {
        public void onSuccess(Object responseMessage) {
          // The flag flips only after the receiver confirms, so an error leaves it unchanged; two
          // toggles sent before a reply both carry the same service_id.
          mClosedCaptionsEnabled = !mClosedCaptionsEnabled;
        }

        @Override
        public void onError(String errorMessage) {
          Logger.e(TAG, errorMessage);
        }
      });
    } catch (JSONException e) {
      Logger.e(TAG, "Error creating closed caption setter object", e);
    }
  }

  @Override
  public void join()
  {
    super.join();
    // Same once-per-session guard as in leave; the flag is set even when no app id was available
    // to register.
    if(!mApplicationStarted) {
      if(mCastReceiverAppInfo != null && !TextUtils.isEmpty(mCastReceiverAppInfo.getAppId())) {
        mCastableDevice.setMessageReceivedCallbacks(mCastReceiverAppInfo.getAppId(), this);
      }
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
  public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    // Incoming messages are logged at verbose level and change no state.
    Log.v(TAG, String.format("namespace: %s message: %s", namespace, message));
  }

  @Override
  protected void playContent(MediaLoadCallback callback) {
  }

  @Override
  public void onMetadataUpdated() {
    // After the base update, closed_captions.service_id in the custom data sets the flag: 1 gives
    // true and 0 gives false. If either key is missing, the flag is unchanged.
    super.onMetadataUpdated();
    if (mRemoteMediaPlayer != null) {
      MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
      if (mediaInfo != null) {
        try {
          if (mediaInfo.getCustomData() != null && mediaInfo.getCustomData().has("closed_captions") && mediaInfo.getCustomData().getJSONObject("closed_captions").has("service_id")) {
            mClosedCaptionsEnabled = mediaInfo.getCustomData().getJSONObject("closed_captions").getInt("service_id") != 0;
          }
        } catch (JSONException e) {
          Logger.e(TAG, "Error parsing closed caption message from receiver", e);
        }
      }
    }
  }
}
