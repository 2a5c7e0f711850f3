package com.garralia.vue.contentcatalog.contentpartner.partners.auth;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IEntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.ILinksResponse;
import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.core.util.KeyValueStore;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.AppContext;

import java.util.List;

/**
 * Represents a base type that can be used for partners that require authentication and entitlements.
 */

public abstract class PartnerAuthenticator<TAuthResponse extends IAuthResponse, TEntitlementResponse extends IEntitlementResponse, TLinksResponse extends ILinksResponse>
{
    private static final String TAG = PartnerAuthenticator.class.getSimpleName();

    /**
     * These are kept because generic types are erased at runtime, and Gson needs the concrete
     * class to read and write the cached response.
     */
    protected Class<TAuthResponse> mAuthResponseClass;
    protected Class<TEntitlementResponse> mEntitlementResponseClass;
    protected Class<TLinksResponse> mLinksResponseClass;

    // The last auth response, kept for quick access after it has been retrieved.
    private TAuthResponse mAuthResponse;
    private TEntitlementResponse mEntitlementResponse;
    private TLinksResponse mLinksResponse;

    public PartnerAuthenticator (Class<TAuthResponse> authResponseClass,
                                 Class<TEntitlementResponse> entitlementResponseClass,
                                 Class<TLinksResponse> linksResponseClass
    )
    {
        mAuthResponseClass = authResponseClass;
        mEntitlementResponseClass = entitlementResponseClass;
        mLinksResponseClass = linksResponseClass;
    }

    /**
     *  Authenticates with the partner. If a previous authentication exists (in memory or cached)
     *  and is still valid, that token is returned; if not, a new token is retrieved,
     *  stored, and returned.
     *
     * @param receivedTokenCallback : The authenticated token will be sent to this callback.
     */
    public final void authenticate (final ResultCallback2<TAuthResponse> receivedTokenCallback)
    {
        // Memory is checked first. The key-value store is read only when there is no valid
        // in-memory response.
        if (!isAuthResponseValid ())
        {
            String authKey = getAuthKey ();
            KeyValueStore keyValueStore = AppContext.getInstance ()
                    .getKeyValueStore ();
            String cachedJson = keyValueStore.get (authKey, (String) null);
            if (!TextUtils.isEmpty (cachedJson))
            {
                try
                {
                    this.mAuthResponse = AppContext.getInstance ()
                            .getGson ()
                            .fromJson (cachedJson, mAuthResponseClass);
                }
                catch (JsonSyntaxException je)
                {
                    // A malformed entry is dropped from the store, but mAuthResponse keeps
                    // whatever it held before, and the validity check below deals with that.
                    Logger.getInstance ()
                            .tag (TAG)
                            .message ("error parsing authResponse from cache.", new Object[0])
                            .throwable (je)
                            .error ();
                    keyValueStore.remove (authKey);
                }
            }

            // This covers both a freshly parsed response that is no longer valid and an earlier
            // in-memory one. Clearing both stops the next call from reading it again.
            if (mAuthResponse != null && !mAuthResponse.isValid ())
            {
                // Cached authResponse is invalid, so delete it.
                removeAuthInfo ();
            }
        }

        // Checked again because the cache load above may have supplied a valid response.
        if (isAuthResponseValid ())
        {
            receivedTokenCallback.callback (this.mAuthResponse);
            return;
        }

        launchAuthentication (new ResultCallback2<TAuthResponse> ()
        {
            @Override
            public void callback (TAuthResponse r)
            {
                // A null result clears the in-memory response and is not persisted, and the
                // callback then receives null.
                setAuthResponse (r);
                receivedTokenCallback.callback (mAuthResponse);
            }
        });
    }

    /**
     *  @return The key used to store the authResponse token.
     */
    protected abstract String getAuthKey ();

    /**
     *  Launches the partner's authentication flow.
     *
     * @param receivedTokenCallback : Token received callback should call when an auth token is received.
     */
    protected abstract void launchAuthentication (final ResultCallback2<TAuthResponse> receivedTokenCallback);

    /**
     * Call this to supply an auth token without launching the authentication flow.
     *
     * @param receivedTokenCallback : a callback that will be provided with a optional token that can be used to bypass the authentication flow.
     */
    public void onBypassAuthentication (ResultCallback2<BypassResult<IAuthResponse>> receivedTokenCallback)
    {
        // By default no bypass token is offered.
        receivedTokenCallback.callback (BypassResult.empty ());
    }

    /**
     * Use this to get the last auth response.
     *
     * @return : The auth response if it exists, null otherwise.
     */
    public TAuthResponse getAuthResponse ()
    {
        return mAuthResponse;
    }

    private boolean isAuthResponseValid ()
    {
        // User is logged in
        if (this.mAuthResponse != null && this.mAuthResponse.isValid ())
            return true;

        return false;
    }

    /**
     * Setting null only clears memory. A stored entry is removed only through removeAuthInfo.
     */
    protected void setAuthResponse (TAuthResponse r)
    {
        this.mAuthResponse = r;

        if (this.mAuthResponse != null)
            saveAuthResponse ();
    }

    protected void removeAuthInfo ()
    {
        String authKey = getAuthKey ();
        // When the key is null or empty the store is skipped and only memory is cleared.
        if (!TextUtils.isEmpty (authKey))
        {
            AppContext.getInstance ().getKeyValueStore ().remove (authKey);
        }

        this.mAuthResponse = null;
    }

    private void saveAuthResponse ()
    {
        if (this.mAuthResponse != null)
        {
            String json = AppContext.getInstance ()
                    .getGson ()
                    .toJson (this.mAuthResponse, mAuthResponseClass);

            String key = getAuthKey ();
            // Nothing is persisted when the key is null or empty, so the response lives in memory
            // only.
            if (!TextUtils.isEmpty (key) && !TextUtils.isEmpty (json))
                AppContext.getInstance ().getKeyValueStore ().put (key, json);
        }
    }

    /**
     *  Check to see if a user is entitled to watch content
     *
     * @param contentKey: The Partner specific key used to identify a piece of content.
     * @param receivedEntitlementResponseCallback: The callback to notify of the response
     */
    public abstract void isEntitled (final String contentKey, final ResultCallback2<TEntitlementResponse> receivedEntitlementResponseCallback);

    /**
     *  Retrieve the links for a collection of contentKeys
     *
     * @param contentKeys: The Partner specific keys used to identify pieces of content.
     * @param receivedLinksCallback: The callback to notify of the response
     */
    public abstract void getLinks (List<String> contentKeys, final ResultCallback2<TLinksResponse> receivedLinksCallback);
}
