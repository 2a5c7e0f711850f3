/*
 * Keeps a per-TV map of static setting values keyed by MName, persisted as one JSON row in the
 * CachedItem table, and implements ICacheStorage over that same table. Only one TV's cluster is
 * held in memory at a time. Each public static-setting call first goes through
 * isCorrectSettingCluster, which reuses the loaded cluster when the serial matches and otherwise
 * loads it from the database or starts an empty one. Every change writes the whole cluster back
 * through saveCachedItem with the largest possible expiry. The remaining ICacheStorage methods
 * read and delete rows through Cupboard on the shared database helper.
 */
package com.garralia.vue.devicecontrol.api;

import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.CupboardDbHelper;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.models.settingmodels.StaticSettingValue;
import com.garralia.vue.model.api.ICacheStorage;
import com.garralia.vue.model.model.CachedItem;

import java.util.List;
import java.util.Map;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Class to interact with Cache DB to get and store settings cache.
 */

public class VZTVStaticCacheHelper implements ICacheStorage {
    /**
     * The row key is this prefix plus the TV serial, for example "com.vue.tv_static_cache_ABC123"
     * for serial "ABC123".
     */
    private static final String SETTING_KEY_PREFIX = "com.vue.tv_static_cache_";
    /**
     * Holds the cluster of the one TV last used; calling with a different serial replaces it.
     * Changes are written to the database as they are made, so none are lost when it is swapped.
     */
    private VZStaticSettingDB staticSettingsDB;
    /**
     * Static, so it is taken from AppContext once when the class loads and shared by every
     * instance.
     */
    private static CupboardDbHelper mDBHelper = AppContext.getInstance().getDbHelper();
    private Gson mGson;

    /**
     * Constructor
     */
    public VZTVStaticCacheHelper() {
        mGson = AppContext.getInstance().getGson();
    }

    /**
     * Serials are compared ignoring case. A cluster with an empty cache key is reloaded even if
     * the serial matches.
     */
    private boolean isCorrectSettingCluster(String tvSerial) {
        if (staticSettingsDB != null
                && !TextUtils.isEmpty(staticSettingsDB.getCacheKey())
                && tvSerial.equalsIgnoreCase(staticSettingsDB.getTvSerial())) {
            return true;
        } else {
            return updateStaticSettingCluster(tvSerial);
        }
    }

    /**
     * Returns false only for an empty serial, so callers never touch staticSettingsDB with no
     * cluster behind it. A new empty cluster is not stored until the first change is written.
     */
    private boolean updateStaticSettingCluster(String tvSerial) {
        if (TextUtils.isEmpty(tvSerial)) {
            return false;
        } else {
            String cacheKey = SETTING_KEY_PREFIX + "" + tvSerial;
            String mapStringJson = getJsonString(cacheKey);
            if (!TextUtils.isEmpty(mapStringJson)) {
                // The cache key is taken from the stored JSON rather than rebuilt from the serial.
                staticSettingsDB = mGson.fromJson(mapStringJson, VZStaticSettingDB.class);
                return true;
            } else {
                staticSettingsDB = new VZStaticSettingDB();
                staticSettingsDB.setTvSerial(tvSerial);
                return true;
            }
        }
    }

    private void writeStaticSettingMapToDB() {
        // Serializes the whole cluster, not just the changed entry. Long.MAX_VALUE as expiry means
        // isCacheExpired never reports this row as expired.
        if (staticSettingsDB != null && !TextUtils.isEmpty(staticSettingsDB.getCacheKey())) {
            Logger.log(getClass(), "wifix", "Actually writing to DB: "+staticSettingsDB.getCacheKey());
            String settingMapJson = mGson.toJson(staticSettingsDB);
            saveCachedItem(new CachedItem(staticSettingsDB.getCacheKey(), Long.MAX_VALUE, settingMapJson));
        }
    }




    /**
     * The static setting object stored as JSON in the DB.
     */
    private class VZStaticSettingDB {
        /**
         * The JSON names under which the cluster row is stored; renaming them would stop existing
         * rows from loading.
         */
        @Expose
        @SerializedName("vz_tv_serial")
        private String tvSerial;

        @Expose
        @SerializedName("vz_tv_cachekey")
        private String tvCacheKey;

        @Expose
        @SerializedName("vz_static_setting_map")
        private Map<String, StaticSettingValue> vzStaticSettingMap;

        /**
         * Constructor
         */
        public VZStaticSettingDB() {
            // Starts with an empty map so additions work on a freshly created cluster before
            // anything is stored.
            vzStaticSettingMap = new ArrayMap<String, StaticSettingValue>();
        }


        /**
         * Set method for device's serial number. Also sets the cache key.
         *
         * @param TVSerialNumber new serial number for this
         */
        public void setTvSerial(String TVSerialNumber) {
            this.tvSerial = TVSerialNumber;
            // Keeps the cache key in step with the serial, the only place in this class where the
            // key is set.
            this.tvCacheKey = SETTING_KEY_PREFIX + "" + TVSerialNumber;
        }

        /**
         * Get method for device's serial number
         *
         * @return serial number for this device
         */
        public String getTvSerial() {
            return this.tvSerial;
        }

        /**
         * Get the cache key. Should perform a null check first. Looks like com.vue.tv_static_cache_[deviceSerial]
         *
         * @return cachekey for the static setting json cache we store in DB
         */
        public String getCacheKey() {
            return this.tvCacheKey;
        }


        /**
         * Add a static setting into the structure.
         */
        public boolean addStaticSetting(String MNameKey, StaticSettingValue settingValue) {
            // Returns true whether the key was new or replaced, so addStaticSettingCache writes to
            // the database on every accepted call.
            if (vzStaticSettingMap.put(MNameKey, settingValue) != null) {
                return true;
            } else {
                return true;
            }
        }

        /**
         * Remove a static setting from the structure. Warning. No action if the key doesn't exist.
         */
        public boolean removeStaticSetting(String MNameKey) {
            // False for an empty or absent key lets callers skip a needless database write.
            if (TextUtils.isEmpty(MNameKey)) {
                return false;
            } else if (!vzStaticSettingMap.containsKey(MNameKey)) {
                return false;
            }

            if (vzStaticSettingMap.remove(MNameKey) != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Gets a static setting from the structure. Returns null if the key is empty or doesn't exist.
         */
        public StaticSettingValue getStaticSetting(String MNameKey) {
            if (TextUtils.isEmpty(MNameKey)) {
                return null;
            }
            return vzStaticSettingMap.get(MNameKey);
        }


        /**
         * Set the entire map
         *
         * @param staticSettingMap will set the static setting map to the supplied map
         */
        public void setStaticSettingsMap(Map<String, StaticSettingValue> staticSettingMap) {
            // A null map is ignored and the current map kept. A non-null map is stored by
            // reference, not copied.
            if (staticSettingMap != null) {
                this.vzStaticSettingMap = staticSettingMap;
            }
        }

        /**
         * Get the entire map
         *
         * @return the static setting map
         */
        public Map<String, StaticSettingValue> getStaticSettingMap() {
            return vzStaticSettingMap;
        }


        /**
         * Clears all static settings in the map.
         */
        public void clearStaticSettingsCache() {
            vzStaticSettingMap.clear();
        }
    }


    /*
    * Public API of the static settings store; the MName is the key.
    */

    public void flushStaticSettings(String tvSerial) {
        // The row is overwritten with an empty map rather than deleted.
        if (isCorrectSettingCluster(tvSerial)) {
            staticSettingsDB.clearStaticSettingsCache();
            writeStaticSettingMapToDB();
        }
    }

    public void addStaticSettingCache(String tvSerial, String MName, StaticSettingValue renderValue) {
        // Empty serial or MName, or a null value, are ignored without loading or writing anything.
        if (TextUtils.isEmpty(tvSerial) || TextUtils.isEmpty(MName)) {
            return;
        } else if (renderValue == null) {
            return;
        } else {
            if (isCorrectSettingCluster(tvSerial)) {
                Logger.log(getClass(), "wifix", "has correct settings cluster");
                if (staticSettingsDB.addStaticSetting(MName, renderValue)) {
                    Logger.log(getClass(), "wifix", "Writing new Static cache to DB with: "+MName+" @ "+tvSerial);
                    writeStaticSettingMapToDB();
                }
            }
        }
    }

    public StaticSettingValue findStaticSetting(String tvSerial, String MName) {
        // Gives null for empty arguments, an empty serial, or an MName that is not stored.
        if (TextUtils.isEmpty(tvSerial) || TextUtils.isEmpty(MName)) {
            return null;
        }
        if (isCorrectSettingCluster(tvSerial)) {
            StaticSettingValue staticSetting = staticSettingsDB.getStaticSetting(MName);
            Logger.log(getClass(), "wifix", "Finding static cache for Key: "+MName+" @ "+tvSerial);
            return staticSetting;
        }
        return null;
    }

    public void removeStaticSetting(String tvSerial, String MName) {
        if (TextUtils.isEmpty(tvSerial) || TextUtils.isEmpty(MName)) {
            return;
        }
        if (isCorrectSettingCluster(tvSerial)) {
            if (staticSettingsDB.removeStaticSetting(MName)) {
                writeStaticSettingMapToDB();
            }
        }
    }

    /**
     * Compiled lazily on first save, then reused by this instance with its bindings cleared before
     * each use.
     */
    private SQLiteStatement sqlUpdateCacheItem = null;

    @Override
    public void saveCachedItem(CachedItem item) {
        if (sqlUpdateCacheItem == null) {
            sqlUpdateCacheItem = mDBHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO CachedItem ( _id, cacheKey, json, expires ) VALUES ( ?,?,?,? )");
        }

        if (null != sqlUpdateCacheItem) {
            sqlUpdateCacheItem.clearBindings();
            if (item.getCupboardId() == null) {
                // Binding NULL to _id lets the database choose the row id, while a known id makes
                // INSERT OR REPLACE overwrite that row.
                sqlUpdateCacheItem.bindNull(1);
            } else {
                sqlUpdateCacheItem.bindLong(1, item.getCupboardId());
            }
            sqlUpdateCacheItem.bindString(2, item.getCacheKey());
            sqlUpdateCacheItem.bindString(3, item.getJson());
            sqlUpdateCacheItem.bindLong(4, item.getExpires());

            sqlUpdateCacheItem.executeInsert();
            Log.i("Cache", "Saved item to DB: " + item.getCacheKey());
        }
    }

    @Override
    public CachedItem getCachedItem(String cacheKey) {
        // get() yields the first row with this key, or null when there is none.
        return cupboard().withDatabase(mDBHelper.getWritableDatabase()).query(CachedItem.class)
                .withSelection("cacheKey = ?", cacheKey).get();
    }

    @Override
    public CachedItem getCachedItem(String cacheKey, boolean ignoreExpire) {
        // The flag is ignored and no expiry check is made, so expired rows are returned too.
        return getCachedItem(cacheKey);
    }

    @Override
    public int clearExpired() {
        return 0;
    }

    @Override
    public void saveCachedItems(List<CachedItem> cachedItems) {
        for (CachedItem c : cachedItems) {
            saveCachedItem(c);
        }
    }

    @Override
    public void deleteCachedItem(String cacheKey, boolean ignoreExpire) {
        // Both flag variants ignore the flag and delete the same way as the plain versions.
        deleteCachedItem(cacheKey);
    }

    @Override
    public void deleteCachedItem(CachedItem item, boolean ignoreExpire) {
        deleteCachedItem(item);
    }


    @Override
    public void deleteCachedItem(Long cupboardId) {
        cupboard().withDatabase(mDBHelper.getWritableDatabase()).delete(CachedItem.class, cupboardId);
    }

    @Override
    public void deleteCachedItem(String cacheKey) {
        // Deletes by looking the row up by key and then removing it by its id. A missing key does
        // nothing.
        CachedItem deleteItem = getCachedItem(cacheKey);
        if (null != deleteItem) {
            deleteCachedItem(deleteItem);
        }
    }

    @Override
    public void deleteCachedItem(CachedItem item) {
        deleteCachedItem(item.getCupboardId());
    }

    @Override
    public void deleteCachedItems() {
        Logger.log(getClass(), "settingx", "Delete all cache");
        // Removes cached rows across all keys, the static clusters with them. The loaded
        // staticSettingsDB is not cleared, so the next change writes that TV's cluster back.
        cupboard().withDatabase(mDBHelper.getWritableDatabase()).delete(CachedItem.class, "cacheKey != ?", "");
    }

    @Override
    public String getJsonString(String cacheKey) {
        String mJson;

        // The projection limits the columns read to those CachedItem.getJSONProjection() names.
        CachedItem item = cupboard().withDatabase(mDBHelper.getWritableDatabase())
                .query(CachedItem.class).withProjection(CachedItem.getJSONProjection())
                .withSelection("cacheKey = ?", cacheKey).get();

        if (item != null) {
            mJson = item.getJson();
        } else {
            // An empty string for a missing row is what tells updateStaticSettingCluster to start
            // a new cluster.
            mJson = "";
        }

        return mJson;
    }

    @Override
    public Boolean isCacheExpired(String cacheKey) {
        CachedItem item = cupboard().withDatabase(mDBHelper.getWritableDatabase())
                .query(CachedItem.class).withProjection(CachedItem.getMinProjection())
                .withSelection("cacheKey = ?", cacheKey).get();
        // A missing row counts as expired. For example, a row with expires equal to the current
        // time is also expired, since the test is less than or equal.
        return item == null || (item.getExpires() <= System.currentTimeMillis() );
    }
}
