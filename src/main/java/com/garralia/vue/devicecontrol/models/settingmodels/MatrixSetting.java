package com.garralia.vue.devicecontrol.models.settingmodels;

/**
 * A T_MATRIX_V1 item. The app reads only its common fields.
 */
public class MatrixSetting extends BaseSetting {
}
