/*
 * Checks that GarraliaDevicesManager keeps only paired devices and sorts them into television and
 * audio kinds by settings root. It also checks that updates merge into stored copies and that a
 * fresh instance reads back what was written. The singleton's cache is cleared before each test. A
 * second instance built through the private constructor by reflection stands for an app restart.
 */
package com.garralia.vue.devicecontrol.api;

import com.garralia.vue.devicecontrol.device.AudioDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.device.TelevisionDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GarraliaDevicesManagerTest {

    private final GarraliaDevicesManager manager = GarraliaDevicesManager.getInstance();

    @Before
    public void setUp() {
        manager.clearAllCachedGarraliaDevices();
    }

    /**
     * Builds a device whose info is parsed with the API's own Gson, so SETTINGS_ROOT decides which
     * device subclass the manager makes of it. A null token leaves the device unpaired.
     */
    private static GarraliaDevice device(String root, String serial, String token) {
        GarraliaDeviceInfo info = GarraliaDeviceApi.getInstance().getTVGson()
                .fromJson("{\"SETTINGS_ROOT\":\"" + root + "\",\"API_VERSION\":\"1.0.12.11\",\"MODEL_NAME\":\"M\"}", GarraliaDeviceInfo.class);
        GarraliaDevice device = new GarraliaDevice();
        device.setGarraliaDeviceInfo(info);
        device.setSerialNumber(serial);
        device.setAuthToken(token);
        device.setIpAddress("127.0.0.1");
        return device;
    }

    @Test
    public void keepsPairedDevicesAcrossARestart() throws Exception {
        final List<String> found = new ArrayList<>();
        // Records the serial number of each device the manager announces as new.
        GarraliaDevicesManager.GarraliaDeviceObserver observer = newDevice -> found.add(newDevice.getSerialNumber());
        manager.registerObserver(observer);
        try {
            manager.addToCachedDevice(device("tv_settings", "TV-1", "t1"));
            manager.addToCachedDevice(device("audio_settings", "SB-1", "t2"));
            // Without a token a device is not paired, and is not kept.
            manager.addToCachedDevice(device("tv_settings", "TV-2", null));
        } finally {
            // Unregistered in finally so the singleton does not keep calling into this test's
            // list.
            manager.unRegisterObserver(observer);
        }
        // Only the two paired devices are announced, in the order they were added.
        assertEquals("[TV-1, SB-1]", found.toString());

        // findDevice hands back the subclass chosen by settings root: tv_settings gives a
        // TelevisionDevice, audio_settings an AudioDevice.
        assertTrue(manager.findDevice("TV-1") instanceof TelevisionDevice);
        assertTrue(manager.findDevice("SB-1") instanceof AudioDevice);
        assertNull(manager.findDevice("TV-2"));
        assertEquals(2, manager.getAllGarraliaDevices().size());
        assertEquals("TV-1", manager.getAllGarraliaTelevisionDevices().get(0).getSerialNumber());
        assertEquals("SB-1", manager.getAllGarraliaAudioDevices().get(0).getSerialNumber());

        // An update fills what the new copy lacks from the stored one, its id included.
        GarraliaDevice stored = manager.findDevice("TV-1");
        stored.setDeviceId("cast-id-1");
        stored.setFriendlyName("Den");
        manager.updateGarraliaDevice(stored);
        assertEquals("cast-id-1", manager.findDevice("TV-1").getDeviceId());
        GarraliaDevice partial = device("tv_settings", "TV-1", null);
        // The partial copy has no token or friendly name. The restarted manager still sees t1 and
        // Den, so the update keeps stored values where the new copy has none.
        manager.updateGarraliaDevice(partial);
        // Removal is written through as well, so the restarted manager no longer finds SB-1.
        manager.removeCachedGarraliaDevices("SB-1");

        // A new manager reads what the last one wrote.
        Constructor<GarraliaDevicesManager> constructor = GarraliaDevicesManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A new instance, not the singleton, so it can only know devices from what was stored.
        GarraliaDevicesManager restarted = constructor.newInstance();
        GarraliaDevice tv = restarted.findDevice("TV-1");
        assertEquals("t1", tv.getAuthToken());
        assertEquals("Den", tv.getFriendlyName());
        assertEquals("tv_settings", tv.getGarraliaDeviceInfo().getSettingsRoot());
        assertNull(restarted.findDevice("SB-1"));
        assertEquals(1, restarted.getAllGarraliaDevices().size());
    }
}
