package com.garralia.vue.devicecontrol.cast;

import com.garralia.vue.contentcatalog.media.CastApplicationFactory;
import com.garralia.vue.devicecontrol.application.ApplicationProvider;

/**
 * Hands the devices the provider that turns a receiver application id into an application.
 */
public final class CastManager {

    private static final CastManager INSTANCE = new CastManager();

    private CastManager() {
    }

    public static CastManager getInstance() {
        return INSTANCE;
    }

    public ApplicationProvider getApplicationProvider() {
        return CastApplicationFactory.INSTANCE;
    }
}
