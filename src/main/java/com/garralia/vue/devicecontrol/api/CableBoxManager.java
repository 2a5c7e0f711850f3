/*
 * Keeps a process-wide record of every cable box the app has ever seen, keyed by serial number,
 * and persists it as a single JSON string in the CachedItem table. Gson writes only the exposed
 * map inside the nested CableBoxesMapDB, and each mutation rewrites the stored JSON only when the
 * nested method returns true. For the Wi-Fi network the device is on, identified by BSSID, the
 * boxes are split into a bound map and a known map. updateWifiInfo clears those maps when the
 * network changes and rebuilds them from the stored JSON through updateCurrentCableBoxes and
 * setupMapping. Discovery first marks this network's boxes unavailable and then hands the provider
 * constants to ProviderDiscoveryManager. The class also implements ICacheStorage directly against
 * SQLite through Cupboard and one compiled INSERT OR REPLACE statement.
 */
package com.garralia.vue.devicecontrol.api;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.CupboardDbHelper;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.WifiUtils;
import com.garralia.vue.devicecontrol.device.DishJoeyUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishUPNPDevice;
import com.garralia.vue.devicecontrol.discovery.ProviderConstants;
import com.garralia.vue.devicecontrol.discovery.ProviderDiscoveryManager;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderService;
import com.garralia.vue.model.api.ICacheStorage;
import com.garralia.vue.model.model.CachedItem;
import com.garralia.vue.model.model.ProviderLineupInfo;
import com.garralia.vue.model.model.util.Callback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Singleton that tracks cable boxes across Wi-Fi networks. All boxes ever seen are persisted as
 * one JSON blob under GARRALIA_CABLE_BOX_MAP_CACHE_KEY in the CachedItem table, and the boxes for the
 * current BSSID are exposed as a bound map and a known map.
 */
public class CableBoxManager implements ICacheStorage {

    /**
     * Boxes for the current BSSID whose bound flag is set, plus every virtual device, keyed by
     * serial number; static so the nested map class reaches the same map even after it is replaced
     * by a freshly deserialized instance.
     */
    private static Map<String, CableBoxUPNPDevice> mCurrentBoundCableBoxes;
    /**
     * Boxes seen on the current BSSID that are not bound; getKnownCableBoxes returns this same map
     * rather than a copy, so callers see later changes.
     */
    private static Map<String, CableBoxUPNPDevice> mCurrentKnownCableBoxes;
    /**
     * Set together with mWifiBSSID in updateWifiInfo, and both are set to null when Wi-Fi is not
     * connected.
     */
    private String mWifiSSID;
    private String mWifiBSSID;
    private Gson mGson;
    private CableBoxesMapDB mCableBoxesMapDB;
    private List<CableBoxObserver> mObservers;
    private CupboardDbHelper mDBHelper;
    /**
     * Compiled lazily by the first saveCachedItem call and then reused with fresh bindings for
     * every later save.
     */
    private SQLiteStatement sqlUpdateCacheItem = null;
    private DirecTVProviderManager mDirecTVManager;
    private DishProviderManager mDishManager;
    /**
     * Maps a discovery identifier to the service that supplies its ProviderConstants; the String
     * overload of discoverUpdateCableBoxes looks its argument up here.
     */
    private Map<String, ContentProviderService> mContentProviderServices;


    /**
     * The order matters: the maps, the DB helper and the provider managers must exist before the
     * updateWifiInfo call at the end, because that call clears the group maps and may read the
     * stored JSON back.
     */
    private CableBoxManager() {
        mCurrentBoundCableBoxes = new ArrayMap<>();
        mCurrentKnownCableBoxes = new ArrayMap<>();
        mCableBoxesMapDB = new CableBoxesMapDB();

        mDishManager = DishProviderManager.getInstance();
        mDirecTVManager = DirecTVProviderManager.getInstance();

        // Only fields marked @Expose are written, so the cable-box map is stored and the
        // selected-box reference is rebuilt on load; the registered adapter handles every
        // CableBoxUPNPDevice value while reading.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(CableBoxUPNPDevice.class, new CableBoxUPNPDeserializer());
        mGson = gsonBuilder.create();

        mObservers = new ArrayList<>();
        mDBHelper = AppContext.getInstance().getDbHelper();

        // Anonymous ArrayMap subclass filled in its initializer block; its iteration order sets
        // the order of the provider constants that the no-argument discovery passes on.
        mContentProviderServices = new ArrayMap<String, ContentProviderService>() {{
            put("VUE-DISH", mDishManager);
            put("VUE-DIRECTV", mDirecTVManager);
        }};

        // Picks up the network the device is on at startup, which loads that network's boxes if a
        // BSSID is available.
        updateWifiInfo(AppContext.getInstance().getContext());
    }

    /**
     * The holder class is first initialized here, so the constructor runs once, on first use,
     * under the JVM's class-initialization locking.
     */
    public static CableBoxManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Called synchronously on the caller's thread, in the order the observers were registered.
     */
    private void notifyObserversOnNewDevice(CableBoxUPNPDevice cableBoxUPNPDevice) {
        for (CableBoxObserver observer : mObservers) {
            observer.onNewDeviceFound(cableBoxUPNPDevice);
        }
    }

    /**
     * Clearing comes first so that no boxes from the previous network remain when there is no
     * BSSID and no reload happens.
     */
    private void refreshCurrentDevicesGroup() {
        mCableBoxesMapDB.clearCurrentDevicesGroup();
        if (!TextUtils.isEmpty(mWifiBSSID)) {
            updateCurrentCableBoxes();
        }
    }

    private void writeCableBoxesMapToDB() {
        // The expiry is Long.MAX_VALUE, so isCacheExpired never reports this entry as expired:
        // that value is always greater than System.currentTimeMillis().
        CachedItem cachedItem = new CachedItem(CableBoxesMapDB.GARRALIA_CABLE_BOX_MAP_CACHE_KEY, Long.MAX_VALUE, mGson.toJson(mCableBoxesMapDB));
        saveCachedItem(cachedItem);
    }

    /**
     * Ignores null devices and devices without a serial number, since the serial number is the map
     * key.
     */
    public void addToCachedCableBoxes(CableBoxUPNPDevice cableBoxUPNPDevice) {
        if (cableBoxUPNPDevice != null && !TextUtils.isEmpty(cableBoxUPNPDevice.getSerialNumber())) {
            // Tags the box with the current BSSID before the comparison in addCableBox, so a box
            // seen on a new network counts as changed; with no Wi-Fi this passes null.
            cableBoxUPNPDevice.addNetworkBSSID(mWifiBSSID);
            if (mCableBoxesMapDB.addCableBox(cableBoxUPNPDevice)) {
                writeCableBoxesMapToDB();
            }
            // Observers are told even when addCableBox returned false and nothing was stored.
            notifyObserversOnNewDevice(cableBoxUPNPDevice);
        }
    }

    /**
     * Empties only the full map; the bound and known maps and the selected box are left as they
     * are until the next refresh.
     */
    public void clearAllCachedCableBoxes() {
        mCableBoxesMapDB.clearCableBoxes();
        writeCableBoxesMapToDB();
    }

    /**
     * Does not touch the database and always reports 0 removed items.
     */
    @Override
    public int clearExpired() {
        return 0;
    }

    /**
     * Deletes by the row's Cupboard id; an item with a null id is passed through to Cupboard
     * unchanged.
     */
    @Override
    public void deleteCachedItem(CachedItem item) {
        deleteCachedItem(item.getCupboardId());
    }

    /**
     * The partial flag is ignored here and in the other partial overloads.
     */
    @Override
    public void deleteCachedItem(CachedItem item, boolean partial) {
        deleteCachedItem(item);
    }

    @Override
    public void deleteCachedItem(Long cupboardId) {
        Cupboard cupboard = cupboard();
        cupboard.withDatabase(mDBHelper.getWritableDatabase()).delete(CachedItem.class, cupboardId);
    }

    /**
     * Looks the row up first so that a key with no row is a no-op rather than a delete.
     */
    @Override
    public void deleteCachedItem(String cacheKey) {
        CachedItem cachedItem = getCachedItem(cacheKey);
        if (cachedItem != null) {
            deleteCachedItem(cachedItem);
        }
    }

    @Override
    public void deleteCachedItem(String cacheKey, boolean partial) {
        deleteCachedItem(cacheKey);
    }

    /**
     * Removes CachedItem rows through a single Cupboard selection, which covers the cable-box JSON
     * row as well as any other cached entries.
     */
    @Override
    public void deleteCachedItems() {
        Cupboard cupboard = cupboard();
        Logger.log(getClass(), "settingx", "Delete all cache");
        DatabaseCompartment modelDatabaseCompartment = cupboard.withDatabase(mDBHelper.getWritableDatabase());
        modelDatabaseCompartment.delete(CachedItem.class, "cacheKey != ?", "");
    }

    /**
     * Refreshing the Wi-Fi info first means a network change reloads the group before availability
     * is reset; with no BSSID nothing is marked or discovered.
     */
    public void discoverUpdateCableBoxes() {
        updateWifiInfo(AppContext.getInstance().getContext());
        if (!TextUtils.isEmpty(mWifiBSSID)) {
            // Discovery starts from every non-virtual box on this network being marked
            // unavailable.
            mCableBoxesMapDB.setUnavailabilityForGroup(mWifiBSSID);

            // One slot per registered service, filled in the map's iteration order, so the array
            // has two entries.
            ProviderConstants[] providerModels = new ProviderConstants[mContentProviderServices.size()];
            int i = 0;
            for (ContentProviderService contentProviderService : mContentProviderServices.values()) {
                providerModels[i] = contentProviderService.getProviderConstants();
                i++;
            }

            // Any exception from getting the discovery manager or starting discovery is printed
            // and dropped, and the boxes stay marked unavailable.
            try {
                ProviderDiscoveryManager discoverManager = ProviderDiscoveryManager.getInstance(AppContext.getInstance().getContext());
                discoverManager.discover(providerModels);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * sUsn is a key of mContentProviderServices; with an unknown key this network's boxes are
     * still marked unavailable, but no discovery starts.
     */
    public void discoverUpdateCableBoxes(String sUsn) {
        updateWifiInfo(AppContext.getInstance().getContext());
        if (!TextUtils.isEmpty(mWifiBSSID) && sUsn != null && !sUsn.isEmpty()) {
            mCableBoxesMapDB.setUnavailabilityForGroup(mWifiBSSID);

            ProviderConstants model = null;
            // The map lookup is repeated for the value; with an unknown key model stays null and
            // the discovery block below is skipped.
            if (mContentProviderServices.get(sUsn) != null) {
                model = mContentProviderServices.get(sUsn).getProviderConstants();
            }

            if (model != null) {
                try {
                    ProviderDiscoveryManager discoverManager = ProviderDiscoveryManager.getInstance(AppContext.getInstance().getContext());

                    discoverManager.discover(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Searches every box ever stored, not only the current network's.
     */
    public CableBoxUPNPDevice findCableBox(String deviceSerialNumber) {
        return mCableBoxesMapDB.getCableBox(deviceSerialNumber);
    }

    /**
     * Concatenates the per-type results in argument order; repeating a type, even in another case
     * such as "a" and "A", adds each matching box twice.
     */
    public List<CableBoxUPNPDevice> findCableBoxesByMultipleTypes(String... deviceTypes) {
        List<CableBoxUPNPDevice> matchingCableBoxesList = new ArrayList<>();

        for (String deviceType : deviceTypes) {
            List<CableBoxUPNPDevice> currentCableBoxes = mCableBoxesMapDB.getCableBoxesOfType(deviceType);
            matchingCableBoxesList.addAll(currentCableBoxes);
        }

        return matchingCableBoxesList;
    }

    public List<CableBoxUPNPDevice> findCableBoxesByType(String deviceType) {
        return mCableBoxesMapDB.getCableBoxesOfType(deviceType);
    }

    /**
     * Returns the live static map itself, so later changes show through and changes made by the
     * caller change the manager's state.
     */
    public Map<String, CableBoxUPNPDevice> getBoundCableBoxes() {
        return mCableBoxesMapDB.getBoundCableBoxesMap();
    }

    /**
     * The writable handle is used for reads as well; get() returns null when no row matches.
     */
    @Override
    public CachedItem getCachedItem(String cacheKey) {
        Cupboard cupboard = cupboard();
        return cupboard.withDatabase(mDBHelper.getWritableDatabase()).query(CachedItem.class)
                .withSelection("cacheKey = ?", cacheKey)
                .get();
    }

    @Override
    public CachedItem getCachedItem(String cacheKey, boolean partial) {
        return getCachedItem(cacheKey);
    }

    /**
     * Null until a bound, selected box has been loaded by setupMapping or chosen through
     * setCurrentCableBox.
     */
    public CableBoxUPNPDevice getCurrentCableBox() {
        return mCableBoxesMapDB.getCurrentCableBox();
    }

    /**
     * Returns every stored box of the joey device class whose getHopperSerial matches, ignoring
     * case, on any network.
     */
    public List<CableBoxUPNPDevice> getJoeysForHopper(String serialNumber) {
        return mCableBoxesMapDB.getJoeysForHopper(serialNumber);
    }

    /**
     * The JSON projection limits the columns read; when no row matches, an empty string is
     * returned, which updateCurrentCableBoxes treats as having no stored map.
     */
    @Override
    public String getJsonString(String cacheKey) {
        Cupboard cupboard = cupboard();
        CachedItem item = cupboard.withDatabase(mDBHelper.getWritableDatabase())
                .query(CachedItem.class)
                .withProjection(CachedItem.getJSONProjection())
                .withSelection("cacheKey = ?", cacheKey)
                .get();
        if (item != null) {
            return item.getJson();
        }
        return "";
    }

    public Map<String, CableBoxUPNPDevice> getKnownCableBoxes() {
        return mCableBoxesMapDB.getKnownCableBoxesMap();
    }

    public String getWifiBSSID() {
        return mWifiBSSID;
    }

    public String getWifiSSID() {
        return mWifiSSID;
    }

    /**
     * Reads only the minimal projection; a missing row counts as expired.
     */
    @Override
    public Boolean isCacheExpired(String cacheKey) {
        Cupboard cupboard = cupboard();
        CachedItem item = cupboard.withDatabase(mDBHelper.getWritableDatabase())
                .query(CachedItem.class)
                .withProjection(CachedItem.getMinProjection())
                .withSelection("cacheKey = ?", cacheKey)
                .get();

        if (item == null) {
            return true;
        } else {
            // Expired unless the expiry is strictly in the future: with expires equal to the
            // current millisecond the result is true.
            return item.getExpires() > System.currentTimeMillis() ? false : true;
        }
    }

    /**
     * contains uses equals, so an observer that is already registered is not added a second time.
     */
    public void registerObserver(CableBoxObserver cableBoxObserver) {
        if (!mObservers.contains(cableBoxObserver)) {
            mObservers.add(cableBoxObserver);
        }
    }

    /**
     * Empty serial numbers are ignored, and the JSON is rewritten only if the box was actually
     * stored.
     */
    public void removeCachedCableBox(String deviceSerialNumber) {
        if (!TextUtils.isEmpty(deviceSerialNumber)) {
            if (mCableBoxesMapDB.removeCableBox(deviceSerialNumber)) {
                writeCableBoxesMapToDB();
            }
        }
    }

    /**
     * Passing null clears the selection in both the full map and the bound map and then rewrites
     * the JSON.
     */
    public void removeCurrentCableBox() {
        setCurrentCableBox(null);
    }

    /**
     * Writes the row directly through SQL instead of through Cupboard, binding the four columns by
     * position.
     */
    @Override
    public void saveCachedItem(CachedItem item) {
        // Compiling happens only once; the statement is then kept for later saves.
        if (sqlUpdateCacheItem == null) {
            sqlUpdateCacheItem = mDBHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO CachedItem" +
                    " ( _id, cacheKey, json, expires ) " +
                    "VALUES ( ?,?,?,? )");
        }

        if (sqlUpdateCacheItem != null) {
            sqlUpdateCacheItem.clearBindings();

            // With a null id SQLite assigns a new _id; with an existing id the row with that _id
            // is replaced.
            if (item.getCupboardId() == null) {
                sqlUpdateCacheItem.bindNull(1);
            } else {
                sqlUpdateCacheItem.bindLong(1, item.getCupboardId());
            }

            sqlUpdateCacheItem.bindString(2, item.getCacheKey());
            sqlUpdateCacheItem.bindString(3, item.getJson());
            sqlUpdateCacheItem.bindLong(4, item.getExpires());

            // Runs synchronously on the calling thread.
            sqlUpdateCacheItem.executeInsert();
            Log.i("Cache", "Saved item to DB: " + item.getCacheKey());
        }
    }

    /**
     * Each item is saved with its own statement execution; no transaction is opened around the
     * loop.
     */
    @Override
    public void saveCachedItems(List<CachedItem> items) {
        for (CachedItem item : items) {
            saveCachedItem(item);
        }
    }

    /**
     * The JSON is rewritten whenever the serial number is stored, even if the box is not in the
     * current network's maps.
     */
    public void setCableBoxBoundState(String deviceSerialNumber, boolean boundState) {
        if (mCableBoxesMapDB.setCableBoxBoundState(deviceSerialNumber, boundState)) {
            writeCableBoxesMapToDB();
        }
    }

    /**
     * Everything below runs only when the selection actually changed; choosing the box that is
     * already selected returns false and writes nothing.
     */
    public void setCurrentCableBox(@Nullable String deviceSerialNumber) {
        if (mCableBoxesMapDB.updateCurrentCableBox(deviceSerialNumber)) {
            if (!TextUtils.isEmpty(deviceSerialNumber)) {
                CableBoxUPNPDevice currentCableBox = findCableBox(deviceSerialNumber);
                if (currentCableBox != null) {
                    // A box of the DishUPNPDevice class is also handed to the provider manager as
                    // its current device.
                    if (currentCableBox instanceof DishUPNPDevice) {
                        mDishManager.setCurrentDishDevice((DishUPNPDevice) currentCableBox);
                    }
                    // The lineup is sent to the server only when the box has a postal code and a
                    // lineup id of zero or more; -1 or any lower value skips it.
                    if (!TextUtils.isEmpty(currentCableBox.getServicePostalCode()) && currentCableBox.getProviderLineupId() > -1) {
                        updateServerUserLineupId(currentCableBox);
                    }
                }
            }
            // Runs for a cleared selection as well as a new one, so the selected flags are saved.
            writeCableBoxesMapToDB();
        }
    }

    /**
     * Computes an HMAC-SHA1 of the UTF-8 bytes of data, using the Base64-decoded key, and returns
     * the result Base64-encoded.
     */
    public String sha1(String data, String key) {
        try {
            // A key that is not valid Base64 throws here and ends in the catch below, so the
            // method returns null.
            byte[] decodedKey = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec secretKeySpec = new SecretKeySpec(decodedKey, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);

            byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

            // The 20-byte HMAC becomes 28 Base64 characters, and Base64.DEFAULT appends a line
            // break that trim removes.
            return new String(Base64.encode(rawHmac, Base64.DEFAULT), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removing an observer that was never registered does nothing.
     */
    public void unRegisterObserver(CableBoxObserver cableBoxObserver) {
        mObservers.remove(cableBoxObserver);
    }

    /**
     * The update is matched on getDeviceId rather than on the serial number used by the other
     * methods.
     */
    public void updateCableBox(CableBoxUPNPDevice cableBoxUPNPDevice) {
        if (mCableBoxesMapDB.updateCableBox(cableBoxUPNPDevice)) {
            writeCableBoxesMapToDB();
        }
    }

    /**
     * Rewrites the JSON once if at least one of the devices was found and replaced.
     */
    public void updateCableBoxes(List<CableBoxUPNPDevice> currentUPNPDevices) {
        if (mCableBoxesMapDB.updateCableBoxes(currentUPNPDevices)) {
            writeCableBoxesMapToDB();
        }
    }

    /**
     * Replaces the whole nested map object with the stored copy, then rebuilds the bound and known
     * maps and the current box for the current BSSID; with no BSSID or no stored JSON, the current
     * object is kept.
     */
    public void updateCurrentCableBoxes() {
        if (!TextUtils.isEmpty(mWifiBSSID)) {
            String cableBoxesMapCacheJson = getJsonString(CableBoxesMapDB.GARRALIA_CABLE_BOX_MAP_CACHE_KEY);
            if (!TextUtils.isEmpty(cableBoxesMapCacheJson)) {
                // The deserialized instance has no selected-box reference, because that field is
                // not exposed, so setupMapping must run right after to set it again.
                mCableBoxesMapDB = mGson.fromJson(cableBoxesMapCacheJson, CableBoxesMapDB.class);
                mCableBoxesMapDB.setupMapping(mWifiBSSID);
            }
        }
    }

    /**
     * Sends the postal code and lineup id asynchronously; the callback only logs the outcome and
     * changes no state here.
     */
    public void updateServerUserLineupId(CableBoxUPNPDevice currentCableBox) {
        ProviderLineupInfo.setUserLineupId(currentCableBox.getServicePostalCode(), currentCableBox.getProviderLineupId(), new Callback<Long>() {
            @Override
            public void failure() {
                Log.e("CableBoxManager",
                        "Error setting the ProviderLineup");
            }

            @Override
            public void success(@Nullable Long value) {
                Log.v("CableBoxManager",
                        String.format("Set the User Provider LineupId: %d", value));

            }
        });
    }

    /**
     * A BSSID is kept only while the supplicant state maps to CONNECTED or OBTAINING_IPADDR; any
     * other state, or no WifiInfo, counts as being off Wi-Fi.
     */
    public void updateWifiInfo(Context context) {
        boolean clearWifiInfo = true;
        WifiInfo wifiInfo = WifiUtils.getWifiInfo(context);
        if (wifiInfo != null) {
            // The supplicant state is turned into a NetworkInfo detailed state so that it can be
            // compared with the connection states below.
            NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            // need to check both as we can be on either
            if (detailedState == NetworkInfo.DetailedState.CONNECTED ||
                    detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                // check to see if we changed BSSID groups, which would require a refresh
                if (TextUtils.isEmpty(mWifiBSSID) || !mWifiBSSID.equalsIgnoreCase(wifiInfo.getBSSID())) {
                    // Runs only when there was no BSSID before or the new one differs, ignoring
                    // case, so staying on the same access point keeps the loaded group.
                    mWifiSSID = wifiInfo.getSSID();
                    mWifiBSSID = wifiInfo.getBSSID();
                    refreshCurrentDevicesGroup();
                }
                clearWifiInfo = false;
            }
        }
        // Off Wi-Fi, each call clears the names and refreshes the group, which leaves the bound
        // and known maps empty and the current box null.
        if (clearWifiInfo) {
            mWifiSSID = null;
            mWifiBSSID = null;
            refreshCurrentDevicesGroup();
        }
    }

    public interface CableBoxObserver {
        /**
         * Called whenever a cable box with a serial number is passed to
         * {@link CableBoxManager#addToCachedCableBoxes(CableBoxUPNPDevice)}.
         *
         * @param cableBox the cable box that was found
         */
        void onNewDeviceFound(CableBoxUPNPDevice cableBox);

    }

    /**
     * Inner class whose only exposed field is the full map; because it is not static, it works on
     * the outer class's static bound and known maps.
     */
    private class CableBoxesMapDB {
        /**
         * The cacheKey column value of the row that holds this object's JSON.
         */
        public static final String GARRALIA_CABLE_BOX_MAP_CACHE_KEY = "garralia.vue.cableboxes";
        /**
         * All boxes from every network, keyed by serial number, and the only part written to the
         * database.
         */
        @Expose
        @SerializedName("cableBoxesMap")
        private Map<String, CableBoxUPNPDevice> cableBoxesMap;
        /**
         * The bound, selected box for the current network, rebuilt by setupMapping or set by the
         * selection methods.
         */
        private CableBoxUPNPDevice mCurrentCableBox;

        public CableBoxesMapDB() {
            cableBoxesMap = new ArrayMap<>();
        }

        /**
         * Succeeds only for a stored box that is bound and not yet selected, and unselects any
         * other selected box first, so at most one box in the full map is marked selected this
         * way.
         */
        private boolean setSelectedCableBox(@Nullable String deviceSerialNumber) {
            if (!TextUtils.isEmpty(deviceSerialNumber) && cableBoxesMap.containsKey(deviceSerialNumber)) {
                // A box that is already selected returns false, which lets callers treat
                // re-selecting it as no change.
                if (cableBoxesMap.get(deviceSerialNumber).isBound() && !cableBoxesMap.get(deviceSerialNumber).isSelected()) {
                    // first unselect the current box
                    removeSelectedCableBox();
                    // then select the new box
                    cableBoxesMap.get(deviceSerialNumber).setSelectedState(true);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Returns true when the box is new, or when it is already stored and isEqual holds;
         * returns false when the stored box with this serial number fails isEqual.
         */
        public boolean addCableBox(CableBoxUPNPDevice newCableBoxUPNPDevice) {
            String newDeviceSerialNumber = newCableBoxUPNPDevice.getSerialNumber();

            // check to see if we have the device in the cache
            if (!cableBoxesMap.containsKey(newDeviceSerialNumber)) {
                // A new box goes into the known map whatever its bound flag, and is not checked
                // against the current BSSID.
                cableBoxesMap.put(newDeviceSerialNumber, newCableBoxUPNPDevice);

                mCurrentKnownCableBoxes.put(newDeviceSerialNumber, newCableBoxUPNPDevice);

                return true;
            } else {
                CableBoxUPNPDevice currentCableBoxInDB = cableBoxesMap.get(newDeviceSerialNumber);
                // isEqual decides whether this is the same device; if it is not, nothing is
                // replaced.
                if (currentCableBoxInDB.isEqual(newCableBoxUPNPDevice)) {
                    // Carries state over from the stored box onto the newly discovered object
                    // before the two are compared.
                    newCableBoxUPNPDevice.updateFrom(currentCableBoxInDB);

                    // Matching host address, BSSID list and availability means no map is changed,
                    // but the method still returns true, so the caller rewrites the JSON.
                    if (currentCableBoxInDB.getIpAddress().getHostAddress().equalsIgnoreCase(
                            newCableBoxUPNPDevice.getIpAddress().getHostAddress()) &&
                            currentCableBoxInDB.getNetworkBSSIDList().equals(newCableBoxUPNPDevice.getNetworkBSSIDList()) &&
                            currentCableBoxInDB.isAvailable() == newCableBoxUPNPDevice.isAvailable()) {
                        // nothing changed, don't proceed with modifying the boxes
                    } else {
                        cableBoxesMap.put(newDeviceSerialNumber, newCableBoxUPNPDevice);

                        if (newCableBoxUPNPDevice.isBound()) {
                            mCurrentBoundCableBoxes.put(newDeviceSerialNumber, newCableBoxUPNPDevice);
                        } else {
                            mCurrentKnownCableBoxes.put(newDeviceSerialNumber, newCableBoxUPNPDevice);
                        }

                        if (newCableBoxUPNPDevice.isSelected()) {
                            mCurrentCableBox = newCableBoxUPNPDevice;
                        }
                    }

                    // For example, a stored box whose IP address changed is replaced in the full
                    // map and moved into the bound or known map according to its bound flag.
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Leaves the bound and known maps and the selected box untouched.
         */
        public void clearCableBoxes() {
            cableBoxesMap.clear();
        }

        /**
         * Resets the per-network state and leaves the full map, and therefore the stored JSON,
         * unchanged.
         */
        public void clearCurrentDevicesGroup() {
            mCurrentCableBox = null;
            mCurrentBoundCableBoxes.clear();
            mCurrentKnownCableBoxes.clear();
        }

        public Map<String, CableBoxUPNPDevice> getBoundCableBoxesMap() {
            return mCurrentBoundCableBoxes;
        }

        /**
         * Returns null for an unknown or null serial number, since ArrayMap accepts a null key
         * lookup.
         */
        public CableBoxUPNPDevice getCableBox(String deviceSerialNumber) {
            return cableBoxesMap.get(deviceSerialNumber);
        }

        public Map<String, CableBoxUPNPDevice> getCableBoxesMap() {
            return cableBoxesMap;
        }

        /**
         * Compares types ignoring case over every stored box; a box whose type is null would throw
         * here.
         */
        public List<CableBoxUPNPDevice> getCableBoxesOfType(String deviceType) {
            List<CableBoxUPNPDevice> cableBoxesOfType = new ArrayList<>();

            for (CableBoxUPNPDevice cableBoxUPNPDevice : cableBoxesMap.values()) {
                if (cableBoxUPNPDevice.getDeviceType().equalsIgnoreCase(deviceType)) {
                    cableBoxesOfType.add(cableBoxUPNPDevice);
                }
            }

            return cableBoxesOfType;
        }

        public CableBoxUPNPDevice getCurrentCableBox() {
            return mCurrentCableBox;
        }

        public List<CableBoxUPNPDevice> getJoeysForHopper(String serialNumber) {
            List<CableBoxUPNPDevice> joeysForHopperList = new ArrayList<>();

            for (CableBoxUPNPDevice cableBoxUPNPDevice : cableBoxesMap.values()) {
                if (cableBoxUPNPDevice instanceof DishJoeyUPNPDevice) {
                    DishJoeyUPNPDevice currentJoey = (DishJoeyUPNPDevice) cableBoxUPNPDevice;
                    if (currentJoey.getHopperSerial().equalsIgnoreCase(serialNumber)) {
                        joeysForHopperList.add(currentJoey);
                    }
                }
            }

            return joeysForHopperList;
        }

        public Map<String, CableBoxUPNPDevice> getKnownCableBoxesMap() {
            return mCurrentKnownCableBoxes;
        }

        /**
         * Removes the box from the full map and from whichever of the bound or known maps holds
         * it; the selected-box reference is not cleared.
         */
        public boolean removeCableBox(@NonNull String deviceSerialNumber) {
            if (!TextUtils.isEmpty(deviceSerialNumber) && cableBoxesMap.containsKey(deviceSerialNumber)) {
                cableBoxesMap.remove(deviceSerialNumber);

                // A serial number is expected to be in at most one of the two group maps, so only
                // the first one that matches is changed.
                if (mCurrentBoundCableBoxes.containsKey(deviceSerialNumber)) {
                    mCurrentBoundCableBoxes.remove(deviceSerialNumber);
                } else if (mCurrentKnownCableBoxes.containsKey(deviceSerialNumber)) {
                    mCurrentKnownCableBoxes.remove(deviceSerialNumber);
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Unselects only the first selected box in map order and stops; returns whether one was
         * found.
         */
        public boolean removeSelectedCableBox() {
            boolean cableBoxUnselected = false;

            for (Map.Entry<String, CableBoxUPNPDevice> cableBoxUPNPDeviceEntry : cableBoxesMap.entrySet()) {
                if (cableBoxUPNPDeviceEntry.getValue().isSelected()) {
                    cableBoxUPNPDeviceEntry.getValue().setSelectedState(false);
                    cableBoxUnselected = true;
                    break;
                }
            }

            return cableBoxUnselected;
        }

        /**
         * Unselects the given box only if it is currently selected; returns false for an unknown
         * serial number or a box that is not selected.
         */
        public boolean removeSelectedCableBox(@Nullable String deviceSerialNumber) {
            if (!TextUtils.isEmpty(deviceSerialNumber) && cableBoxesMap.containsKey(deviceSerialNumber)) {
                if (cableBoxesMap.get(deviceSerialNumber).isSelected()) {
                    cableBoxesMap.get(deviceSerialNumber).setSelectedState(false);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Changes only the entry in the full map; the group maps are not touched.
         */
        public void setAvailability(String deviceSerialNumber, boolean availability) {
            if (!TextUtils.isEmpty(deviceSerialNumber) && cableBoxesMap.containsKey(deviceSerialNumber)) {
                cableBoxesMap.get(deviceSerialNumber).setAvailablility(availability);
            }
        }

        /**
         * Sets the flag in the full map, then moves the box between the group maps: for example, a
         * box in the known map given true is moved into the bound map, and a bound box given false
         * is moved into the known map.
         */
        public boolean setCableBoxBoundState(String deviceSerialNumber, boolean boundState) {
            if (cableBoxesMap.containsKey(deviceSerialNumber)) {
                cableBoxesMap.get(deviceSerialNumber).setBoundState(boundState);

                // The group map entry may be a different object from the full-map entry, so its
                // flag is set again before the move.
                if (mCurrentBoundCableBoxes.containsKey(deviceSerialNumber) && !boundState) {
                    mCurrentBoundCableBoxes.get(deviceSerialNumber).setBoundState(false);
                    mCurrentKnownCableBoxes.put(deviceSerialNumber, mCurrentBoundCableBoxes.get(deviceSerialNumber));
                    mCurrentBoundCableBoxes.remove(deviceSerialNumber);
                } else if (mCurrentKnownCableBoxes.containsKey(deviceSerialNumber) && boundState) {
                    mCurrentKnownCableBoxes.get(deviceSerialNumber).setBoundState(true);
                    mCurrentBoundCableBoxes.put(deviceSerialNumber, mCurrentKnownCableBoxes.get(deviceSerialNumber));
                    mCurrentKnownCableBoxes.remove(deviceSerialNumber);
                }

                // Returns true for any stored serial number, even when the box is in neither group
                // map and nothing moved.
                return true;
            } else {
                return false;
            }
        }

        /**
         * A null map is ignored, so cableBoxesMap never becomes null through this setter.
         */
        public void setCableBoxesMap(Map<String, CableBoxUPNPDevice> cableBoxesMap) {
            if (cableBoxesMap != null) {
                this.cableBoxesMap = cableBoxesMap;
            }
        }

        /**
         * Marks unavailable every non-virtual box whose BSSID list holds the given BSSID, in the
         * full map and in the group maps.
         */
        public void setUnavailabilityForGroup(String currentBSSID) {
            if (!TextUtils.isEmpty(currentBSSID)) {
                if (!cableBoxesMap.isEmpty()) {
                    for (Map.Entry<String, CableBoxUPNPDevice> cableBoxUPNPDeviceEntry : cableBoxesMap.entrySet()) {
                        // virtual devices keep their availability
                        if (!cableBoxUPNPDeviceEntry.getValue().isVirtualDevice() &&
                                cableBoxUPNPDeviceEntry.getValue().getNetworkBSSIDList().contains(currentBSSID)) {
                            // The group maps are updated separately as well, since they may hold
                            // different objects for the same serial number.
                            cableBoxUPNPDeviceEntry.getValue().setAvailablility(false);

                            if (mCurrentBoundCableBoxes.containsKey((cableBoxUPNPDeviceEntry.getKey()))) {
                                mCurrentBoundCableBoxes.get(cableBoxUPNPDeviceEntry.getKey()).setAvailablility(false);
                            } else if (mCurrentKnownCableBoxes.containsKey(cableBoxUPNPDeviceEntry.getKey())) {
                                mCurrentKnownCableBoxes.get(cableBoxUPNPDeviceEntry.getKey()).setAvailablility(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds the bound and known maps from the full map for one BSSID; when the full map is
         * empty, the group maps are left as they were, which after refreshCurrentDevicesGroup
         * means empty.
         */
        public void setupMapping(String currentBSSID) {
            if (!TextUtils.isEmpty(currentBSSID)) {
                if (!cableBoxesMap.isEmpty()) {
                    // Either map is created if null, so the loop below can always fill it.
                    if (mCurrentBoundCableBoxes == null) {
                        mCurrentBoundCableBoxes = new ArrayMap<>();
                    } else {
                        mCurrentBoundCableBoxes.clear();
                    }
                    if (mCurrentKnownCableBoxes == null) {
                        mCurrentKnownCableBoxes = new ArrayMap<>();
                    } else {
                        mCurrentKnownCableBoxes.clear();
                    }

                    for (Map.Entry<String, CableBoxUPNPDevice> cableBoxUPNPDeviceEntry : cableBoxesMap.entrySet()) {
                        CableBoxUPNPDevice currentCableBox = cableBoxUPNPDeviceEntry.getValue();
                        // Virtual devices go into the bound map whatever their BSSID list or bound
                        // flag.
                        if (currentCableBox.isVirtualDevice()) {
                            mCurrentBoundCableBoxes.put(cableBoxUPNPDeviceEntry.getKey(), currentCableBox);
                            if (currentCableBox.isSelected() && currentCableBox.isBound()) {
                                mCurrentCableBox = currentCableBox;
                            }
                        } else {
                            // only boxes seen on the current network
                            if (currentCableBox.getNetworkBSSIDList().contains(currentBSSID)) {
                                if (currentCableBox.isBound()) {
                                    mCurrentBoundCableBoxes.put(cableBoxUPNPDeviceEntry.getKey(), currentCableBox);
                                } else {
                                    mCurrentKnownCableBoxes.put(cableBoxUPNPDeviceEntry.getKey(), currentCableBox);
                                }
                                // A box becomes current only if it is both selected and bound; if
                                // several qualify, the last one in map order wins.
                                if (currentCableBox.isSelected() && currentCableBox.isBound()) {
                                    mCurrentCableBox = currentCableBox;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Replaces the stored object and the matching group map entry; an unknown device id
         * returns false and changes nothing.
         */
        public boolean updateCableBox(CableBoxUPNPDevice currentCableBox) {
            String deviceId = currentCableBox.getDeviceId();
            if (cableBoxesMap.containsKey(deviceId)) {

                cableBoxesMap.put(deviceId, currentCableBox);
                if (mCurrentBoundCableBoxes.containsKey(deviceId)) {
                    mCurrentBoundCableBoxes.put(deviceId, currentCableBox);
                } else if (mCurrentKnownCableBoxes.containsKey(deviceId)) {
                    mCurrentKnownCableBoxes.put(deviceId, currentCableBox);
                }

                // Keeps the selection on the replacement object: if the device ids match, ignoring
                // case, the new object is marked selected and becomes the current box.
                if (mCurrentCableBox != null && mCurrentCableBox.getDeviceId().equalsIgnoreCase(deviceId)) {
                    currentCableBox.setSelectedState(true);
                    mCurrentCableBox = currentCableBox;
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns true if at least one device was replaced; a null or empty list returns false.
         */
        public boolean updateCableBoxes(List<CableBoxUPNPDevice> newUPNPDevices) {
            if (newUPNPDevices != null && !newUPNPDevices.isEmpty()) {
                boolean modifiedCurrentMapCache = false;
                for (CableBoxUPNPDevice upnpDevice : newUPNPDevices) {
                    if (updateCableBox(upnpDevice)) {
                        modifiedCurrentMapCache = true;
                    }
                }
                return modifiedCurrentMapCache;
            } else {
                return false;
            }
        }

        /**
         * Returns true only when the selection changed: clearing an existing selection, or
         * selecting a stored, bound, unselected box that is also in the bound map.
         */
        public boolean updateCurrentCableBox(@Nullable String deviceSerialNumber) {
            if (deviceSerialNumber == null && mCurrentCableBox == null) {
                return false;
            } else {
                // Clearing unselects the current box in the full map and in the bound map, then
                // drops the reference.
                if (deviceSerialNumber == null) {
                    removeSelectedCableBox(mCurrentCableBox.getSerialNumber());
                    mCurrentBoundCableBoxes.get(mCurrentCableBox.getSerialNumber()).setSelectedState(false);

                    mCurrentCableBox = null;

                    return true;
                } else {
                    // With no current box, the new box must be selectable and must also be in the
                    // bound map; otherwise false is returned, even though the full map may already
                    // be marked.
                    if (mCurrentCableBox == null && setSelectedCableBox(deviceSerialNumber)) {
                        if (mCurrentBoundCableBoxes.get(deviceSerialNumber) != null) {
                            mCurrentBoundCableBoxes.get(deviceSerialNumber).setSelectedState(true);
                            mCurrentCableBox = mCurrentBoundCableBoxes.get(deviceSerialNumber);

                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // For example, with A current and B bound but not selected, B is selected
                        // in the full map, A is unselected and B selected in the bound map, and B
                        // becomes the current box.
                        if (setSelectedCableBox(deviceSerialNumber)) {
                            if (mCurrentBoundCableBoxes.get(deviceSerialNumber) != null &&
                                    mCurrentBoundCableBoxes.get(mCurrentCableBox.getSerialNumber()) != null) {
                                mCurrentBoundCableBoxes.get(mCurrentCableBox.getSerialNumber()).setSelectedState(false);
                                mCurrentBoundCableBoxes.get(deviceSerialNumber).setSelectedState(true);
                                mCurrentCableBox = mCurrentBoundCableBoxes.get(deviceSerialNumber);

                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder class initialized on first access, giving a lazily created single instance without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final CableBoxManager INSTANCE = new CableBoxManager();
    }
}
