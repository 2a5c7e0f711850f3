/*
 * Handles the authenticator's result for cast playback. A cancel ends the attempt with
 * AUTH_CANCELED_ERROR. A valid response stores its token and custom data on the play info and
 * continues to entitlement. Anything else shows a toast and reports AUTH_INVALID_ERROR.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.widget.Toast;

import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.launcher.R;

class AuthCallback implements ResultCallback2<IAuthResponse> {

    final AbstractContentPartner partner;

    AuthCallback(AbstractContentPartner partner) {
        this.partner = partner;
    }

    @Override
    public void callback(IAuthResponse data) {

        handleAuthResponse(data);
    }

    public void handleAuthResponse(IAuthResponse authResponse) {
        if (authResponse != null && authResponse.isCancelled()) {
            // The flag stops a cancel from reporting after another result was already delivered.
            if (!partner.playbackFinished.getAndSet(true)) {
                PlaybackResult.Builder builder = PlaybackResult.builder();
                builder.setErrorMessage("AUTH_CANCELED_ERROR");
                partner.finishPlayCallback.callback(builder.build());
            }
        } else if (authResponse != null && authResponse.isValid()) {
            partner.mPlayInfo.setAuthToken(authResponse.getAuthToken());
            // Custom data comes through a callback rather than being read directly, and
            // entitlement starts without waiting on it.
            authResponse.getCustomData().setCallback(customData -> partner.mPlayInfo.setCustomData(customData));

            partner.performEntitlement();
        } else {
            // A null or invalid response always reports, without checking playbackFinished.
            Toast.makeText(partner.mActivityContext, R.string.invalid_authentication_message, Toast.LENGTH_LONG).show();
            PlaybackResult.Builder builder = PlaybackResult.builder();
            builder.setErrorMessage("AUTH_INVALID_ERROR");
            builder.setSuccess(false);
            partner.finishPlayCallback.callback(builder.build());
        }
    }
}
