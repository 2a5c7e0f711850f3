/*
 * Builds a content partner that authenticates through AdobePassAuthenticator and casts with
 * FoxCastApplication, and leaves the rest of the playback flow to AbstractContentPartner. The
 * authenticator is built inside the super call's arguments, so it exists before the base
 * constructor runs. If it throws ValidationException, the partner is never constructed.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassAuthenticator;
import com.garralia.vue.contentcatalog.media.FoxCastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

public class FoxPartner extends AbstractContentPartner {

    /**
     * Passed as the key size argument of the AdobePassAuthenticator built in the constructor.
     */
    private static final int keySize = 2048;
    private static final int partnerCredPassword = 0;

    public FoxPartner(final Context context, ProgramFormatType programFormatType,
                      final ProgramFormatPlayInfo mPlayInfo,
                      GoogleCastableDevice device, ContentProviderModel contentProviderModel) throws ValidationException {
        // mPlayInfo and its Chromecast info must be non-null. The content id is read while the
        // super arguments are evaluated, so a null fails before the base constructor runs.
        super(context,
                programFormatType,
                new AdobePassAuthenticator(context, programFormatType, mPlayInfo.getChromecastInfo().getContentId(), keySize, R.raw.fox, R.raw.foxpass, false),
                new FoxCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    /**
     * Empty, so calling it starts no purchase for this partner.
     */
    @Override
    protected void performPurchase() {

    }

}
