package com.garralia.vue.devicecontrol.api;

import com.garralia.vue.model.model.CachedItem;

/**
 * A cached row of its own table, DeviceCachedItem: the paired devices are kept apart from the
 * content cache.
 */
public class DeviceCachedItem extends CachedItem {

    public DeviceCachedItem() {
    }

    public DeviceCachedItem(String key, long expires, String json) {
        super(key, expires, json);
    }

    public DeviceCachedItem(Long id, String key, long expires, String json) {
        super(key, expires, json);
        this._id = id;
    }
}
