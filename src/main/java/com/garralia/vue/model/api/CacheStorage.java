package com.garralia.vue.model.api;

import android.database.sqlite.SQLiteDatabase;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.CachedItem;

import nl.qbusict.cupboard.DatabaseCompartment;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The app's cache of server answers: CachedItem rows in the shared database, read and written
 * with cupboard. Rows whose expiry has passed count as absent unless the caller ignores expiry.
 */
public class CacheStorage implements ICacheStorage
{
    public CacheStorage()
    {
        // Loading the database helper registers the entities with cupboard; it must come before
        // the first cupboard() call below, which would otherwise take an unregistered instance.
        AppContext.getInstance().getDbHelper();
    }

    /**
     * The helper is asked first: opening it registers the cache's entities with cupboard.
     */
    private DatabaseCompartment database()
    {
        SQLiteDatabase database = AppContext.getInstance().getDbHelper().getWritableDatabase();
        return cupboard().withDatabase(database);
    }

    @Override
    public int clearExpired()
    {
        return database().delete(CachedItem.class, CachedItem.EXPIRED_SELECTION,
                String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void deleteCachedItem(CachedItem item)
    {
        if (item != null && item.getCupboardId() != null)
        {
            deleteCachedItem(item.getCupboardId());
        }
    }

    @Override
    public void deleteCachedItem(CachedItem item, boolean ignoreExpire)
    {
        deleteCachedItem(item);
    }

    @Override
    public void deleteCachedItem(Long cupboardId)
    {
        database().delete(CachedItem.class, cupboardId);
    }

    @Override
    public void deleteCachedItem(String cacheKey)
    {
        database().delete(CachedItem.class, CachedItem.CACHE_KEY_SELECTION, cacheKey);
    }

    @Override
    public void deleteCachedItem(String cacheKey, boolean ignoreExpire)
    {
        deleteCachedItem(cacheKey);
    }

    @Override
    public void deleteCachedItems()
    {
        database().delete(CachedItem.class, (String) null);
    }

    @Override
    public CachedItem getCachedItem(String cacheKey)
    {
        return getCachedItem(cacheKey, false);
    }

    @Override
    public CachedItem getCachedItem(String cacheKey, boolean ignoreExpire)
    {
        CachedItem item = database().query(CachedItem.class)
                .withSelection(CachedItem.CACHE_KEY_SELECTION, cacheKey).get();
        if (item != null && !ignoreExpire && isExpired(item))
        {
            return null;
        }
        return item;
    }

    @Override
    public String getJsonString(String cacheKey)
    {
        CachedItem item = getCachedItem(cacheKey);
        return item != null && item.getJson() != null ? item.getJson() : "";
    }

    @Override
    public Boolean isCacheExpired(String cacheKey)
    {
        CachedItem item = getCachedItem(cacheKey, true);
        return item == null || isExpired(item);
    }

    private static boolean isExpired(CachedItem item)
    {
        return item.getExpires() == null || item.getExpires() <= System.currentTimeMillis();
    }

    /**
     * One row per key: a row already stored under the key is replaced.
     */
    @Override
    public void saveCachedItem(CachedItem item)
    {
        CachedItem existing = getCachedItem(item.getCacheKey(), true);
        if (existing != null)
        {
            deleteCachedItem(existing);
        }
        database().put(item);
    }

    @Override
    public void saveCachedItems(List<CachedItem> items)
    {
        for (CachedItem item : items)
        {
            saveCachedItem(item);
        }
    }
}
