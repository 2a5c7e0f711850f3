/*
 * Each public call turns its arguments into a path and an optional body and hands them to send,
 * which wraps an ApiRequest in a FutureTask, tracks it in mPending and runs it on the app's
 * executor. ApiRequest.execute does the HTTP exchange, sending the stored client context token and
 * parsing the reply as an ApiResponse of the requested value type. run then posts the outcome to
 * the main looper, where deliverResponse stores the new client context, drops expired cache
 * dependencies and calls success or, through deliverFailure, the failure form the callback
 * understands. The cache storage, its dependency manager and the pending set are shared by all
 * calls of the one instance from getInstance.
 */
package com.garralia.vue.model.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.ApiResponse;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.ClientContext;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.Event;
import com.garralia.vue.model.model.FilterAiring;
import com.garralia.vue.model.model.ForceUpdateInfo;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.PinModBatch;
import com.garralia.vue.model.model.PinModResponse;
import com.garralia.vue.model.model.ProviderLineupInfo;
import com.garralia.vue.model.model.ResponseStatus;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.Station;
import com.garralia.vue.model.model.StationEventIds;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.VibeHandle;
import com.garralia.vue.model.model.util.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The content backend, over HTTP with JSON bodies. Every answer is an {@link ApiResponse}
 * envelope: its client context is kept (ClientContext), its expired dependencies are dropped from
 * the cache (CacheDependencyManager), and its Value goes to the callback, or failure() when the
 * request fails or the Status says it did not succeed.
 * <p>
 * Calls run on the app's executor and answer on the main thread.
 * <p>
 * The backend's address comes from the system property {@value #BACKEND_URL_SETTING}, or else
 * the preference of the same name. Without one, every call fails.
 */
public class ApiService implements IApiService
{
    private static final String TAG = ApiService.class.getSimpleName();
    public static final String BACKEND_URL_SETTING = "vue.backend.url";
    public static final String CLIENT_CONTEXT_HEADER = "X-Client-Context";
    public static final String IMAGE_HOST_PREFERENCE = "preference_imageenvironment";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ApiService sInstance;

    private final ICacheStorage mCacheStorage = new CacheStorage();
    /**
     * The dependency manager works on the same storage object, so invalidations from replies and
     * purgeCache both act on the one cache.
     */
    private final CacheDependencyManager mCacheDependencyManager = new CacheDependencyManager(mCacheStorage);
    /**
     * Holds every queued or running call so cancelRequests can reach it; each task removes itself
     * in done(), whether it finished or was cancelled.
     */
    private final Set<Future<?>> mPending = Collections.synchronizedSet(new HashSet<Future<?>>());
    /**
     * Replies are posted through this handler, so callbacks from a request run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callback of getUserDetails; a failure also hands on its cause.
     */
    public static class GetUserDetailsCallback extends Callback<User>
    {
        @Override
        public void failure()
        {
            // Forwarding to the one-argument form lets a subclass override only
            // failure(Throwable); deliverFailure calls that form directly with the cause.
            failure(null);
        }

        public void failure(Throwable exception)
        {
        }
    }

    /**
     * Callback of updateUserLocation; a failure also hands on its cause.
     */
    public static class GetUpdateUserLocationCallback extends Callback<Boolean>
    {
        @Override
        public void failure()
        {
            // Same forwarding as in GetUserDetailsCallback, with null as the cause when none is
            // known.
            failure(null);
        }

        public void failure(Throwable exception)
        {
        }
    }

    public static synchronized ApiService getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ApiService();
        }
        return sInstance;
    }

    public static String getBaseUrl()
    {
        // The system property wins; an unset or empty property falls through to the stored
        // preference.
        String url = System.getProperty(BACKEND_URL_SETTING);
        if (TextUtils.isEmpty(url))
        {
            // Null default, so with neither source send fails every call at once.
            url = AppContext.getInstance().getPreferences().getString(BACKEND_URL_SETTING, null);
        }
        return url;
    }

    private static String encode(String value)
    {
        try
        {
            // A null value is sent as an empty parameter; e.g. "AB1 2CD" becomes "AB1+2CD".
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported by the platform, so this branch is only there to satisfy
            // the checked exception.
            return "";
        }
    }

    /**
     * valueType is the type of the envelope's Value; callback may be null for calls whose answer
     * is not needed.
     */
    private <T> void send(String method, String path, Object body, Type valueType, final Callback<T> callback)
    {
        String baseUrl = getBaseUrl();
        if (TextUtils.isEmpty(baseUrl))
        {
            // This failure is delivered synchronously on the caller's thread, not posted to the
            // main thread like the others.
            deliverFailure(callback, new IOException("No backend address in " + BACKEND_URL_SETTING));
            return;
        }
        // The Runnable is wrapped with a null result so the task can be cancelled and can report
        // its own completion through done().
        FutureTask<Void> request = new FutureTask<Void>(new ApiRequest<>(method, baseUrl + path, body, valueType, callback), null)
        {
            @Override
            protected void done()
            {
                mPending.remove(this);
            }
        };
        // Adding before execute matters: a fast task could otherwise finish and remove itself
        // before being added, leaving a finished entry in the set.
        mPending.add(request);
        AppContext.getInstance().getExecutor().execute(request);
    }

    private static void deliverFailure(Callback<?> callback, Throwable error)
    {
        // The two typed callbacks get the cause; any other callback gets the plain failure(), and
        // a null callback gets nothing.
        if (callback instanceof GetUserDetailsCallback)
        {
            ((GetUserDetailsCallback) callback).failure(error);
        }
        else if (callback instanceof GetUpdateUserLocationCallback)
        {
            ((GetUpdateUserLocationCallback) callback).failure(error);
        }
        else if (callback != null)
        {
            callback.failure();
        }
    }

    /**
     * Reads the arguments as key, value pairs: a trailing key without a value is dropped, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> body(Object... keysAndValues)
    {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
        {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public void addFavoriteStations(long userId, List<Long> stationIds, Callback<Boolean> callback)
    {
        send("POST", "/users/" + userId + "/favorites/add", stationIds, Boolean.class, callback);
    }

    @Override
    public void cancelRequests()
    {
        // Locking the synchronized set blocks adds and removes meanwhile; iterating a copy matters
        // because cancel runs done(), which removes from the same set during the loop.
        synchronized (mPending)
        {
            for (Future<?> request : new ArrayList<>(mPending))
            {
                // Passing true interrupts a running call, which then reports nothing; a call not
                // yet started never runs.
                request.cancel(true);
            }
            mPending.clear();
        }
    }

    @Override
    public void createFolderVibe(String folderName, String folderKey, VibeHandle rootNode, Callback<SimpleVibeHandle> callback)
    {
        send("POST", "/folders", body("Name", folderName, "Key", folderKey, "Root", rootNode),
                SimpleVibeHandle.class, callback);
    }

    @Override
    public void forceAppUpdate(Callback<ForceUpdateInfo> callback)
    {
        send("GET", "/appupdate", null, ForceUpdateInfo.class, callback);
    }

    /**
     * The config also brings the image path token; the image host is a setting
     * (IMAGE_HOST_PREFERENCE).
     */
    @Override
    public void getAppConfig(final Callback<AppConfig> onReady)
    {
        // The wrapper stores the image path token before handing the config on, so images can be
        // resolved by the time onReady runs.
        send("GET", "/appconfig", null, AppConfig.class, new Callback<AppConfig>()
        {
            @Override
            public void success(AppConfig config)
            {
                // A config without a token leaves the previously set image path in place.
                if (config != null && !TextUtils.isEmpty(config.getImagePathToken()))
                {
                    ImageHandle.setImagePath(config.getImagePathToken());
                }
                onReady.success(config);
            }

            @Override
            public void failure()
            {
                // No cause is known here, so a typed callback passed as onReady receives null.
                onReady.failure();
            }
        });
    }

    @Override
    public CacheDependencyManager getCacheDependencyManager()
    {
        return mCacheDependencyManager;
    }

    @Override
    public ICacheStorage getCacheStorage()
    {
        return mCacheStorage;
    }

    @Override
    public void getData(List<DataHandle> dependencies, Callback<List<DataHandle>> callback)
    {
        // The anonymous TypeToken subclass keeps the generic List<DataHandle> type, which a plain
        // class literal would lose.
        send("POST", "/data", dependencies, new TypeToken<List<DataHandle>>() {}.getType(), callback);
    }

    @Override
    public void getEventIds(Long userId, List<Long> stationIds, Long start, Long end, List<FilterAiring> filters, Callback<List<StationEventIds>> callback)
    {
        send("POST", "/users/" + userId + "/eventids",
                body("StationIds", stationIds, "Start", start, "End", end, "Filters", filters),
                new TypeToken<List<StationEventIds>>() {}.getType(), callback);
    }

    @Override
    public void getEventUrl(final ResultCallback2<String> callback)
    {
        send("GET", "/eventurl", null, String.class, new Callback<String>()
        {
            @Override
            public void success(String url)
            {
                callback.callback(url);
            }

            @Override
            public void failure()
            {
                // Any failure is reported as a null URL, so callers treat null as no answer.
                callback.callback(null);
            }
        });
    }

    @Override
    public void getEvents(List<Long> eventIds, Long userId, Callback<List<Event>> callback)
    {
        send("POST", "/users/" + userId + "/events", eventIds, new TypeToken<List<Event>>() {}.getType(), callback);
    }

    @Override
    public void getExternalAuthInfo(int providerId, Callback<String> callback)
    {
        send("GET", "/externalauth/" + providerId, null, String.class, callback);
    }

    @Override
    public void getFavoriteStationsForUser(long userId, Callback<List<Long>> callback)
    {
        send("GET", "/users/" + userId + "/favorites", null, new TypeToken<List<Long>>() {}.getType(), callback);
    }

    @Override
    public void getLineupForPostalCode(String postalCode, Callback<ProviderLineupInfo> callback)
    {
        // Only the postal code is free text, so it is the only part that is encoded; the other
        // paths join numeric ids directly.
        send("GET", "/lineups?postalCode=" + encode(postalCode), null, ProviderLineupInfo.class, callback);
    }

    @Override
    public void getLineupInfoForUser(Long userId, Long providerId, Callback<ProviderLineupInfo> callback)
    {
        send("GET", "/users/" + userId + "/lineupinfo?providerId=" + providerId, null, ProviderLineupInfo.class, callback);
    }

    /**
     * The stations of a lineup, with the user's view of them (the lineup id comes first).
     */
    @Override
    public void getStationsForUser(long lineupId, long userId, Callback<List<Station>> callback)
    {
        send("GET", "/lineups/" + lineupId + "/stations?userId=" + userId, null,
                new TypeToken<List<Station>>() {}.getType(), callback);
    }

    /**
     * Sends the place and the client's details (User.getUserDetails); the backend answers with the
     * user of this device.
     */
    @Override
    public void getUserDetails(double latitude, double longitude, String postalCode, String countryCode, Callback<User> userDetailsCallback)
    {
        send("POST", "/user", body("Latitude", latitude, "Longitude", longitude, "PostalCode", postalCode,
                "CountryCode", countryCode, "Details", User.getUserDetails()), User.class, userDetailsCallback);
    }

    @Override
    public void performExternalAuth(int providerId, String json, Callback<String> callback)
    {
        // Wrapping keeps the text as the body itself; passing the String to Gson would send it as
        // a quoted, escaped JSON string.
        send("POST", "/externalauth/" + providerId, new RawJson(json), String.class, callback);
    }

    @Override
    public void purgeCache()
    {
        mCacheStorage.deleteCachedItems();
        // Both are cleared so no dependency entry points at an item that is gone from storage.
        mCacheDependencyManager.clear();
    }

    /**
     * Sets the lineup of the user the client context belongs to; answers the reply's status.
     */
    public void putUserLineupId(String postalCode, Long lineupId, Callback<ResponseStatus> callback)
    {
        send("PUT", "/user/lineup", body("PostalCode", postalCode, "LineupId", lineupId), ResponseStatus.class, callback);
    }

    @Override
    public void removeFavoriteStations(long userId, List<Long> stationIds, Callback<Boolean> callback)
    {
        send("POST", "/users/" + userId + "/favorites/remove", stationIds, Boolean.class, callback);
    }

    @Override
    public void setPinMods(PinModBatch pinModBatch, Callback<PinModResponse> callback)
    {
        send("POST", "/pinmods", pinModBatch, PinModResponse.class, callback);
    }

    @Override
    public void setUserLineupId(Long userId, Long providerId, String accountNumber, Long productId, Callback<Long> callback)
    {
        send("POST", "/users/" + userId + "/lineup",
                body("ProviderId", providerId, "AccountNumber", accountNumber, "ProductId", productId), Long.class, callback);
    }

    @Override
    public void setVibeMetadata(VibeHandle rootNode, String folderName, String folderKey)
    {
        // With a null callback a transport failure is only logged and a failed status is dropped.
        send("POST", "/vibes/metadata", body("Root", rootNode, "Name", folderName, "Key", folderKey), Boolean.class, null);
    }

    @Override
    public void updatePushNotificationToken(Long userId, Long tokenId, String token)
    {
        send("POST", "/users/" + userId + "/pushtoken", body("TokenId", tokenId, "Token", token), Boolean.class, null);
    }

    @Override
    public void updateUserLocation(double latitude, double longitude, String postalCode, String countryCode, Callback<Boolean> callback)
    {
        send("POST", "/user/location", body("Latitude", latitude, "Longitude", longitude, "PostalCode", postalCode,
                "CountryCode", countryCode), Boolean.class, callback);
    }

    @Override
    public void userCheckin(Long userId, long stationId, boolean checkin)
    {
        send("POST", "/users/" + userId + "/checkin", body("StationId", stationId, "Checkin", checkin), Boolean.class, null);
    }

    /**
     * A body that is already JSON text.
     */
    private static class RawJson
    {
        /**
         * execute sends this text byte for byte instead of serializing the object.
         */
        final String mJson;

        RawJson(String json)
        {
            mJson = json;
        }
    }

    /**
     * One backend call, run off the main thread: the body goes out as JSON, the envelope comes
     * back and is applied on the main thread. A cancelled call reports nothing.
     */
    private class ApiRequest<T> implements Runnable
    {
        private final String mMethod;
        private final String mUrl;
        private final Object mBody;
        private final Type mValueType;
        private final Callback<T> mCallback;

        ApiRequest(String method, String url, Object body, Type valueType, Callback<T> callback)
        {
            mMethod = method;
            mUrl = url;
            mBody = body;
            mValueType = valueType;
            mCallback = callback;
        }

        @Override
        public void run()
        {
            // Stays null when execute throws or when Gson finds no JSON to parse.
            ApiResponse<T> response = null;
            Throwable error = null;
            try
            {
                response = execute();
            }
            catch (IOException | RuntimeException e)
            {
                error = e;
            }
            // cancelRequests interrupts the thread with cancel(true); returning here keeps a
            // cancelled call from reaching its callback.
            if (Thread.currentThread().isInterrupted())
            {
                return;
            }
            final ApiResponse<T> answer = response;
            final Throwable failure = error;
            mMainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A reply body with no JSON makes Gson return null without throwing, so this
                    // branch can run with a null failure as well.
                    if (answer == null)
                    {
                        Logger.warn(TAG, mMethod + " " + mUrl + " failed", failure);
                        deliverFailure(mCallback, failure);
                    }
                    else
                    {
                        deliverResponse(answer);
                    }
                }
            });
        }

        private ApiResponse<T> execute() throws IOException
        {
            Gson gson = AppContext.getInstance().getGson();
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try
            {
                connection.setRequestMethod(mMethod);
                // The read timeout is twice the connect timeout; on expiry the
                // SocketTimeoutException becomes the failure cause.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                // deliverResponse refreshes this token from every reply, so each request carries
                // the context of the latest answer.
                String token = ClientContext.getContextToken();
                if (token != null)
                {
                    connection.setRequestProperty(CLIENT_CONTEXT_HEADER, token);
                }
                if (mBody != null)
                {
                    String json = mBody instanceof RawJson ? ((RawJson) mBody).mJson : gson.toJson(mBody);
                    connection.setDoOutput(true);
                    // Set only when there is a body; GET calls pass null and send none.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream())
                    {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Only 200 is accepted; any other code, other 2xx codes included, fails the call
                // before the body is read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new IOException(mMethod + " " + mUrl + ": HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream())
                {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream; since the buffer is never empty it
                    // never returns 0 before that, so the loop stops only at the end.
                    while ((n = in.read(buffer)) > 0)
                    {
                        bytes.write(buffer, 0, n);
                    }
                }
                // The envelope type is built at run time, e.g. getStationsForUser parses an
                // ApiResponse of List<Station>, so Value arrives already typed.
                return gson.fromJson(new String(bytes.toByteArray(), StandardCharsets.UTF_8),
                        TypeToken.getParameterized(ApiResponse.class, mValueType).getType());
            }
            finally
            {
                connection.disconnect();
            }
        }

        private void deliverResponse(ApiResponse<T> response)
        {
            // The context is stored before the status is checked, so even a failed reply updates
            // it.
            ClientContext.setClientContext(response.getClientContext());
            if (response.getExpriedDependencies() != null && !response.getExpriedDependencies().isEmpty())
            {
                // Dependencies are invalidated before the callback runs, so a callback that reads
                // the cache sees the expired items already gone.
                mCacheDependencyManager.invalidateDependencies(response.getExpriedDependencies());
            }
            ResponseStatus status = response.getStatus();
            // Only an explicit false counts as failure; a missing status or a null success flag
            // lets the value through.
            if (status != null && Boolean.FALSE.equals(status.getSuccess()))
            {
                deliverFailure(mCallback, new IOException(status.getMessageText()));
            }
            else if (mCallback != null)
            {
                // The value is handed on as parsed and may be null when the envelope has no Value.
                mCallback.success(response.getValue());
            }
        }
    }
}
