/*
 * Holds the app configuration that Gson fills from the service (error strings, image path token,
 * mobile apps, settings, data handle templates and program formats) and answers lookups on it.
 * getConfig is the entry point: it asks CacheAsyncTask for the entry under app-config and, when
 * that gives null or fails, calls PerformAPICall, which fetches through ApiService and writes the
 * result back under the same key. Lookup maps for settings, template handles and program formats
 * are built from the lists on first use and kept in instance fields, so each reflects its list as
 * it was at that first call.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;
import com.garralia.vue.model.model.helpers.StringCode;
import com.garralia.vue.model.model.util.Callback;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AppConfig
{
    private static final String TAG = AppConfig.class.getSimpleName();
    @Expose
    @SerializedName("ErrorStrings")
    protected List<StringCode> mErrorStrings;
    @Expose
    @SerializedName("ImagePathToken")
    protected String mImagePathToken;
    @Expose
    @SerializedName("MobileApps")
    protected List<MobileApp> mobileApps;
    @Expose
    @SerializedName("Settings")
    protected List<Setting> mSettings;
    @Expose
    @SerializedName("DataHandles")
    protected List<DataHandleSetting> mHandleSettings;
    @Expose
    @SerializedName("ProgramFormats")
    protected List<ProgramFormatType> mProgramFormatTypes;
    /**
     * Key-to-value map built from mSettings on the first getSetting call; for a duplicate key the
     * later setting wins.
     */
    private HashMap<String, String> mSettingsMap;
    /**
     * Built on the first getTemplateDataHandles call; settings whose id NamedDataHandle.fromInt
     * does not map are left out.
     */
    private HashMap<NamedDataHandle, DataHandle> mTemplateDataHandles;

    //Lazily built lookups of program format types by app id and by program format id
    private HashMap<String, ProgramFormatType> mAppIdToProgramFormatHashMap;
    private HashMap<Long, ProgramFormatType> mProgramFormatIdToProgramFormatHashMap;

    /**
     * Passes the API result or failure to callback unchanged, and caches the result under cacheKey.
     */
    private static void PerformAPICall(final String cacheKey, final Callback<AppConfig> callback)
    {
        ApiService.getInstance().getAppConfig(new Callback<AppConfig>()
        {
            @Override
            public void success(AppConfig result)
            {
                // Kept under cacheKey, where getConfig looks first.
                new CacheAsyncTask<>(cacheKey, result).go();
                callback.success(result);
            }

            @Override
            public void failure()
            {
                callback.failure();
            }
        });
    }

    /**
     * Keys each format by the app info stored under the key that
     * AppInfoKeys.getDynamicChromeCastAppId gives for the default locale's country, falling back
     * to the ChromecastAppId entry. Formats with an empty id, or whose lookup throws
     * JSONException, are skipped, and a later format with the same id replaces an earlier one.
     */
    private Map<String, ProgramFormatType> getAppIdToProgramFormatHashMap()
    {
        if (mAppIdToProgramFormatHashMap == null)
        {
            if (mProgramFormatTypes != null)
            {
                HashMap<String, ProgramFormatType> newMap = new HashMap<>(mProgramFormatTypes.size());

                for (ProgramFormatType programFormatType : mProgramFormatTypes)
                {
                    String id = null;
                    try
                    {
                        id = programFormatType.getAppInfo(
                                ProgramFormatType.AppInfoKeys.getDynamicChromeCastAppId(Locale.getDefault().getCountry()));

                        if (id == null)
                        {
                            // The fallback runs only on null; an empty string from the first key
                            // is not retried here and is then skipped below.
                            id = programFormatType.getAppInfo("ChromecastAppId");
                        }

                        if (!TextUtils.isEmpty(id))
                        {
                            newMap.put(id, programFormatType);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                // Cached even when empty, so later calls skip the loop; while mProgramFormatTypes
                // is null nothing is cached and the method returns null.
                mAppIdToProgramFormatHashMap = newMap;
            }
        }

        return mAppIdToProgramFormatHashMap;
    }

    /**
     * A non-null cached config goes straight to client; a null cache result and a cache failure
     * both lead to PerformAPICall, which also refreshes the cache.
     */
    public static void getConfig(final Callback<AppConfig> client)
    {
        final String cacheKey = "app-config";
        // Passed to the cache task so it can read the stored entry back as an AppConfig.
        final Type type = new TypeToken<AppConfig>() {}.getType();

        // Serve the cached config when present, otherwise fetch it from the API
        final CacheAsyncTask<AppConfig> cacheTask = new CacheAsyncTask<>(cacheKey, type, new Callback<AppConfig>()
        {
            @Override
            public void success(AppConfig cached)
            {
                if (cached != null)
                {
                    client.success(cached);
                }
                else
                {
                    PerformAPICall(cacheKey, client);
                }
            }

            @Override
            public void failure()
            {
                PerformAPICall(cacheKey, client);
            }
        });
        cacheTask.go();
    }

    /**
     * Same lazy pattern as the app-id map, keyed by format id; formats sharing an id keep the last
     * one.
     */
    private Map<Long, ProgramFormatType> getProgramFormatIdToProgramFormatHashMap()
    {
        if (mProgramFormatIdToProgramFormatHashMap == null)
        {
            if (mProgramFormatTypes != null)
            {
                HashMap<Long, ProgramFormatType> newMap = new HashMap<>(mProgramFormatTypes.size());

                for (ProgramFormatType programFormatType : mProgramFormatTypes)
                {
                    // The id is widened to long so the boxed key is a Long;
                    // getProgramFormatType(int) also casts to long, and a Long lookup would never
                    // find an Integer key.
                    newMap.put((long) programFormatType.getId(), programFormatType);
                }

                mProgramFormatIdToProgramFormatHashMap = newMap;
            }
        }

        return mProgramFormatIdToProgramFormatHashMap;
    }

    public Map<String, ProgramFormatType> getAppIdMappedToProgramFormat()
    {
        // When mProgramFormatTypes is null the lazy map is null and unmodifiableMap throws
        // NullPointerException.
        return Collections.unmodifiableMap(getAppIdToProgramFormatHashMap());
    }

    public List<StringCode> getErrorStrings()
    {
        return mErrorStrings;
    }

    public String getImagePathToken()
    {
        return mImagePathToken;
    }

    /**
     * Linear scan that returns the first app with a matching id, or null when none matches or the
     * list is null.
     */
    public MobileApp getMobileAppById(long id)
    {
        if (mobileApps != null)
        {
            for (MobileApp mobileApp : mobileApps)
            {
                if (mobileApp.getId() == id)
                {
                    return mobileApp;
                }
            }
        }

        return null;
    }

    /**
     * Returns a fresh copy rebuilt from the template's JSON. An unknown name gives null, as does a
     * name that is mapped to a null handle.
     */
    public DataHandle getNamedDataHandle(NamedDataHandle namedDataHandle)
    {
        Map<NamedDataHandle, DataHandle> dataHandles = getTemplateDataHandles();

        if (dataHandles.containsKey(namedDataHandle))
        {
            DataHandle dataHandle = dataHandles.get(namedDataHandle);

            if (dataHandle != null)
            {
                // A deep copy: callers fill in the copy's transform params, never the template's.
                dataHandle = AppContext.getInstance().getGson().fromJson(dataHandle.getHandleAsJson(), DataHandle.class);
            }

            return dataHandle;
        }

        return null;
    }

    public ProgramFormatType getProgramFormatType(int id)
    {
        Map<Long, ProgramFormatType> map = getProgramFormatIdToProgramFormatHashMap();

        if (map != null)
        {
            return map.get((long) id);
        }

        return null;
    }

    public ProgramFormatType getProgramFormatType(String appId)
    {
        Map<String, ProgramFormatType> map = getAppIdToProgramFormatHashMap();
        if (map != null)
        {
            return map.get(appId);
        }

        return null;
    }

    /**
     * The map is built on the first call, and mSettings must be non-null by then because the loop
     * iterates it directly. A missing key and a key with a null value both give null.
     */
    public String getSetting(String key)
    {
        if (mSettingsMap == null)
        {
            mSettingsMap = new HashMap<>();

            for (Setting setting : mSettings)
            {
                mSettingsMap.put(setting.getKey(), setting.getValue());
            }
        }

        if (mSettingsMap.containsKey(key))
        {
            return mSettingsMap.get(key);
        }

        return null;
    }

    /**
     * Returns the internal map itself, not a copy, so a caller's edits change what
     * getNamedDataHandle sees; mHandleSettings must be non-null on the first call.
     */
    public HashMap<NamedDataHandle, DataHandle> getTemplateDataHandles()
    {
        if (mTemplateDataHandles == null)
        {
            mTemplateDataHandles = new HashMap<>();

            for (DataHandleSetting dataHandleSetting : mHandleSettings)
            {
                NamedDataHandle namedDataHandle = NamedDataHandle.fromInt(dataHandleSetting.getId());

                if (namedDataHandle != null)
                {
                    mTemplateDataHandles.put(namedDataHandle, dataHandleSetting.getHandle());
                }
            }
        }

        return mTemplateDataHandles;
    }
}
