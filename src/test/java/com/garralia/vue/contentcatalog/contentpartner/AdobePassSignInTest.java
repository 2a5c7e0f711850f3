/*
 * Drives TV-provider sign-in for Adobe Pass partners through AdobePassAuthenticator, the provider
 * picker and the login web page. PartnerTestSupport seeds the cached app configuration and plays
 * the user's part. The flows hop between activities started for result and report asynchronously,
 * so each test collects callback results in lists and polls with await. setUp grants storage
 * permission and builds a plain calling activity. tearDown clears the adobepass.providers system
 * property, which one test points at a temporary provider file, so the setting does not carry into
 * later tests.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.vue.contentcatalog.activities.DetailedContentActivity;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassAuthenticationCheckHandler;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassAuthenticator;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassCredsMapper;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassHandler;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassMvpdSelectActivity;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassUrls;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.AdobePassAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.EntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.core.permissions.StorageUtils;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.devicecontrol.device.CastableDevice;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ProgramFormatType;
import com.google.android.gms.cast.CastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.format;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.nextStarted;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.pickProviderAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TV-provider sign-in (Adobe Pass partners) against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdobePassSignInTest {

    /**
     * Partner ids from AbstractContentPartner: FX is used for the sign-in-then-cast flow, TNT for
     * the authenticator and handler flows.
     */
    private static final int FX = AbstractContentPartner.CONTENT_PARTNER_FX;
    private static final int TNT = AbstractContentPartner.CONTENT_PARTNER_TNT;

    /**
     * Activity each flow starts from; nextStarted reads the intents launched from it or from the
     * application.
     */
    private Activity caller;

    @Before
    public void setUp() {
        PartnerTestSupport.grantStorage();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("adobepass.providers");
    }

    /**
     * Builds a program format whose AppInfo starts with the requestor id and a partner login URL
     * ending in that requestor, followed by any extra pairs. For example adobeFormat(TNT,
     * "tnt_requestor") gives AdobeSdkRequestorId=tnt_requestor and a login URL ending
     * /tnt_requestor, named "Partner" plus the id.
     */
    private static String adobeFormat(int id, String requestor, String... more) {
        String[] keys = {"AdobeSdkRequestorId", requestor, "AdobeSdkPartnerLoginUrl", "http://sp.standin.invalid/" + requestor};
        // more must hold key/value pairs (an even count), because format reads its arguments two
        // at a time.
        String[] all = new String[keys.length + more.length];
        System.arraycopy(keys, 0, all, 0, keys.length);
        System.arraycopy(more, 0, all, keys.length, more.length);
        return format(id, "Partner" + id, all);
    }

    /**
     * Parses with the Gson from AppContext, the same instance the app uses, rather than a new
     * Gson.
     */
    private static ProgramFormatType type(String json) {
        return AppContext.getInstance().getGson().fromJson(json, ProgramFormatType.class);
    }

    @Test
    public void signsInWithTheChosenProviderThenCastsThroughThePartnerApp() {
        // Installs a partner app that handles fxapp links, so the cast hand-off after sign-in has
        // an app to start.
        PartnerTestSupport.installPartnerApp("fxapp");
        // Both Cast...Required flags make sign-in a step before casting; with CastMode 2 and the
        // partner package listed, this test expects the flow to end as PLAYBACK_CAST_INDIRECT.
        PartnerTestSupport.seedConfig(adobeFormat(FX, "fx_requestor", "CastUserAuthRequired", "true",
                "CastContentEntitlementRequired", "true", "CastMode", "2",
                "AndroidPackageNames", "[\"" + PartnerTestSupport.PARTNER_PACKAGE + "\"]"));
        CastableDevice device = new CastableDevice();
        // Only the cast device is set and the route info is null; its id tv-7 is what the partner
        // app's link must carry as CastDeviceId.
        device.setRouteInfoWithCastDevice(null, new CastReceiver("tv-7", "Den", "Cast model", "127.0.0.1", 1).getCastDevice());
        List<PlaybackResult> results = new ArrayList<>();

        AbstractContentPartner.launchContent(caller, PartnerTestSupport.playInfo(FX, "episode-1", "fxapp://play/episode-1"), device, results::add);
        // The filter Valley must narrow the full provider list to one row, which is picked before
        // the login page is completed.
        pickProviderAndLogIn(caller, "Valley");

        Intent partnerApp = nextStarted(caller);
        assertEquals("tv-7", partnerApp.getData().getQueryParameter("CastDeviceId"));
        // The result may arrive after the partner intent is started, so it is polled rather than
        // read at once.
        await(() -> results.size() == 1);
        assertTrue(results.get(0).isSuccess());
        assertEquals("PLAYBACK_CAST_INDIRECT", results.get(0).getAction());
    }

    @Test
    public void withoutSharedStorageTheSignInAlertsAsksAndGoesOnWhateverTheAnswer() throws Exception {
        // Storage is denied before the authenticator runs, so it takes the path that shows the
        // shared-storage alert.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(StorageUtils.STORAGE_PERMISSIONS);
        DetailedContentActivity screen = PartnerTestSupport.screen();
        List<AdobePassAuthResponse> responses = new ArrayList<>();
        // Runs from a DetailedContentActivity, the screen that shows the alert and starts the
        // permission request.
        new AdobePassAuthenticator(screen, type(adobeFormat(TNT, "tnt_requestor")), "episode-4", 2048, R.raw.turner, R.raw.turnerpass, false).authenticate(responses::add);

        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.adobe_pass_shared_storage_message), alert.getContentView().getText().toString());
        // Accepting the alert leads to Android's permission request, which answerPermissions then
        // refuses for every requested name.
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        // Refused, the sign-in keeps its tokens on the phone only, and goes on as when granted.
        PartnerTestSupport.answerPermissions(screen, PackageManager.PERMISSION_DENIED);
        pickProviderAndLogIn(screen, "North");
        await(() -> responses.size() == 1);
        assertTrue(responses.get(0).isValid());
    }

    @Test
    public void aProviderWithoutTheResourceIsReportedAndRetryCompletesTheSignIn() throws Exception {
        // Writes a one-line provider file with |-separated fields and points adobepass.providers
        // at it. The last field here is news, not the requestor tnt_requestor.
        File providers = File.createTempFile("providers", ".txt");
        Files.write(providers.toPath(), "hill_antenna|Hill Antenna|http://signin.standin.invalid/hill.png|news\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("adobepass.providers", providers.getPath());
        AdobePassAuthenticator authenticator = new AdobePassAuthenticator(caller, type(adobeFormat(TNT, "tnt_requestor")),
                "episode-2", 2048, R.raw.turner, R.raw.turnerpass, false);
        List<AdobePassAuthResponse> responses = new ArrayList<>();
        List<EntitlementResponse> entitlements = new ArrayList<>();

        authenticator.authenticate(responses::add);
        pickProviderAndLogIn(caller, "Hill");
        await(() -> responses.size() == 1);
        // Because Hill lacks the requestor's resource, the first response is cancelled rather than
        // valid, and entitlement for episode-2 comes back DENIED.
        assertTrue(responses.get(0).isCancelled());
        authenticator.isEntitled("episode-2", entitlements::add);
        assertEquals(EntitlementResponse.DENIED, entitlements.get(0));

        // The provider now carries the requestor's resource; Retry signs in again.
        Files.write(providers.toPath(), "hill_antenna|Hill Antenna|http://signin.standin.invalid/hill.png|tnt_requestor\n".getBytes(StandardCharsets.UTF_8));
        // After the file is rewritten, the error dialog is awaited; its NEGATIVE button is the one
        // that retries the sign-in here.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        await(() -> responses.size() == 2);
        assertTrue(responses.get(1).isValid());
        // The retried response takes its provider id from the file's first field, hill_antenna,
        // and entitlement for the same content turns VALID.
        assertEquals("hill_antenna", responses.get(1).getMvpdId());
        authenticator.isEntitled("episode-2", entitlements::add);
        assertEquals(EntitlementResponse.VALID, entitlements.get(1));
    }

    @Test
    public void bypassFindsTheSignedInProviderAndSignOutForgetsIt() throws Exception {
        ProgramFormatType tnt = type(adobeFormat(TNT, "tnt_requestor"));
        List<AdobePassAuthResponse> responses = new ArrayList<>();
        // The first authenticator signs in via North. A fresh authenticator then finds that
        // sign-in through bypass, so the sign-in outlives the instance that made it.
        new AdobePassAuthenticator(caller, tnt, "episode-3", 2048, R.raw.turner, R.raw.turnerpass, false).authenticate(responses::add);
        pickProviderAndLogIn(caller, "North");
        await(() -> responses.size() == 1);
        assertTrue(responses.get(0).isValid());
        assertTrue(responses.get(0).getAuthToken().length() > 0);

        List<BypassResult<IAuthResponse>> bypass = new ArrayList<>();
        // onBypassAuthentication reuses an existing sign-in without showing the picker; the
        // present result carries north_cable as its provider id.
        new AdobePassAuthenticator(caller, tnt, "episode-3", 2048, R.raw.turner, R.raw.turnerpass, false).onBypassAuthentication(bypass::add);
        await(() -> bypass.size() == 1);
        List<IAuthResponse> found = new ArrayList<>();
        bypass.get(0).ifPresent(found::add);
        assertEquals("north_cable", ((AdobePassAuthResponse) found.get(0)).getMvpdId());

        // The signed-in check names the provider; sign-out ends on the service's completion page.
        AdobePassHandler check = new AdobePassAuthenticationCheckHandler(caller, "episode-3",
                new AdobePassUrls(null, "http://sp.standin.invalid/tnt", "tnt_requestor"), AdobePassCredsMapper.getCreds(TNT), false);
        List<AdobePassAuthResponse> checked = new ArrayList<>();
        check.launchAuthentication(checked::add);
        await(() -> checked.size() == 1);
        assertTrue(checked.get(0).isValid());
        assertEquals("North Cable", checked.get(0).getMvpdDisplayName());
        List<Boolean> loggedOut = new ArrayList<>();
        check.logout(loggedOut::add);
        // logoutWebView is private and set only once logout has started, so it is read by
        // reflection, polling until it is non-null.
        Field field = AdobePassHandler.class.getDeclaredField("logoutWebView");
        field.setAccessible(true);
        await(() -> {
            try {
                return field.get(check) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WebView logoutPage = (WebView) field.get(check);
        // Loading the logout page's own last URL is not intercepted (false), while the URL-decoded
        // AccessEnabler.a is (true); after that, exactly one sign-out result has arrived.
        assertFalse(shadowOf(logoutPage).getWebViewClient().shouldOverrideUrlLoading(logoutPage, shadowOf(logoutPage).getLastLoadedUrl()));
        assertTrue(shadowOf(logoutPage).getWebViewClient().shouldOverrideUrlLoading(logoutPage, URLDecoder.decode(AccessEnabler.a, "UTF-8")));
        assertEquals(1, loggedOut.size());

        List<BypassResult<IAuthResponse>> afterSignOut = new ArrayList<>();
        // After sign-out, bypass still delivers a present response, but its provider id is null.
        new AdobePassAuthenticator(caller, tnt, "episode-3", 2048, R.raw.turner, R.raw.turnerpass, false).onBypassAuthentication(afterSignOut::add);
        await(() -> afterSignOut.size() == 1);
        List<IAuthResponse> none = new ArrayList<>();
        afterSignOut.get(0).ifPresent(none::add);
        assertNull(((AdobePassAuthResponse) none.get(0)).getMvpdId());
        assertNotNull(none.get(0));
    }

    @Test
    public void aPreferredProviderButtonReturnsItsProvider() {
        // The MVPD data extra is set to none; tapping the fourth preferred button must still
        // return RESULT_OK with PREF_PROVIDER_ID_4.
        Intent intent = new Intent(caller, AdobePassMvpdSelectActivity.class).putExtra(AdobePassMvpdSelectActivity.KEY_EXTRA_MVPDS_DATA, "none");
        AdobePassMvpdSelectActivity picker = Robolectric.buildActivity(AdobePassMvpdSelectActivity.class, intent).setup().get();
        picker.findViewById(R.id.mvpd_pref_button_4).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(AdobePassMvpdSelectActivity.PREF_PROVIDER_ID_4, shadowOf(picker).getResultIntent().getStringExtra(AdobePassMvpdSelectActivity.KEY_EXTRA_PROVIDER_ID));
    }
}
