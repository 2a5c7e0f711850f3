package com.garralia.vue.devicecontrol.discovery;

/**
 * What discovery looks for to find one TV provider's boxes: the provider key (the USN key of
 * CableBoxManager) and the UPnP device type its boxes answer an SSDP search with.
 */
public class ProviderConstants {

    private final String providerKey;
    private final String searchTarget;

    public ProviderConstants(String providerKey, String searchTarget) {
        this.providerKey = providerKey;
        this.searchTarget = searchTarget;
    }

    public String getProviderKey() {
        return providerKey;
    }

    public String getSearchTarget() {
        return searchTarget;
    }
}
