package com.garralia.vue.devicecontrol.models;

import com.garralia.vue.devicecontrol.discovery.ProviderConstants;

/**
 * A TV provider whose boxes can be found on the local network.
 */
public interface ContentProviderService {

    /**
     * @return what discovery searches for to find this provider's boxes
     */
    ProviderConstants getProviderConstants();
}
