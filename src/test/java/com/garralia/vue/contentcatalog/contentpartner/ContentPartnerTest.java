/*
 * Exercises AbstractContentPartner.launchContent, AbstractContentPartner.getCastApplication,
 * AddToQueueUtil.addToQueue and MobileAppLauncher.launch. Each test seeds program formats into the
 * cached app configuration through PartnerTestSupport, including only the AppInfo keys its path
 * reads. Each flow starts from a plain activity. Tests check either the intent the flow starts or
 * the value delivered to a list-backed callback. The cast test also starts a paired TV with a
 * receiver from CastReceivers, and waits for the device's Google API client to connect before
 * queueing.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garralia.vue.contentcatalog.media.DefaultCastApplication;
import com.garralia.vue.contentcatalog.media.FoxCastApplication;
import com.garralia.vue.contentcatalog.utils.AddToQueueUtil;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.TvTestSupport;
import com.garralia.vue.devicecontrol.cast.CastReceivers;
import com.garralia.vue.devicecontrol.device.CastableDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.device.ThisDevice;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.CachedItem;
import com.garralia.vue.stubs.tv.TvStandIn;
import com.google.android.gms.cast.CastReceiver;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.format;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.nextStarted;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.playInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Playing partner content on this phone and on a cast receiver, finding a receiver app's partner,
 * and the catalog's add-to-queue and mobile-app entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPartnerTest {

    private static final int CW = AbstractContentPartner.CONTENT_PARTNER_CW;
    private static final int XUMO = AbstractContentPartner.CONTENT_PARTNER_XUMO;
    /**
     * Store URL handed out by the seeded formats; tests expect it as the started intent's data
     * when no installed app handles the content.
     */
    private static final String STORE = "http://store.standin.invalid/partner";

    private Activity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void playsOnThisPhoneThroughThePartnerAppOrItsStorePage() {
        // The partner app is not installed yet, so the first launch opens AndroidAppStoreUrl and
        // still reports success as PLAYBACK_LOCAL_INDIRECT.
        PartnerTestSupport.seedConfig(format(CW, "Partner", "AndroidPackageNames", "[\"" + PartnerTestSupport.PARTNER_PACKAGE + "\"]",
                "AndroidAppStoreUrl", STORE));
        List<PlaybackResult> results = new ArrayList<>();

        AbstractContentPartner.launchContent(caller, playInfo(CW, "show-1", "cwapp://play/show-1"), new ThisDevice(), results::add);
        assertEquals(STORE, nextStarted(caller).getDataString());
        await(() -> results.size() == 1);
        assertTrue(results.get(0).isSuccess());
        assertEquals("PLAYBACK_LOCAL_INDIRECT", results.get(0).getAction());

        PartnerTestSupport.installPartnerApp("cwapp");
        AbstractContentPartner.launchContent(caller, playInfo(CW, "show-2", "cwapp://play/show-2"), new ThisDevice(), results::add);
        Intent deepLink = nextStarted(caller);
        assertEquals("/show-2", deepLink.getData().getPath());
        await(() -> results.size() == 2);
        assertEquals("cwapp://play/show-2", results.get(1).getDeepLink());
    }

    @Test
    public void playsOnTheSelectedTvsReceiver() throws Exception {
        // The receiver's app id XUMOAPP matches ChromecastAppId in the seeded format, so the cast
        // is sent to that receiver app.
        CastReceiver receiver = CastReceivers.receiver("XUMOAPP", "Partner");
        PartnerTestSupport.seedConfig(format(XUMO, "Partner", "ChromecastAppId", "XUMOAPP"));
        TvStandIn tv = TvTestSupport.startTv();
        GarraliaDevice device = TvTestSupport.pairedDevice(tv);
        device.setHasAcceptedToS(true);
        device.setRouteInfoWithCastDevice(CastReceivers.route(receiver), receiver.getCastDevice());
        device.select(caller, null);
        // Queueing waits until the selected device has a connected Google API client.
        await(() -> device.getGoogleApiClient() != null && device.getGoogleApiClient().isConnected());
        List<Boolean> played = new ArrayList<>();

        AddToQueueUtil.addToQueue(caller, playInfo(XUMO, "clip-9", "xumo://clip-9", true), new DevicesManagerConnectionHelper(), played::add);
        await(() -> played.size() == 1);
        // The device and TV are released before the assertions, so a failed check does not leave
        // the TV running.
        device.unselect();
        tv.stop();
        assertTrue(played.get(0));
        assertEquals("XUMOAPP", receiver.getApplicationId());
        assertNotNull(receiver.getMedia());
    }

    @Test
    public void aProgramFormatTypeMissingFromTheConfigFails() {
        // The config holds only the CW format, so type id 999 matches nothing and the result
        // carries the Invalid playinfo data message.
        PartnerTestSupport.seedConfig(format(CW, "Partner"));
        List<PlaybackResult> results = new ArrayList<>();
        AbstractContentPartner.launchContent(caller, playInfo(999, "show-5", "cwapp://play/show-5"), new ThisDevice(), results::add);
        await(() -> results.size() == 1);
        assertFalse(results.get(0).isSuccess());
        assertTrue(results.get(0).toString().contains("errorMessage=Invalid playinfo data."));
    }

    @Test
    public void castingAFormatWithoutAReceiverAppFails() {
        PartnerTestSupport.seedConfig(format(XUMO, "Partner"));
        // This XUMO format has no ChromecastAppId, so casting to the device fails with a Missing
        // AppId message.
        CastableDevice device = new CastableDevice();
        device.setRouteInfoWithCastDevice(null, new CastReceiver("tv-8", "Den", "Cast model", "127.0.0.1", 1).getCastDevice());
        List<PlaybackResult> results = new ArrayList<>();
        AbstractContentPartner.launchContent(caller, playInfo(XUMO, "clip-2", "xumo://clip-2"), device, results::add);
        await(() -> results.size() == 1);
        assertFalse(results.get(0).isSuccess());
        assertTrue(results.get(0).toString().contains("Missing AppId"));
    }

    @Test
    public void findsThePartnerCastApplicationOfARunningReceiverApp() {
        // Two formats with different ChromecastAppIds. FOXAPP yields a FoxCastApplication; UNKNOWN
        // still calls back, with null.
        PartnerTestSupport.seedConfig(format(AbstractContentPartner.CONTENT_PARTNER_FOX, "Fox", "ChromecastAppId", "FOXAPP"),
                format(CW, "Partner", "ChromecastAppId", "CWAPP"));
        List<CastApplication> found = new ArrayList<>();
        AbstractContentPartner.getCastApplication("FOXAPP", new ThisDevice(), found::add);
        AbstractContentPartner.getCastApplication("UNKNOWN", new ThisDevice(), found::add);
        await(() -> found.size() == 2);
        assertTrue(found.get(0) instanceof FoxCastApplication);
        assertEquals("FOXAPP", found.get(0).getApplicationId());
        assertNull(found.get(1));
    }

    @Test
    public void addsToQueueOnTheSelectedDeviceAndLaunchesAMobileApp() {
        PartnerTestSupport.installPartnerApp("cwapp");
        PartnerTestSupport.seedConfig(format(CW, "Partner", "AndroidPackageNames", "[\"" + PartnerTestSupport.PARTNER_PACKAGE + "\"]"));
        List<Boolean> queued = new ArrayList<>();
        AddToQueueUtil.addToQueue(caller, playInfo(CW, "show-4", "cwapp://play/show-4"), new DevicesManagerConnectionHelper(), queued::add);
        // clearQuery drops any query on the started link, so only scheme, host and path are
        // compared with the deep link.
        assertEquals("cwapp://play/show-4", nextStarted(caller).getData().buildUpon().clearQuery().build().toString());
        await(() -> queued.size() == 1);
        assertTrue(queued.get(0));

        // Builds the configuration with plain Gson maps: one mobile app, id 5, whose listed
        // package org.standin.absent is not installed, so launching it opens STORE.
        Gson gson = new Gson();
        Map<String, Object> packages = new HashMap<>();
        packages.put("Key", "AndroidPackageNames");
        packages.put("Value", "[\"org.standin.absent\"]");
        Map<String, Object> store = new HashMap<>();
        store.put("Key", "AndroidAppStoreUrl");
        store.put("Value", STORE);
        Map<String, Object> mobileApp = new HashMap<>();
        mobileApp.put("Id", 5);
        mobileApp.put("Name", "Remote");
        // AppInfo is stored as a JSON string holding the key/value list, the same encoding format
        // produces.
        mobileApp.put("AppInfo", gson.toJson(Arrays.asList(packages, store)));
        // Expiry one hour (3600000 ms) after now, as in seedConfig.
        ApiService.getInstance().getCacheStorage().saveCachedItem(new CachedItem("app-config", System.currentTimeMillis() + 3600000L,
                gson.toJson(Collections.singletonMap("MobileApps", Collections.singletonList(mobileApp)))));
        View card = new View(caller);
        // The card's context is caller; nextStarted finds the store intent on caller or on the
        // application.
        MobileAppLauncher.launch(5, card);
        assertEquals(STORE, nextStarted(caller).getDataString());
    }
}
