package com.garralia.vue.model.api;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.model.model.CachedItem;
import com.garralia.vue.model.model.util.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads or writes cached JSON off the main thread, through the ApiService's cache storage, and
 * answers on the main thread.
 * <ul>
 * <li>one key: a hit goes to the callback's onCacheHit, a miss (absent, expired or unreadable) to
 * onCacheMiss;</li>
 * <li>several keys with a CacheResult type: success with a CacheResult of the hits and misses,
 * also when every key misses or cannot be read;</li>
 * <li>several keys with a list type: success with the values found;</li>
 * <li>a key and a value: the value is stored as JSON for {@link #DEFAULT_LIFETIME_MS}.</li>
 * </ul>
 */
public class CacheAsyncTask<T> extends AsyncTask<Void, Void, Object>
{
    private static final String TAG = CacheAsyncTask.class.getSimpleName();
    public static final long DEFAULT_LIFETIME_MS = 24L * 60L * 60L * 1000L;
    private static final Object MISS = new Object();

    private final Set<String> mKeys;
    private final Type mType;
    private final Callback<T> mCallback;
    private final String mValueJson;
    private final boolean mSingleKey;

    public CacheAsyncTask(String cacheKey, Type type, Callback<T> callback)
    {
        mKeys = Collections.singleton(cacheKey);
        mType = type;
        mCallback = callback;
        mValueJson = null;
        mSingleKey = true;
    }

    public CacheAsyncTask(Set<String> cacheKeys, Type type, Callback<T> callback)
    {
        mKeys = new HashSet<>(cacheKeys);
        mType = type;
        mCallback = callback;
        mValueJson = null;
        mSingleKey = false;
    }

    /**
     * The value is written as it is now: later changes to it are not cached.
     */
    public CacheAsyncTask(String cacheKey, T value)
    {
        mKeys = Collections.singleton(cacheKey);
        mType = null;
        mCallback = null;
        mValueJson = value == null ? null : AppContext.getInstance().getGson().toJson(value);
        mSingleKey = true;
    }

    /**
     * Cache tasks run one after another, so a read sees every write and deletion started before
     * it.
     */
    public void go()
    {
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private static ICacheStorage getStorage()
    {
        return ApiService.getInstance().getCacheStorage();
    }

    @Override
    protected Object doInBackground(Void... voids)
    {
        try
        {
            Gson gson = AppContext.getInstance().getGson();
            if (mValueJson != null)
            {
                String key = mKeys.iterator().next();
                getStorage().saveCachedItem(new CachedItem(key, System.currentTimeMillis() + DEFAULT_LIFETIME_MS, mValueJson));
                return null;
            }
            if (mSingleKey)
            {
                String json = getStorage().getJsonString(mKeys.iterator().next());
                Object value = json.isEmpty() ? null : gson.fromJson(json, mType);
                return value == null ? MISS : value;
            }
            if (isCacheResultType(mType))
            {
                Type elementType = ((ParameterizedType) mType).getActualTypeArguments()[0];
                CacheResult<Object> result = new CacheResult<>();
                for (String key : mKeys)
                {
                    Object value = null;
                    try
                    {
                        String json = getStorage().getJsonString(key);
                        value = json.isEmpty() ? null : gson.fromJson(json, elementType);
                    }
                    catch (RuntimeException e)
                    {
                        // An unreadable entry counts as a miss, so the caller still fetches it.
                        Logger.error(TAG, "Cache read failed for " + key, e);
                    }
                    if (value == null)
                    {
                        result.mMisses.add(key);
                    }
                    else
                    {
                        result.mResults.put(key, value);
                    }
                }
                return result;
            }
            Type elementType = ((ParameterizedType) mType).getActualTypeArguments()[0];
            List<Object> values = new ArrayList<>();
            for (String key : mKeys)
            {
                String json = getStorage().getJsonString(key);
                Object value = json.isEmpty() ? null : gson.fromJson(json, elementType);
                if (value != null)
                {
                    values.add(value);
                }
            }
            return values;
        }
        catch (RuntimeException e)
        {
            Logger.error(TAG, "Cache access failed for " + mKeys, e);
            return e;
        }
    }

    private boolean isCacheResultType(Type type)
    {
        return type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == CacheResult.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result)
    {
        if (mCallback == null)
        {
            return;
        }
        if (mSingleKey)
        {
            mCallback.cacheResult(result != MISS && !(result instanceof RuntimeException), (T) (result == MISS ? null : result));
        }
        else if (result instanceof RuntimeException)
        {
            mCallback.failure();
        }
        else
        {
            mCallback.success((T) result);
        }
    }

    /**
     * The answer of a read of several keys: the value found for each key, and the keys not found.
     */
    public class CacheResult<T>
    {
        private final Map<String, T> mResults = new HashMap<>();
        private final Set<String> mMisses = new HashSet<>();

        public Set<String> getCacheKeyMisses()
        {
            return mMisses;
        }

        public T getCacheResult(String cacheKey)
        {
            return mResults.get(cacheKey);
        }
    }
}
