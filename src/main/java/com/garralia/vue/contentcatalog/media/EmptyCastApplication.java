/*
 * A BaseUnknownCastApplication for one device that passes the fixed name EMPTY_APPLICATION to its
 * superclass rather than an id from the caller.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;

public class EmptyCastApplication extends BaseUnknownCastApplication {
    public EmptyCastApplication(GoogleCastableDevice dev) {
        super("EMPTY_APPLICATION", dev);
    }
}
