package com.garralia.vue.contentcatalog.contentpartner;

import android.app.Activity;
import android.content.Intent;

import com.garralia.vue.contentcatalog.contentpartner.partners.VuduPartner;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.device.CastableDevice;
import com.garralia.vue.launcher.LauncherApplicationBase;
import com.garralia.vue.model.model.ProgramFormatType;
import com.google.android.gms.cast.CastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.format;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.nextStarted;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.playInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The account-linked partner: its store page when its app is missing, its purchase page when the
 * linked account does not own the title.
 */
@RunWith(RobolectricTestRunner.class)
public class VuduPartnerTest {

    private static final int VUDU = AbstractContentPartner.CONTENT_PARTNER_VUDU;
    private static final String STORE = "http://store.standin.invalid/partner";

    @Test
    public void opensTheStoreWithoutTheAppAndThePurchasePageForAnUnownedTitle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProgramFormatType type = AppContext.getInstance().getGson().fromJson(format(VUDU, "Partner",
                "AndroidPackageNames", "[\"" + PartnerTestSupport.PARTNER_PACKAGE + "\"]", "AndroidAppStoreUrl", STORE,
                "CastContentEntitlementRequired", "true"), ProgramFormatType.class);
        CastableDevice device = new CastableDevice();
        device.setRouteInfoWithCastDevice(null, new CastReceiver("tv-9", "Hall", "Cast model", "127.0.0.1", 1).getCastDevice());
        List<PlaybackResult> results = new ArrayList<>();

        new VuduPartner(caller, type, playInfo(VUDU, "title-5", "vuduapp://title-5"), device, null).playContent(result -> results.add((PlaybackResult) result));
        assertEquals(STORE, nextStarted(caller).getDataString());
        Object event = LauncherApplicationBase.getAnalytics().getEvents().get(LauncherApplicationBase.getAnalytics().getEvents().size() - 1);
        assertTrue(event.toString().contains("launched=true"));

        PartnerTestSupport.installPartnerApp("vuduapp");
        new VuduPartner(caller, type, playInfo(VUDU, "title-5", "vuduapp://title-5"), device, null).playContent(result -> results.add((PlaybackResult) result));
        Intent purchase = nextStarted(caller);
        assertEquals("com.vudu.android.PurchaseOptionsActivity", purchase.getAction());
        assertEquals("title-5", purchase.getStringExtra("contentId"));
        assertFalse(results.size() > 0);
    }
}
