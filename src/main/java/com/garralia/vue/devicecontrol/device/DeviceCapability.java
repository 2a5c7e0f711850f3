package com.garralia.vue.devicecontrol.device;

/**
 * What a content provider device's remote can do: the buttons it can press, the actions that take
 * a value, and the features it supports.
 */
public enum DeviceCapability {
    BUTTON_PLAY,
    BUTTON_PAUSE,
    BUTTON_STOP,
    SUPPORT_SEEK,
    ACTION_SEEK_FORWARD,
    ACTION_SEEK_BACKWARD,
    ACTION_SET_CHANNEL
}
