/*
 * Continues cast playback on the authenticator's bypass path. Unlike AuthCallback, it checks
 * neither cancellation nor validity. It only hooks the response's custom data into the play info,
 * then goes straight to entitlement.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.core.util.ResultCallback2;

class BypassAuthCallback implements ResultCallback2<BypassResult<IAuthResponse>> {

    final AbstractContentPartner partner;

    BypassAuthCallback(AbstractContentPartner partner) {
        this.partner = partner;
    }

    @Override
    public void callback(BypassResult<IAuthResponse> data) {

        // Copy the custom data of the auth response onto the play info
        data.setCallback(response -> response.getCustomData().setCallback(customData -> partner.mPlayInfo.setCustomData(customData)));

        partner.performEntitlement();
    }
}
