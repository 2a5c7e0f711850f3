/*
 * Gson-mapped sign-in result holding a user id, auth, offline and refresh tokens, an expiry and a
 * cancelled flag. Validity is worked out from the expiry against the device clock, and no custom
 * data is ever supplied.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.model.CustomData;

public class AuthResponse implements IAuthResponse
{
    @SerializedName("userId")
    @Expose
    protected String mUserId;

    @SerializedName("authToken")
    @Expose
    protected String mAuthToken;

    @SerializedName("offlineToken")
    @Expose
    protected String mOfflineToken;

    @SerializedName("refreshToken")
    @Expose
    protected String mRefreshToken;

    @SerializedName("expiration")
    @Expose
    protected Long mExpiration;

    @SerializedName("cancelled")
    @Expose
    private boolean mCancelled;

    public AuthResponse(String userId, String authToken, String offlineToken, String refreshToken, Long expiration)
    {
        // Delegates to the full constructor with cancelled set to false.
        this(userId, authToken, offlineToken, refreshToken, expiration, false);

    }
    public AuthResponse(String userId, String authToken, String offlineToken, String refreshToken, Long expiration, boolean cancelled)
    {
        mUserId = userId;
        mAuthToken = authToken;
        mOfflineToken = offlineToken;
        mRefreshToken = refreshToken;
        mExpiration = expiration;
        mCancelled = cancelled;
    }

    public String getAuthToken()
    {
        return mAuthToken;
    }

    @Override
    public BypassResult<CustomData> getCustomData() {
        // Always empty, unlike AdobePassAuthResponse, so callers must handle a result with no
        // CustomData.
        return BypassResult.empty();
    }

    public String getOfflineToken()
    {
        return mOfflineToken;
    }

    public String getRefreshToken()
    {
        return mRefreshToken;
    }

    public String getUserId()
    {
        return mUserId;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isValid()
    {
        boolean result = false;
        // expiration is compared in epoch seconds
        if (mExpiration != null)
        {
            // Milliseconds are divided down with truncation before a strict comparison: with
            // expiration 1000, a clock of 999_500 ms gives 999 and the response is valid, while
            // 1_000_000 ms gives 1000 and it is not. A null expiration leaves the result false.
            result = mExpiration > System.currentTimeMillis() / 1000;
        }

        return result;
    }
}
