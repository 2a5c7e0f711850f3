package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A static (menu structure) reply: the same STATUS and ITEMS envelope as a dynamic one, kept per
 * device serial in the static cache.
 */
public class StaticSettingValue extends BatteryState {
}
