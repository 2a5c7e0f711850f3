/*
 * Placeholder cast application for a no-signal state, with a localized name, an empty content
 * title and no content image.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.launcher.R;

public class NoSignalCastApplication extends BaseUnknownCastApplication
{

  public NoSignalCastApplication(String id, GoogleCastableDevice device)
  {
    super(id, device);

    setApplicationName(AppContext.getInstance().getContext().getResources().getString(R.string.castapplication_nosignal_name));
    setContentTitle("");
    clearContentImageUri();
  }
}
