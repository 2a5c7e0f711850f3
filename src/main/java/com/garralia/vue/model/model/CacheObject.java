/*
 * Base for cacheable objects: each supplies its cache key, and isExpired compares mExpireDate with
 * the current time.
 */
package com.garralia.vue.model.model;

import java.util.Date;

public abstract class CacheObject
{
    protected String mCacheKey;

    private Date mExpireDate;

    public abstract String getCacheKey();

    public Boolean isExpired()
    {
        Date now = new Date();
        return now.after(mExpireDate);
    }
}
