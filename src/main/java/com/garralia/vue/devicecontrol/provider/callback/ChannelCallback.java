package com.garralia.vue.devicecontrol.provider.callback;

import com.google.gson.JsonObject;

/**
 * Answer to a request for the channel a box is tuned to.
 */
public interface ChannelCallback {

    /**
     * @param httpErrorCode the box's status code, e.g. 403 when the box refuses outside requests
     * @param errorMessage  the box's message
     */
    void error(int httpErrorCode, String errorMessage);

    /**
     * @param host       the box that answered
     * @param jsonObject the tuned program: callsign, programId, stationId, title, startTime...
     */
    void currentChannel(String host, JsonObject jsonObject);

    /**
     * Empty implementation to override only what is needed.
     */
    abstract class ChannelListener implements ChannelCallback {
        @Override
        public void error(int httpErrorCode, String errorMessage) {
        }

        @Override
        public void currentChannel(String host, JsonObject jsonObject) {
        }
    }
}
