/*
 * Represents a screen-mirroring session as a generic cast application, fixing both its application
 * name and its content title to the same label.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;

public class MirrorCastApplication extends BaseUnknownCastApplication {

    public MirrorCastApplication(String applicationId, GoogleCastableDevice castableDevice) {
        super(applicationId, castableDevice);
        setApplicationName("Chrome Mirroring");
        setContentTitle("Chrome Mirroring");
    }
}
