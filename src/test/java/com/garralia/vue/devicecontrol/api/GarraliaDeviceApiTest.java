package com.garralia.vue.devicecontrol.api;

import com.google.gson.JsonObject;
import com.garralia.vue.core.events.DeviceRemovedEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.TvTestSupport.Answer;
import com.garralia.vue.devicecontrol.TvTestSupport.Result;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.api.enums.VZSettingType;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;
import com.garralia.vue.devicecontrol.models.settingmodels.ListSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.StaticSettingValue;
import com.garralia.vue.devicecontrol.models.settingmodels.StatusInfo;
import com.garralia.vue.stubs.tv.TvStandIn;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.garralia.vue.devicecontrol.TvTestSupport.HOST;
import static com.garralia.vue.devicecontrol.TvTestSupport.TOKEN;
import static com.garralia.vue.model.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GarraliaDeviceApiTest {
    /**
     * Dynamic path; the static read of the same setting uses "static" in its place, as the request
     * log check shows.
     */
    private static final String PICTURE_MODE = "/menu_native/dynamic/tv_settings/picture/picture_mode";

    private TvStandIn tv;
    private final GarraliaDeviceApi api = GarraliaDeviceApi.getInstance();

    @Before
    public void setUp() throws Exception {
        tv = com.garralia.vue.devicecontrol.TvTestSupport.startTv();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void readsADynamicSettingTyped() {
        Answer<BatteryState> answer = new Answer<>();
        api.requestDynamicSettings(TOKEN, HOST, PICTURE_MODE, answer);
        await(answer::answered);

        assertTrue(answer.value.isSuccess());
        assertEquals(VZSettingType.T_LIST_V1, answer.value.getItems()[0].getType());
        assertEquals("Standard", ((ListSetting) answer.value.getItem("picture_mode")).getValue());
        assertEquals(Long.valueOf(tv.hashOf("picture/picture_mode")), answer.value.getItems()[0].getHashValue());
    }

    @Test
    public void staticMenuIsCachedPerSerialUntilFlushed() {
        Answer<StaticSettingValue> first = new Answer<>();
        api.requestStaticSettings("SN-TV-1", TOKEN, HOST, PICTURE_MODE, first);
        await(first::answered);
        assertTrue(first.value.isSuccess());
        assertEquals(1, tv.getStaticReads());
        assertTrue(tv.getRequests().contains("GET /menu_native/static/tv_settings/picture/picture_mode?HELPTEXT=FALSE"));

        // Read back from the cache at once, through the app Gson, typed as on the wire.
        Answer<StaticSettingValue> cached = new Answer<>();
        api.requestStaticSettings("SN-TV-1", TOKEN, HOST, PICTURE_MODE, cached);
        // No await: a cached answer is delivered before requestStaticSettings returns, and the
        // read count stays at 1.
        assertTrue(cached.succeeded);
        assertEquals(VZSettingType.T_LIST_V1, cached.value.getItems()[0].getType());
        assertEquals(1, tv.getStaticReads());

        // Another serial has its own cache.
        Answer<StaticSettingValue> other = new Answer<>();
        api.requestStaticSettings("SN-OTHER", TOKEN, HOST, PICTURE_MODE, other);
        await(other::answered);
        assertEquals(2, tv.getStaticReads());

        // Flushing one serial drops only its entries, so the next read for it reaches the TV and
        // makes the third read.
        api.flushStaticCache("SN-TV-1");
        Answer<StaticSettingValue> flushed = new Answer<>();
        api.requestStaticSettings("SN-TV-1", TOKEN, HOST, PICTURE_MODE, flushed);
        await(flushed::answered);
        assertEquals(3, tv.getStaticReads());
    }

    @Test
    public void fullDataReadsStaticThenDynamic() {
        api.flushStaticCache("SN-TV-1");
        Answer<BatteryState> answer = new Answer<>();
        api.requestFullDataSettings("SN-TV-1", TOKEN, HOST, "/menu_native/dynamic/tv_settings/devices/name_input", answer);
        await(answer::answered);

        assertEquals(4, answer.value.getItems().length);
        assertEquals("HDMI-1", ((com.garralia.vue.devicecontrol.models.settingmodels.StringSetting) answer.value.getItem("hdmi1")).getValue());
        List<String> requests = tv.getRequests();
        // The request log shows the static read made before the dynamic one, and the merged reply
        // holds four items.
        assertTrue(requests.get(0).startsWith("GET /menu_native/static/"));
        assertEquals("GET /menu_native/dynamic/tv_settings/devices/name_input", requests.get(1));
    }

    @Test
    public void changesASettingWithItsFetchedHashAndTriggersAnAction() {
        JsonObject payload = new JsonObject();
        payload.addProperty("REQUEST", GarraliaDeviceApi.MODIFY);
        payload.addProperty("VALUE", "Vivid");
        Answer<BatteryState> set = new Answer<>();
        // The payload carries no HASHVAL, yet the write lands, so setValueFor supplies a hash of
        // its own.
        api.setValueFor(new VZDeviceConnectionInfo(TOKEN, null, HOST, "SN-TV-1"), PICTURE_MODE, payload, set);
        await(set::answered);
        assertTrue(set.value.isSuccess());
        assertEquals("Vivid", tv.valueOf("picture/picture_mode"));

        Answer<BatteryState> action = new Answer<>();
        api.performPutAction(TOKEN, HOST, "/menu_native/dynamic/tv_settings/picture/picture_mode_edit/reset_picture_mode", null, action);
        await(action::answered);
        assertTrue(action.value.isSuccess());
        assertEquals("Standard", tv.valueOf("picture/picture_mode"));
    }

    @Test
    public void aWrongHashOrAMissingTokenEndsInTheErrorPath() {
        JsonObject stale = new JsonObject();
        stale.addProperty("REQUEST", GarraliaDeviceApi.MODIFY);
        stale.addProperty("VALUE", "Game");
        // A hash of 1 does not match, so the TV answers in the success callback with a
        // HASHVAL_ERROR status and keeps its value.
        stale.addProperty("HASHVAL", 1L);
        Answer<BatteryState> wrongHash = new Answer<>();
        api.setValueFor(new VZDeviceConnectionInfo(TOKEN, null, HOST, "SN-TV-1"), PICTURE_MODE, stale, wrongHash);
        await(wrongHash::answered);
        assertFalse(wrongHash.value.isSuccess());
        assertEquals("HASHVAL_ERROR", wrongHash.value.getStatus().getResult());
        assertEquals("Standard", tv.valueOf("picture/picture_mode"));

        JsonObject payload = new JsonObject();
        payload.addProperty("REQUEST", GarraliaDeviceApi.MODIFY);
        payload.addProperty("VALUE", "Game");
        Answer<BatteryState> noToken = new Answer<>();
        // Without a token the request ends in the error callback, and fetchStatusFromError reads
        // an unauthorized status out of the Volley error.
        api.setValueFor(new VZDeviceConnectionInfo(null, null, HOST, "SN-TV-1"), PICTURE_MODE, payload, noToken);
        await(noToken::answered);
        assertTrue(noToken.failed);
        StatusInfo status = GarraliaDeviceApi.fetchStatusFromError(noToken.error);
        assertTrue(status.isUnauthorized());
        assertEquals("Standard", tv.valueOf("picture/picture_mode"));
    }

    @Test
    public void probesTheDeviceIdentity() {
        GarraliaDeviceInfo info = com.garralia.vue.devicecontrol.TvTestSupport.probe();
        assertEquals("tv_settings", info.getSettingsRoot());
        assertEquals(VZRestApiUtils.ApiSpecVersion.VER_1_0_12_11, info.getApiSpecVersion());
        assertTrue(info.isTelevision());
        assertEquals("D-Series 40", info.getDisplayModelName());
    }

    @Test
    public void aGenericRequestToADeviceThatIsOffEndsInError() {
        tv.setPower(TvStandIn.Power.OFF);
        Answer<BatteryState> answer = new Answer<>();
        api.requestGenericTVSettings(null, HOST, VZRestEndpoint.getEndpoint(VZRestEndpoint.STATE_DEVICE_POWER_MODE), answer);
        await(answer::answered);
        assertTrue(answer.failed);
    }

    /**
     * Otto subscriber that collects the id of each DeviceRemovedEvent posted on the app event bus.
     */
    public static class Removals {
        final List<String> removed = new ArrayList<>();

        @Subscribe
        public void onRemoved(DeviceRemovedEvent event) {
            removed.add(event.getDeviceId());
        }
    }

    @Test
    public void unpairsADeviceThatIsRefusedOnAnUnauthorizedReply() {
        GarraliaDevice device = com.garralia.vue.devicecontrol.TvTestSupport.pairedDevice(tv);
        Removals removals = new Removals();
        AppContext.getInstance().getEventBus().register(removals);

        // The TV was reset: the stored token is no longer taken.
        device.setAuthToken("token-stale");
        Result<Boolean> result = new Result<>();
        device.setPictureMode("Vivid", result);
        // Waits on the removal event rather than the result, then checks the result is false, only
        // SN-TV-1 was removed and the manager no longer finds it.
        await(() -> !removals.removed.isEmpty());

        assertEquals(Boolean.FALSE, result.value);

        assertEquals("[SN-TV-1]", removals.removed.toString());
        assertNull(GarraliaDevicesManager.getInstance().findDevice("SN-TV-1"));
    }

    @Test
    public void keepsADeviceThatDoesNotAnswerItsIdentity() {
        GarraliaDevice device = com.garralia.vue.devicecontrol.TvTestSupport.pairedDevice(tv);
        tv.setPower(TvStandIn.Power.OFF);
        // With the TV off, the identity check gets no answer and the device is still registered
        // afterwards.
        GarraliaDeviceApi.ensureAccurateDeviceBeforeUnpairing(device);
        // A fixed 1.5 seconds of wall time, since no event marks that nothing was removed.
        long deadline = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > deadline);
        assertNotNull(GarraliaDevicesManager.getInstance().findDevice("SN-TV-1"));
    }
}
