package com.garralia.vue.model.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garralia.vue.core.util.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Knows which cached answers rest on which server dependencies. When the server reports a
 * dependency as expired, every cache key that rests on it (and a key named like the dependency
 * itself) is dropped from the storage and announced with a local broadcast whose action is the
 * cache key, so screens showing that data can reload it.
 */
public class CacheDependencyManager
{
    private final Map<String, Set<String>> mDependents = new HashMap<>();
    private final ICacheStorage mCacheStorage;

    public CacheDependencyManager(ICacheStorage cacheStorage)
    {
        mCacheStorage = cacheStorage;
    }

    public synchronized void registerDependency(List<String> dependencyIds, String cacheKey)
    {
        for (String dependencyId : dependencyIds)
        {
            Set<String> keys = mDependents.get(dependencyId);
            if (keys == null)
            {
                keys = new HashSet<>();
                mDependents.put(dependencyId, keys);
            }
            keys.add(cacheKey);
        }
    }

    /**
     * Returns the cache keys that are invalidated.
     */
    public List<String> invalidateDependencies(List<String> dependencyIds)
    {
        Set<String> keys = new HashSet<>();
        synchronized (this)
        {
            for (String dependencyId : dependencyIds)
            {
                keys.add(dependencyId);
                Set<String> dependents = mDependents.remove(dependencyId);
                if (dependents != null)
                {
                    keys.addAll(dependents);
                }
            }
        }
        final List<String> invalidated = new ArrayList<>(keys);
        // Deleted in the order of the cache tasks (see CacheAsyncTask.go), then announced.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                for (String cacheKey : invalidated)
                {
                    mCacheStorage.deleteCachedItem(cacheKey);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (String cacheKey : invalidated)
                        {
                            LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(new Intent(cacheKey));
                        }
                    }
                });
            }
        });
        return invalidated;
    }

    public synchronized void clear()
    {
        mDependents.clear();
    }
}
