package com.garralia.vue.model.model.ui;

import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;

/**
 * A source that plays an item: its button icon and the connection to the device that would play
 * it.
 */
public interface SourcesItem extends DisplayableItem {

    String getButtonIconUrl(int maxHeight, int maxWidth);

    DevicesManagerConnectionHelper getDevicesManagerServiceConnectionHelper();
}
