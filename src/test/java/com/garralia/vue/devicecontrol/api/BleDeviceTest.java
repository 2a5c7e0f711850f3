package com.garralia.vue.devicecontrol.api;


import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.device.AudioDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.device.RequestBatteryStateCallback;
import com.garralia.vue.devicecontrol.device.TelevisionDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.ListSetting;

import com.garralia.vue.devicecontrol.TvTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;

import static com.garralia.vue.devicecontrol.api.BleTestSupport.TV_MAC;
import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.pairTv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {
    /**
     * Path used both for the hash fetch and for the write, so the HASHVAL sent matches the setting
     * being changed.
     */
    private static final String PICTURE_MODE = "/menu_native/dynamic/tv_settings/picture/picture_mode";

    private final GarraliaDeviceApi api = GarraliaDeviceApi.getInstance();

    /**
     * startTv then reset: reset sets the MAC property, switches Bluetooth on in the shadows and
     * force-stops any BLE server left from before.
     */
    @Before
    public void setUp() throws Exception {
        BleTestSupport.startTv();
        BleTestSupport.reset();
    }

    @After
    public void tearDown() {
        BleTestSupport.stopTv();
    }

    @Test
    public void settingWriteThatFailsOverWifiGoesAgainOverBle() {
        pairTv();
        // The failure branch stores -1 so the await still ends; the write then goes out with that
        // hash.
        final Long[] hash = new Long[1];
        api.fetchHashForSettingViaBLE(TV_MAC, PICTURE_MODE, new GarraliaDeviceApi.HashCallback<Long>() {
            @Override
            public void success(Long value) {
                hash[0] = value;
            }

            @Override
            public void failure(VolleyError verr) {
                hash[0] = -1L;
            }
        });
        await(() -> hash[0] != null);

        JsonObject payload = new JsonObject();
        payload.addProperty("REQUEST", "MODIFY");
        payload.addProperty("VALUE", "Vivid");
        payload.addProperty("HASHVAL", hash[0]);
        TvTestSupport.Answer<BatteryState> written = new TvTestSupport.Answer<BatteryState>() {
        };
        // Nothing listens on port 1: the tablet cannot reach the TV over Wi-Fi.
        api.setValueFor(new VZDeviceConnectionInfo(null, TV_MAC, "127.0.0.1:1", null), PICTURE_MODE, payload, written);
        await(written::answered);
        assertTrue(written.value.isSuccess());

        TvTestSupport.Answer<BatteryState> read = new TvTestSupport.Answer<BatteryState>() {
        };
        api.requestDynamicTVSettingsViaBLE(TV_MAC, "read", PICTURE_MODE, read);
        await(read::answered);
        assertEquals("Vivid", ((ListSetting) read.value.getItems()[0]).getValue());
    }

    @Test
    public void tvIpAddressOverBle() {
        pairTv();
        TelevisionDevice tv = new TelevisionDevice();
        tv.setBluetoothMac(TV_MAC);
        final Boolean[] found = new Boolean[1];
        // The callback gets true when an address came back; the device then reports the loopback
        // host as its address.
        tv.requestIPOverBluetooth(result -> found[0] = result);
        await(() -> found[0] != null);
        assertTrue(found[0]);
        assertEquals("127.0.0.1", tv.getHostAddress());
    }

    @Test
    public void systemPinChangeOnABleOnlyTv() {
        pairTv();
        TelevisionDevice tv = new TelevisionDevice();
        tv.setBluetoothMac(TV_MAC);
        assertEquals("success", TvTestSupport.changePin(tv, "0000", "1234"));
        assertEquals("1234", BleTestSupport.tv.getPin());
    }

    @Test
    public void speakerBatteryOverBle() throws Exception {
        BleTestSupport.stopTv();
        BleTestSupport.startSoundBar();
        BleTestSupport.tv.setBatteryLevel(64);
        pairTv();
        AudioDevice speaker = new AudioDevice();
        speaker.setBluetoothMac(TV_MAC);
        final Serializable[] level = new Serializable[1];
        // answered is set on both success and error so the await ends either way; after an error
        // level stays null and the final cast fails the test.
        final boolean[] answered = new boolean[1];
        speaker.getBatteryState(new RequestBatteryStateCallback() {
            @Override
            public void success(Serializable value) {
                level[0] = value;
                answered[0] = true;
            }

            @Override
            public void onError(Serializable value) {
                answered[0] = true;
            }
        }, VZRestEndpoint.STATE_DEVICE_BATTERY_LEVEL);
        await(() -> answered[0]);
        assertEquals(64, ((Number) level[0]).intValue());
    }
}
