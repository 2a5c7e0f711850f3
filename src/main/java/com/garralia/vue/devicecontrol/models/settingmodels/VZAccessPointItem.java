package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * An access point the device is set up to join: its network name and password.
 */
public class VZAccessPointItem {
    public String name;
    public String password;
}
