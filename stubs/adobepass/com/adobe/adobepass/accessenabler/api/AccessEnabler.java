/*
 * A plain stand-in for the sign-in SDK's AccessEnabler (the SDK is not served), not the SDK itself.
 * Member names are the ones the app calls: g() check authentication, h() get authentication,
 * i() get the authentication token after the login page, a(resource) get authorization,
 * b(id) set the selected provider, j() get the selected provider, k() logout, and the field a,
 * the URL-encoded page a login or logout web page ends on.
 *
 * Plain behaviour: the TV providers come from a file it ships (stubs/adobepass/providers.txt, or
 * the file the system property "adobepass.providers" names; a line is id|name|logo|resources).
 * A user is authenticated once a provider is chosen and its login page is done; the sign-in is
 * kept in the app's shared preferences. Authorization hands out a media token for each resource
 * the provider carries. Every answer goes to the delegate.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

public abstract class AccessEnabler {

    /** The page a login or logout web page ends on, URL-encoded. */
    public static String a = "http%3A%2F%2Fsignin.standin.invalid%2Fcompleted";

    static final String PROVIDER_NOT_SELECTED = "Provider not Selected Error";
    static final String USER_NOT_AUTHENTICATED = "User Not Authenticated Error";
    static final String GENERIC_AUTHENTICATION = "Generic Authentication Error";
    static final String DEFAULT_SP_URL = "http://sp.standin.invalid/adobe-services";

    public abstract void setDelegate(IAccessEnablerDelegate delegate);

    public abstract void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> spUrls) throws AccessEnablerException;

    public abstract void g();

    public abstract void h();

    public abstract void i();

    public abstract void a(String resourceId);

    public abstract void b(String mvpdId);

    public abstract void j();

    public abstract void k();

    public static class Factory {

        private static StandIn instance;

        /** One per application: a new application (a new process) starts from its stored state. */
        public static synchronized AccessEnabler getInstance(Context context) {
            Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.application != application) {
                instance = new StandIn(application);
            }
            return instance;
        }
    }

    static final class StandIn extends AccessEnabler {

        private final Context application;
        private final SharedPreferences store;
        private IAccessEnablerDelegate delegate;
        private String requestorId;
        private String spUrl = DEFAULT_SP_URL;
        private Mvpd selected;
        private boolean loginPageShown;

        StandIn(Context context) {
            application = context;
            store = context.getSharedPreferences("accessenabler_standin", Context.MODE_PRIVATE);
        }

        @Override
        public void setDelegate(IAccessEnablerDelegate delegate) {
            this.delegate = delegate;
        }

        /**
         * Only checks that both ids are non-empty and keeps the first SP URL. Unlike the real SDK,
         * it contacts no server to load the requestor's configuration.
         */
        @Override
        public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> spUrls) throws AccessEnablerException {
            if (delegate == null) {
                throw new AccessEnablerException("No delegate set");
            }
            if (requestorId == null || requestorId.isEmpty() || signedRequestorId == null || signedRequestorId.isEmpty()) {
                delegate.setRequestorComplete(0);
                return;
            }
            this.requestorId = requestorId;
            if (spUrls != null && !spUrls.isEmpty() && spUrls.get(0) != null && !spUrls.get(0).isEmpty()) {
                spUrl = spUrls.get(0);
            }
            delegate.setRequestorComplete(1);
        }

        private Mvpd authenticatedProvider() {
            String id = store.getString("mvpd", null);
            return id == null ? null : find(id);
        }

        @Override
        public void g() {
            Mvpd mvpd = authenticatedProvider();
            if (mvpd != null) {
                track(Event.AUTHENTICATION_DETECTION, "true", mvpd.a(), store.getString("guid", null), "true");
                delegate.setAuthenticationStatus(1, null);
            } else {
                delegate.setAuthenticationStatus(0, USER_NOT_AUTHENTICATED);
            }
        }

        @Override
        public void h() {
            if (authenticatedProvider() != null) {
                g();
            } else if (selected != null) {
                navigateToLogin();
            } else {
                delegate.displayProviderDialog(readProviders());
            }
        }

        @Override
        public void i() {
            if (selected == null) {
                delegate.setAuthenticationStatus(0, PROVIDER_NOT_SELECTED);
            } else if (!loginPageShown) {
                delegate.setAuthenticationStatus(0, GENERIC_AUTHENTICATION);
            } else {
                // Authentication succeeds locally once a login page has been requested, using a
                // random id as the user id. The real SDK instead gets the authentication token
                // from its server.
                String guid = UUID.randomUUID().toString().replace("-", "");
                store.edit().putString("mvpd", selected.a()).putString("guid", guid).apply();
                track(Event.AUTHENTICATION_DETECTION, "true", selected.a(), guid, "false");
                delegate.setAuthenticationStatus(1, null);
            }
        }

        @Override
        public void a(String resourceId) {
            Mvpd mvpd = authenticatedProvider();
            String guid = store.getString("guid", null);
            if (mvpd == null) {
                delegate.tokenRequestFailed(resourceId, USER_NOT_AUTHENTICATED, "Sign in with a TV provider first");
            } else if (!mvpd.carries(resourceId)) {
                track(Event.AUTHORIZATION_DETECTION, "false", mvpd.a(), guid, "false", "Not Authorized Error", "The provider does not carry " + resourceId);
                delegate.tokenRequestFailed(resourceId, "Not Authorized Error", "The provider does not carry " + resourceId);
            } else {
                // The media token is built locally as Base64 of plain fields plus an expiry one
                // day ahead, whereas the real SDK obtains its token from the server.
                String token = Base64.getEncoder().encodeToString((requestorId + "|" + resourceId + "|" + mvpd.a() + "|" + guid + "|"
                        + (System.currentTimeMillis() + 24 * 3600 * 1000L)).getBytes(StandardCharsets.UTF_8));
                track(Event.AUTHORIZATION_DETECTION, "true", mvpd.a(), guid, "false", "", "");
                delegate.setToken(token, resourceId);
            }
        }

        @Override
        public void b(String mvpdId) {
            loginPageShown = false;
            if (mvpdId == null) {
                selected = null;
                delegate.setAuthenticationStatus(0, PROVIDER_NOT_SELECTED);
                return;
            }
            Mvpd mvpd = find(mvpdId);
            if (mvpd == null) {
                selected = null;
                delegate.setAuthenticationStatus(0, GENERIC_AUTHENTICATION);
                return;
            }
            selected = mvpd;
            delegate.selectedProvider(mvpd);
            track(Event.MVPD_SELECTION, mvpd.a());
            navigateToLogin();
        }

        @Override
        public void j() {
            Mvpd mvpd = authenticatedProvider();
            delegate.selectedProvider(mvpd != null ? mvpd : selected);
        }

        @Override
        public void k() {
            store.edit().remove("mvpd").remove("guid").apply();
            selected = null;
            loginPageShown = false;
            delegate.navigateToUrl(spUrl + "/logout?redirect_url=" + a);
        }

        private void navigateToLogin() {
            loginPageShown = true;
            delegate.navigateToUrl(spUrl + "/authenticate/saml?requestor_id=" + encode(requestorId)
                    + "&domain_name=" + encode(selected.a()) + "&redirect_url=" + a);
        }

        private void track(int type, String... values) {
            ArrayList<String> data = new ArrayList<>(Arrays.asList(values));
            data.add("phone");
            data.add("android");
            data.add("Android");
            delegate.sendTrackingData(new Event(type), data);
        }

        private Mvpd find(String id) {
            for (Mvpd mvpd : readProviders()) {
                if (mvpd.a().equals(id)) {
                    return mvpd;
                }
            }
            return null;
        }

        private static String encode(String value) {
            try {
                return URLEncoder.encode(value == null ? "" : value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads the file again on every call and throws IllegalStateException when the file is
         * missing, whereas the real SDK receives the provider list from its server configuration.
         */
        static ArrayList<Mvpd> readProviders() {
            ArrayList<Mvpd> mvpds = new ArrayList<>();
            File file = new File(System.getProperty("adobepass.providers", "stubs/adobepass/providers.txt"));
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.split("\\|", -1);
                    mvpds.add(new Mvpd(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : "*"));
                }
            } catch (IOException e) {
                throw new IllegalStateException("No provider list at " + file.getAbsolutePath(), e);
            }
            return mvpds;
        }
    }
}
