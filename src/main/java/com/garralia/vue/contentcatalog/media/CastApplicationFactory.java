/*
 * Maps a cast application id to the CastApplication that handles it and hands the result to a
 * callback. getApplication first forces the id to VUE-NONETWORK when the device reports no network
 * or network only. Four status ids are then built locally and delivered at once, while other ids
 * are first offered to AbstractContentPartner, with the local table as fallback and null delivered
 * when the device cannot cast. The static buildCastApplication builds from a cast connection
 * result with no device, and getUnknownApplication builds the VUE-UNKNOWN application.
 */
package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.application.ApplicationProvider;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;
import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;

public enum CastApplicationFactory implements ApplicationProvider {

    /**
     * The single constant is the one shared factory, also used by the static builders.
     */
    INSTANCE;

    CastApplicationFactory() {

    }

    /**
     * Any id not listed falls to DefaultCastApplication, and a null id throws NullPointerException
     * from the String switch; the DirecTV and Dish ids and "00000000" all map to
     * CableBoxApplication, which needs provider to be a CableBoxUPNPDevice.
     */
    private CastApplication getHardcodedCastApplication(String applicationId, GoogleCastableDevice dev, ContentProviderDevice provider) {

        switch (applicationId) {
            case "VUE-POWEROFF":
                return new PowerOffApplication(applicationId, dev);
            case "VUE-UNKNOWN":
                return new UnknownCastApplication(applicationId, dev);
            case "VUE-NONETWORK":
                return new NoNetworkCastApplication(applicationId, dev);
            case "VUE-NOSIGNAL":
                return new NoSignalCastApplication(applicationId, dev);
            case "DIRECTV":
            case "VUE-DIRECTV":
            case "VUE-DISH":
            case "VUE-DISH-HOPPER":
            case "VUE-DISH-JOEY":
            case "00000000":
                return new CableBoxApplication(dev, provider);
            case "CAST_APP_ID_MIRROR_1":
            case "CAST_APP_ID_MIRROR_2":
                return new MirrorCastApplication(applicationId, dev);
            case SmartcastHomeCastApplication.APPLICATION_ID:
                return new SmartcastHomeCastApplication(applicationId, dev);
            case "CAST_APP_ID_BACKDROP":
                return new BackdropCastApplication(applicationId, dev);
            default:
                return new DefaultCastApplication(applicationId, dev);
        }
    }

    @Override
    public void getApplication(String applicationId, GoogleCastableDevice dev, ResultCallback2<CastApplication> callback) {
        // Delegates to the four-argument form with a null content provider device.
        this.getApplication(applicationId, dev, null, callback);
    }

    @Override
    public void getApplication(String applicationId, GoogleCastableDevice dev, ContentProviderDevice contentProviderDevice, ResultCallback2<CastApplication> callback) {
        // Only None and NetworkOnly replace the id; other statuses keep it, and a null status
        // throws NullPointerException from the enum switch.
        switch (dev.getNetworkStatus()) {
            case None:
            case NetworkOnly:
                applicationId = "VUE-NONETWORK";
                break;
        }


        // These ids skip both the partner lookup and the canCast check, and the callback runs
        // before getApplication returns.
        switch (applicationId) {
            case "VUE-POWEROFF":
            case "VUE-NOSIGNAL":
            case "VUE-NONETWORK":
            case SmartcastHomeCastApplication.APPLICATION_ID:
                CastApplication application = this.getHardcodedCastApplication(applicationId, dev, contentProviderDevice);
                application.setCastApplicationUpdateListener(dev);
                if (callback != null) callback.callback(application);
                break;
            default:
                // Copied into a final local because applicationId is reassigned above and the
                // lambda may capture only effectively final variables.
                final String finalApplicationId = applicationId;
                // A null partner result is replaced from the local table, which returns a new
                // object in every case, so castApplication is non-null below.
                AbstractContentPartner.getCastApplication(applicationId, dev, castApplication -> {
                    if (castApplication == null)
                        castApplication = getHardcodedCastApplication(finalApplicationId, dev, contentProviderDevice);

                    // The device becomes the update listener before the callback receives the
                    // application, in both branches.
                    castApplication.setCastApplicationUpdateListener(dev);

                    // For example, a device whose canCast is false gets null, while a
                    // NoNetworkCastApplication from the partner is still passed on.
                    if (dev.canCast() || castApplication instanceof NoNetworkCastApplication) {
                        if (callback != null) callback.callback(castApplication);
                    } else {
                        // device cannot cast
                        if (callback != null) callback.callback(null);
                    }

                });
        }
    }

    /**
     * Builds the application that a cast join or launch reported, at once and with no device; the
     * caller binds it to the device it joined through.
     */
    public static CastApplication buildCastApplication(Cast.ApplicationConnectionResult result, Cast.Listener castListener) {
        // The id comes from the connection's application metadata, and that same metadata is then
        // stored on the application.
        CastApplication castApplication = INSTANCE.getHardcodedCastApplication(result.getApplicationMetadata().getApplicationId(), null, null);
        castApplication.setApplicationMetadata(result.getApplicationMetadata());
        // Only BaseReceiverApplication subclasses hold a session id; others receive just the
        // metadata.
        if (castApplication instanceof BaseReceiverApplication) {
            ((BaseReceiverApplication) castApplication).setSessionId(result.getSessionId());
        }
        return castApplication;
    }

    /**
     * Delegates to the two-argument form with the same result and listener.
     */
    public static CastApplication buildCastApplication(Cast.ApplicationConnectionResult result, GoogleApiClient googleApiClient, Cast.Listener castListener) {
        return buildCastApplication(result, castListener);
    }

    @Override
    public CastApplication getUnknownApplication(GoogleCastableDevice dev) {
        return this.getHardcodedCastApplication("VUE-UNKNOWN", dev, null);
    }
}
