/*
 * Plays content through the account-linked partner to a cast-capable device. Each case builds a
 * ProgramFormatType from JSON made by PartnerTestSupport.format and creates a fresh partner. It
 * then reads the next started activity, the analytics log, the latest dialog and the
 * PlaybackResult list the callback fills. The first case reuses one format before and after
 * installing the partner app, so both the store branch and the purchase branch are reached. The
 * second case gates the play on the account permission, answered through
 * PartnerTestSupport.answerPermissions, first with a refusal and then with a grant.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.vue.contentcatalog.activities.DetailedContentActivity;
import com.garralia.vue.contentcatalog.contentpartner.partners.VuduPartner;
import com.garralia.vue.core.permissions.Permissions;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.device.CastableDevice;
import com.garralia.vue.launcher.LauncherApplicationBase;
import com.garralia.vue.launcher.R;
import com.garralia.vue.launcher.activities.ResultsHelperActivity;
import com.garralia.vue.model.model.ProgramFormatType;
import com.google.android.gms.cast.CastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.format;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.nextStarted;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.playInfo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account-linked partner: its store page when its app is missing, its purchase page when the
 * linked account does not own the title.
 */
@RunWith(RobolectricTestRunner.class)
public class VuduPartnerTest {

    /**
     * Content partner id shared by the format, the play info and every partner built in this
     * class.
     */
    private static final int VUDU = AbstractContentPartner.CONTENT_PARTNER_VUDU;
    /**
     * Store URL placed in the format as AndroidAppStoreUrl; the first case expects exactly this
     * string as the started intent's data.
     */
    private static final String STORE = "http://store.standin.invalid/partner";

    @Test
    public void opensTheStoreWithoutTheAppAndThePurchasePageForAnUnownedTitle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // One package name, a store URL and a required cast entitlement, so the same format serves
        // both branches below.
        ProgramFormatType type = AppContext.getInstance().getGson().fromJson(format(VUDU, "Partner",
                "AndroidPackageNames", "[\"" + PartnerTestSupport.PARTNER_PACKAGE + "\"]", "AndroidAppStoreUrl", STORE,
                "CastContentEntitlementRequired", "true"), ProgramFormatType.class);
        CastableDevice device = new CastableDevice();
        // Gives the device a cast route from a receiver on loopback, so the partner has a cast
        // target.
        device.setRouteInfoWithCastDevice(null, new CastReceiver("tv-9", "Hall", "Cast model", "127.0.0.1", 1).getCastDevice());
        List<PlaybackResult> results = new ArrayList<>();

        // No partner app is installed yet, so the next started intent opens the store URL.
        new VuduPartner(caller, type, playInfo(VUDU, "title-5", "vuduapp://title-5"), device, null).playContent(result -> results.add((PlaybackResult) result));
        assertEquals(STORE, nextStarted(caller).getDataString());
        // The last analytics event is the one this launch logged; its text must report
        // launched=true.
        Object event = LauncherApplicationBase.getAnalytics().getEvents().get(LauncherApplicationBase.getAnalytics().getEvents().size() - 1);
        assertTrue(event.toString().contains("launched=true"));

        // With the app installed, the same format and title now lead to the purchase page, which
        // carries the title id as the contentId extra.
        PartnerTestSupport.installPartnerApp("vuduapp");
        new VuduPartner(caller, type, playInfo(VUDU, "title-5", "vuduapp://title-5"), device, null).playContent(result -> results.add((PlaybackResult) result));
        Intent purchase = nextStarted(caller);
        assertEquals("com.vudu.android.PurchaseOptionsActivity", purchase.getAction());
        assertEquals("title-5", purchase.getStringExtra("contentId"));
        // Neither the store launch nor the purchase page calls the playback callback.
        assertFalse(results.size() > 0);
    }

    @Test
    public void aPlayOnATvAsksForTheAccountPermissionThenEndsOnRefusalOrGoesOnToTheAccountLink() {
        // Permission requests and dialogs are read from this screen activity through Robolectric
        // shadows.
        DetailedContentActivity screen = PartnerTestSupport.screen();
        PartnerTestSupport.installPartnerApp("vuduapp");
        ProgramFormatType type = AppContext.getInstance().getGson().fromJson(format(VUDU, "Partner",
                "AndroidPackageNames", "[\"" + PartnerTestSupport.PARTNER_PACKAGE + "\"]", "CastUserAuthRequired", "true"), ProgramFormatType.class);
        CastableDevice device = new CastableDevice();
        device.setRouteInfoWithCastDevice(null, new CastReceiver("tv-9", "Hall", "Cast model", "127.0.0.1", 1).getCastDevice());
        List<PlaybackResult> results = new ArrayList<>();

        new VuduPartner(screen, type, playInfo(VUDU, "title-6", "vuduapp://title-6"), device, null).playContent(result -> results.add((PlaybackResult) result));
        // The play stops at the permission request before any account step.
        assertArrayEquals(Permissions.ACCOUNT_PERMISSION, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        PartnerTestSupport.answerPermissions(screen, PackageManager.PERMISSION_DENIED);
        // A refusal reports one failed result, index 0, and shows a dialog titled with the
        // denied-permission string.
        assertFalse(results.get(0).isSuccess());
        assertEquals(screen.getString(R.string.account_permissions_denied_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // Granted, the link goes on: the partner's add-account screen opens (the account manager
        // has the partner's authenticator, no account yet).
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.vudu");
        // A fresh partner for the granted path; results still holds the earlier failure.
        new VuduPartner(screen, type, playInfo(VUDU, "title-6", "vuduapp://title-6"), device, null).playContent(result -> results.add((PlaybackResult) result));
        PartnerTestSupport.answerPermissions(screen, PackageManager.PERMISSION_GRANTED);
        Intent link = nextStarted(screen);
        // The link step starts ResultsHelperActivity with the add-account intent wrapped as its
        // "intent" extra.
        assertEquals(ResultsHelperActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getParcelableExtra("intent") instanceof Intent);
    }
}
