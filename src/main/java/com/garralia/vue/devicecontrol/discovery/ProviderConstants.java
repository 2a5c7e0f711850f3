package com.garralia.vue.devicecontrol.discovery;

/**
 * What discovery looks for to find one TV provider's boxes: the UPnP device type its boxes answer
 * an SSDP search with.
 */
public class ProviderConstants {

    private final String searchTarget;

    public ProviderConstants(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    public String getSearchTarget() {
        return searchTarget;
    }
}
