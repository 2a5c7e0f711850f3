/*
 * Declares the calls the model layer makes to the remote service: user details and location,
 * lineups and stations, favorite stations, events, app configuration, vibe folders, pin changes
 * and external authorization. Most methods return nothing and pass their outcome to a Callback
 * argument, whose success or failure method receives it, so callers continue inside the callback
 * rather than after the call. A few calls, such as userCheckin, updatePushNotificationToken and
 * setVibeMetadata, take no callback and report nothing back. Two accessors hand out the cache
 * storage and the cache dependency manager.
 */
package com.garralia.vue.model.api;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.Event;
import com.garralia.vue.model.model.FilterAiring;
import com.garralia.vue.model.model.ForceUpdateInfo;
import com.garralia.vue.model.model.PinModBatch;
import com.garralia.vue.model.model.PinModResponse;
import com.garralia.vue.model.model.ProviderLineupInfo;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.Station;
import com.garralia.vue.model.model.StationEventIds;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.VibeHandle;
import com.garralia.vue.model.model.util.Callback;

import java.util.List;

public interface IApiService
{
    void addFavoriteStations(final long userId, final List<Long> stationIds, final Callback<Boolean> callback);

    void cancelRequests();

    void createFolderVibe(String folderName, String folderKey, VibeHandle rootNode, Callback<SimpleVibeHandle> callback);

    void forceAppUpdate(Callback<ForceUpdateInfo> callback);

    /**
     * AppConfig.PerformAPICall calls this and stores the result under the app-config cache key;
     * AppConfig.getConfig reads that cache first and reaches this call only when the cache gives
     * nothing.
     */
    void getAppConfig(Callback<AppConfig> onReady);

    CacheDependencyManager getCacheDependencyManager();

    ICacheStorage getCacheStorage();

    void getData(final List<DataHandle> dependencies, Callback<List<DataHandle>> callback);

    void getEventIds(final Long userId, List<Long> stationIds, final Long start, final Long end, final List<FilterAiring> filters, final Callback<List<StationEventIds>> callback);

    /**
     * Unlike the other calls, this one reports through ResultCallback2 rather than Callback.
     */
    void getEventUrl(final ResultCallback2<String> callback);

    void getEvents(final List<Long> eventIds, final Long userId, final Callback<List<Event>> callback);

    void getExternalAuthInfo(int providerId, Callback<String> callback);

    void getFavoriteStationsForUser(long userId, final Callback<List<Long>> callback);

    void getLineupForPostalCode(String postalCode, final Callback<ProviderLineupInfo> callback);

    void getLineupInfoForUser(final Long userId, final Long providerId, Callback<ProviderLineupInfo> callback);

    void getStationsForUser(long userId, final long forceUpdate, Callback<List<Station>> callback);

    void getUserDetails(double latitude, double longitude, String postalCode, String countryCode, Callback<User> userDetailsCallback);

    void performExternalAuth(int providerId, String json, Callback<String> callback);

    void purgeCache();

    void removeFavoriteStations(final long userId, final List<Long> stationIds, final Callback<Boolean> callback);

    void setPinMods(final PinModBatch pinModBatch, final Callback<PinModResponse> callback);

    void setUserLineupId(final Long userId, final Long providerId, final String accountNumber, Long productId, final Callback<Long> callback);

    void setVibeMetadata(VibeHandle rootNode, String folderName, String folderKey);

    void updatePushNotificationToken(final Long userId, final Long tokenId, final String token);

    void updateUserLocation(double latitude, double longitude, String postalCode, String countryCode, final Callback<Boolean> callback);

    void userCheckin(final Long userId, final long stationId, final boolean checkin);
}
