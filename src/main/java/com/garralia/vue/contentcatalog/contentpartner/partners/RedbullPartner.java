/*
 * Builds a content partner with no authentication that casts through the shared
 * DefaultCastApplication, the same pairing GenericPartner uses. Everything else is inherited from
 * AbstractContentPartner. Its constructor is protected, so only code in this package or a subclass
 * can create one.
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

public class RedbullPartner extends AbstractContentPartner {

    /**
     * Protected, unlike the public constructors of the sibling partners, which limits who can
     * build this partner directly.
     */
    protected RedbullPartner(final Context context, ProgramFormatType programFormatType,
                          final ProgramFormatPlayInfo mPlayInfo,
                          GoogleCastableDevice device, ContentProviderModel contentProviderModel) {
        super(context,
                programFormatType,
                new NoAuthAuthenticator(),
                new DefaultCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    /**
     * Empty, so purchasing is not supported for this partner.
     */
    @Override
    protected void performPurchase() {

    }

}
