/*
 * Fetches event ids for each station within a time window and filter set, answering from a
 * per-station cache when possible and from the API otherwise. Each station's cache key is built
 * from its id, the window and the JSON form of the filters, and all the keys are looked up in one
 * CacheAsyncTask. A partial cache hit is handled like a miss. After an API call, each station's
 * result is cached under the same key form.
 */
package com.garralia.vue.model.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.model.util.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationEventIds {
  private static final String TAG = StationEventIds.class.getSimpleName();

  @Expose @SerializedName("EventIds") private List<Long> mEventIds;
  @Expose @SerializedName("StationId") private Long mStationId;

  public static void getStationEventIds(final List<Long> stationIds, final long startTime, final long endTime,
                                        final List<FilterAiring> filters, final Callback<List<StationEventIds>> callback) {

    // Collects cached results by station id, so duplicate entries for a station collapse to one.
    final Map<Long, StationEventIds> resultMap = new HashMap<Long, StationEventIds>();
    // Maps each key to its station id. Duplicate station ids in the input collapse to one key,
    // which keeps the size check below consistent.
    final Map<String, Long> cacheKeys = new HashMap<String, Long>();

    for (Long stationId : stationIds) {
      cacheKeys.put(getCacheKey(stationId, startTime, endTime, filters), stationId);
    }

    Type t = new TypeToken<ArrayList<StationEventIds>>() {}.getType();
    new CacheAsyncTask<List<StationEventIds>>(cacheKeys.keySet(), t, new Callback<List<StationEventIds>>() {
      @Override
      public void success(List<StationEventIds> result) {
        if (result != null) {
          for (StationEventIds eventIds : result) {
            resultMap.put(eventIds.getStationId(), eventIds);
          }
        }
        // Only answer from the cache when every station was found there
        if (resultMap.size() == cacheKeys.size()) {
          if (callback != null) {
            callback.success(new ArrayList<StationEventIds>(resultMap.values()));
          }
        } else {
          // If any station is missing, the API is asked for all of the requested stations, not
          // just the missing ones.
          makeAPICall(stationIds, startTime, endTime, filters, callback);
        }
      }

      @Override
      public void failure() {
        makeAPICall(stationIds, startTime, endTime, filters, callback);
      }
    }).go();
  }

  private static String getCacheKey(Long stationId, long startTime, long endTime, List<FilterAiring> filters) {
    final Gson gson = AppContext.getInstance().getGson();
    // Filters are serialized with the app's Gson, so equal filter lists give equal keys. Null
    // filters put the text null in the key; for example, station 5 with window 1000 to 2000 gives
    // "station-events-5-1000-2000-null".
    String filterJson = (filters != null) ? gson.toJson(filters) : null;
    return String.format("station-events-%d-%d-%d-%s", stationId, startTime, endTime, filterJson);
  }

  public static void getStationEventIds(List<Long> stationIds, Date startDate, Date endDate,
                                        List<FilterAiring> filters,
                                        Callback<List<StationEventIds>> callback) {
    // Converts the dates to epoch milliseconds before delegating; null dates throw.
    getStationEventIds(stationIds, startDate.getTime(), endDate.getTime(), filters, callback);
  }

  public static void makeAPICall(final List<Long> stationIds, final long startTime,
                                 final long endTime, final List<FilterAiring> filters,
                                 final Callback<List<StationEventIds>> callback) {
    User.getUser(new Callback<User>() {
      @Override
      public void success(User user) {
        if (user == null) {
          if (callback != null) {
            callback.failure();
          }
          return;
        }
        // Each station's ids are cached under the key getStationEventIds looks for.
        ApiService.getInstance().getEventIds(user.getId(), stationIds, startTime, endTime, filters,
                new APICallback<List<StationEventIds>>(callback) {
                  @Override
                  public void success(List<StationEventIds> result) {
                    // Each station's result is cached separately, so a later request for a
                    // different set of stations can still hit the cache.
                    for (StationEventIds eventIds : result) {
                      new CacheAsyncTask<>(getCacheKey(eventIds.getStationId(), startTime, endTime, filters), eventIds).go();
                    }
                    // Caching is started before super.success forwards the list to the caller.
                    super.success(result);
                  }
                });
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  public List<Long> getEventIds() {
    return mEventIds;
  }

  public Long getStationId() {
    return mStationId;
  }
}
