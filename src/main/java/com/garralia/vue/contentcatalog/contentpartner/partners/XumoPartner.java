/*
 * Builds a content partner with no authentication, pairing NoAuthAuthenticator with
 * XumoCastApplication and inheriting all flow from AbstractContentPartner. Its constructor
 * declares no checked exception and does nothing but forward its arguments, apart from creating
 * the two collaborators.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.NoAuthAuthenticator;
import com.garralia.vue.contentcatalog.media.XumoCastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

public class XumoPartner extends AbstractContentPartner {

    public XumoPartner(final Context context, ProgramFormatType programFormatType,
                       final ProgramFormatPlayInfo mPlayInfo,
                       GoogleCastableDevice device, ContentProviderModel contentProviderModel) {
        // The device goes both to the cast application and to the base class, so both work with
        // the same device object.
        super(context,
                programFormatType,
                new NoAuthAuthenticator(),
                new XumoCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    /**
     * Empty, so purchase requests are ignored for this partner.
     */
    @Override
    protected void performPurchase() {

    }

}
