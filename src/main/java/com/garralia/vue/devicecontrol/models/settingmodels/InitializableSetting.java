package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A setting that finishes its own set-up once Gson has filled its fields.
 */
public interface InitializableSetting {
    void initialize();
}
