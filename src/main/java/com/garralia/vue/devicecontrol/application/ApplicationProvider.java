package com.garralia.vue.devicecontrol.application;

import com.garralia.vue.core.util.ResultCallback;
import com.garralia.vue.devicecontrol.application.model.ApplicationInfo;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;

/**
 * Supplies ApplicationInfo for a cast device through a callback. getUnknownApplication returns one
 * directly, with no callback.
 */
public interface ApplicationProvider {
    void getApplication(String appKey, GoogleCastableDevice castDevice, ResultCallback<ApplicationInfo> responseListener);

    void getApplication(String identifier, GoogleCastableDevice device, ContentProviderDevice controllerDevice, ResultCallback<ApplicationInfo> responseListener);

    ApplicationInfo getUnknownApplication(GoogleCastableDevice device);
}
