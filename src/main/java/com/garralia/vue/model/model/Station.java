/*
 * A Gson-mapped lineup station, plus static helpers that asynchronously fetch the current user's
 * stations and favorite station ids. Each fetch first gets a user or user id, then tries a
 * CacheAsyncTask keyed by user (and lineup) ids, and calls ApiService only when the cache reports
 * failure, handing the cache key to APICallback. The channel maps index every channel of each
 * returned station in a TreeMap, so their order follows Channel's ordering. The instance methods
 * forward to the static favorite calls using this station's id.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.model.btvresid.VibeScope;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.StationItem;
import com.garralia.vue.model.model.util.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Station implements StationItem {
  private static final String TAG = Station.class.getSimpleName();

  /**
   * Another station nested in the same JSON shape.
   */
  @Expose @SerializedName("Affiliate") private Station mAffiliate;
  @Expose @SerializedName("CategoryIds") private List<Long> mCategoryIds;
  @Expose @SerializedName("Channels") private List<Channel> mChannels;
  @Expose @SerializedName("HdSiblingId") private Long mHdSiblingId;
  @Expose @SerializedName("HighDefinition") private Boolean mHighDefinition;
  @Expose @SerializedName("Id") private Long mId;
  @Expose @SerializedName("ImageId") private Long mImageId;
  @Expose @SerializedName("InclusionIds") private List<Integer> mInclusionIds;
  @Expose @SerializedName("Name") private String mName;
  @Expose @SerializedName("ShortName") private String mShortName;
  @Expose @SerializedName("TmsId") private Long mTmsId;
  @Expose @SerializedName("Visible") private Boolean mVisible;
  /**
   * Not one of the exposed fields; getImageHandle builds it lazily from mImageId and reuses it
   * afterwards.
   */
  private ImageHandle mImageHandle;

  /**
   * Wraps the single id in a list so that the batch method serves both cases.
   */
  public static void addFavoriteStation(long stationId, Callback<Boolean> callback) {
    List<Long> stationIds = new ArrayList<>();
    stationIds.add(stationId);

    addFavoriteStations(stationIds, callback);
  }

  public static void addFavoriteStations(final List<Long> stationIds, final Callback<Boolean> callback) {
    // The user is resolved first because the API call needs the user id; a null user is reported
    // as failure.
    User.getUser(new Callback<User>() {
      @Override
      public void success(User user) {
        if (user == null) {
          if (callback != null) {
            callback.failure();
          }
          return;
        }
        ApiService.getInstance().addFavoriteStations(user.getId(), stationIds, callback);
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  public static void getChannelMapForUser(final Callback<Map<Channel, Station>> callback) {
    getStationsForUser(new Callback<List<Station>>() {
      @Override
      public void success(List<Station> result) {
        // The TreeMap orders entries by Channel and keeps the last station seen for a channel that
        // appears twice. A null station list produces an empty map, not a failure.
        SortedMap<Channel, Station> resultMap = new TreeMap<Channel, Station>();
        if (result != null) {
          for (Station station : result) {
            List<Channel> channels = station.getChannels();
            if (channels != null) {
              for (Channel channel : channels) {
                resultMap.put(channel, station);
              }
            }
          }
        }
        if (callback != null) {
          callback.success(resultMap);
        }
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  public static void getChannelSortedMapForUser(final Callback<SortedMap<Channel, Station>> callback) {
    getStationsForUser(new Callback<List<Station>>() {
      @Override
      public void success(List<Station> result) {
        // Same indexing as getChannelMapForUser, but the result is typed as a SortedMap.
        SortedMap<Channel, Station> resultMap = new TreeMap<Channel, Station>();
        if (result != null) {
          for (Station station : result) {
            List<Channel> channels = station.getChannels();
            if (channels != null) {
              for (Channel channel : channels) {
                resultMap.put(channel, station);
              }
            }
          }
        }
        if (callback != null) {
          callback.success(resultMap);
        }
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  private static String getFavoriteStationCacheKey(long userId) {
    String result = null;
    // Non-positive ids give null, which the caller treats as having no key. For example, user 7
    // gives "fav-stations-userId:7".
    if (userId > 0) {
      result = String.format("fav-stations-userId:%d", userId);
    }
    return result;
  }

  public static void getFavoriteStationIdsForUser(final Callback<List<Long>> callback) {
    // Reads the current user id directly instead of resolving the user through User.getUser.
    final long userId = User.getCurrentUserId();
    if (userId > 0) {
      final String cacheKey = getFavoriteStationCacheKey(userId);
      if (!TextUtils.isEmpty(cacheKey)) {
        // The TypeToken keeps the generic element type, so cached JSON is rebuilt as a list of
        // Long.
        Type t = new TypeToken<ArrayList<Long>>() {}.getType();
        new CacheAsyncTask<List<Long>>(cacheKey, t, new Callback<List<Long>>() {
          @Override
          public void success(List<Long> result) {
            if (callback != null) {
              callback.success(result);
            }
          }

          @Override
          public void failure() {
            // Nothing cached, so ask the API
            makeFavoriteStationIdsAPICall(userId, cacheKey, callback);
          }
        }).go();
      }
    } else {
      callback.failure();
    }
  }

  /**
   * Chains two lookups: favorite ids first, then all of the user's stations. Only stations whose
   * id is in the favorites list are kept, and a failure at either stage fails the whole call.
   */
  public static void getSortedFavoriteChannelMapForUser(final Callback<SortedMap<Channel, Station>> callback) {
    getFavoriteStationIdsForUser(new Callback<List<Long>>() {
      @Override
      public void success(final List<Long> favoriteIds) {
        getStationsForUser(new Callback<List<Station>>() {
          @Override
          public void success(List<Station> result) {
            SortedMap<Channel, Station> resultMap = new TreeMap<Channel, Station>();
            if (favoriteIds != null && result != null) {
              for (Station station : result) {
                // Stations that are not favorites contribute no channels to the map.
                if (!favoriteIds.contains(station.getId())) {
                  continue;
                }
                List<Channel> channels = station.getChannels();
                if (channels != null) {
                  for (Channel channel : channels) {
                    resultMap.put(channel, station);
                  }
                }
              }
            }
            if (callback != null) {
              callback.success(resultMap);
            }
          }

          @Override
          public void failure() {
            if (callback != null) {
              callback.failure();
            }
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

  public static void getStationsForUser(final Callback<List<Station>> callback) {
    User.getUser(new Callback<User>() {
      @Override
      public void success(User user) {
        if (user == null) {
          if (callback != null) {
            callback.failure();
          }
        }
        else {
          // A missing user id becomes -1, which getStationsForUserAndLineupId rejects as failure.
          long userId = user.getId() != null ? user.getId() : -1;
          long lineupId = user.getLineupId();
          getStationsForUserAndLineupId(userId, lineupId, callback);
        }
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  private static void getStationsForUserAndLineupId(final long userId, final long lineupId,
      final Callback<List<Station>> callback) {
    // Both ids must be positive, or neither the cache nor the API is asked. For example, user 7
    // with lineup 12 gives the key "stations-userId:7-lineupId:12".
    if ((userId > 0) && (lineupId > 0)) {
      final String cacheKey = String.format("stations-userId:%d-lineupId:%d", userId, lineupId);
      Type t = new TypeToken<ArrayList<Station>>() {}.getType();
      new CacheAsyncTask<List<Station>>(cacheKey, t, new Callback<List<Station>>() {
        @Override
        public void success(List<Station> result) {
          if (callback != null) {
            callback.success(result);
          }
        }

        @Override
        public void failure() {
          // Nothing cached, so ask the API
          makeStationsAPICall(userId, lineupId, cacheKey, callback);
        }
      }).go();
    } else if (callback != null) {
      callback.failure();
    }
  }

  public static void isFavoriteStation(final long stationId, final Callback<Boolean> callback) {
    getFavoriteStationIdsForUser(new Callback<List<Long>>() {
      @Override
      public void success(List<Long> result) {
        if (callback != null) {
          // A null favorites list counts as "not a favorite" rather than as a failure.
          callback.success(result != null && result.contains(stationId));
        }
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  private static void makeFavoriteStationIdsAPICall(long userId, String cacheKey, Callback<List<Long>> callback) {
    // APICallback receives the same cache key that the cache lookup used, along with the caller's
    // callback.
    ApiService.getInstance().getFavoriteStationsForUser(userId, new APICallback<List<Long>>(cacheKey, callback));
  }

  private static void makeStationsAPICall(long userId, long lineupId, String cacheKey,
      Callback<List<Station>> callback) {
    // The API takes the lineup id before the user id, the reverse of this method's parameter
    // order.
    ApiService.getInstance().getStationsForUser(lineupId, userId, new APICallback<List<Station>>(
            cacheKey, callback));
  }

  public static void removeFavoriteStation(long stationId, Callback<Boolean> callback) {
    List<Long> stationIds = new ArrayList<>();
    stationIds.add(stationId);

    removeFavoriteStations(stationIds, callback);
  }

  public static void removeFavoriteStations(final List<Long> stationIds, final Callback<Boolean> callback) {
    User.getUser(new Callback<User>() {
      @Override
      public void success(User user) {
        if (user == null) {
          if (callback != null) {
            callback.failure();
          }
          return;
        }
        ApiService.getInstance().removeFavoriteStations(user.getId(), stationIds, callback);
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }

  @Override
  public void addAsFavorite(Callback<Boolean> callback) {
    addFavoriteStation(mId, callback);
  }

  public Station getAffiliate() {
    return mAffiliate;
  }

  public List<Long> getCategoryIds() {
    return mCategoryIds;
  }

  public List<Channel> getChannels() {
    return mChannels;
  }

  public DataHandle getFullPageDataHandle() {
    // Pairs this station's vibe handle with the catalog page view context.
    return new DataHandle(getVibeHandle(), ViewContext.VueCatalogPage);
  }

  public Long getHdSiblingId() {
    return mHdSiblingId;
  }

  public Long getId() {
    return mId;
  }

  public ImageHandle getImageHandle() {
    // Created once; a later change to mImageId does not refresh it.
    if (mImageHandle == null) {
      mImageHandle = new ImageHandle(mImageId);
    }
    return mImageHandle;
  }

  @Override
  public void getImageUrl(ResultCallback2<String> callback, int width, int height) {
    // Always sizes the image for the module list item context, wherever the station is shown.
    callback.callback(getImageHandle().getImageUrl(ViewContext.ModuleListItem.getValue(), width, height));
  }

  public List<Integer> getInclusionIds() {
    return mInclusionIds;
  }

  public String getName() {
    return mName;
  }

  public String getShortName() {
    return mShortName;
  }

  @Override
  public String getTitle() {
    // The title is the short name, not the full name.
    return mShortName;
  }

  public Long getTmsId() {
    return mTmsId;
  }

  public VibeHandle getVibeHandle() {
    // Uses the Station scope and this station's id; the SimpleVibeHandle constructor unboxes the
    // id, so a deserialized id is required.
    return new SimpleVibeHandle(
      VibeScope.Station.getValue(),
      getId()
    );
  }

  @Override
  public void isFavoriteStation(Callback<Boolean> callback) {
    isFavoriteStation(mId, callback);
  }

  public Boolean isHighDefinition() {
    return mHighDefinition;
  }

  public Boolean isVisible() {
    return mVisible;
  }

  @Override
  public void removeAsFavorite(Callback<Boolean> callback) {
    removeFavoriteStation(mId, callback);
  }

  public void toggleFavorite(final Callback<Boolean> callback) {
    // Reads the current favorite state first, then makes the opposite call. The caller's callback
    // goes to that call, so the caller hears the add or remove result.
    isFavoriteStation(new Callback<Boolean>() {
      @Override
      public void success(Boolean result) {
        if (result.booleanValue()) {
          removeAsFavorite(callback);
        }
        else {
          addAsFavorite(callback);
        }
      }

      @Override
      public void failure() {
        if (callback != null) {
          callback.failure();
        }
      }
    });
  }
}
