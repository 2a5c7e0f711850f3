package com.garralia.vue.devicecontrol.application;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;

/**
 * Supplies the CastApplication for a cast device through a callback. getUnknownApplication returns one
 * directly, with no callback.
 */
public interface ApplicationProvider {
    void getApplication(String appKey, GoogleCastableDevice castDevice, ResultCallback2<CastApplication> responseListener);

    void getApplication(String identifier, GoogleCastableDevice device, ContentProviderDevice controllerDevice, ResultCallback2<CastApplication> responseListener);

    CastApplication getUnknownApplication(GoogleCastableDevice device);
}
