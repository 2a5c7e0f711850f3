/*
 * Placeholder cast application for a powered-off device. One localized string serves as both the
 * name and the content title, and there is no image or mini remote subtitle.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.launcher.R;

public class PowerOffApplication extends BaseUnknownCastApplication
{

  public PowerOffApplication(String id, GoogleCastableDevice device)
  {
    super(id,device);

    setApplicationName(AppContext.getInstance().getContext().getResources().getString(R.string.castapplication_poweroff_name));
    setContentTitle(AppContext.getInstance().getContext().getResources().getString(R.string.castapplication_poweroff_name));
    clearContentImageUri();
    setMiniRemoteSubtitle(null);
  }

  @Override
  public CastApplication.VolumeControlButtonHandlers getVolumeControlButtonHandlers() {
    // Returns null, so no volume controls are offered; callers must handle a null handler set.
    return null;
  }
}
