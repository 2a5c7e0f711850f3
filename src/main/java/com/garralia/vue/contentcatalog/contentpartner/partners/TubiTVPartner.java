/*
 * Builds a content partner that uses NoAuthAuthenticator and TubiTVCastApplication and otherwise
 * relies entirely on AbstractContentPartner. No credentials or keys are loaded, so construction
 * cannot throw ValidationException. mPlayInfo is passed through untouched.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.NoAuthAuthenticator;
import com.garralia.vue.contentcatalog.media.TubiTVCastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

public class TubiTVPartner extends AbstractContentPartner {

    public TubiTVPartner(final Context context, ProgramFormatType programFormatType,
                         final ProgramFormatPlayInfo mPlayInfo,
                         GoogleCastableDevice device, ContentProviderModel contentProviderModel) {
        // Each argument passes straight to the base class except the authenticator and cast
        // application, which are created here.
        super(context,
                programFormatType,
                new NoAuthAuthenticator(),
                new TubiTVCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    /**
     * Empty, so there is no purchase action for this partner.
     */
    @Override
    protected void performPurchase() {

    }

}
