package com.garralia.vue.devicecontrol.api;

import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.CupboardDbHelper;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.device.AudioDevice;
import com.garralia.vue.devicecontrol.device.TelevisionDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.model.api.ICacheStorage;
import com.garralia.vue.model.model.CachedItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class GarraliaDevicesManager implements ICacheStorage {
    private static CupboardDbHelper mDBHelper = AppContext.getInstance().getDbHelper();
    private Long dbRowId = 1L; //all Garralia devices in map, only store this one row in cachedItem
    private GarraliaDevicesMapDB garraliaDevicesMapDB;
    private Gson mGson; //for deserialize json into object
    private SQLiteStatement sqlUpdateCacheItem = null;
    private List<GarraliaDeviceObserver> mObservers;

    public static GarraliaDevicesManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Use instant holder approach to get a thread safe singleton class
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * runs once, giving one instance across threads.
         */
        private static final GarraliaDevicesManager INSTANCE = new GarraliaDevicesManager();
    }

    public interface GarraliaDeviceObserver {
        void onNewDeviceFound(GarraliaDevice newDevice);
    }

    //prevent instance from constructing outside this class
    private GarraliaDevicesManager() {
        garraliaDevicesMapDB = new GarraliaDevicesMapDB();
        GsonBuilder builder = new GsonBuilder();
        // Only @Expose fields go into or come out of the stored JSON; garraliaDevicesMap carries it
        // so the map is persisted, and any field without it is skipped.
        builder.excludeFieldsWithoutExposeAnnotation(); //unless with Expose annotation be included in serialization, as Gson uses reflect api to access
        mGson = builder.create();
        mObservers = new ArrayList<>();
        // Loads the persisted map while the singleton is first created, so the first getInstance
        // call reads the database.
        refreshCurrentDevicesGroup();
    }

    private void notifyObserversOnNewDevice(GarraliaDevice newDevice) {
        // Observers are called in registration order; one registered twice is called twice.
        for (GarraliaDeviceObserver observer : mObservers) {
            observer.onNewDeviceFound(newDevice);
        }
    }

    /**
     * For now, just clear all stored Garralia devices from memory and then read from disk.
     */
    private void refreshCurrentDevicesGroup() {
        // Clearing first means a missing or empty row ends in an empty map rather than leftover
        // entries.
        garraliaDevicesMapDB.clearGarraliaDevices();
        updateCurrentGarraliaDevices();
    }

    /**
     * Requirements: garraliaDevicesMapDB should have been updated before calling this method.
     * Write current GarraliaDevices map into cata DB.
     **/
    private void writeGarraliaDevicesMapToDB() {
        String newGarraliaDevicesString = mGson.toJson(garraliaDevicesMapDB);
        DeviceCachedItem item;
        // dbRowId starts at 1 and changes only when getJsonString finds a stored row; either way
        // saveCachedItem picks the row from dbRowId.
        if (dbRowId > 1) { //existing row
            // With expires at Long.MAX_VALUE, isCacheExpired returns false for this key at any
            // current time.
            item = new DeviceCachedItem(dbRowId, "garralia.vue.viziodevices", Long.MAX_VALUE, newGarraliaDevicesString); //pass in Long.MAX_VALUE as expire to avoid deletion
        } else { //row has not be created in System DB
            item = new DeviceCachedItem("garralia.vue.viziodevices", Long.MAX_VALUE, newGarraliaDevicesString);
        }
        saveCachedItem(item);
    }

    public void addDevices(List<GarraliaDevice> newDevices) {
        for (GarraliaDevice device: newDevices) {
            addToCachedDevice(device);
        }

    }

    public void addToCachedDevice(GarraliaDevice newDevice) {
        // A device without a serial or auth token is ignored: nothing is stored, observers are not
        // told and nothing is written.
        if (newDevice != null &&
                !TextUtils.isEmpty(newDevice.getSerialNumber()) && !TextUtils.isEmpty(newDevice.getAuthToken())
                && garraliaDevicesMapDB.addGarraliaDevice(newDevice)) {
            // Observers run before the write, synchronously on the caller's thread.
            notifyObserversOnNewDevice(newDevice);
            writeGarraliaDevicesMapToDB(); //persist map
        }
    }

    public void clearAllCachedGarraliaDevices() {
        garraliaDevicesMapDB.clearGarraliaDevices();
        writeGarraliaDevicesMapToDB();
    }

    @Override
    public int clearExpired() {
        return 0; //not supported yet
    }

    @Override
    public void deleteCachedItem(CachedItem item) {
        deleteCachedItem(item.getCupboardId());
    }

    /**
     * The silence flag is ignored here and in the other silence overloads.
     */
    @Override
    public void deleteCachedItem(CachedItem item, boolean silence) {
        deleteCachedItem(item);
    }

    @Override
    public void deleteCachedItem(Long cupboardID) {
        cupboard().withDatabase(mDBHelper.getWritableDatabase()).delete(DeviceCachedItem.class, cupboardID);
    }

    @Override
    public void deleteCachedItem(String cacheKey) {
        DeviceCachedItem item = getCachedItem(cacheKey);
        if (item != null)
            deleteCachedItem(item);
    }

    @Override
    public void deleteCachedItem(String cacheKey, boolean silence) {
        deleteCachedItem(cacheKey);
    }

    @Override
    public void deleteCachedItems() {
        Logger.log(getClass(), "settingx", "Delete all cache");
        cupboard().withDatabase(mDBHelper.getWritableDatabase()).delete(DeviceCachedItem.class, "cacheKey != ?", "");
    }

    public GarraliaDevice findDevice(String serialNumber) {
        if (!TextUtils.isEmpty(serialNumber)) {
            GarraliaDevice device = garraliaDevicesMapDB.getGarraliaDevice(serialNumber);
            if (device != null && device.getGarraliaDeviceInfo() != null) {
                GarraliaDevice copyDevice;
                // Returns a new TelevisionDevice or AudioDevice filled from the stored one rather
                // than the map entry itself; an entry without device info gives null, as an
                // unknown serial does.
                if (device.getGarraliaDeviceInfo().isTelevision()) { //it's a TV
                    copyDevice = new TelevisionDevice();
                } else { //A/v
                    copyDevice = new AudioDevice();
                }
                copyDevice.updateFromPersisted(device);
                return copyDevice;
            }
        }

        return null;
    }

    public List<AudioDevice> getAllGarraliaAudioDevices() {
         List<AudioDevice> result = new ArrayList<>();
         for (GarraliaDevice device : garraliaDevicesMapDB.getGarraliaDevicesMap().values()) { //get new garraliaDeivces from Map in garraliaDevicesMapDB
             // Entries with no device info are left out, unlike in getAllGarraliaDevices.
             if (device != null && device.getGarraliaDeviceInfo() != null && device.getGarraliaDeviceInfo().isAudioDevice()) {
                 AudioDevice copyDevice = new AudioDevice(device);
                 result.add(copyDevice);
             }
         }

         return result;
    }

    public List<GarraliaDevice> getAllGarraliaDevices() {
        List<GarraliaDevice> result = new ArrayList<>();
        for (GarraliaDevice device : garraliaDevicesMapDB.getGarraliaDevicesMap().values()) {
            GarraliaDevice copyDevice;
            // Anything not known to be a television, including a null entry or one with null
            // device info, is returned as an AudioDevice.
            if (device != null && device.getGarraliaDeviceInfo() != null && device.getGarraliaDeviceInfo().isTelevision()) {
                copyDevice = new TelevisionDevice(device);
            } else {
                copyDevice = new AudioDevice(device);
            }

            result.add(copyDevice);
        }

        return result;
    }

    public List<TelevisionDevice> getAllGarraliaTelevisionDevices() {
        List<TelevisionDevice> result = new ArrayList<>();
        for (GarraliaDevice device : garraliaDevicesMapDB.getGarraliaDevicesMap().values()) { //get new garraliaDeivces from Map in garraliaDevicesMapDB
            if (device != null && device.getGarraliaDeviceInfo() != null && device.getGarraliaDeviceInfo().isTelevision()) {
                TelevisionDevice copyDevice = new TelevisionDevice(device);
                result.add(copyDevice);
            }
        }

        return result;
    }

    @Override
    public DeviceCachedItem getCachedItem(String cacheKey) {
        return cupboard().withDatabase(mDBHelper.getWritableDatabase()).query(DeviceCachedItem.class).withSelection("cacheKey = ?", cacheKey).get();
    }

    @Override
    public DeviceCachedItem getCachedItem(String cacheKey, boolean silence) {
        return getCachedItem(cacheKey);
    }

    @Override
    public String getJsonString(String cacheKey) {
        DeviceCachedItem result = cupboard().withDatabase(mDBHelper.getWritableDatabase()).query(DeviceCachedItem.class)
                .withProjection(DeviceCachedItem.getJSONProjection()).withSelection("cacheKey = ?", cacheKey).get();
        if (result != null) {
            if (result.getCupboardId() != null) { //CachedItem will be used in saveCachedItem, need to update dbRowId based on retrieved row
                // Side effect: remembers the id of the row actually read, so the next
                // saveCachedItem replaces that same row. The constructor reaches this through
                // updateCurrentGarraliaDevices.
                dbRowId = result.getCupboardId();
            }
            return result.getJson();
        }
        return "";
    }

    @Override
    public Boolean isCacheExpired(String key) {
        DeviceCachedItem item = cupboard().withDatabase(mDBHelper.getWritableDatabase()).query(DeviceCachedItem.class)
                .withProjection(DeviceCachedItem.getMinProjection()).withSelection("cacheKey = ?", key).get();
        if (item == null) {
            return true;
        } else {
            // Expired once the current time reaches expires; a missing row also counts as expired.
            if (item.getExpires() > System.currentTimeMillis()) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void registerObserver(GarraliaDeviceObserver observer) {
        mObservers.add(observer);
    }

    public void removeCachedGarraliaDevices(String ...serialNumbers) {
        if (serialNumbers != null && serialNumbers.length > 0) {
            boolean needUpdateCache = false;
            for (String serialNumber: serialNumbers) {
                if (!TextUtils.isEmpty(serialNumber) && garraliaDevicesMapDB.removeGarraliaDevice(serialNumber)) {
                    needUpdateCache = true;
                    Logger.log(GarraliaDeviceBLEApi.class, "settingsx", "Deleted Garralia Device " + serialNumber + " from the DB.");
                }
            }

            // Writes once after the loop, and only when at least one serial was actually removed.
            if (needUpdateCache) {
                writeGarraliaDevicesMapToDB(); //persist map
            }
        }
    }

    @Override
    public void saveCachedItem(CachedItem item) {
        // Compiled once and reused for every save; clearBindings drops the previous save's values
        // before new ones are bound.
        if (sqlUpdateCacheItem == null) {
            // INSERT OR REPLACE keyed on the bound _id overwrites the row with that id, so
            // repeated saves keep a single row holding every device instead of adding rows.
            sqlUpdateCacheItem = mDBHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO DeviceCachedItem ( _id, cacheKey, json, expires ) VALUES ( ?,?,?,? )");
        }

        if (null != sqlUpdateCacheItem) {
            sqlUpdateCacheItem.clearBindings();

            if (dbRowId == null) {
                // Binding NULL to _id lets SQLite choose a new row id.
                sqlUpdateCacheItem.bindNull(1);
            } else {
                // The _id comes from dbRowId, not from the item passed in, so every save lands on
                // the row dbRowId points to.
                sqlUpdateCacheItem.bindLong(1, dbRowId);
            }
            sqlUpdateCacheItem.bindString(2, item.getCacheKey());
            sqlUpdateCacheItem.bindString(3, item.getJson());
            sqlUpdateCacheItem.bindLong(4, item.getExpires());
            long rowId = sqlUpdateCacheItem.executeInsert();

            Logger.log(GarraliaDeviceBLEApi.class, "settingsx", "Saved item to DB (%s) %d: ", item.getCacheKey(), rowId);
        }
    }

    @Override
    public void saveCachedItems(List<CachedItem> items) {
        for (CachedItem item: items) {
            saveCachedItem(item);
        }
    }

    /**
     * HMAC-SHA1 of the UTF-8 input under the Base64-decoded key. The 20-byte result encodes to 28
     * Base64 characters, and trim drops the line break Base64.DEFAULT appends. Any failure, such
     * as a key that is not valid Base64 or a null input, is printed and yields null.
     */
    public String sha1(String input, String key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(android.util.Base64.decode(key, 0), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(input.getBytes("UTF-8"));
            String trimedHMAC = new String(android.util.Base64.encode(rawHmac, Base64.DEFAULT), StandardCharsets.UTF_8).trim();

            return trimedHMAC;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void unRegisterObserver(GarraliaDeviceObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Read persisted garraliaDevicesMap from DB, assuming jsonStr reading from DB always be in the defined format.
     * Will not lose the garraliaDevicesMap when some operation fails in GarraliaDevicesManager (although it could failed to read DB)
     */
    public void updateCurrentGarraliaDevices() {
        String jsonStr = getJsonString("garralia.vue.viziodevices");
        if (!TextUtils.isEmpty(jsonStr)) {
            // Replaces the whole holder object; an empty or missing row leaves the current map as
            // it was.
            garraliaDevicesMapDB = mGson.fromJson(jsonStr, GarraliaDevicesMapDB.class); //cache DB not expired, when GarraliaDeviceManager initializes, will read updated map from DB
        }
    }

    /**
     * This method will try to do "merge" relation with this new device and current map 'garraliaDevicesMapDB'
     * @param newDevice
     */
    public void updateGarraliaDevice(GarraliaDevice newDevice) {
        if (newDevice != null && !TextUtils.isEmpty(newDevice.getSerialNumber())
                && garraliaDevicesMapDB.updateGarraliaDevice(newDevice)) { //don't write to map, if fail
            writeGarraliaDevicesMapToDB(); //persist map
        }
    }

    /**
     * This method will try to do "merge" relation with all newDevices and current map 'garraliaDevicesMapDB'
     * Also, we'll remember whether we have to write to DB after trying to update all devices
     * @param newDevices
     */
    public void updateGarraliaDevices(List<GarraliaDevice> newDevices) {
        // Persists once if any device in the list matched an existing serial; an empty or null
        // list writes nothing.
        if (garraliaDevicesMapDB.updateGarraliaDevices(newDevices)) { //don't write to map, if fail
            writeGarraliaDevicesMapToDB(); //persist map
        }
    }

    private class GarraliaDevicesMapDB {
        @Expose
        @SerializedName("garraliaDevicesMap")
        private Map<String, GarraliaDevice> garraliaDevicesMap;

        public GarraliaDevicesMapDB() {
            garraliaDevicesMap = new ArrayMap<>();
        }

        /**
         * Put overwrites a device with the same serial and always reports true, so
         * addToCachedDevice notifies and persists even on a replacement.
         */
        public boolean addGarraliaDevice(GarraliaDevice newGarraliaDevice) {
            String serialNo = newGarraliaDevice.getSerialNumber();
            garraliaDevicesMap.put(serialNo, newGarraliaDevice);
            return true;
        }

        public void clearGarraliaDevices() {
            garraliaDevicesMap.clear();
        }

        public GarraliaDevice getGarraliaDevice(String serialNumber) {
            return garraliaDevicesMap.get(serialNumber);
        }

        public Map<String, GarraliaDevice> getGarraliaDevicesMap() {
            return garraliaDevicesMap;
        }

        public boolean removeGarraliaDevice(String serialNumber) {
            // Returns false when the serial is absent so callers can skip writing.
            if (!TextUtils.isEmpty(serialNumber) && garraliaDevicesMap.containsKey(serialNumber)) {
                garraliaDevicesMap.remove(serialNumber);
                return true;
            }

            return false;
        }

        public void setGarraliaDevicesMap(Map<String, GarraliaDevice> garraliaDeviceMap) {
            // A null map is ignored, so this setter never sets the field to null.
            if (garraliaDeviceMap != null) {
                this.garraliaDevicesMap = garraliaDeviceMap;
            }
        }

        /**
         * This method will try to do "merge" relation with this new device and current map 'garraliaDevicesMapDB'
         * If any device property is null, use old device's existing data if any; else replace with new data
         * @param newDevice
         */
        public boolean updateGarraliaDevice(GarraliaDevice newDevice) {
            // Merge applies only to serials already in the map; an unknown serial returns false
            // and is not added, so new devices have to go through addGarraliaDevice.
            if (newDevice != null && !TextUtils.isEmpty(newDevice.getSerialNumber())
                    && garraliaDevicesMap.containsKey(newDevice.getSerialNumber())) {
                GarraliaDevice oldDevice = garraliaDevicesMap.get(newDevice.getSerialNumber());  //From Map.
                // Each blank field of newDevice is filled from the stored device, then newDevice
                // itself becomes the map entry, so the caller's object is changed and kept.
                if (TextUtils.isEmpty(newDevice.getFriendlyName()) && !TextUtils.isEmpty(oldDevice.getFriendlyName())) {
                    newDevice.setFriendlyName(oldDevice.getFriendlyName());
                }
                if (TextUtils.isEmpty(newDevice.getGarraliaModelName()) && !TextUtils.isEmpty(oldDevice.getGarraliaModelName())) {
                    newDevice.setTVModelName(oldDevice.getGarraliaModelName());
                }
                if (TextUtils.isEmpty(newDevice.getDeviceId()) && !TextUtils.isEmpty(oldDevice.getDeviceId())) {
                    newDevice.setDeviceId(oldDevice.getDeviceId());
                }
                if (TextUtils.isEmpty(newDevice.getWifiMacAddress()) && !TextUtils.isEmpty(oldDevice.getWifiMacAddress())) {
                    newDevice.setWifiMacAddress(oldDevice.getWifiMacAddress());
                }
                if (TextUtils.isEmpty(newDevice.getEthernetMacAddress()) && !TextUtils.isEmpty(oldDevice.getEthernetMacAddress())) {
                    newDevice.setEthernetMacAddress(oldDevice.getEthernetMacAddress());
                }
                if (TextUtils.isEmpty(newDevice.getAuthToken()) && !TextUtils.isEmpty(oldDevice.getAuthToken())) {
                    newDevice.setAuthToken(oldDevice.getAuthToken());
                }
                if (TextUtils.isEmpty(newDevice.getBluetoothMac()) && !TextUtils.isEmpty(oldDevice.getBluetoothMac())) {
                    newDevice.setBluetoothMac(oldDevice.getBluetoothMac());
                }
                if (newDevice.getGarraliaDeviceInfo() == null && oldDevice.getGarraliaDeviceInfo() != null) {
                    newDevice.setGarraliaDeviceInfo(oldDevice.getGarraliaDeviceInfo());
                }

                // Replaces the stored device; any field not copied above comes from newDevice
                // only.
                garraliaDevicesMap.put(newDevice.getSerialNumber(), newDevice);
                return true;
            }

            return false;
        }

        /**
         * This method will try to do "merge" relation with all newDevices and current map 'garraliaDevicesMapDB'
         * Also, we'll remember whether we have to write to DB after trying to update all devices
         * @param newDevices
         */
        public boolean updateGarraliaDevices(List<GarraliaDevice> newDevices) {
            boolean updateCacheResult = false;
            if (newDevices != null && !newDevices.isEmpty()) {
                for (GarraliaDevice device : newDevices) {
                    if (updateGarraliaDevice(device)) {
                        updateCacheResult = true;
                    }
                }
            }

            return updateCacheResult;
        }
    }

}
