package com.garralia.vue.devicecontrol.models;

/**
 * One service entry of a UPnP device description.
 */
public interface UPNPService {

    String getServiceType();

    String getControlURL();
}
