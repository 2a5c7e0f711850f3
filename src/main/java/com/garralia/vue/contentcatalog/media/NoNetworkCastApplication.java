/*
 * Presents a device with no network as a placeholder cast application with fixed localized labels
 * and no content image, while still offering volume and mute through the device itself.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.launcher.R;

public class NoNetworkCastApplication extends BaseUnknownCastApplication {

  public NoNetworkCastApplication(String id, GoogleCastableDevice device) {
    super(id, device);
    // The application name and the remote subtitle use the same string resource; the mini remote
    // subtitle is cleared.
    setApplicationName(AppContext.getInstance().getContext().getResources().getString(R.string.castapplication_nonetwork_subtitle));
    setContentTitle(AppContext.getInstance().getContext().getResources().getString(R.string.remote_nointernet));
    setRemoteSubtitle(AppContext.getInstance().getContext().getResources().getString(R.string.castapplication_nonetwork_subtitle));
    setMiniRemoteSubtitle(null);
    clearContentImageUri();
  }

  @Override
  public CastApplication.VolumeControlButtonHandlers getVolumeControlButtonHandlers() {
    // A new handler object is built on each call. Volume and mute are offered only while the
    // device reports that it cannot cast, and each action goes straight to the device.
    return new CastApplication.VolumeControlButtonHandlers() {
      @Override
      public boolean isVolumeSupported() {
        return !mCastableDevice.canCast();
      }

      @Override
      public boolean isMuteSupported() {
        return !mCastableDevice.canCast();
      }

      public boolean isMuted() {
        return mCastableDevice.isMuted();
      }

      public void volumeUpAction() {
        mCastableDevice.volumeUp();
      }

      public void volumeDownAction() {
        mCastableDevice.volumeDown();
      }

      public void muteAction() {
        // Mute acts as a toggle: it sets the opposite of the device's current mute state.
        mCastableDevice.setMute(!isMuted());
      }
    };
  }
}
