package com.garralia.vue.contentcatalog.contentpartner;

import android.net.Uri;

import com.garralia.vue.contentcatalog.contentpartner.partners.auth.WebAuthenticator;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.AuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.EntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.LinksResponse;
import com.garralia.vue.core.events.AuthRequestEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.ProgramFormatType;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.await;
import static com.garralia.vue.contentcatalog.contentpartner.PartnerTestSupport.format;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A partner that signs in on its own web page (WebAuthenticator, as a partner would extend it),
 * with its entitlement and links served over HTTP on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAuthenticatorTest {

    /** How a partner extends it: its return scheme, and its sign-in read from the return Uri. */
    static class PartnerWebAuthenticator extends WebAuthenticator<AuthResponse, EntitlementResponse, LinksResponse> {
        PartnerWebAuthenticator(ProgramFormatType type) {
            super(type, AuthResponse.class, EntitlementResponse.class, LinksResponse.class);
        }

        @Override
        protected AuthResponse createAuthResponseFromUri(Uri returnUri) {
            return new AuthResponse(returnUri.getQueryParameter("userId"), returnUri.getQueryParameter("authToken"), null, null,
                    Long.valueOf(returnUri.getQueryParameter("expiration")));
        }

        @Override
        protected String getResponseSchema() {
            return "webpartner";
        }
    }

    private HttpServer server;
    private ProgramFormatType type;
    private final List<AuthRequestEvent> signInPages = new ArrayList<>();

    /** The sign-in page: the user signs in and the page returns to the partner's scheme. */
    private final Object signInPage = new Object() {
        @Subscribe
        public void show(AuthRequestEvent request) {
            signInPages.add(request);
            long expiration = System.currentTimeMillis() / 1000 + 3600;
            request.getOnReturn().callback(Uri.parse(request.getResponseScheme() + "://appAuth?userId=u1&authToken=token-"
                    + signInPages.size() + "&expiration=" + expiration));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String body;
            if (exchange.getRequestURI().getPath().equals("/entitle")) {
                boolean owned = query.contains("authToken=token-") && query.contains("contentId=movie-1");
                body = "{\"castPlayback\":" + (owned ? 1 : 0) + ",\"mobilePlayback\":0}";
            } else {
                body = "{\"success\":true,\"errCode\":0,\"links\":[{\"contentId\":\"movie-1\",\"mobileDeepLink\":\"webpartner://movie-1\",\"castCustomId\":\"cast-movie-1\"}]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        type = AppContext.getInstance().getGson().fromJson(format(500000099, "Web", "PartnerAuthSignInUrl", base + "/signin",
                "PartnerEntitlementUrl", base + "/entitle", "PartnerLinkUrl", base + "/links"), ProgramFormatType.class);
        AppContext.getInstance().getEventBus().register(signInPage);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void signsInOnThePartnerPageThenChecksEntitlementAndLinks() {
        PartnerWebAuthenticator authenticator = new PartnerWebAuthenticator(type);
        List<AuthResponse> signIns = new ArrayList<>();
        authenticator.authenticate(signIns::add);
        assertEquals(1, signIns.size());
        assertTrue(signInPages.get(0).getUrl().contains("respUri=webpartner%3A%2F%2FappAuth"));
        assertEquals("token-1", signIns.get(0).getAuthToken());

        List<EntitlementResponse> entitlements = new ArrayList<>();
        authenticator.isEntitled("movie-1", entitlements::add);
        List<LinksResponse> links = new ArrayList<>();
        authenticator.getLinks(Collections.singletonList("movie-1"), links::add);
        await(() -> entitlements.size() == 1 && links.size() == 1);
        assertTrue(entitlements.get(0).hasCastPlayback());
        assertFalse(EntitlementResponse.VALID.isExpired());
        assertEquals("cast-movie-1", links.get(0).getLinks().get(0).getCastContentId());
    }

    @Test
    public void reusesTheCachedSignInAndDropsItWhenExpired() {
        List<AuthResponse> signIns = new ArrayList<>();
        new PartnerWebAuthenticator(type).authenticate(signIns::add);
        new PartnerWebAuthenticator(type).authenticate(signIns::add);
        assertEquals(1, signInPages.size());
        assertEquals("token-1", signIns.get(1).getAuthToken());

        String expired = AppContext.getInstance().getGson().toJson(
                new AuthResponse("u1", "token-old", null, null, System.currentTimeMillis() / 1000 - 10), AuthResponse.class);
        AppContext.getInstance().getKeyValueStore().put("TODO", expired);
        new PartnerWebAuthenticator(type).authenticate(signIns::add);
        assertEquals(2, signInPages.size());
        assertEquals("token-2", signIns.get(2).getAuthToken());
    }
}
