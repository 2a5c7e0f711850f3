/*
 * Gson-mapped entitlement holding mobile and cast playback flags as ints plus an optional content
 * expiry in epoch milliseconds. VALID and DENIED are shared ready-made instances for the allowed
 * and refused cases.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntitlementResponse implements IEntitlementResponse {
    /**
     * The expiry is computed once, when the class is initialised, so every use of VALID shares
     * that fixed instant rather than an offset from the moment of use.
     */
    public static final EntitlementResponse VALID = new EntitlementResponse(1, 1, System.currentTimeMillis() + 1471228928000L);
    /**
     * Null expiry means isExpired() is false here; the refusal shows only through both playback
     * flags being zero.
     */
    public static final EntitlementResponse DENIED = new EntitlementResponse(0, 0, null);


    @SerializedName("castPlayback")
    @Expose
    private int mCastPlayback;

    @SerializedName("mobilePlayback")
    @Expose
    private int mMobilePlayback;

    @SerializedName("contentExpiration")
    @Expose
    private Long mContentExpiration;

    public EntitlementResponse(int mobilePlayback, int castPlayback, Long contentExpiration)
    {
        mMobilePlayback = mobilePlayback;
        mCastPlayback = castPlayback;
        mContentExpiration = contentExpiration;
    }

    @Override
    public boolean hasCastPlayback() {
        // Any non-zero value counts as allowed, so 2 or -1 also give true.
        return mCastPlayback != 0;
    }

    @Override
    public boolean hasMoiblePlayback() {
        return mMobilePlayback != 0;
    }

    @Override
    public boolean isExpired() {

        // Null means the content never expires; the check is in milliseconds, not seconds as in
        // AuthResponse, and an expiry exactly equal to the clock already counts as expired.
        return mContentExpiration != null
                && System.currentTimeMillis() >= mContentExpiration;
    }
}
