/*
 * Supplies the base authenticator with a no-op partner that has no login and no entitlements.
 * Authentication hands back one shared response that is always valid, entitlement checks always
 * report VALID, and link requests yield null.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth;

import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.EntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.LinksResponse;
import com.garralia.vue.core.data.optional.Optional;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.CustomData;

import java.util.List;

/**
 * Represents a "no-auth" type that can be used for partners that do no authentication nor entitlements
 */

public class NoAuthAuthenticator extends PartnerAuthenticator<NoAuthAuthenticator.NoAuthResponse, EntitlementResponse, LinksResponse>
{
    public NoAuthAuthenticator ()
    {
        super (NoAuthResponse.class, EntitlementResponse.class, LinksResponse.class);
    }

    @Override
    protected void launchAuthentication (ResultCallback2<NoAuthResponse> receivedTokenCallback)
    {
        // The base class stores this response through setAuthResponse, so later authenticate calls
        // find it valid and return it without relaunching.
        receivedTokenCallback.callback (NoAuthResponse.Instance);
    }

    @Override
    protected String getAuthKey ()
    {
        // A null key makes the base class skip both writing to and removing from the key-value
        // store.
        return null;
    }

    @Override
    public void getLinks (List<String> keys, ResultCallback2<LinksResponse> receivedLinksCallback)
    {
        // There are no links, so callers always receive null instead of a LinksResponse.
        receivedLinksCallback.callback (null);
    }

    @Override
    public void isEntitled (String contentKey, ResultCallback2<EntitlementResponse> receivedEntitlementResponseCallback)
    {
        receivedEntitlementResponseCallback.callback (EntitlementResponse.VALID);
    }

    public static class NoAuthResponse implements IAuthResponse
    {
        /**
         * One shared instance is handed out; mIsAuthed starts true, so isValid reports true.
         */
        public static final NoAuthResponse Instance = new NoAuthResponse();

        boolean mIsAuthed = true;

        @Override
        public boolean isValid ()
        {
            return mIsAuthed;
        }

        @Override
        public String getAuthToken ()
        {
            return null;
        }

        @Override
        public Optional<CustomData> getCustomData ()
        {
            return Optional.empty();
        }

        @Override
        public boolean isCancelled ()
        {
            return false;
        }

    }
}
