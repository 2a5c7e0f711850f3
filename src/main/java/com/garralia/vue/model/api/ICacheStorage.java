package com.garralia.vue.model.api;

import com.garralia.vue.model.model.CachedItem;

import java.util.List;

/**
 * Storage of cached JSON rows (CachedItem), one row per cache key.
 */
public interface ICacheStorage
{
    /**
     * Removes rows whose expiry has passed and returns how many went.
     */
    int clearExpired();

    void deleteCachedItem(CachedItem item);

    void deleteCachedItem(CachedItem item, boolean ignoreExpire);

    void deleteCachedItem(Long cupboardId);

    void deleteCachedItem(String cacheKey);

    void deleteCachedItem(String cacheKey, boolean ignoreExpire);

    void deleteCachedItems();

    CachedItem getCachedItem(String cacheKey);

    CachedItem getCachedItem(String cacheKey, boolean ignoreExpire);

    /**
     * The stored JSON, or "" when no row has the key.
     */
    String getJsonString(String cacheKey);

    /**
     * True when no row has the key or its expiry is not after now.
     */
    Boolean isCacheExpired(String cacheKey);

    void saveCachedItem(CachedItem item);

    void saveCachedItems(List<CachedItem> items);
}
