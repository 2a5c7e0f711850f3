/*
 * Drives the control buttons from a CastApplicationStatus listener on the standard Cast media
 * namespace, not only from the remote media player. join registers that listener once and leave
 * removes it. Each call to getPlayerControlButtonHandlers copies the listener's latest state into
 * the player state and the stream position fields. The buttons use the remote media player when it
 * has a media status. Otherwise they send key commands to the device and flip the listener's play
 * and pause flags, so the buttons alternate.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

@Deprecated
public class NetflixCastApplication extends RemoteMediaPlayerCastApplication
{
  private static final String TAG = NetflixCastApplication.class.getSimpleName();
  /**
   * Shared by the message callback registered in join and by the button handlers; it supplies the
   * playing state, the stream times and which buttons are enabled.
   */
  private CastApplicationStatus castApplicationStatus;
  /**
   * Guards join and leave so the callback is registered or removed once per session, even if
   * either is called more than once.
   */
  private boolean mApplicationStarted = false;

  public NetflixCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel contentProviderModel)
  {
    super(castableDevice, contentProviderModel);
    castApplicationStatus = new CastApplicationStatus();
  }

  /**
   * Only a GarraliaDevice can take key commands. On any other device the key press is silently
   * dropped.
   */
  private void handleKeyCommand(int keyCode)
  {
    if(mCastableDevice instanceof GarraliaDevice) {
      GarraliaDevice device = (GarraliaDevice) mCastableDevice;
      device.handleKeyCommand(keyCode);
    }
  }

  @Override
  public CastApplication.PlayerControlButtonHandlers getPlayerControlButtonHandlers()
  {
    Logger.builder().message("getting button handlers").tag(TAG).log();

    // State is refreshed from the status on every call, before the cached handlers are returned,
    // so callers that poll this method keep the player state and position current.
    int playerState = castApplicationStatus.getPlayingState();
    setPlayerState(playerState);

    // 2 = playing
    if (playerState == 2) {

      // The receiver reports seconds; the stream fields hold milliseconds.
      double position = castApplicationStatus.getCurrentStreamTime() * 1000;
      double duration = castApplicationStatus.getDurationTime() * 1000;
      applicationStreamPositionTime = Math.round(position);
      applicationStreamDurationTime = Math.round(duration);

      // This checks the rounded duration, so a duration under 0.5 ms leaves the old percentage in
      // place. Example: position 30 s, duration 120 s gives 25.
      if (applicationStreamDurationTime > 0) {
        applicationStreamPositionPercentage = (int) ((position / duration) * 100);
      }
    }

    // The handlers are built once and reused. They query castApplicationStatus each time, so they
    // stay current without being rebuilt.
    if(mPlayerControlButtons == null) {
      mPlayerControlButtons = new RemoteMediaPlayerButtonActions() {
        @Override
        public boolean isPlaySupported() {
          return castApplicationStatus.isPlaySupported();
        }

        @Override
        public void playAction() {
          // A non-null media status means the remote media player has a session, so the base class
          // action is used; otherwise control goes through a key command.
          if (mRemoteMediaPlayer.getMediaStatus() != null) {
            super.playAction();
          } else {
            // play key
            handleKeyCommand(54);
            // A key press gets no reply, so the flags are flipped here: after play only pause is
            // offered, and pauseAction does the reverse.
            castApplicationStatus.setPlaySupported(false);
            castApplicationStatus.setPauseSupported(true);
          }
        }

        @Override
        public boolean isPauseSupported() {
          return castApplicationStatus.isPauseSupported();
        }

        @Override
        public void pauseAction() {
          if (mRemoteMediaPlayer.getMediaStatus() != null) {
            super.pauseAction();
          } else {
            // pause key
            handleKeyCommand(53);
            castApplicationStatus.setPlaySupported(true);
            castApplicationStatus.setPauseSupported(false);
          }
        }

        @Override
        public boolean isSeekSupported() {
          return castApplicationStatus.isSeekSupported();
        }

        @Override
        public void seekForwardAction() {
          if (mRemoteMediaPlayer.getMediaStatus() != null) {
            super.seekForwardAction();
          } else {
            // fast-forward key
            handleKeyCommand(56);
          }
        }

        @Override
        public void seekBackwardAction() {
          if (mRemoteMediaPlayer.getMediaStatus() != null) {
            super.seekBackwardAction();
          } else {
            // rewind key
            handleKeyCommand(57);
          }
        }
      };
    }
    return mPlayerControlButtons;
  }

  @Override
  protected void playContent(MediaLoadCallback callback)
  {
  }

  @Override
  public void join()
  {
    super.join();
    // The flag is set whether or not a callback was registered, so repeated joins do nothing until
    // leave clears it.
    if(!mApplicationStarted) {
      if(mCastReceiverAppInfo != null) {
        mCastableDevice.setMessageReceivedCallbacks("urn:x-cast:com.google.cast.media", castApplicationStatus);
      }
      mApplicationStarted = true;
    }
  }

  @Override
  public void leave()
  {
    super.leave();
    if(mApplicationStarted) {
      if(mCastReceiverAppInfo != null) {
        // Removes by the same namespace string that join registered.
        mCastableDevice.removeMessageReceivedCallbacks(
                "urn:x-cast:com.google.cast.media");
      }
      mApplicationStarted = false;
    }
  }
}
