package com.garralia.vue.model;

import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The app configuration and its look-ups. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends DataTestSupport.BackendTest {

    @Test
    public void configIsFetchedAndLookedUp() throws Exception {
        Result<AppConfig> result = new Result<>();
        AppConfig.getConfig(result);
        AppConfig config = result.await();

        assertEquals("10001", config.getSetting("DefaultPostalCode"));
        // An unknown key gives null, not an exception.
        assertNull(config.getSetting("NoSuchSetting"));
        assertEquals("Stream One", config.getProgramFormatType(10).getName());
        // Stream Two has no country-specific cast app id, so its generic one maps it.
        assertEquals(Integer.valueOf(11), config.getProgramFormatType("APP0002").getId());
        assertEquals(Integer.valueOf(10), config.getProgramFormatType("APP0001").getId());
        assertNotNull(config.getNamedDataHandle(NamedDataHandle.ClientStrings));
        // A handle the config does not define gives null.
        assertNull(config.getNamedDataHandle(NamedDataHandle.ChannelGuideFavoritesBlankState));
        assertEquals("[\"com.example.guidehelper\"]", config.getMobileAppById(20001).getAppInfoByKey("AndroidPackageNames"));
        assertEquals("No network connection", config.getErrorStrings().get(1).getText());
        assertEquals("2", config.getProgramFormatType(10).getAppInfo("MaxStreams"));
    }

    @Test
    public void configIsKeptForTheNextCall() {
        Result<AppConfig> first = new Result<>();
        AppConfig.getConfig(first);
        first.await();
        // Waits until the "app-config" cache entry exists and is unexpired before the backend
        // stops. Otherwise the second call could still need the network.
        DataTestSupport.await(() -> !ApiService.getInstance().getCacheStorage().isCacheExpired("app-config"));
        backend.stop();

        Result<AppConfig> second = new Result<>();
        AppConfig.getConfig(second);
        // With the backend stopped, this result can only come from the cached config.
        assertEquals("img", second.await().getImagePathToken());
    }
}
