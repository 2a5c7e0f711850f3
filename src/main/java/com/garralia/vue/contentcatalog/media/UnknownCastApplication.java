/*
 * Passes a receiver app id and device to BaseUnknownCastApplication, adding no behavior of its
 * own.
 */
package com.garralia.vue.contentcatalog.media;

import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;

public class UnknownCastApplication extends BaseUnknownCastApplication {

	public UnknownCastApplication(String castReceiverAppId, GoogleCastableDevice device) {
		super(castReceiverAppId, device);
	}
}
