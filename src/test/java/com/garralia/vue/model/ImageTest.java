/*
 * Checks the image URLs that ImageHandle builds, against a backend started before each test. setUp
 * first stores the backend's "/images" path as the image host preference and loads the app
 * configuration, because the URLs need both. An image id gives a path ending in that id, the two
 * sizes and "0.jpg". A vibe handle gives a getimage.aspx query, and the backend must answer it
 * with a readable image.
 */
package com.garralia.vue.model;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.btvresid.ViewContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Image URLs by image id and by vibe handle, served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = DataTestSupport.startBackend();
        // The image host is a setting; the configuration brings the path token.
        AppContext.getInstance().getPreferences().putString(ApiService.IMAGE_HOST_PREFERENCE, backend.getUrl() + "/images");
        Result<AppConfig> config = new Result<>();
        AppConfig.getConfig(config);
        config.await();
    }

    @After
    public void tearDown() {
        DataTestSupport.stopBackend(backend);
    }

    @Test
    public void imageIdUrlCarriesItsSize() {
        String url = new ImageHandle(7001L).getImageUrl(20, 30);
        assertEquals(backend.getUrl() + "/images/img/btv/1/7001/1/20/30/0.jpg", url);
    }

    @Test
    public void vibeHandleUrlIsServed() throws IOException {
        String url = new ImageHandle(new SimpleVibeHandle(4L, 5001L), ViewContext.HeroModule).getImageUrl(40, 50);
        assertTrue(url.startsWith(backend.getUrl() + "/images/img/vibes/1/getimage.aspx?vibeHandle="));
        // The query names width first, yet getImageUrl(40, 50) yields width=50 and height=40, so
        // the first argument is the height.
        assertTrue(url.contains("&width=50&height=40&"));
        assertNotNull(ImageIO.read(new URL(url)));
    }
}
