/*
 * Builds a content partner that authenticates through AdobePassAuthenticator and casts with
 * FxCastApplication, and delegates the rest to AbstractContentPartner. Its authenticator gets the
 * same two R.raw values and trailing true flag as ViacomPartner's. The two partners'
 * authenticators therefore differ only in program format and content id.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassAuthenticator;
import com.garralia.vue.contentcatalog.media.FxCastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

public class FxPartner extends AbstractContentPartner {

    private static final int keySize = 2048;
    /**
     * Handed to the authenticator as its sixth constructor argument, right after
     * R.raw.viacom_adobepass.
     */
    private static final int partnerCredPassword = R.raw.viacompass;

    public FxPartner(final Context context, ProgramFormatType programFormatType, final ProgramFormatPlayInfo mPlayInfo, GoogleCastableDevice device, ContentProviderModel contentProviderModel) throws ValidationException {

        // The content id comes from mPlayInfo's Chromecast info before super runs, so a null play
        // info or null Chromecast info fails construction.
        super(context,
                programFormatType,
                new AdobePassAuthenticator(context, programFormatType, mPlayInfo.getChromecastInfo().getContentId(), keySize, R.raw.viacom_adobepass, partnerCredPassword, true),
                new FxCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    /**
     * No purchase step: calling it has no effect.
     */
    @Override
    protected void performPurchase() {

    }

}
