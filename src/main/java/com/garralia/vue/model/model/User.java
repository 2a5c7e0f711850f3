package com.garralia.vue.model.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.core.util.Preferences;
import com.garralia.vue.core.locationservices.GPSAddress;
import com.garralia.vue.core.user.AuthUser;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.model.ui.ScreenItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The user record returned by the user details API, cached under the current profile id. The
 * static helpers read and write app-wide state through AppContext, so they act on whichever
 * profile is current when they run.
 */
public class User extends CacheObject {
    private static final String TAG = User.class.getSimpleName();

    public static final String PREFERENCES_CURRENT_USER_ID = "pref-current-user-id";

    @Expose
    @SerializedName("ClientId")
    private Long mClientId;
    @Expose
    @SerializedName("ClientPushNotificationToken")
    private String mClientPushNotificationToken;
    @Expose
    @SerializedName("LineupInfo")
    private ProviderLineupInfo mLineupInfo;
    @Expose
    @SerializedName("FirstAdDelayedInterval")
    private Integer mFirstAdDelayedInterval;
    @Expose
    @SerializedName("DishPairing")
    private Boolean mIsDishPairingEnabled;
    @Expose
    @SerializedName("RemoteDvrEnabled")
    private Boolean mIsRemoteDvrEnabled;
    @Expose
    @SerializedName("AudioHomeDataHandle")
    private DataHandle mAudioHomeDataHandle;
    @Expose
    @SerializedName("HomeDataHandle")
    private DataHandle mHomeDataHandle;
    @Expose
    @SerializedName("PinTargetsHandle")
    private DataHandle mPinTargetsHandle;
    @Expose
    @SerializedName("AdsEnabled")
    private Boolean mAdsEnabled;
    @Expose
    @SerializedName("Handle")
    private Handle mHandle;
    @Expose
    @SerializedName("ClientRSSIDelta")
    private Integer mClientRSSIDelta;
    @Expose
    @SerializedName("FilterId")
    private Integer mFilterId;
    @Expose
    @SerializedName("ImagePathToken")
    private String mImagePathToken;
    /**
     * getAnonymousToken replaces this value with a new random UUID on every call.
     */
    @Expose
    @SerializedName("GarraliaTrackingId")
    private String trackingID;

    /**
     * Get the cache key used for caching this object
     *
     * @return The key for caching this object.
     */
    @Override
    public String getCacheKey() {
        // Null when no profile id is stored. In that case getUser skips the cache entirely.
        return getCurrentUserCacheKey();
    } // end func getCacheKey

    /**
     * Get user details.
     *
     * @return A HashMap containing the user details.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings({"deprecation"})
    public static HashMap<String, String> getUserDetails() {
        // Builds the parameters sent with user requests. Every value is a string; absent data
        // becomes an empty string, except localeName, which is left out.
        final Context context = AppContext.getInstance().getContext();

        final TimeZone timeZone = TimeZone.getDefault();
        // The raw offset ignores daylight saving time, which is reported separately through
        // timeZoneHonorsDst.
        final int offsetInMilliseconds = timeZone.getRawOffset();

        final int milliInSec = 1000;
        final int secInMin = 60;
        final int minInHour = 60;
        // Whole hours, truncated toward zero by integer division. Example: -18000000 ms gives -5,
        // while +19800000 ms (5.5 hours) gives 5, so half-hour zones lose the fraction.
        final int timeZoneUtcOffset = offsetInMilliseconds / milliInSec / secInMin / minInHour;

        final HashMap<String, String> userDetails = new HashMap<>();
        userDetails.put("clientTypeId", "100000007");
        userDetails.put("clientAgentString", User.getClientAgentString());
        userDetails.put("clientModel", User.getClientModel());
        userDetails.put("clientLocation", "");
        // Milliseconds since the epoch, which does not depend on the device time zone.
        userDetails.put("clientTimeUtc", String.valueOf(System.currentTimeMillis()));
        userDetails.put("udid", User.getDeviceId());
        userDetails.put("timeZoneHonorsDst", String.valueOf(timeZone.useDaylightTime()));
        userDetails.put("timeZoneUtcOffset", String.valueOf(timeZoneUtcOffset));

        // Session token, or an empty string if there is none.
        final String token = AppContext.getInstance().getSession().getToken();
        userDetails.put("token", token == null ? "" : token);

        final String profileId = AppContext.getInstance().getPreferences().get("pref-profile-id",
                "");

        userDetails.put("profileId", profileId);

        // Before Lollipop this is the locale's toString form, such as "en_US". From Lollipop on it
        // is the BCP 47 tag, such as "en-US".
        String locale = Locale.getDefault().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            locale = Locale.getDefault().toLanguageTag();
        }

        // The key is omitted rather than sent empty.
        if (!TextUtils.isEmpty(locale)) {
            userDetails.put("localeName", locale);
        }

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }
        return userDetails;
    }  // end func getUserDetails

    /**
     * Create the clientAgentString for our user details.
     *
     * @return The clientAgentString for our user details.
     */
    private static String getClientAgentString() {
        // Example: "Android 9". Build.VERSION.RELEASE is the user-visible version string.
        return String.format("Android %s", Build.VERSION.RELEASE);
    } // end func getClientAgentString

    /**
     * Create the clientModel for our user details.
     *
     * @return The clientModel for our user details.
     */
    private static String getClientModel() {
        return DeviceModelProvider.getModel();
    } // end func getClientModel

    /**
     * Get the cache key for the current user.
     */
    private static String getCurrentUserCacheKey() {
        // Reads the same preference as profileId in getUserDetails, but with a null default, so an
        // unset profile can be told apart and disables caching.
        return AppContext.getInstance().getPreferences().get("pref-profile-id", (String) null);
    } // end func getCurrentUserCacheKey

    /**
     * Get the current user's ID.
     *
     * @return The current user's ID (defaults to -1 if no user logged in).
     */
    public static long getCurrentUserId() {
        // The id may be stored as a long (saveToPreferences) or as an int (signOutUser writes -1).
        // The long read is tried first, and the int read is the fallback when the stored type
        // doesn't match.
        try {
            return AppContext.getInstance().getPreferences().get(PREFERENCES_CURRENT_USER_ID, -1L);
        } catch (ClassCastException e) {
            return AppContext.getInstance().getPreferences().get(PREFERENCES_CURRENT_USER_ID,  -1);
        }
    } // end func getCurrentUserId

    /**
     * Get the client UDID.
     *
     * @return The client UDID.
     */
    private static String getDeviceId() {
        final Context context = AppContext.getInstance().getContext();
        // Order of preference: ANDROID_ID, then the telephony device id, then a random UUID.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            try {
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception here, such as a missing permission or no telephony service, is
                // logged and falls through to the UUID.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                Log.e(User.class.getName(), "Failed to find device ID: " + e.toString());
            }
        }
        if (deviceId == null) {
            // A new UUID is made on every call, so in this case udid differs between requests.
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    } // end func getDeviceId

    /**
     * Get the current user from the cache or perform API call to get/refresh user.
     *
     * @param callback Callback object.
     */
    public static void getUser(final Callback<User> callback) {
        // The caller's callback may be null. Every result is routed through userCallback, which
        // checks for that.
        final String cacheKey = getCurrentUserCacheKey();

        final Callback<User> userCallback = new Callback<User>() {

            @Override
            public void success(User user) {
                if (callback != null) {
                    callback.success(user);
                }
            }

            @Override
            public void failure() {
                if (callback != null) {
                    callback.failure();
                }
            }
        };

        // Check cache to see if we already have a User object.
        if (!TextUtils.isEmpty(cacheKey)) {
            // On a cache hit, success fires twice: first with the cached user, then with the fresh
            // one if the refresh succeeds. Callers must accept a second delivery.
            new CacheAsyncTask<User>(cacheKey, new TypeToken<User>() {
            }.getType(), new Callback<User>() {

                @Override
                protected void onCacheHit(User object) {

                    // Cache hit, return the item.
                    userCallback.success(object);

                    // Get fresh user data.
                    performAPICall(cacheKey, new Callback<User>() {

                        @Override
                        public void success(User object) {

                            userCallback.success(object);
                        }

                        @Override
                        public void failure() {
                            // Fail silently; the cached user has already been returned.
                        }
                    });
                }

                // A miss passes the API result straight through, including a failure.
                @Override
                protected void onCacheMiss() {

                    // Perform API Lookup.
                    performAPICall(cacheKey, userCallback);
                }
            }).go();
        } else {

            // Perform API Lookup.
            performAPICall(null, userCallback);
        }
    } // end func getUser

    /**
     * Perform the user lookup API call.
     *
     * @param callback Callback object.
     */
    private static void performAPICall(final String cacheKey, final Callback<User> callback) {
        // The location comes from the stored address, not a live fix. See getUserGeoData for what
        // is sent when none is stored.
        final GPSAddress userAddress = getUserGeoData();

        ApiService.getInstance().getUserDetails(userAddress.getLatitude(), userAddress.getLongitude(), userAddress.getPostalCode(),
                userAddress.getCountryCode(), new ApiService.GetUserDetailsCallback() {

                    @Override
                    public void success(User data) {

                        // The fresh user becomes the current user.
                        data.saveToPreferences(AppContext.getInstance().getPreferences());

                        // Without a key the fresh user is passed on but not cached. The cache
                        // write is started before the callback runs.
                        if (!TextUtils.isEmpty(cacheKey)) {

                            // Cache the record.
                            new CacheAsyncTask<>(cacheKey, data).go();
                        }

                        // Call callback
                        if (callback != null) {
                            callback.success(data);
                        }
                    }

                    @Override
                    public void failure(Throwable exception) {
                        if (callback != null) {
                            callback.failure();
                        }

                    }
                });
    } // end performAPICall

    /**
     * Get the user's current Geo data.
     *
     * @return The user's current Geo data.
     */
    private static GPSAddress getUserGeoData() {
        final String preferenceKey = "preference_gpsaddress";
        final Gson gson = new GsonBuilder().create();

        final String addressString = AppContext.getInstance().getPreferences().get(preferenceKey, "");
        // With no stored address, a placeholder at latitude and longitude 0.0 is used. Otherwise
        // the stored JSON is parsed as a GPSAddress.
        if (addressString.equals("")) {
            return new GPSAddress(0.0, 0.0, "0", "");
        } else {
            return gson.fromJson(addressString, GPSAddress.class);
        }

    } // end getUserGeoData

    /**
     * Log the current user out of the system.  Clear all relevant data.
     */
    public static void signOutUser() {

        // Cancel all currently running requests in queue.
        ApiService.getInstance().cancelRequests();

        // Clear auth user data
        AuthUser.signOut();

        // Clear client Context data
        ClientContext.clearClientContext();

        // Purge the cache
        ApiService.getInstance().purgeCache();

        // Reset the current user id to -1
        AppContext.getInstance().getPreferences().put(User.PREFERENCES_CURRENT_USER_ID, -1);

    } // end func signOutUser

    /**
     * Update the user's location details
     *
     * @param latitude    The latitude for the current user.
     * @param longitutde  The longitude for the current user.
     * @param postalCode  The postal code for the current user.
     * @param countryCode The country code for the current user.
     * @param callback    The callback to use for this user.
     */
    public static void updateUserLocation(double latitude, double longitutde, String postalCode, String countryCode,
                                          final Callback<Boolean> callback) {
        // Only the Boolean result and success or failure reach the callback; the Throwable is not
        // passed on. The callback may be null.
        ApiService.getInstance().updateUserLocation(latitude, longitutde, postalCode, countryCode, new ApiService.GetUpdateUserLocationCallback() {
            @Override
            public void success(Boolean value) {

                if (callback != null) {
                    callback.success(value);
                }
            }

            @Override
            public void failure(Throwable exception) {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    } // end updateUserLocation

    /**
     * Get the cached user.
     *
     * @param callback Callback object.
     */
    public static void updateCachedUser(final Callback<User> callback) {
        // This goes through getUser, so on a cache hit success can fire twice: once from the cache
        // and once after the refresh.
        getUser(new Callback<User>() {

            @Override
            public void success(User object) {
                if (callback != null) {
                    callback.success(object);
                }
            }

            @Override
            public void failure() {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    } // end updateCachedUser

    /**
     * Get if ads have been enabled for this user.
     *
     * @return True if ads have been enabled, false otherwise.
     */
    public Boolean getAdsEnabled() {
        return mAdsEnabled;
    } // end func getAdsEnabled

    /**
     * Get AnonymousToken of User
     *
     * @return the anonymous string
     */
    public String getAnonymousToken() {
        // Not a plain getter. Each call makes and stores a new random UUID, so two calls return
        // different tokens.
        trackingID = UUID.randomUUID().toString();
        return trackingID;
    } // end getAnonymousToken

    /**
     * Get the audio home data handle for this user.
     *
     * @return The audio home data handle for this user.
     */
    public DataHandle getAudioHomeDataHandle() {
        return mAudioHomeDataHandle;
    } // end func getAudioHomeDataHandle

    /**
     * Get the image id for our user avatar.
     *
     * @return The image id for our user avatar.
     */
    public Integer getAvatarImageId() {
        // Null when no Handle was deserialized. The same holds for the other getters backed by
        // mHandle.
        return mHandle != null ? mHandle.getAvatarImageId() : null;
    } // end func getAvatarImageId

    /**
     * Get the client ID for this user.
     *
     * @return The client ID for this user.
     */
    public Long getClientId() {
        return mClientId;
    } // end func getClientId

    /**
     * Get our client's push notification token.
     *
     * @return Our client's push notification token.
     */
    public String getClientPushNotificationToken() {
        return mClientPushNotificationToken;
    } // end func getClientPushNotificationToken

    /**
     * Get the client's RSSI delta.
     *
     * @return The client's RSSI delta.
     */
    public Integer getClientRSSIDelta() {
        return mClientRSSIDelta;
    } // end func getClientRSSIDelta

    /**
     * Get the user's email address.
     *
     * @return The user's email address.
     */
    public String getEmail() {
        return mHandle != null ? mHandle.getEmail() : null;
    } // end func getEmail

    /**
     * Get our user's facebook ID.
     *
     * @return Our user's facebook ID.
     */
    public Integer getFacebookId() {
        return mHandle != null ? mHandle.getFacebookId() : null;
    } // end func getFacebookId

    /**
     * Get the user's filter ID.
     *
     * @return The user's filter ID.
     */
    public Integer getFilterId() {
        return mFilterId;
    } // end func getFilterId

    /**
     * Get the interval between first ad, and the delayed video ad.
     *
     * @return The interval between first ad, and the delayed video ad.
     */
    public Integer getFirstAdDelayedInterval() {
        return mFirstAdDelayedInterval;
    } // end func getFirstAdDelayedInterval

    /**
     * Get the home data handle for this user.
     *
     * @return The home data handle for this user.
     */
    public DataHandle getHomeDataHandle() {
        return mHomeDataHandle;
    } // end func getHomeDataHandle

    /**
     * Get our user id.
     *
     * @return Our user id.
     */
    public Long getId() {
        return mHandle != null ? mHandle.getUserId() : null;
    } // end func getId

    /**
     * Get the image path token for our user.
     *
     * @return The image path token for our user.
     */
    public String getImagePathToken() {
        return mImagePathToken;
    } // end func getImagePathToken

    /**
     * Check if our user is auto-generated, or a registered user.
     *
     * @return If our user is auto-generated.
     */
    public Boolean getIsAutoGenerated() {
        return mHandle != null ? mHandle.getIsAutoGenerated() : null;
    } // end func getIsAutoGenerated

    /**
     * Get if Dish pairing is enabled for our user.
     *
     * @return If Dish pairing is enabled for our user.
     */
    public Boolean getIsDishPairingEnabled() {
        return mIsDishPairingEnabled;
    } // end func getIsDishPairingEnabled

    /**
     * Check if Remote DVR is enabled for our user.
     *
     * @return If Remote DVR is enabled for our user.
     */
    public Boolean getIsRemoteDvrEnabled() {
        return mIsRemoteDvrEnabled;
    } // end func getIsRemoteDvrEnabled

    /**
     * Get the LineupInfo information for this user.
     *
     * @return The LineupInfo information for this user.
     */
    public ProviderLineupInfo getLineupInfo() {
        return mLineupInfo;
    } // end func getLineupInfo

    /**
     * Get the id of the user's lineup.
     *
     * @return The id of the user's provider lineup, or -1 if the user does not have one.
     */
    public long getLineupId() {
        ProviderLineup providerLineup = getProviderLineup();
        return providerLineup != null && providerLineup.getId() != null ? providerLineup.getId() : -1;
    } // end func getLineupId

    /**
     * Get the name of the user.
     *
     * @return The name of the user.
     */
    public String getName() {
        return mHandle != null ? mHandle.getName() : null;
    } // end func getName

    /**
     * Get the postal code of the user's lineup info.
     *
     * @return The postal code, or null if the user has no lineup info.
     */
    public String getPostalCode() {
        return mLineupInfo != null ? mLineupInfo.getPostalCode() : null;
    } // end func getPostalCode

    /**
     * Get this user's pin targets handle.
     *
     * @return This user's pin targets handle.
     */
    public DataHandle getPinTargetsHandle() {
        return mPinTargetsHandle;
    } // end func getPinTargetsHandle

    /**
     * Get the provider lineup information for this user.  If the user does
     * not have an associated lineup then we'll return null.
     *
     * @return The provider lineup information for this user, or null if the user does not have one.
     */
    public ProviderLineup getProviderLineup() {

        // Check if we have a lineup info object
        if (mLineupInfo != null) {

            // Check to see if we have a list of provider lineups
            List<ProviderLineup> providerLineups = mLineupInfo.getProviderLineups();
            // Only the first lineup is returned. An empty or missing list gives null.
            if (providerLineups != null && providerLineups.size() > 0) {
                return providerLineups.get(0);
            }
        }

        return null;
    } // end func getProviderLineup

    /**
     * Expand user home data handle to get the list of screens for this user.
     *
     * @param callback Callback object.
     */
    public void getScreens(final Callback<List<ScreenItem>> callback) {

        // The callback may be null.
        DataHandle.expandIfNecessary(getHomeDataHandle(), new DataHandle.ExpandedDataHandleCallback<DataModelBase>() {

            @Override
            public void failure() {

                if (callback != null) {
                    callback.failure();
                }
            }

            @Override
            public void success(DataHandle originalObject, DataModelBase expandedObject, Boolean networkHitOccured) {

                // success receives null when the expanded model is not an ExpandHomeModuleListDM,
                // so callers must handle a null list on success.
                List<ScreenItem> screens = null;

                // Check to see if we have an ExpandHomeModuleList
                if (expandedObject instanceof ExpandHomeModuleListDM) {

                    // Get the list of screen items.
                    screens = ((ExpandHomeModuleListDM) expandedObject).getScreenList();
                }

                // Call the success callback
                if (callback != null) {
                    callback.success(screens);
                }

            }
        });

    } // end func getScreens

    /**
     * Save our current user to the preference store.
     *
     * @param preferenceStore The preference store to use.
     */
    public void saveToPreferences(Preferences preferenceStore) {
        long userId = getId() != null ? getId() : -1;

        // Only positive ids are stored, so this never writes the -1 marker that signOutUser sets.
        if (userId > 0 && preferenceStore != null) {
            preferenceStore.put(PREFERENCES_CURRENT_USER_ID, userId);
        }
    } // end func saveToPreferences

    /**
     * Set the client's RSSI delta.
     *
     * @param clientRSSIDelta The client's RSSI delta.
     */
    public void setClientRSSIDelta(int clientRSSIDelta) {
        this.mClientRSSIDelta = clientRSSIDelta;
    } // end func setClientRSSIDelta

} // end class User
