package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_TEST_CONNECTION_V1 item. The app reads only its common fields.
 */
public class TestConnectionSetting extends BaseSetting {
}
