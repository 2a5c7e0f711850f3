package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;

/**
 * The receiver's idle backdrop: an application with no media to show or control.
 */
public class BackdropCastApplication extends BaseUnknownCastApplication {

    public BackdropCastApplication(String applicationId, GoogleCastableDevice castableDevice) {
        super(applicationId, castableDevice);
    }
}
