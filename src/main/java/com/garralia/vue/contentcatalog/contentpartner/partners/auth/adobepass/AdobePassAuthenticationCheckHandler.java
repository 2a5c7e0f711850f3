/*
 * Variant of AdobePassHandler in which choosing a provider is reported at once as a successful,
 * non-cancelled authentication carrying that provider's details, and an authenticated status
 * triggers mAccessEnabler.j() instead of the base handling.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import android.content.Context;
import android.os.Bundle;

import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.AdobePassAuthResponse;
import com.garralia.vue.core.util.Logger;

public class AdobePassAuthenticationCheckHandler extends AdobePassHandler {
    private static final String TAG = AdobePassAuthenticationCheckHandler.class.getSimpleName();

	public AdobePassAuthenticationCheckHandler(Context context, String requestorId, AdobePassUrls urls, AdobePassCredentials creds, boolean isAutoLogin) {
        super(context, requestorId, urls, creds, isAutoLogin);
	}

    @Override
    protected void handleSelectedProvider(Bundle b) {
        super.handleSelectedProvider(b);
        // Id and URL come from the keys written by AdobeAccessEnablerDelegate.selectedProvider;
        // mvpd_url is passed on as the logo URL.
        String mvpdId = b.getString("mvpd_id");
        String mvpdImageUrl = b.getString("mvpd_url");
        mAuthenticationCallback.callback(new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                .cancelled(false)
                .isAuthed(true)
                .mvpdId(mvpdId)
                .mvpdLogoUrl(mvpdImageUrl)
                .mvpdDisplayName(mvpdDisplayName)
                .autoLogin(isAutoLogin)
                .build());
    }

    @Override
    protected void handleSetAuthnStatus(Bundle b) {
        switch (b.getInt("status")) {
            // authenticated
            case 1:
                Logger.info(TAG, "Auth Success");
                mAccessEnabler.j();
                break;
            // Every status other than 1 goes to the base handler.
            default:
                super.handleSetAuthnStatus(b);
        }
    }
}
