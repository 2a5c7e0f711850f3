/*
 * Row type for a cache table stored through the Cupboard library: each item holds a cache key that
 * is unique through its index, an expiry value and the cached value as JSON text. The selection
 * strings and projections name the columns for queries by key, for finding expired rows, and for
 * reading only the JSON or only the key data.
 */
package com.garralia.vue.model.model;

import nl.qbusict.cupboard.annotation.Index;

public class CachedItem {
    public static final String CACHE_KEY_SELECTION = "cacheKey = ?";
    /**
     * Matches rows whose expires is below the bound argument, so the stored value and the argument
     * must use the same unit.
     */
    public static final String EXPIRED_SELECTION = "expires < ?";

    /**
     * Cupboard's row id field, read through getCupboardId.
     */
    protected Long _id;

    @Index(unique = true)
    private String cacheKey;

    private Long expires;

    private String json;

    public static String[] getJSONProjection() {
        return new String[]{"json"};
    }

    public static String[] getKeyProjection() {
        return new String[]{"cacheKey", "expires"};
    }

    public static String[] getMinProjection() {
        return new String[]{"_id", "cacheKey", "expires"};
    }

    public CachedItem() {
    }

    public CachedItem(String key, Long expires, String json) {
        this.cacheKey = key;
        this.expires = expires;
        this.json = json;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public Long getCupboardId() {
        return this._id;
    }

    public Long getExpires() {
        return this.expires;
    }

    public String getJson() {
        return this.json;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public void setExpires(Long expires) {
        this.expires = expires;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
