/*
 * Builds a content partner that needs no sign-in, wiring a NoAuthAuthenticator and a
 * PlutoCastApplication into AbstractContentPartner. Unlike most sibling partners, it binds the
 * base class's two type parameters to exactly the authenticator and cast application types it
 * passes in. All playback and purchase flow is inherited.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.NoAuthAuthenticator;
import com.garralia.vue.contentcatalog.media.PlutoCastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

/**
 * Typed on NoAuthAuthenticator and PlutoCastApplication.
 */
public class PlutoTVPartner extends AbstractContentPartner<NoAuthAuthenticator, PlutoCastApplication> {

    /**
     * contentSourceModel is the ContentProviderModel handed to PlutoCastApplication; the base
     * class receives only the device.
     */
    public PlutoTVPartner(final Context context, ProgramFormatType programFormatType,
                          final ProgramFormatPlayInfo mPlayInfo,
                          GoogleCastableDevice device, ContentProviderModel contentSourceModel) {
        super(context,
                programFormatType,
                new NoAuthAuthenticator(),
                new PlutoCastApplication(device, contentSourceModel),
                mPlayInfo,
                device);
    }

    /**
     * No-op: this partner has no purchase flow.
     */
    @Override
    protected void performPurchase() {

    }

}
