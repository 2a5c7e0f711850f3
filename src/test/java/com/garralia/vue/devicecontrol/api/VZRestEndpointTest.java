/*
 * Checks how VZRestEndpoint builds full URLs and dynamic menu paths, and how VZRestApiUtils
 * reduces an API version string to a spec version. info parses device info with the API's Gson, so
 * each case varies only the settings root and the version.
 */
package com.garralia.vue.devicecontrol.api;

import com.garralia.vue.devicecontrol.api.VZRestApiUtils.ApiSpecVersion;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VZRestEndpointTest {

    private static GarraliaDeviceInfo info(String root, String version) {
        return GarraliaDeviceApi.getInstance().getTVGson().fromJson(
                "{\"SETTINGS_ROOT\":\"" + root + "\",\"API_VERSION\":\"" + version + "\"}", GarraliaDeviceInfo.class);
    }

    @Test
    public void buildsPathsPerRootAndSpecVersion() {
        // A bare host gets the https scheme and port 9000 in front of the endpoint path.
        assertEquals("https://127.0.0.1:9000/state/device/power_mode",
                VZRestEndpoint.buildEndpointUrl("127.0.0.1", VZRestEndpoint.STATE_DEVICE_POWER_MODE));
        // With null info the path falls back to the tv_settings root.
        assertEquals("/menu_native/dynamic/tv_settings/picture/picture_mode",
                VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.G_PICTURE_MODE, null));
        // The same endpoint moves folders with the version string: "FW 1.0.13" puts picture size
        // under devices, while "1.0.12" keeps it under picture.
        assertEquals("/menu_native/dynamic/tv_settings/devices/picture_size",
                VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.G_PICTURE_SIZE, info("tv_settings", "FW 1.0.13")));
        assertEquals("/menu_native/dynamic/tv_settings/picture/picture_size",
                VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.G_PICTURE_SIZE, info("tv_settings", "1.0.12")));
        // The audio root maps the same endpoints to its own folders, such as system/eco_power for
        // power mode.
        assertEquals("/menu_native/dynamic/audio_settings/system/eco_power",
                VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.G_POWER_MODE, info("audio_settings", "1.0.0.0")));
        assertEquals("/menu_native/dynamic/audio_settings/system/system_information/speaker_information/serial_number",
                VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.G_SERIAL, info("audio_settings", "1.0.0.0")));
        // The set-PIN endpoint stays outside the menu_native tree whatever the root.
        assertEquals("/pin/set_pin", VZRestEndpoint.buildDynamicMenuPath(VZRestEndpoint.S_SET_PIN, info("tv_settings", "1.0.0.0")));
    }

    @Test
    public void computesTheSpecVersion() {
        assertEquals(ApiSpecVersion.VER_1_0_12_11, VZRestApiUtils.computeSpecVersionFromString("1.0.12.11"));
        assertEquals(ApiSpecVersion.VER_1_0_12_11, VZRestApiUtils.computeSpecVersionFromString("1.0.12.11.5"));
        assertEquals(ApiSpecVersion.VER_1_0_0_0, VZRestApiUtils.computeSpecVersionFromString("1.0.12"));
        assertEquals(ApiSpecVersion.VER_1_0_0_0, VZRestApiUtils.computeSpecVersionFromString("beta"));
    }
}
