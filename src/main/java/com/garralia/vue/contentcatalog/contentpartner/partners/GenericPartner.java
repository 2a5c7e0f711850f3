/*
 * Builds a content partner with no authentication step by pairing a NoAuthAuthenticator with
 * DefaultCastApplication. All playback and purchase flow comes from AbstractContentPartner. Unlike
 * the AdobePassAuthenticator partners, its constructor declares no checked exception and reads
 * nothing from mPlayInfo before calling super.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.NoAuthAuthenticator;
import com.garralia.vue.contentcatalog.media.DefaultCastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

public class GenericPartner extends AbstractContentPartner {

    public GenericPartner(final Context mContext,
              ProgramFormatType programFormatType,
              final ProgramFormatPlayInfo mPlayInfo,
              GoogleCastableDevice device,
              ContentProviderModel contentProviderModel) {

        // A fresh NoAuthAuthenticator and cast application are made for each partner instance, so
        // instances share no authenticator or cast state.
        super(mContext,
                programFormatType,
                new NoAuthAuthenticator(),
                new DefaultCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    /**
     * Left empty, so this partner offers no purchase action.
     */
    @Override
    protected void performPurchase() {

    }
}
