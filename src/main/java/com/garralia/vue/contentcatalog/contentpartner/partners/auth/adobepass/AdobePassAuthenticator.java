/*
 * Adapts the Adobe Pass flow to the PartnerAuthenticator contract by handing sign-in, the auth key
 * and the bypass lookup to one AdobePassHandler built at construction. The handler's URLs come
 * from three app-info entries of the program format; if any cannot be parsed, construction fails
 * with ValidationException and no handler is built. Link lookup answers null, and entitlement
 * depends only on whether the handler is currently authorized.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.partners.ValidationException;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.PartnerAuthenticator;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.AdobePassAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.EntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.LinksResponse;
import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.ProgramFormatType;

import java.util.List;

import org.json.JSONException;

public class AdobePassAuthenticator extends PartnerAuthenticator<AdobePassAuthResponse, EntitlementResponse, LinksResponse> {

    private static final String TAG = AdobePassAuthenticator.class.getSimpleName();

    private final AdobePassHandler adobePassHandler;

    public AdobePassAuthenticator(Context appContext, ProgramFormatType programFormatType, String requestorId, int length, int pkcs12, int password, boolean isAutoLogin)
            throws ValidationException {
        super(AdobePassAuthResponse.class, EntitlementResponse.class, LinksResponse.class);
        // These locals only feed the AdobePassUrls built below.
        String mNativeAccessKey;
        String mLoginUrl;
        String mRequesterId;
        try {
            // All three reads share one try, so a JSONException from any of them aborts
            // construction; the login URL and requester id are logged, the validation URL is not.
            mNativeAccessKey = programFormatType.getAppInfo(ProgramFormatType.AppInfoKeys.ADOBE_SDK_VALIDATION_URL);
            mLoginUrl = programFormatType.getAppInfo(ProgramFormatType.AppInfoKeys.ADOBE_SDK_LOGIN_URL);
            mRequesterId = programFormatType.getAppInfo(ProgramFormatType.AppInfoKeys.ADOBE_SDK_REQUESTOR_ID);
            Logger.info(TAG, "mLoginUrl : %s", mLoginUrl);
            Logger.info(TAG, "mRequesterId : %s", mRequesterId);
        } catch (JSONException e) {
            Logger.builder().tag(TAG)
                    .message("error parsing adobe pass info.")
                    .throwable(e)
                    .log();
            throw new ValidationException("Adobe validation failed ", e);
        }
        // requestorId from the caller and the requester id from app info are passed on separately;
        // length, pkcs12 and password go through unchanged.
        adobePassHandler = new AdobePassHandler(appContext, requestorId, new AdobePassUrls(mNativeAccessKey, mLoginUrl, mRequesterId), length, pkcs12, password, isAutoLogin);
    }

    @Override
    protected String getAuthKey() {
        return adobePassHandler.getAuthKey();
    }

    @Override
    public void getLinks(List contentIds, ResultCallback2 callback) {
        // Answers null at once; no links are requested.
        callback.callback(null);
    }

    @Override
    public void isEntitled(String contentId, ResultCallback2<EntitlementResponse> callback) {
        // contentId is ignored, so every content gets the same VALID or DENIED answer for the
        // current authorization state.
        if (adobePassHandler.isAuthorized()) {
            callback.callback(EntitlementResponse.VALID);
        } else {
            callback.callback(EntitlementResponse.DENIED);
        }
    }

    @Override
    protected void launchAuthentication(ResultCallback2<AdobePassAuthResponse> receivedTokenCallback) {
        adobePassHandler.launchAuthentication(receivedTokenCallback);
    }

    @Override
    public void onBypassAuthentication(ResultCallback2<BypassResult<IAuthResponse>> callback) {
        adobePassHandler.getSelectedProvider(callback);
    }
}
