/*
 * Describes a request for data by vibe handle, view context and expand level, and fills in its
 * data frame on demand. The expandIfNecessary overloads answer at once when every handle already
 * has frame data. Otherwise getData splits the handles by cache key into pending requests and
 * ready responses, asks CacheAsyncTask for the requests, and passes the result to fillDataHandles.
 * Anything still missing goes through the Requestor to ApiService, whose results are merged into
 * the same responses map. Both completion paths rebuild the list in the caller's order, register
 * frame dependencies and write the handles back to cache storage before calling success.
 */
package com.garralia.vue.model.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.api.CacheDependencyManager;
import com.garralia.vue.model.api.ICacheStorage;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataHandle extends DataModelBase {

    private static final String TAG = DataHandle.class.getSimpleName();
    /**
     * Used by getData for every lookup; fillDataHandles takes the requestor as a parameter rather
     * than reading this field.
     */
    private static final Requestor API_REQUESTOR = new Requestor();

    public static final String INTENT_KEY = "dataHandle";
    public static final String TITLE_INTENT_KEY = "title";
    public static final String IMAGE_HANDLE_KEY = "image";

    @SerializedName("Vibe")
    @Expose
    protected VibeHandle mVibeHandle;

    /**
     * Part of equals, hashCode and the cache key; the constructors taking a vibe handle set it to
     * 0.
     */
    @SerializedName("Expand")
    @Expose
    protected int mExpand;

    /**
     * Holds the fetched data but is left out of equals, hashCode and getCacheKey, so a handle with
     * and without its frame compares equal and shares one cache key.
     */
    @SerializedName("Frame")
    @Expose
    protected DataFrame mDataFrame;

    public DataHandle() {
        super(TypeId.DataHandle);
    }

    /**
     * The new handle shares the same VibeHandle and DataFrame objects as the source. DataModelBase
     * carries over pivot, link id, view context and suppress flag, but not metadata or the catalog
     * flag. A null source gives an empty handle.
     */
    public DataHandle(DataHandle dataHandle) {
        super(TypeId.DataHandle, dataHandle);
        if (dataHandle != null) {
            mVibeHandle = dataHandle.getVibeHandle();
            mExpand = dataHandle.getExpand();
            mDataFrame = dataHandle.getDataFrame();
        }
    }

    /**
     * viewContext must be non-null; only its numeric value is stored. No frame is set, so the
     * handle has to be expanded before its data can be read.
     */
    public DataHandle(VibeHandle vibeHandle, ViewContext viewContext) {
        this();
        mVibeHandle = vibeHandle;
        mViewContext = viewContext.getValue();
        mExpand = 0;
    }

    public DataHandle(VibeHandle vibeHandle, ViewContext viewContext, DataFrame dataFrame) {
        this();
        mVibeHandle = vibeHandle;
        mViewContext = viewContext.getValue();
        mDataFrame = dataFrame;
        mExpand = 0;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a DataHandle, including null, is unequal. The frame is ignored, so
        // an expanded handle equals its unexpanded form.
        if (!(o instanceof DataHandle)) return false;
        DataHandle dh = (DataHandle) o;
        return super.equals(o) &&
                (mVibeHandle == null ? dh.mVibeHandle == null : mVibeHandle.equals(dh.mVibeHandle)) &&
                mExpand == dh.mExpand;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int hashCode() {
        int code = super.hashCode();
        // Each step is (code * 33) ^ field, because addition binds tighter than ^. E.g. code 2 and
        // field 5 give (64 + 2) ^ 5 = 66 ^ 5 = 71.
        code = (code << 5) + code ^ (mVibeHandle == null ? 0 : mVibeHandle.hashCode());
        code = (code << 5) + code ^ (mExpand);
        return code;
    }

    /**
     * Null or empty lists count as not expanded, so the list overload of expandIfNecessary sends
     * them to getData instead of answering at once. One handle without frame data is enough to
     * return false.
     */
    private static boolean dataHandlesAreExpanded(List<DataHandle> dataHandles) {
        if (dataHandles == null || dataHandles.isEmpty()) {
            return false;
        }
        for (DataHandle dh : dataHandles) {
            if (!dh.hasDataFrame()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null handle goes to getData, which fails the callback.
     */
    public static void expandIfNecessary(DataHandle dataHandle, final Callback<DataHandle> callback) {
        if (dataHandle == null || !dataHandle.hasDataFrame()) {
            getData(dataHandle, callback);
        } else {
            callback.success(dataHandle);
        }
    }

    /**
     * Hands on the handle with its frame's data, and whether the handle had to be fetched (from
     * the cache or the network) rather than carrying its data already.
     */
    public abstract static class ExpandedDataHandleCallback<T> {
        public abstract void success(DataHandle originalObject, T expandedObject, Boolean networkHitOccured);

        public abstract void failure();
    }

    /**
     * Receives the frame's data, or null when the expansion failed.
     */
    public interface ExpandedDataListener {
        void onExpanded(DataModelBase result, Boolean wasExpanded);
    }

    @SuppressWarnings("unchecked")
    public static <T> void expandIfNecessary(final DataHandle dataHandle, final ExpandedDataHandleCallback<T> callback) {
        // Computed before the call because the callback receives the filled handle, not the
        // original whose frame state this records.
        final boolean fetched = dataHandle == null || !dataHandle.hasDataFrame();
        expandIfNecessary(dataHandle, new Callback<DataHandle>() {
            @Override
            public void success(DataHandle expanded) {
                // Unchecked cast: the frame's data is handed on as T with no type test, so a
                // mismatch shows up only where the caller uses the value.
                callback.success(dataHandle, (T) expanded.getFramePayload(), fetched);
            }

            @Override
            public void failure() {
                callback.failure();
            }
        });
    }

    public static void expandIfNecessary(final DataHandle dataHandle, final ExpandedDataListener listener) {
        final boolean fetched = dataHandle == null || !dataHandle.hasDataFrame();
        expandIfNecessary(dataHandle, new Callback<DataHandle>() {
            @Override
            public void success(DataHandle expanded) {
                listener.onExpanded(expanded.getFramePayload(), fetched);
            }

            @Override
            public void failure() {
                listener.onExpanded(null, false);
            }
        });
    }

    /**
     * Succeeds with the same list object when all handles already carry data. An empty list is not
     * treated as expanded and is still looked up.
     */
    public static void expandIfNecessary(List<DataHandle> dataHandles, final Callback<List<DataHandle>> callback) {
        if (dataHandles == null) {
            callback.failure();
        } else if (dataHandlesAreExpanded(dataHandles)) {
            callback.success(dataHandles);
        } else {
            getData(dataHandles, callback);
        }
    }

    /**
     * Both maps are keyed by cache key, so handles sharing a key collapse to the last one seen.
     */
    static void mapRequestsAndResponses(List<DataHandle> defs, Map<String, DataHandle> requests,
                                        Map<String, DataHandle> responses) {
        for (DataHandle handle : defs) {
            // handles that already carry a data frame count as responses, the rest still need a request
            if (handle.hasDataFrame()) {
                responses.put(handle.getCacheKey(), handle);
            } else {
                requests.put(handle.getCacheKey(), handle);
            }
        }
    }

    /**
     * Wraps one handle in a list and unwraps the first result. A null or empty result list counts
     * as failure.
     */
    private static void getData(final DataHandle definition, final Callback<DataHandle> callback) {
        if (definition == null) {
            callback.failure();
        } else {
            List<DataHandle> list = new ArrayList<>();
            list.add(definition);
            getData(list, new Callback<List<DataHandle>>() {
                @Override
                public void success(List<DataHandle> data) {
                    if (data == null || data.isEmpty()) {
                        callback.failure();
                    } else {
                        callback.success(data.get(0));
                    }
                }

                @Override
                public void failure() {
                    callback.failure();
                }
            });
        }
    }

    private static void getData(final List<DataHandle> definitions, final Callback<List<DataHandle>> callback) {
        if (definitions == null) {
            callback.failure();
        } else {
            // Read-only view of the caller's list, passed on as originalData, which fixes the
            // order of the returned handles.
            final List<DataHandle> immutable = Collections.unmodifiableList(definitions);
            final Map<String, DataHandle> requests = new HashMap<>();
            final Map<String, DataHandle> responses = new HashMap<>();
            DataHandle.mapRequestsAndResponses(immutable, requests, responses);
            // Only the keys of handles without frames are looked up. A cache failure is handled as
            // success with a null result, so fillDataHandles then requests all of them from the
            // API.
            new CacheAsyncTask<>(requests.keySet(),
                    new TypeToken<CacheAsyncTask<DataHandle>.CacheResult<DataHandle>>() {}.getType(),
                    new Callback<CacheAsyncTask<DataHandle>.CacheResult<DataHandle>>() {
                        @Override
                        public void success(CacheAsyncTask<DataHandle>.CacheResult<DataHandle> data) {
                            fillDataHandles(API_REQUESTOR, data, requests, responses, immutable, callback);
                        }

                        @Override
                        public void failure() {
                            fillDataHandles(API_REQUESTOR, null, requests, responses, immutable, callback);
                        }
                    }).go();
        }
    }

    /**
     * Results and failures pass straight through to the callback.
     */
    private static void makeAPICall(List<DataHandle> missed, final Callback<List<DataHandle>> callback) {
        ApiService.getInstance().getData(missed, new Callback<List<DataHandle>>() {
            @Override
            public void success(List<DataHandle> data) {
                callback.success(data);
            }

            @Override
            public void failure() {
                callback.failure();
            }
        });
    }

    /**
     * With a null cache result, every handle in requests counts as a cache miss and is requested
     * along with the handles already present in responses.
     */
    static void fillDataHandles(Requestor requestor, CacheAsyncTask<DataHandle>.CacheResult<DataHandle> cachedHandles,
                                Map<String, DataHandle> requests,
                                Map<String, DataHandle> responses,
                                List<DataHandle> originalData, Callback<List<DataHandle>> callback) {
        // A set, so a handle listed more than once is requested once; equality ignores the frame.
        Set<DataHandle> cacheMisses = new HashSet<>();
        if (cachedHandles != null) {
            Set<String> cacheKeyMisses = cachedHandles.getCacheKeyMisses();
            if (cacheKeyMisses != null && cacheKeyMisses.size() > 0) {
                for (String key : cacheKeyMisses) {
                    DataHandle request = requests.get(key);

                    //if it is a cache miss, and does not exist in responses or requests, add it
                    // to a list of cache misses.
                    if (!responses.containsKey(key) && !requests.containsKey(key)) {
                        cacheMisses.add(request);
                    }
                }
            }
            // Every original handle is checked. A cached copy with frame data replaces its entry
            // in responses; otherwise the handle becomes a miss, unless responses already holds it
            // because it arrived with its frame.
            for (DataHandle definition : originalData) {
                DataHandle cached = cachedHandles.getCacheResult(definition.getCacheKey());
                if (cached != null && cached.hasDataFrame()) {
                    responses.put(definition.getCacheKey(), cached);
                } else {
                    if (!responses.containsKey(definition.getCacheKey())) {
                        cacheMisses.add(definition);
                    }
                }
            }
            Logger.log(TAG, "Cache Misses: %d", cacheMisses.size());
            // This count includes handles that came with their frames, not only cache hits.
            Logger.log(TAG, "Cache Hits: %d", responses.size());
        } else {
            cacheMisses.addAll(requests.values());
        }
        // Any miss sends the whole set to the requestor, which completes the callback itself.
        if (!cacheMisses.isEmpty()) {
            requestor.makeRequest(cacheMisses, responses, originalData, callback);
        } else {
            // Results follow originalData order. A handle repeated there appears once per
            // occurrence, and a key with no response is logged and left out.
            List<DataHandle> returnData = new ArrayList<>();
            for (DataHandle dh : originalData) {
                DataHandle handle = responses.get(dh.getCacheKey());
                if (null != handle) {
                    returnData.add(handle);
                } else {
                    Logger.builder().tag(TAG).message("Data API Call: Should never happen").send();
                }
            }
            updateDependencies(returnData);
            callback.success(returnData);
        }
    }

    /**
     * Only handles with frame data are stored. Each is saved as the handle's Gson JSON under its
     * cache key with the frame's expiration time. Its frame dependencies are registered against
     * that key when a dependency manager exists. saveCachedItems is called even when the list is
     * empty.
     */
    private static void updateDependencies(List<DataHandle> returnData) {
        List<CachedItem> cacheableItems = new ArrayList<>();
        ICacheStorage cacheStorage = ApiService.getInstance().getCacheStorage();
        if (returnData != null) {
            Gson gson = AppContext.getInstance().getGson();
            for (DataHandle dh : returnData) {
                final DataFrame frame = dh.getDataFrame();
                if (dh.hasDataFrame()) {
                    String cacheKey = dh.getCacheKey();
                    CacheDependencyManager cdm = ApiService.getInstance().getCacheDependencyManager();
                    List<String> dependencies = frame.getDependencies();

                    if (cdm != null && dependencies != null && dependencies.size() > 0) {
                        cdm.registerDependency(dependencies, cacheKey);
                    }

                    cacheableItems.add(new CachedItem(cacheKey, frame.getExpirationTime(), gson.toJson(dh)));
                }
            }
        }
        cacheStorage.saveCachedItems(cacheableItems);
    }

    public VibeHandle getVibeHandle() {
        return mVibeHandle;
    }

    public int getExpand() {
        return mExpand;
    }

    public void setExpand(Integer expand) {
        mExpand = expand;
    }

    public void setViewContext(int viewContext) {
        mViewContext = viewContext;
    }

    /**
     * Includes the current user id only when it is positive. E.g. user 7, vibe key "v1", view
     * context 3 and expand 0 give "dh-7-v1-3-0"; with no user the key is "dh-v1-3-0". A missing
     * vibe handle puts "(vh)" in its place.
     */
    @Override
    public String getCacheKey() {
        String vibeCacheKey = "(vh)";
        if (mVibeHandle != null) {
            vibeCacheKey = mVibeHandle.getCacheKey();
        }
        if (User.getCurrentUserId() > 0) {
            return String.format("dh-%d-%s-%d-%d", User.getCurrentUserId(), vibeCacheKey, mViewContext, mExpand);
        } else {
            return String.format("dh-%s-%d-%d", vibeCacheKey, mViewContext, mExpand);
        }
    }

    public DataFrame getDataFrame() {
        return mDataFrame;
    }

    /**
     * Serializes a copy with the frame cleared, so this handle keeps its data while the JSON
     * carries only the request fields.
     */
    public String getBaseDataHandle() {
        DataHandle handle = this;
        if (this.getDataFrame() != null) {
            handle = new DataHandle(this);
            handle.mDataFrame = null;
        }
        return handle.getHandleAsJson();
    }

    /**
     * True only when both the frame and its data are non-null; a frame without data counts as
     * unexpanded.
     */
    public boolean hasDataFrame() {
        return !(mDataFrame == null || mDataFrame.getData() == null);
    }

    public DataModelBase getFramePayload() {
        if (hasDataFrame() && mDataFrame != null && mDataFrame.getData() != null) {
            return mDataFrame.getData();
        }
        return null;
    }

    public String getHandleAsJson() {
        return AppContext.getInstance().getGson().toJson(this);
    }

    /**
     * Sends cache misses to the API, stores each result in the shared responses map by cache key,
     * persists the handles, and returns them in originalData order.
     */
    private static class Requestor {
        void makeRequest(Set<DataHandle> toRequest,
                         final Map<String, DataHandle> responses,
                         final List<DataHandle> originalData,
                         final Callback<List<DataHandle>> callback) {
            makeAPICall(new ArrayList<>(toRequest), new Callback<List<DataHandle>>() {
                @Override
                public void success(List<DataHandle> data) {
                    // API results replace any earlier response under the same key.
                    for (DataHandle dh : data) {
                        responses.put(dh.getCacheKey(), dh);
                    }
                    List<DataHandle> returnData = new ArrayList<>();
                    for (DataHandle dh : originalData) {
                        DataHandle handle = responses.get(dh.getCacheKey());
                        if (null != handle) {
                            returnData.add(handle);
                        } else {
                            Logger.builder().tag(TAG).message("Data API Call: Should never happen").send();
                        }
                    }
                    updateDependencies(returnData);
                    callback.success(returnData);
                }

                @Override
                public void failure() {
                    callback.failure();
                }
            });
        }
    }
}
