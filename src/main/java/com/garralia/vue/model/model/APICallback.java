package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.model.util.Callback;

/**
 * Hands an API result on to a callback. Given a cache key, it first caches the result under that
 * key, where the caller's cache lookup will find it next time.
 */
public class APICallback<T> extends Callback<T>
{
    private final String mCacheKey;
    private final Callback<T> mCallback;

    public APICallback(Callback<T> callback)
    {
        this(null, callback);
    }

    public APICallback(String cacheKey, Callback<T> callback)
    {
        mCacheKey = cacheKey;
        mCallback = callback;
    }

    @Override
    public void success(T result)
    {
        if (!TextUtils.isEmpty(mCacheKey) && result != null)
        {
            new CacheAsyncTask<>(mCacheKey, result).go();
        }
        if (mCallback != null)
        {
            mCallback.success(result);
        }
    }

    @Override
    public void failure()
    {
        if (mCallback != null)
        {
            mCallback.failure();
        }
    }
}
