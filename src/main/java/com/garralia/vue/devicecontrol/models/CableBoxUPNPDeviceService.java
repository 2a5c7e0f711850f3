package com.garralia.vue.devicecontrol.models;

/**
 * A service listed in a cable box's UPnP device description: its type and the path its control
 * requests are posted to.
 */
public class CableBoxUPNPDeviceService implements UPNPService {

    private String serviceType;
    private String controlURL;

    public CableBoxUPNPDeviceService(String serviceType, String controlURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
    }

    @Override
    public String getServiceType() {
        return serviceType;
    }

    @Override
    public String getControlURL() {
        return controlURL;
    }
}
